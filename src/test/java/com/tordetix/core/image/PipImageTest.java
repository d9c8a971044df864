/*
 * Encodes a PIP with two images and two frames in memory. For GL mode and then plain mode, it
 * loads the PIP into an ImageSet, draws both frames onto a 10x4 bitmap through GLGraphics, and
 * probes pixels to check each frame's source rectangle and anchor.
 */
package com.tordetix.core.image;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.tordetix.android.MidpTestRunner;
import com.tordetix.android.opengl.GLGraphics;
import com.tordetix.android.opengl.GLTextureManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import kip.sprite.SpriteTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** A PIP image's frames, cut from its merged images, drawn through ImageSet in both modes. */
@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PipImageTest {
	private static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF;

	/**
	 * Runs after each test so that the texture bound in the misc pool and the static GL flag do
	 * not carry into later tests.
	 */
	@After
	public void reset() {
		GLTextureManager.clearDynamicPool("misc");
		Canvas.openglMode = false;
	}

	/** Image 0 all red 2x2, image 1 red|blue 4x2; frame 0 = image 1's blue half, frame 1 = image 0. */
	private static byte[] pip() throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		dos.writeByte(2);
		for (byte[] p : new byte[][] { SpriteTest.png(2, 2, 2, RED), SpriteTest.png(4, 2, 2, RED) }) {
			dos.writeInt(p.length);
			dos.write(p);
		}
		dos.writeShort(2);
		// Each frame is an image index followed by four shorts; frame 0 takes the 2x2 area of
		// image 1 starting at x 2, y 0, which is its blue half, and frame 1 takes the whole of
		// image 0.
		for (int[] f : new int[][] { { 1, 2, 0, 2, 2 }, { 0, 0, 0, 2, 2 } }) {
			dos.writeByte(f[0]);
			for (int i = 1; i < 5; i++) dos.writeShort(f[i]);
		}
		return bos.toByteArray();
	}

	@Test
	public void framesDrawFromTheirMergedImagesWithAndWithoutGL() throws Exception {
		for (boolean gl : new boolean[] { true, false }) {
			Canvas.openglMode = gl;
			ImageSet set = new ImageSet(pip());
			// Only the GL pass binds the set to a texture, and it does so in the misc pool that
			// reset clears.
			if (gl) set.bindTexture("misc", "two.pip");
			Bitmap frame = Bitmap.createBitmap(10, 4, Bitmap.Config.ARGB_8888);
			Graphics g = new GLGraphics(new android.graphics.Canvas(frame));
			set.drawFrame(g, 0, 0, 0, 0, Graphics.TOP | Graphics.LEFT);
			// Frame 1 is 2 pixels wide and anchored by its right edge at x 9, so it covers x 7 and
			// 8; x 9 and the columns from 2 to 6 stay transparent.
			set.drawFrame(g, 1, 9, 0, 0, Graphics.TOP | Graphics.RIGHT);
			assertEquals("gl " + gl, BLUE, frame.getPixel(0, 0));
			assertEquals(BLUE, frame.getPixel(1, 1));
			assertEquals(0, frame.getPixel(2, 0));
			assertEquals(0, frame.getPixel(6, 1));
			assertEquals("gl " + gl, RED, frame.getPixel(7, 0));
			assertEquals(RED, frame.getPixel(8, 1));
			assertEquals(0, frame.getPixel(9, 1));
		}
	}
}
