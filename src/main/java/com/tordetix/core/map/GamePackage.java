package com.tordetix.core.map;

import com.tordetix.core.entry.GameMIDlet;
import com.tordetix.core.entry.GameMain;
import com.tordetix.core.image.ImageSet;
import com.tordetix.core.image.PipAnimateSet;
import com.tordetix.core.util.ByteStream;
import com.tordetix.core.util.UAUtil;
import com.tordetix.core.world.GameConfig;
import com.tordetix.core.world.GameWorld;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * A map package: maps, landform images, map NPC animations and collision data. Entries (all
 * numbers big-endian, strings as ByteStream.readUTF reads them):
 * <ul>
 * <li>"&lt;n&gt;.map", map n (0-15): UTF name; short tileWidth, tileHeight, columns, rows; rows x
 * columns shorts of tile cells (GameMap.mapData); byte layer count, per layer short count and
 * count x 4 shorts {animateId or -1, x, y, frame or multi-animation index}; short multi-animation
 * count, per entry byte count and count x 4 shorts {animateId, x, y, frame}. Missing layers up to
 * GameConfig.LAYER_CNT are empty.</li>
 * <li>"&lt;i&gt;.ldf", landform i: see LandformImage.</li>
 * <li>"&lt;n&gt;.mc", collision of map n: see loadCollision.</li>
 * <li>"npc.ctn", the map NPC animation set (.ctn format), whose images are entries of the package
 * under the names the .ctn gives. Without it the set is empty.</li>
 * </ul>
 * An entry kept on the server (flag 1, a ref code) is looked up locally under
 * hex(ref) + name as UAUtil.recvGetFileRef stores it, else requested with 609: animation files
 * (.ctn, .pip, .png) by their name, other entries with an empty name. While any is missing,
 * loadMap fails; the last 610 reply loads the map.
 */
public class GamePackage extends PackageFile {
	/** Tile size in pixels. */
	public int blurTileWidth;

	public int blurTileHeight;

	/** Entry names still waiting for a 609 reply, by ref code. */
	private Vector pendingKeys = new Vector();
	private Vector pendingNames = new Vector();

	public GamePackage(byte[] pPackData) throws IOException {
		super(pPackData);
		for (Enumeration e = fileMap.keys(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			Object ref = fileMap.get(name);
			if (ref instanceof Integer) {
				String subName = isAnimateFile(name) ? name : "";
				byte[] data = GameMain.resourceManager.findResource(Integer.toHexString(((Integer) ref).intValue())
						+ (subName.endsWith("pip") ? "_" + subName : subName));
				if (data != null) {
					fileMap.put(name, data);
				} else {
					pendingKeys.addElement(ref);
					pendingNames.addElement(subName);
				}
			}
		}
		UAUtil.sendGetFile(pendingKeys, pendingNames);
	}

	private static boolean isAnimateFile(String name) {
		return name.endsWith(".ctn") || name.endsWith(".pip") || name.endsWith(".png");
	}

	/** Loads map index (0-15) of this package. */
	public GameMap loadMap(int index) {
		if (pendingKeys.size() > 0) {
			throw new IllegalStateException("waiting for " + pendingKeys.size() + " referenced files");
		}
		try {
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream((byte[]) getFileFromPackage(index + ".map")));
			GameMap map = new GameMap();
			map.owner = this;
			map.id = (GameMIDlet.inst.getWorld().playerNextMap & ~0xF) | index;
			map.name = ByteStream.readUTF(dis);
			blurTileWidth = dis.readShort();
			blurTileHeight = dis.readShort();
			int cols = dis.readShort(), rows = dis.readShort();
			map.width = cols * blurTileWidth;
			map.height = rows * blurTileHeight;
			map.mapData = new short[rows][cols];
			for (int i = 0; i < rows; i++) {
				for (int j = 0; j < cols; j++) {
					map.mapData[i][j] = dis.readShort();
				}
			}
			int layers = dis.readByte();
			map.layerData = new Vector[Math.max(layers, GameConfig.LAYER_CNT)];
			for (int i = 0; i < map.layerData.length; i++) {
				map.layerData[i] = new Vector();
				int count = i < layers ? dis.readShort() : 0;
				for (int j = 0; j < count; j++) {
					map.layerData[i].addElement(readNpc(dis));
				}
			}
			map.multiAnimNPCs = new Vector();
			for (int i = 0, count = dis.readShort(); i < count; i++) {
				short[][] children = new short[dis.readByte()][];
				for (int j = 0; j < children.length; j++) {
					children[j] = readNpc(dis);
				}
				map.multiAnimNPCs.addElement(children);
			}
			return map;
		} catch (IOException e) {
			throw new IllegalArgumentException("bad map " + index + ": " + e);
		}
	}

