package com.tordetix.core.util;

import com.tordetix.core.gui.Utility.GRect;
import com.tordetix.core.image.ImageSet;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Static text and image drawing helpers shared by the GUI and the game; kip.util.GraphicsUtilEx
 * extends it. Text goes through MIDP Graphics.drawString with the Font's metrics. A 3D string is
 * the text outlined: drawn 8 times one pixel around in the back colour, then in its colour, so it
 * is 2 pixels wider and higher. "Mixed" text carries no markup in any caller, so it is drawn as
 * plain or 3D text. Alignments are Graphics anchor bits: HCENTER or RIGHT, VCENTER or BOTTOM,
 * anything else left and top.
 */
public class GraphicsUtil {
	/** The screen Graphics of the current frame. */
	public static Graphics graphics;

	/** Current text font; never null. */
	public static Font font = Font.getFont(0, 0, 16);

	/** Line height in pixels. */
	public static int CHAR_HEIGHT = font.getHeight();

	protected GraphicsUtil() {
	}

	/** Composes a MIDP transform with a horizontal mirror: 0-2, 1-3, 4-5, 6-7. */
	public static int getTransMirror(int trans) {
		return trans < 4 ? trans ^ 2 : trans ^ 1;
	}

	public static void draw3DString(Graphics g, String str, int x, int y, int color, int backColor,
			int anchor) {
		if (anchor == 0) {
			anchor = Graphics.TOP | Graphics.LEFT;
		}
		g.setColor(backColor);
		for (int i = -1; i <= 1; i++) {
			for (int j = -1; j <= 1; j++) {
				if (i != 0 || j != 0) {
					g.drawString(str, x + i, y + j, anchor);
				}
			}
		}
		g.setColor(color);
		g.drawString(str, x, y, anchor);
	}

	/** alpha 0-255 applies to both colours; font is used for this string only. */
	public static void draw3DString(Graphics g, String str, int alpha, int x, int y, int color,
			int backColor, Font font) {
		Font old = g.getFont();
		g.setFont(font);
		draw3DString(g, str, x, y, (alpha << 24) | (color & 0xFFFFFF), (alpha << 24) | (backColor & 0xFFFFFF),
				Graphics.TOP | Graphics.LEFT);
		g.setFont(old);
	}

	public static void draw3DString(Graphics g, String str, GRect rect, int color, int backColor,
			int hAlign, int vAlign) {
		draw3DString(g, str, alignX(rect, get3DStringWidth(str), hAlign) + 1,
				alignY(rect, get3DFontHeight(), vAlign) + 1, color, backColor, Graphics.TOP | Graphics.LEFT);
	}

	/** Draws in the current colour. */
	public static void drawString(Graphics g, String str, GRect rect, int hAlign, int vAlign) {
		g.drawString(str, alignX(rect, getStringWidth(str), hAlign), alignY(rect, getFontHeight(), vAlign),
				Graphics.TOP | Graphics.LEFT);
	}

