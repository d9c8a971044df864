/*
 * Game entry class that plugs game-specific parts into GameMIDlet: the script executor, view,
 * mini-map and way-point objects. Before the game thread starts it sets screen settings and script
 * globals; afterwards it builds the GameWorldEx and opens the game_init UI. Each cycle() advances
 * panels, scripts, segments, the world, the map view and animations, and periodically reports
 * alive. paint() draws the map, panels, UI and effects in a fixed order. Incoming segments reach
 * segmentHandle, which sends movement-related types to MoveInfo or RoleControl, while touches
 * become packed EventManager events.
 */
package kip;

import com.tordetix.android.opengl.GLGraphics;
import com.tordetix.core.entry.GameMIDlet;
import com.tordetix.core.entry.GameMain;
import com.tordetix.core.io.SegmentManager;
import com.tordetix.core.io.UAConnector;
import com.tordetix.core.io.UASegment;
import com.tordetix.core.map.GameMap;
import com.tordetix.core.mapview.GameView;
import com.tordetix.core.mapview.MiniMap;
import com.tordetix.core.script.GTLManager;
import com.tordetix.core.script.VMExcutor;
import com.tordetix.core.sprite.GameSeparateAnimate;
import com.tordetix.core.sprite.GameSprite;
import com.tordetix.core.sprite.WayPointInfo;
import com.tordetix.core.util.GraphicsUtil;
import com.tordetix.core.util.Log;
import com.tordetix.core.util.UAUtil;
import com.tordetix.core.world.EventManager;
import com.tordetix.core.world.GameConfig;
import com.tordetix.core.world.GameSpriteManager;
import com.tordetix.core.world.GameTime;
import com.tordetix.core.world.GameWorld;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import kip.mapview.MiniMapEx;
import kip.sprite.MoveInfo;
import kip.sprite.RoleControl;
import kip.util.ConstEx;
import kip.world.GameConfigEx;
import kip.world.GameViewEx;
import kip.world.GameWorldEx;

public class _MIDlet	extends GameMIDlet {
	
	/**
	 * 15 000 ms between report-alive segments sent from cycle().
	 */
	public static final long REPORT_ALIVE_INTERVAL = 1000 * 15;
	/**
	 * Holds at most six strings: addLog drops the oldest once the size exceeds five, then appends.
	 * paintDebugInfo draws them.
	 */
	public static final Vector log = new Vector();

	/**
	 * Null until gameThreadStartAfter runs; until then cycle() and paint() do nothing.
	 */
	protected GameWorldEx gameWorld;
	
	/**
	 * Time of the last report-alive send. Starting at 0 lets the first send happen on the first
	 * cycle where the other conditions hold.
	 */
	public long reportAliveTime;
	
	public VMExcutor createVMExcutor(Object owner) {
		return new _SysCall(owner);
	}
	
	public void init() {
	}

	public void gameThreadStartBefore() {
		GLGraphics.newClipMode = true;
		
		// Screen settings
		GameConfigEx.updateScreenSetting();
		
		// Map drawing offset depends on the scale
		if (GameConfig.scale == 1.0F)
			GameConfigEx.mapOffsetY = 60;
		else
			GameConfigEx.mapOffsetY = 30;

		// Published as VMExcutor globals so script code can read the model, versions, channel
		// settings and revision.
		VMExcutor.setGlobalValue("varModel", GameConfigEx.getModel());
		VMExcutor.setGlobalValue("varVersion", GameConfigEx.getClientVersion());
		VMExcutor.setGlobalValue("varUIModel", GameConfigEx.getUIModel());
		VMExcutor.setGlobalValue("varJVMCode", GameConfigEx.getJVMCode());
		VMExcutor.setGlobalValue("varChannelCode", GameConfigEx.getChannelCode());
		VMExcutor.setGlobalValue("varRevision", GameConfig.getRevisionCode());
		VMExcutor.setGlobalValue("varSpecialChnlConfig", GameConfigEx.getSpecialChnlConfig());
		
		VMExcutor.setGlobalValue("varShowAppota", "TRUE");
		
		// Forced off here, so paintDebugInfo only clears systemError unless debugMode is set again
		// elsewhere.
		GameMain.debugMode = false;
		GameConfig.compressHk = true;
	}

