package com.tordetix.core.image;

import com.tordetix.android.opengl.GLBitmap;
import com.tordetix.android.opengl.GLGraphics;
import com.tordetix.android.opengl.GLTextureManager;
import com.tordetix.android.opengl.GLTextureWrapper;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image in the PIP format: frames cut from merged images. The format (big-endian): byte image
 * count (1-4); per image int length and PNG or JPEG bytes; short frame count; per frame byte
 * image index, short x, y, width, height.
 */
public class PipImage {
	private Image[] images;
	private byte[][] imageData;
	/** Two ints per frame: image << 30 | X << 16 | Y, W << 16 | H. */
	private int[] frameInfo;
	private GLTextureWrapper texture;

	public PipImage(InputStream in) throws IOException {
		DataInputStream dis = new DataInputStream(in);
		int count = dis.readByte();
		images = new Image[count];
		imageData = new byte[count][];
		for (int i = 0; i < count; i++) {
			imageData[i] = new byte[dis.readInt()];
			dis.readFully(imageData[i]);
			images[i] = Image.createImage(imageData[i], 0, imageData[i].length);
		}
		frameInfo = new int[dis.readShort() << 1];
		for (int i = 0; i < frameInfo.length; i += 2) {
			int img = dis.readByte();
			frameInfo[i] = (img << 30) | (dis.readShort() << 16) | dis.readShort();
			frameInfo[i + 1] = (dis.readShort() << 16) | dis.readShort();
		}
	}

	/** Every PIP holds its frames in merged images. */
	public boolean isMergeImage() {
		return true;
	}

	/** The merged images (at most 4). */
	public Image[] getMergeImage() {
		return images;
	}

	/** Two ints per frame: X<<16|Y (image index in the top two bits of X), W<<16|H. */
	public int[] getMergeFrameInfo() {
		return frameInfo;
	}

	/**
	 * Only in OpenGL mode: outside it ImageSet turns the frames into tiles and drops the PipImage.
	 * w or h -1 = the frame's size. The anchor places the frame as drawn, so transforms 4-7 swap
	 * width and height.
	 */
	public void draw(Graphics g, int frame, int x, int y, int w, int h, int trans, int anchor) {
		if (w == -1) w = getWidth(frame);
		if (h == -1) h = getHeight(frame);
		int dw = trans < 4 ? w : h, dh = trans < 4 ? h : w;
		if ((anchor & Graphics.HCENTER) != 0) x -= dw / 2;
		else if ((anchor & Graphics.RIGHT) != 0) x -= dw;
		if ((anchor & Graphics.VCENTER) != 0) y -= dh / 2;
		else if ((anchor & Graphics.BOTTOM) != 0) y -= dh;
		((GLGraphics) g).drawTexture(texture, frame, trans, x, y, w, h);
	}

	public int getFrameCount() {
		return frameInfo.length >> 1;
	}

	/** The number of merged images. */
	public int getBlockCount() {
		return images.length;
	}

	public int getWidth(int frame) {
		return frameInfo[(frame << 1) + 1] >> 16;
	}

	public int getHeight(int frame) {
		return frameInfo[(frame << 1) + 1] & 0xFFFF;
	}

	/** Registers the merged images as one texture, one area per frame (as ImageSet does). */
	public void bindTexture(String atlas, String fileName) {
		if (texture == null) {
			int[][] pos = new int[images.length][];
			GLBitmap[] bmps = new GLBitmap[images.length];
			for (int i = 0; i < images.length; i++) bmps[i] = new GLBitmap(images[i].getBitmap(), imageData[i], true);
			texture = new GLTextureWrapper(GLTextureManager.registerDynamicImage(atlas, fileName, bmps, pos), getFrameCount());
			for (int i = 0; i < getFrameCount(); i++) {
				int img = frameInfo[i << 1] >>> 30;
				texture.defineArea(pos[img][0] + ((frameInfo[i << 1] >> 16) & 0x3FFF), pos[img][1] + (frameInfo[i << 1] & 0xFFFF),
						getWidth(i), getHeight(i));
			}
		}
	}
}
