/*
 * Tracks local time since app start and estimates server time from the last sync, flagging when
 * local time runs ahead of server time.
 */
package com.tordetix.core.world;

import com.tordetix.core.entry.GameMain;

import java.util.Date;

public class GameTime {
	public static long appStartTime = GameMain.getCurrentTime();

	public static int getTimeStamp() {
		long now = GameMain.getCurrentTime();
		// A clock that moved backwards resets the start, so the stamp never goes negative.
		if (now < appStartTime)
			appStartTime = now;
		return (int) (now - appStartTime);
	}

	public static int serverTime;
	public static long firstSyncServerTime;
	public static long firstSyncClientTime;
	public static long lastSyncServerTime;

	public static boolean emulatorDetected = false;

	public static void setServerTime(int time) {
		if (firstSyncServerTime == 0) {
			firstSyncServerTime = time;
			firstSyncClientTime = System.currentTimeMillis();
		} else {
			long localChange = System.currentTimeMillis() - firstSyncClientTime;
			long serverChange = time - firstSyncServerTime;
			// Drift is local elapsed time minus server elapsed time; for example 100000 minus
			// 50000 gives 50000, which sets the flag if the previous sync was under 40000 ms ago,
			// while a drift below 40000 clears it.
			if (localChange - serverChange > 40000
					&& System.currentTimeMillis() - lastSyncServerTime < 40000) {
				emulatorDetected = true;
			} else if (localChange - serverChange < 40000) {
				emulatorDetected = false;
			}
		}
		lastSyncServerTime = getSafeTime();
		serverTime = time;
	}

	public static int getServerTime() {
		return serverTime + (int) (getSafeTime() - lastSyncServerTime);
	}

	public static long getSafeTime() {
		return emulatorDetected ? new Date().getTime()
				: System.currentTimeMillis();
	}
}