	public void gameThreadStartAfter() {
		GameMain.resourceManager.loadResourceInfo();

		gameWorld = new GameWorldEx();
		gameWorld.init();
		
		GTLManager.openUI("game_init", null);
	}

	public GameView createGameView(GameMap gameMap) {
		return new GameViewEx(gameMap);
	}

	public void cycle() {
		if (gameWorld != null) {
			try {
				long now = System.currentTimeMillis();
				
				if (gameWorld != null && gameWorld.gameView != null) {
					// Panel range (100, 200) is cycled before scripts and segments, and range (0,
					// 100) only after the world and map have moved.
					gameWorld.gamePanel.cycle(100, 200);
				}
				GTLManager.cycle();
				SegmentManager.cycle();
				
				if (gameWorld != null) {
					gameWorld.cycle();
					GameView.moveMap();
					// After moveMap, viewY is lowered by mapOffsetY and floored at 0. With scale
					// 1.0 the offset is 60, so viewY 100 becomes 40 and 50 becomes 0. The view
					// cycles and later draws with this shifted value.
					if (GameView.viewY >= GameConfigEx.mapOffsetY)
						GameView.viewY -= GameConfigEx.mapOffsetY;
					else
						GameView.viewY = 0;
					if (gameWorld.gameView != null) {
						gameWorld.gamePanel.cycle(0, 100);
						gameWorld.gameView.cycle(GameView.viewX, GameView.viewY);
					}
				}
				
				// Periodically report alive with the server time
				if (UAConnector.connection != null && now > (reportAliveTime + REPORT_ALIVE_INTERVAL) && gameWorld.gameWorldGtl != null) {
					// Sent only when a connection exists, gameWorldGtl is set and more than 15 s
					// have passed since reportAliveTime. The segment carries the server time as
					// one int.
					UASegment seg = new UASegment(102);
					seg.writeInt(GameTime.getServerTime());	
					UAConnector.sendRequest(seg);
					reportAliveTime = now;
				}
				
				if(GameConfigEx.clientAnimates != null) {
					for(int i = 0; i < GameConfigEx.clientAnimates.length; i ++) {
						GameConfigEx.clientAnimates[i].cycle();
					}
				}
	
				// Unlike clientAnimates, entries here may be null and are skipped.
				if(GameConfigEx.specialAnimates != null){
					for(int i = 0; i < GameConfigEx.specialAnimates.length; i++){
						if(GameConfigEx.specialAnimates[i] != null){
							GameConfigEx.specialAnimates[i].cycle();
						}
					}
				}
				
				GameSeparateAnimate.cycle();
			} catch(Exception e) {
				// An exception skips only the rest of this frame; the next cycle starts from the
				// top again.
				e.printStackTrace();
			}
		}
	}

	public void paint(Graphics g) {
		if (gameWorld != null) {
			GameWorldEx world = (GameWorldEx) inst.getWorld();
			if (world != null && world.gameView != null) {
				// In scaled OpenGL mode the map and panel range (0, 100) are drawn at scale 1. The
				// scale is then restored and the clip set to the scaled UI area before the UI is
				// drawn.
				if (GameConfig.scale != 1.0F && Canvas.openglMode) {
					// Draw the map unscaled
					((GLGraphics)g).setScale(1.0F);
				}
				world.gameView.draw(g, GameView.viewX, GameView.viewY);
				world.gamePanel.draw(g, 0, 100);
			}
			if (GameConfig.scale != 1.0F && Canvas.openglMode) {
				// Reset the scale
				((GLGraphics)g).setScale(GameConfig.scale);
				g.setClip(0, 0, GameConfig.standardUIWidth, GameConfigEx.scaleUpScreenHeight);
			} else {
				g.setClip(0, 0, GameView.viewWidth, GameView.viewHeight);
			}
			// Draw order puts the UI over the map and the lower panel range, with panel range
			// (100, 200), separate animations and particles over the UI.
			GTLManager.drawAll(g);
			if (world != null && world.gameView != null) {
				world.gamePanel.draw(g, 100, 200);
			}
			GameSeparateAnimate.drawAnimate(g);
			GameMain.particleEffectManager.draw(g);
		}
	}