	private static short[] readNpc(DataInputStream dis) throws IOException {
		return new short[] { dis.readShort(), dis.readShort(), dis.readShort(), dis.readShort() };
	}

	/** Landform images indexed by landform id ("&lt;id&gt;.ldf"); a missing id stays null. */
	public LandformImage[] loadAllLandformImage() {
		LandformImage[] images = new LandformImage[landFormCount];
		for (int i = 0; i < images.length; i++) {
			byte[] data = (byte[]) getFileFromPackage(i + ".ldf");
			if (data != null) {
				try {
					images[i] = new LandformImage(i + ".ldf", data, blurTileWidth, blurTileHeight);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return images;
	}

	/** Animation sets of the map NPCs, ready to draw; only [0] is used. */
	public PipAnimateSet[] loadNPCAnimates() {
		byte[] def = (byte[]) getFileFromPackage("npc.ctn");
		// An empty set: version 0, no frames, no animations, no images.
		PipAnimateSet set = new PipAnimateSet(def != null ? def : new byte[4]);
		String[] names = set.getAllImageName();
		ImageSet[] images = new ImageSet[names.length];
		for (int i = 0; i < names.length; i++) {
			try {
				images[i] = new ImageSet((byte[]) getFileFromPackage(names[i]));
				if (Canvas.openglMode) {
					images[i].bindTexture("map", names[i]);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		set.setImages(images);
		return new PipAnimateSet[] { set };
	}

	/**
	 * Collision grid [rows][cols] of masks (1 sight, 2 ground, 4 sky). An ".mc" entry holds one
	 * mask byte per path cell, row by row. raw is null when the map has none: every cell is then
	 * open (7).
	 */
	public static byte[][] loadCollision(byte[] raw, int rows, int cols) {
		byte[][] grid = new byte[rows][cols];
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < cols; j++) {
				grid[i][j] = raw == null ? 7 : raw[i * cols + j];
			}
		}
		return grid;
	}

	/** Stores a referenced file received from the server (609/610). */
	public void setRefFile(Integer refCode, byte[] data) {
		setPending(refCode, "", data);
	}

	/** Stores a referenced animation file received from the server (609/610). */
	public void setAnimateRefFile(Integer refCode, String subName, byte[] data) throws IOException {
		setPending(refCode, subName, data);
	}

	/** Fills the entries held under this ref code; the last missing one loads the map. */
	private void setPending(Integer refCode, String subName, byte[] data) {
		for (Enumeration e = fileMap.keys(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			if (refCode.equals(fileMap.get(name)) && subName.equals(isAnimateFile(name) ? name : "")) {
				fileMap.put(name, data);
			}
		}
		for (int i = pendingKeys.size() - 1; i >= 0; i--) {
			if (refCode.equals(pendingKeys.elementAt(i)) && subName.equals(pendingNames.elementAt(i))) {
				pendingKeys.removeElementAt(i);
				pendingNames.removeElementAt(i);
				if (pendingKeys.size() == 0) {
					GameWorld world = GameMIDlet.inst.getWorld();
					world.inLoading = true;
					world.loadMap();
					world.inLoading = false;
				}
			}
		}
	}
}
