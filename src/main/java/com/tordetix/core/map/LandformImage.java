package com.tordetix.core.map;

import com.tordetix.core.image.ImageSet;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The tile frames of one landform, from one ".ldf" package entry. An .ldf entry is an image
 * (PNG, JPEG or PIP bytes) holding a sheet of tiles of the package's tile size, cut row by row
 * into frames (at most 31). In OpenGL mode the sheet is bound as a texture of the "map" pool.
 */
public class LandformImage {
	private ImageSet tiles;

	public LandformImage(String name, byte[] data, int tileWidth, int tileHeight) throws IOException {
		tiles = new ImageSet(data);
		if (tiles.img != null) {
			int w = tiles.img[0].getWidth(), h = tiles.img[0].getHeight();
			tiles.initSimpleFrameSet(tiles.img[0], tileWidth, tileHeight, h / tileHeight, w / tileWidth);
		}
		if (Canvas.openglMode) {
			tiles.bindTexture("map", name);
		}
	}

	/** trans is a MIDP transform 0-3: none, MIRROR_ROT180, MIRROR, ROT180. */
	public void drawFrame(Graphics g, int frame, int x, int y, int trans) {
		tiles.drawFrame(g, frame, x, y, trans);
	}
}