	public void pointPressed(int x, int y) {
	}

	public void pointReleased(int x, int y) {
	}

	public void pointPressed2(int x, int y) {
		// Touches at or below viewHeight are dropped. The rest are packed as (x << 16) | y, e.g.
		// (3, 5) becomes 196613, so y must stay below 65536.
		if (y < GameView.viewHeight)
			EventManager.addEvent(ConstEx.EVENT_POINT_PRESSED1, (x << 16) | y, false);
	}

	public void pointReleased2(int x, int y) {
		if (y < GameView.viewHeight)
			EventManager.addEvent(ConstEx.EVENT_POINT_RELEASED1, (x << 16) | y, false);
	}

	public void pointDragged(int x, int y) {
	}

	public void pointDragged2(int x, int y) {
		if (y < GameView.viewHeight)
			EventManager.addEvent(ConstEx.EVENT_POINT_DRAGGED1, (x << 16) | y, false);
	}
	
	/**
	 * Only the listed types are handled. Every case that acts on data sets seg.handled, except -1,
	 * 99 and 101, which leave it unchanged.
	 */
	public void segmentHandle(UASegment seg) {
		switch (seg.type) {
			// Error reply: request id, request code and message are read, reset() is called, and
			// the values are logged.
			case -1: {
				int reqid = seg.readInt();
				short reqCode = seg.readShort();
				String message = seg.readString();
				seg.reset();
				Log.debug(">>> " + reqid + " OpCode : " + reqCode + " : ERROR : " + message);
				break;
			}
			case 99: {
				UAUtil.recvGetSegFile(seg);
				break;
			}
			case 101: {
				UAUtil.recvGetFile(seg);
				break;
			}
			case 610: {
				UAUtil.recvGetFileRef(seg);
				seg.handled = true;
				break;
			}
			// Reads an id and two shorts and moves with flags (false, false). Types 1686 and 3017
			// read the same layout but pass (true, false) and (true, true).
			case 1639: {
				int id = seg.readInt();
				short x = seg.readShort();
				short y = seg.readShort();
				MoveInfo.move(id, x, y, false, false);
				seg.handled = true;
				break;
			}
			case 1640: {
				int c = seg.readByte();
				// Batch forms read a byte count c, then c records, each treated like the matching
				// single-record case.
				for (int i = 0; i < c; i++) {
					int id = seg.readInt();
					short x = seg.readShort();
					short y = seg.readShort();
					MoveInfo.move(id, x, y, false, false);
				}
				seg.handled = true;
				break;
			}
			case 1641: {
				int id = seg.readInt();
				MoveInfo.remove(id, false);
				seg.handled = true;
				break;
			}
			case 1642: {
				int c = seg.readByte();
				for (int i = 0; i < c; i++) {
					int id = seg.readInt();
					MoveInfo.remove(id, false);
				}
				seg.handled = true;
				break;
			}
			case 1643: {
				MoveInfo.create(seg, false);
				seg.handled = true;
				break;
			}
			case 1644: {
				int c = seg.readByte();
				for (int i = 0; i < c; i++) {
					MoveInfo.create(seg, false);
				}
				seg.handled = true;
				break;
			}
			case 1646: {
				MoveInfo.update(seg);
				seg.handled = true;
				break;
			}
			case 1648: {
				int id = seg.readInt();
				// HP and MP are read as unsigned bytes, so each is 0 to 255.
				int hp = seg.readUnsignedByte();
				int mp = seg.readUnsignedByte();
				MoveInfo.updateHPMP(null, id, hp, mp);
				seg.handled = true;
				break;
			}
			case 1686: {
				int id = seg.readInt();
				short x = seg.readShort();
				short y = seg.readShort();
				MoveInfo.move(id, x, y, true, false);
				seg.handled = true;
				break;
			}
			// Same as 1643, but MoveInfo.create gets true.
			case 3015: {
				MoveInfo.create(seg, true);
				seg.handled = true;
				break;
			}
			case 3017: {
				int id = seg.readInt();
				short x = seg.readShort();
				short y = seg.readShort();
				MoveInfo.move(id, x, y, true, true);
				seg.handled = true;
				break;
			}
			case 3018: {
				int c = seg.readByte();
				for (int i = 0; i < c; i++) {
					int id = seg.readInt();
					short x = seg.readShort();
					short y = seg.readShort();
					MoveInfo.move(id, x, y, true, true);
				}
				seg.handled = true;
				break;
			}
			case 3019: {
				int id = seg.readInt();
				MoveInfo.remove(id, true);
				seg.handled = true;
				break;
			}
			case 3020: {
				int c = seg.readByte();
				for (int i = 0; i < c; i++) {
					int id = seg.readInt();
					MoveInfo.remove(id, true);
				}
				seg.handled = true;
				break;
			}
			case 1689: {
				RoleControl.instance.stopFollow(false);
				seg.handled = true;
				break;
			}
		}
	}