	public static void drawString(Graphics g, String str, int x, int y, int anchor) {
		g.drawString(str, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
	}

	private static int alignX(GRect rect, int w, int hAlign) {
		return (hAlign & Graphics.HCENTER) != 0 ? rect.x + (rect.w - w) / 2
				: (hAlign & Graphics.RIGHT) != 0 ? rect.x + rect.w - w : rect.x;
	}

	private static int alignY(GRect rect, int h, int vAlign) {
		return (vAlign & Graphics.VCENTER) != 0 ? rect.y + (rect.h - h) / 2
				: (vAlign & Graphics.BOTTOM) != 0 ? rect.y + rect.h - h : rect.y;
	}

	/** Draws text (3D when is3d) and returns its width; g == null only measures. */
	public static int drawMixedText(Graphics g, String text, int x, int y, int color, int color3d,
			boolean is3d, int anchor) {
		return drawMixedText(g, text, x, y, color, color3d, is3d, anchor, font);
	}

	/** Draws text with the given font and returns its width; g == null only measures. */
	public static int drawMixedText(Graphics g, String text, int x, int y, int color, int color3d,
			boolean is3d, int anchor, Font font) {
		if (g != null) {
			Font old = g.getFont();
			g.setFont(font);
			if (is3d) {
				draw3DString(g, text, x, y, color, color3d, anchor);
			} else {
				g.setColor(color);
				drawString(g, text, x, y, anchor);
			}
			g.setFont(old);
		}
		return font.stringWidth(text) + (is3d ? 2 : 0);
	}

	/** Fills with an ARGB colour (alpha 0 = opaque, as Graphics.setColor takes it). */
	public static void fillAlphaRect(Graphics g, int argb, int x, int y, int w, int h) {
		int old = g.getColor();
		g.setColor(argb);
		g.fillRect(x, y, w, h);
		g.setColor(old);
	}

	/**
	 * Draws the digits as text in the current colour: GameConfig.numberImage, the number image,
	 * is never loaded.
	 */
	public static void drawImageNumber(Graphics g, int number, int x, int y, int style,
			boolean flag) {
		drawString(g, String.valueOf(number), x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draws the digits left to right: digit d is frame index + d, each followed by spacing pixels;
	 * other characters are skipped. The last argument is 0 in every caller and unused.
	 */
	public static void drawImageNumber(Graphics g, ImageSet image, int index, String digits, int x,
			int y, int spacing, int unused) {
		for (int i = 0; i < digits.length(); i++) {
			int d = digits.charAt(i) - '0';
			if (d >= 0 && d <= 9) {
				image.drawFrame(g, index + d, x, y);
				x += image.getFrameWidth(index + d) + spacing;
			}
		}
	}

	/** Tiles one frame along a row of the given length; the last tile is clipped. */
	public static void drawSpellRow(Graphics g, int x, int y, int length, ImageSet image, int frame,
			int trans) {
		int w = trans < 4 ? image.getFrameWidth(frame) : image.getFrameHeight(frame);
		drawSpellArea(g, x, y, length, trans < 4 ? image.getFrameHeight(frame) : image.getFrameWidth(frame), w, 0,
				image, frame, trans);
	}

	/** Tiles one frame along a column of the given length; the last tile is clipped. */
	public static void drawSpellCol(Graphics g, int x, int y, int length, ImageSet image, int frame,
			int trans) {
		int h = trans < 4 ? image.getFrameHeight(frame) : image.getFrameWidth(frame);
		drawSpellArea(g, x, y, trans < 4 ? image.getFrameWidth(frame) : image.getFrameHeight(frame), length, 0, h,
				image, frame, trans);
	}

	/** Tiles one frame over a w x h area; the tiles at the right and bottom are clipped. */
	public static void drawSpellArea(Graphics g, int x, int y, int w, int h, ImageSet image,
			short frame, short trans) {
		drawSpellArea(g, x, y, w, h, trans < 4 ? image.getFrameWidth(frame) : image.getFrameHeight(frame),
				trans < 4 ? image.getFrameHeight(frame) : image.getFrameWidth(frame), image, frame, trans);
	}

	/** stepX or stepY 0 = a single row or column. */
	private static void drawSpellArea(Graphics g, int x, int y, int w, int h, int stepX, int stepY,
			ImageSet image, int frame, int trans) {
		if (w <= 0 || h <= 0 || (stepX <= 0 && stepY <= 0)) {
			return;
		}
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.clipRect(x, y, w, h);
		for (int j = 0; j < h; j += stepY > 0 ? stepY : h) {
			for (int i = 0; i < w; i += stepX > 0 ? stepX : w) {
				image.drawFrame(g, frame, x + i, y + j, trans);
			}
		}
		g.setClip(cx, cy, cw, ch);
	}

	public static int getStringWidth(String str) {
		return font.stringWidth(str);
	}

	public static int getFontHeight() {
		return font.getHeight();
	}

	public static int get3DStringWidth(String str) {
		return font.stringWidth(str) + 2;
	}

	public static int get3DFontHeight() {
		return font.getHeight() + 2;
	}
}
