package com.tordetix.core.util;

import com.tordetix.core.gui.Utility.GRect;
import com.tordetix.core.image.ImageSet;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Static text and image drawing helpers shared by the GUI and the game; kip.util.GraphicsUtilEx
 * extends it.
 */
public class GraphicsUtil {
    /** The screen Graphics of the current frame. */
    public static Graphics graphics;

    /** Current text font. Issue #7 sets it at class init (Font.getFont); it must never be null. */
    public static Font font;

    /** Line height in pixels. */
    public static int CHAR_HEIGHT;

    protected GraphicsUtil() {
    }

    /** Composes a MIDP transform with a horizontal mirror. */
    public static int getTransMirror(int trans) {
        throw new UnsupportedOperationException("written by issue #7 (Map)");
    }

    public static void draw3DString(Graphics g, String str, int x, int y, int color, int backColor,
            int anchor) {
        throw new UnsupportedOperationException("written by issue #7 (Map)");
    }

    public static void draw3DString(Graphics g, String str, int alpha, int x, int y, int color,
            int backColor, Font font) {
        throw new UnsupportedOperationException("written by issue #7 (Map)");
    }

    public static void draw3DString(Graphics g, String str, GRect rect, int color, int backColor,
            int hAlign, int vAlign) {
        throw new UnsupportedOperationException("written by issue #7 (Map)");
    }

    public static void drawString(Graphics g, String str, GRect rect, int hAlign, int vAlign) {
        throw new UnsupportedOperationException("written by issue #7 (Map)");
    }

    public static void drawString(Graphics g, String str, int x, int y, int anchor) {
        throw new UnsupportedOperationException("written by issue #7 (Map)");
    }

    /** Draws marked-up text and returns its width; g == null only measures. */
    public static int drawMixedText(Graphics g, String text, int x, int y, int color, int color3d,
            boolean is3d, int anchor) {
        throw new UnsupportedOperationException("written by issue #7 (Map)");
    }

    /** Draws marked-up text with the given font and returns its width; g == null only measures. */
    public static int drawMixedText(Graphics g, String text, int x, int y, int color, int color3d,
            boolean is3d, int anchor, Font font) {
        throw new UnsupportedOperationException("written by issue #7 (Map)");
    }

    public static void fillAlphaRect(Graphics g, int argb, int x, int y, int w, int h) {
        throw new UnsupportedOperationException("written by issue #7 (Map)");
    }

    public static void drawImageNumber(Graphics g, int number, int x, int y, int style,
            boolean flag) {
        throw new UnsupportedOperationException("written by issue #7 (Map)");
    }

    public static void drawImageNumber(Graphics g, ImageSet image, int index, String digits, int x,
            int y, int arg6, int arg7) {
        throw new UnsupportedOperationException("written by issue #7 (Map)");
    }

    /** Tiles one frame along a row of the given length. */
    public static void drawSpellRow(Graphics g, int x, int y, int length, ImageSet image, int frame,
            int trans) {
        throw new UnsupportedOperationException("written by issue #7 (Map)");
    }

    /** Tiles one frame along a column of the given length. */
    public static void drawSpellCol(Graphics g, int x, int y, int length, ImageSet image, int frame,
            int trans) {
        throw new UnsupportedOperationException("written by issue #7 (Map)");
    }

    /** Tiles one frame over a w x h area. */
    public static void drawSpellArea(Graphics g, int x, int y, int w, int h, ImageSet image,
            short frame, short trans) {
        throw new UnsupportedOperationException("written by issue #7 (Map)");
    }

    public static int getStringWidth(String str) {
        throw new UnsupportedOperationException("written by issue #7 (Map)");
    }

    public static int getFontHeight() {
        throw new UnsupportedOperationException("written by issue #7 (Map)");
    }

    public static int get3DStringWidth(String str) {
        throw new UnsupportedOperationException("written by issue #7 (Map)");
    }

    public static int get3DFontHeight() {
        throw new UnsupportedOperationException("written by issue #7 (Map)");
    }
}