	public GameSprite getRole() {
		return RoleControl.instance.sprite;
	}

	public GameWorld getWorld() {
		return gameWorld;
	}

	public WayPointInfo createWayPointInfo() {
		return new WayPointInfo();
	}

	public MiniMap createMiniMap() {
		return new MiniMapEx();
	}

	public static void addLog(String text) {
		if (log.size() > 5) {
			log.removeElementAt(0);
		}
		log.addElement(text);
	}

	public static byte debugModePointCount = 0;
	
	/**
	 * Draws only in debug mode. systemError sits 12 text lines above the bottom and the log starts
	 * at the top. Sprite count, last paint time, last cycle time and free memory follow at 7 down
	 * to 4 lines above the bottom. Outside debug mode it only discards systemError.
	 */
	public void paintDebugInfo(Graphics g) {
		try {
			if (GameMain.debugMode) {
				g.setClip(0, 0, GameView.viewWidth, GameView.viewHeight);
				if (GameMain.systemError != null) {
					GraphicsUtil.draw3DString(g, GameMain.systemError, 10, GameView.viewHeight - GraphicsUtil.CHAR_HEIGHT*12, 0xffffff, 0, Graphics.TOP | Graphics.LEFT);
				}
				if (log.size() > 0) {
					for (int i = 0; i < log.size(); i ++) {
						GraphicsUtil.draw3DString(g, (String) log.elementAt(i), 10, GraphicsUtil.CHAR_HEIGHT * i + 5, 0xffffff, 0, Graphics.TOP | Graphics.LEFT);
					}
				}
				GraphicsUtil.draw3DString(g, " N:" + " " + GameSpriteManager.gameSprites.size(), 10, GameView.viewHeight - GraphicsUtil.CHAR_HEIGHT*7, 0xffffff, 0, Graphics.TOP | Graphics.LEFT);
				GraphicsUtil.draw3DString(g, " P:" + " " + GameMain.lastPaintTime, 10, GameView.viewHeight - GraphicsUtil.CHAR_HEIGHT*6, 0xffffff, 0, Graphics.TOP | Graphics.LEFT);
				GraphicsUtil.draw3DString(g, " C:" + " " + GameMain.lastCycleTime, 10, GameView.viewHeight - GraphicsUtil.CHAR_HEIGHT*5, 0xffffff, 0, Graphics.TOP | Graphics.LEFT);
				// Free memory in KB, e.g. 2 097 152 bytes shows as 2048K.
				long m = Runtime.getRuntime().freeMemory()/1024;
				GraphicsUtil.draw3DString(g, " M:" + " " + m + "K", 10, GameView.viewHeight - GraphicsUtil.CHAR_HEIGHT*4, 0xffffff, 0, Graphics.TOP | Graphics.LEFT);
			} else {
				GameMain.systemError = null;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
