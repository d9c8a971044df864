package com.tordetix.android.opengl;

/**
 * Storage for the quads of one GLPaint, sized in units of two per quad.
 */
public class GLPaintBuffer {

    private final int capacity;

    public GLPaintBuffer(int capacity) {
        this.capacity = capacity;
    }
}
