package com.tordetix.android.opengl;

import javax.microedition.lcdui.Graphics;

/**
 * Graphics with an absolute scale, float translation, texture drawing and recorded batches.
 */
public class GLGraphics extends Graphics {

    /**
     * When true, clips are given in user space.
     */
    public static boolean newClipMode = false;

    public static boolean rectShrinkMode = false;

    /**
     * Frame counter.
     */
    public static int tick = 0;

    public boolean permanent = false;

    private final GLGraphics parent;

    /**
     * A recording GLGraphics, replayed with drawBatch.
     */
    public GLGraphics() {
        this.parent = null;
    }

    /**
     * A recording GLGraphics made while drawing on parent.
     */
    public GLGraphics(GLGraphics parent) {
        this.parent = parent;
    }

    public float getScale() {
        throw new UnsupportedOperationException("written by issue #3 (Platform)");
    }

    public void setScale(float scale) {
        throw new UnsupportedOperationException("written by issue #3 (Platform)");
    }

    public void translate(float dx, float dy) {
        throw new UnsupportedOperationException("written by issue #3 (Platform)");
    }

    /**
     * Draws area of tex at x, y into w x h with the MIDP transform trans; tex may be null.
     */
    public void drawTexture(GLTextureWrapper tex, int area, int trans, int x, int y, int w, int h) {
        throw new UnsupportedOperationException("written by issue #3 (Platform)");
    }

    public void drawBatch(GLGraphics batch) {
        throw new UnsupportedOperationException("written by issue #3 (Platform)");
    }

    public void drawBatch(GLPaint.AtomicPaint paint, int argb) {
        throw new UnsupportedOperationException("written by issue #3 (Platform)");
    }

    public void drawBatch2(GLGraphics batch, int dx, int dy) {
        throw new UnsupportedOperationException("written by issue #3 (Platform)");
    }

    public void destroy() {
        throw new UnsupportedOperationException("written by issue #3 (Platform)");
    }
}
