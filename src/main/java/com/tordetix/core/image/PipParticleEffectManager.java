/*
 * Loads particle effect sets once per file name and plays them under integer IDs.
 * loadParticleEffect requests a file, recvPecData parses the bytes when they arrive and starts the
 * plays queued for that name, and getPlayer can parse bytes the resource manager already holds.
 * play returns an ID at once, either starting a player or queuing a PendingPlay. stop uses that ID
 * to remove the play and frees the set once no user is left. All tables are static, so every
 * manager instance shares them.
 */
package com.tordetix.core.image;

import com.tordetix.core.animate.AnimateCache;
import com.tordetix.core.entry.GameMain;
import com.tordetix.core.util.KeyMaker;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 粒子特效管理器
 * 
 */
public class PipParticleEffectManager {
	/**
	 * A name sits in requesting from its request until it is parsed, then in ready; checking both
	 * keeps loadParticleEffect from requesting the same file twice.
	 */
	protected static Hashtable requestingParticleEffects = new Hashtable();// 正在加载的特效
	protected static Hashtable readyParticleEffects = new Hashtable();// 加载完毕的特效

	/**
	 * New entries go in at index 0, so the end of each list holds the oldest. The loops walk
	 * backwards, so removing an entry does not skip the next one.
	 */
	protected static Vector pendingPlays = new Vector();// 播放列表，有客户端播放，但特效未加载完毕的
	protected static Vector playingList = new Vector();// 播放列表，特效已经加载完毕的

	protected static KeyMaker ppeKeyMaker = new KeyMaker();// 统一在这里产生自己的ID

	/**
	 * 加载粒子特效文件
	 * 
	 * @param pecName
	 *            特效文件名
	 */
	public void loadParticleEffect(String pecName) {
		if (readyParticleEffects.get(pecName) == null) {
			if (requestingParticleEffects.get(pecName) == null) {
				requestingParticleEffects.put(pecName, pecName);
				GameMain.resourceManager.requestResource(pecName);
			}
		}
	}

	/**
	 * 收到资源管理器传回来的数据
	 */
	public void recvPecData(String name, byte[] data) {
		PipParticleEffectSet addpec = new PipParticleEffectSet(name, data);
		requestingParticleEffects.remove(name);
		readyParticleEffects.put(name, addpec);

		// Each matching queued play gets its own player, which raises the set's user count, and
		// keeps the ID that play already returned.
		for (int playerCnt = pendingPlays.size() - 1; playerCnt > -1; playerCnt--) {
			PendingPlay tmp = (PendingPlay) pendingPlays.elementAt(playerCnt);
			if (tmp.pecName.equals(name)) {
				PipParticleEffectPlayer player = addpec.getPlayer(tmp.index,
						null);
				// 已经有特效
				player.clientID = tmp.playerId;
				player.setOffset(tmp.x, tmp.y);
				playingList.insertElementAt(player, 0);
				pendingPlays.removeElementAt(playerCnt);
			}
		}
	}

	/**
	 * 获得一个特效播放器。当播放器创建时，会自动将特效集的用户计数+1
	 * 
	 * @param pecName
	 *            粒子特效文件名
	 * @param index
	 *            效果编号
	 * @return 特效播放器
	 */
	public PipParticleEffectPlayer getPlayer(String pecName, int index) {
		PipParticleEffectPlayer player = null;
		PipParticleEffectSet tmp = (PipParticleEffectSet) readyParticleEffects
				.get(pecName);
		if (tmp != null) {
			player = tmp.getPlayer(index, null);
		} else { // 尚未就绪，读
			// If the resource manager already holds the bytes, the set is parsed and cached here.
			// Otherwise null comes back and no request is made. The player is not put in
			// playingList.
			byte[] data = GameMain.resourceManager.findResource(pecName);
			if (data != null) {
				PipParticleEffectSet addpec = new PipParticleEffectSet(pecName,
						data);
				requestingParticleEffects.remove(pecName);
				readyParticleEffects.put(pecName, addpec);
				player = addpec.getPlayer(index, null);
			}
		}
		return player;
	}

