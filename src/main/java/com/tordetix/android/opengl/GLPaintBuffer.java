package com.tordetix.android.opengl;

/**
 * Storage for the quads of one GLPaint, sized in units of two per quad; GLPaint keeps its quads
 * in lists, so it holds nothing.
 */
public class GLPaintBuffer {

    public GLPaintBuffer(int capacity) {
    }
}
