/*
 * Base class for the game world. It owns the current map, its view and the package that maps are
 * loaded from, drives sprite and quest updates each cycle, and forwards commands to the world's
 * script VM. setNextMap records a target map, and loadMap then clears removable sprites, loads
 * that map, rebuilds the view and resets per-map state. collisionWorld measures how far a box can
 * move before map collision data blocks it. Subclasses supply init and may override draw,
 * loadMapFinished and spriteCanRemove.
 */
package com.tordetix.core.world;

import com.tordetix.core.animate.AnimateCache;
import com.tordetix.core.animate.IVMGameProcessor;
import com.tordetix.core.entry.GameMIDlet;
import com.tordetix.core.map.GameMap;
import com.tordetix.core.map.GamePackage;
import com.tordetix.core.mapview.GameView;
import com.tordetix.core.mapview.MapData;
import com.tordetix.core.script.GTL;
import com.tordetix.core.script.VM;
import com.tordetix.core.sprite.GameSprite;
import com.tordetix.core.util.Const;
import com.tordetix.core.util.SysHashtable;
import com.tordetix.core.util.UAUtil;
import com.tordetix.core.util.XHashtable;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class GameWorld implements IVMGameProcessor {

	// `````````````````````` Instance Data ``````````````````````````
	// 游戏世界VM数据
	private int[] vmData;

	// HData上下文容器
	private XHashtable gameData;

	public GamePackage gamePackage;

	public GTL gameWorldGtl;

	public byte[] pkgData = null;

	public boolean inLoading = false;

	public GameMap currentMap;

	public GameView gameView;

	public int playerNextMap;
	public int playerNextX;
	public int playerNextY;

	public int[][] mapCollisionBox = null;
	public int currentAreaId = -1;
	public int playerNextMapInstanceId = -1;

	protected GameWorld() {
		this.gameData = new SysHashtable();
	}

	public GameMap getCurrentMap() {
		return currentMap;
	}

	/**
	 * Destroys the previous view before creating one for the new map, then reports the new map id
	 * to the role, if there is one, and to UAUtil.
	 */
	public void setCurrentMap(GameMap currentMap) {
		this.currentMap = currentMap;
		if (gameView != null) {
			gameView.destroy();
		}
		gameView = GameMIDlet.inst.createGameView(this.currentMap);
		if (GameMIDlet.inst.getRole() != null) {
			GameMIDlet.inst.getRole().setMapId(this.currentMap.id);
		}
		UAUtil.clearDownloads();
		UAUtil.sendLoadingFinish(this.currentMap.id);
	}

	public synchronized void sendCommand(int command, Object commandData) {
		// gameWorldGtl must be set, since synchronizing on null throws; the world and commandData
		// are passed as temporary VM objects on either side of the command code.
		synchronized (gameWorldGtl) {
			int[] params = new int[] { VM.makeTempObject(this), command,
					VM.makeTempObject(commandData) };
			gameWorldGtl.gtvm.callback(Const.CALLBACK_GAME_COMMAND, params);
		}
	}

	// `````````````````````` IVMGameProcessor 接口实现 ``````````````````
	public XHashtable getHashtableData() {
		return this.gameData;
	}

	// ```````````````````````` 游戏逻辑方法 ````````````````````````

	public void cycle() {
		GameSpriteManager.cycle();
		Quest.cycle();
	}

	public int collisionWorld(int realX, int realY, int worldWidth,
			int worldHeight, int direct, int delta, int sx, int sy,
			boolean isFlying) {
		// Without a view, map data or map, movement is reported as fully blocked, returning 0.
		if (GameView.inst == null)
			return 0;
		if (GameView.inst.mapData == null)
			return 0;
		if (GameView.inst.mapData.map == null)
			return 0;
		byte mask = MapData.CELL_MASK_GROUND;
		if (isFlying)
			mask = MapData.CELL_MASK_SKY;
		// Probes a one-cell strip just beyond the box edge at each step; for example, with delta 5
		// and a hit at step 3 it returns 2. A delta of 0 or less skips the loop and is returned
		// unchanged.
		for (int i = 1; i <= delta; i++) {
			boolean ret = false;
			switch (direct) {
			case Const.DIR_DOWN:
				ret = GameView.inst.mapData.collisionMap(sx, sy + worldHeight
						- 1 + i, worldWidth, 1, mask);
				break;
			case Const.DIR_RIGHT:
				ret = GameView.inst.mapData.collisionMap(sx + worldWidth - 1
						+ i, sy, 1, worldHeight, mask);
				break;
			case Const.DIR_LEFT:
				ret = GameView.inst.mapData.collisionMap(sx - i, sy, 1,
						worldHeight, mask);
				break;
			case Const.DIR_UP:
				ret = GameView.inst.mapData.collisionMap(sx, sy - i,
						worldWidth, 1, mask);
				break;
			default:
				return 0;
			}
			if (ret) {
				return i - 1;
			}
		}
		return delta;
	}

	public final void loadMap() {
		try {
			clearAllGameSprites();
			if (GameConfig.animateCacheType == 1) {
				AnimateCache.clearPendingReleaseAnimate();
			}
			// Only the low four bits of playerNextMap choose the map; for example, 0x13 passes 3
			// to loadMap.
			currentMap = gamePackage.loadMap(playerNextMap & 0xf);
			setCurrentMap(currentMap);
			gamePackage = null;
			currentMap.owner = null;
			// Reset so that getWorldCollisionBox rebuilds its bounds from the new map's size.
			mapCollisionBox = null;
			loadMapFinished();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void loadMapFinished() {
	}

	public final void clearAllGameSprites() {
		// Candidates are collected first because doDestorySprite removes sprites from gameSprites,
		// which would shift elements under the index loop.
		Vector needRemove = new Vector();
		for (int i = 0; i < GameSpriteManager.gameSprites.size(); i++) {
			GameSprite gameSprite = (GameSprite) GameSpriteManager.gameSprites
					.elementAt(i);
			if (spriteCanRemove(gameSprite)) {
				needRemove.addElement(gameSprite);
			}
		}
		for (int i = 0; i < needRemove.size(); i++) {
			GameSpriteManager.doDestorySprite((GameSprite) needRemove
					.elementAt(i));
		}
	}

	public boolean spriteCanRemove(GameSprite sprite) {
		return true;
	}

	/**
	 * 根据direct获取世界边界的碰撞范围
	 * 
	 * @param direct
	 * @return
	 */
	private int[] getWorldCollisionBox(int direct) {
		int[] result = null;
		if (mapCollisionBox == null) {
			mapCollisionBox = new int[4][];
			mapCollisionBox[0] = new int[] { -536870912, currentMap.height - 1,
					536870911, 536870911 };// south
			mapCollisionBox[2] = new int[] { -536870912, -536870912, 0,
					536870911 };// west
			mapCollisionBox[1] = new int[] { currentMap.width - 1, -536870912,
					536870911, 536870911 };// east
			mapCollisionBox[3] = new int[] { -536870912, -536870912,
					536870911, 0 };// north
			// 将右下角坐标转为宽高
			for (int i = 0; i < mapCollisionBox.length; i++) {
				// Turns right and bottom into width and height; for example, the south box spans x
				// from -536870912 to 536870911, which gives a width of 1073741823.
				mapCollisionBox[i][2] = mapCollisionBox[i][2] - mapCollisionBox[i][0];
				mapCollisionBox[i][3] = mapCollisionBox[i][3] - mapCollisionBox[i][1];
			}
		}
		// direct indexes the array itself, so the direction constants must lie in 0 to 3; other
		// values return null.
		switch (direct) {
		case Const.DIR_DOWN:
		case Const.DIR_RIGHT:
		case Const.DIR_LEFT:
		case Const.DIR_UP:
			result = mapCollisionBox[direct];
			break;
		}
		return result;
	}

	/** 初始化引擎方法 **/
	public abstract void init();

	/** 绘制 **/
	public void draw(Graphics g, int layer1, int layer2) throws Exception {
	}

	/**
	 * mapCollisionBox and the pending next-map fields are left as they are.
	 */
	public void clear() {
		this.gamePackage=null;
		this.currentAreaId=-1;
		this.currentMap = null;
		if (this.gameView != null) {
			this.gameView.destroy();
		}
		this.gameView = null;
		GameSpriteManager.clear();
	}

	public void setNextMap(int nextMap, int nextMapInstanceId, int toX, int toY) {
		playerNextMap = nextMap;
		playerNextMapInstanceId = nextMapInstanceId;
		playerNextX = toX;
		playerNextY = toY;
	}

	public int[] getVMData() {
		return vmData;
	}

	public void setVMData(int[] vmData) {
		this.vmData = vmData;
	}
}