	/**
	 * 播放粒子特效
	 * 
	 * @param pecName
	 *            粒子特效文件名
	 * @param _index
	 *            效果编号
	 * @param _x
	 *            播放位置X
	 * @param _y
	 *            播放位置Y
	 * @return 播放器实例ID，可用来停止这个特效
	 */
	public int play(String pecName, int _index, int _x, int _y) {
		// 统一在这里产生ID
		int currentID = ppeKeyMaker.nextKey();
		// The ID is drawn before the ready check, so a queued play also returns an ID that stop
		// can match.
		PipParticleEffectSet pec = (PipParticleEffectSet) readyParticleEffects
				.get(pecName);
		if (pec != null) {// 正确读取到特效。播放
			PipParticleEffectPlayer player = pec.getPlayer(_index, null);
			player.clientID = currentID;
			player.setOffset(_x, _y);
			playingList.insertElementAt(player, 0);
		} else {// 缓存里没有这个特效，放入等待列表，等就绪之后自动播放
			PendingPlay player = new PendingPlay(pecName, _index, _x, _y,
					currentID);
			pendingPlays.insertElementAt(player, 0);
		}
		return currentID;
	}

	public class PendingPlay {
		public String pecName = null;
		public int index = 0;
		public int x = 0;
		public int y = 0;
		public int playerId = 0;

		public PendingPlay(String _pecName, int _index, int _x, int _y,
				int playerID) {
			pecName = _pecName;
			index = _index;
			x = _x;
			y = _y;
			playerId = playerID;
		}
	}

	public void cycle() {
		for (int cnt = playingList.size() - 1; cnt > -1; cnt--) {
			PipParticleEffectPlayer player = (PipParticleEffectPlayer) playingList
					.elementAt(cnt);
			// Players of a set whose animate has not arrived yet are not advanced.
			if (player.parent.isReady()) {
				player.cycle();
			}
		}
	}

	/**
	 * Draws the playing effects at the points play gave them, in screen coordinates, as
	 * GameSeparateAnimate draws its players.
	 */
	public void draw(Graphics g) {
		// Walking from the end draws the oldest first, so the newest is on top. The position comes
		// from the offset set when the player started.
		for (int cnt = playingList.size() - 1; cnt > -1; cnt--) {
			((PipParticleEffectPlayer) playingList.elementAt(cnt)).draw(g, 0, 0);
		}
	}

	/**
	 * 停止一个粒子特效，特效集无人使用时释放其资源
	 * 
	 * @param peID
	 *            播放器实例ID
	 */
	public void stop(int peID) {
		// Only the first player with this ID is removed. An ID still waiting in pendingPlays is
		// removed from there below, so it does not start when its data arrives.
		for (int playerCnt = playingList.size() - 1; playerCnt > -1; playerCnt--) {
			PipParticleEffectPlayer player = (PipParticleEffectPlayer) playingList
					.elementAt(playerCnt);
			if (player.clientID == peID) {
				player.parent.releaseResource();

				// At zero users the animate is released and the set is dropped from ready. A later
				// play of that name then stays queued until the set is parsed again.
				if (player.parent.userCount < 1) {
					AnimateCache.releaseAnimate(player.parent,
							player.parent.animateFileName, true);
					readyParticleEffects.remove(player.parent.pecName);
				}

				playingList.removeElementAt(playerCnt);
				break;
			}
		}
		for (int playerCnt = pendingPlays.size() - 1; playerCnt > -1; playerCnt--) {
			if (((PendingPlay) pendingPlays.elementAt(playerCnt)).playerId == peID) {
				pendingPlays.removeElementAt(playerCnt);
			}
		}
	}

	/**
	 * Empties the collections only: user counts are not lowered and no animate is released.
	 */
	public void clear() {
		readyParticleEffects.clear();
		requestingParticleEffects.clear();
		pendingPlays.removeAllElements();
		playingList.removeAllElements();
	}
}
