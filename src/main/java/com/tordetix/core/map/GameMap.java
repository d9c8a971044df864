package com.tordetix.core.map;

import java.util.Vector;

/**
 * One map of a package: size in pixels, tile grid, object layers and the package it came from.
 * GamePackage.loadMap fills it; the map definition format is written down there.
 */
public class GameMap {
	/** Full map id: package id << 4 | map index. */
	public int id;

	public String name;

	/** Size in pixels. */
	public int width;

	public int height;

	/**
	 * Tile grid, [tile rows][tile columns]. A cell is landform << 8 | transform << 5 | frame
	 * (landform 0-7, transform 0-3, frame 0-30); a negative cell has no tile.
	 */
	public short[][] mapData;

	/** One Vector per layer (at least 7); elements are short[4] {animateId or -1, x, y, frame}. */
	public Vector[] layerData;

	/** Multi-animation NPCs: short[][] each, children {animateId, x, y, frame}. */
	public Vector multiAnimNPCs;

	/** The package the map was loaded from; cleared once the view is built. */
	public GamePackage owner;

	/**
	 * Builds the packed tile cells drawn by GameView.drawMapTile, [rows][columns]: the first tile
	 * layer (bits 31-29 landform, 28-27 transform, 26-22 frame + 1) of each cell. Cells without a
	 * tile or whose landform has no image stay 0 (nothing drawn). Transition tiles between
	 * landforms are not computed: a map that wants them gives them as cells of their own.
	 */
	public int[][] createBlurMapBuffer(LandformImage[] landformImages) {
		int[][] buffer = new int[mapData.length][];
		for (int i = 0; i < mapData.length; i++) {
			short[] row = mapData[i];
			buffer[i] = new int[row.length];
			for (int j = 0; j < row.length; j++) {
				int cell = row[j];
				int lfid = (cell >> 8) & 0x07;
				if (cell < 0 || lfid >= landformImages.length || landformImages[lfid] == null) {
					continue;
				}
				buffer[i][j] = (lfid << 29) | (((cell >> 5) & 0x03) << 27) | (((cell & 0x1F) + 1) << 22);
			}
		}
		return buffer;
	}
}
