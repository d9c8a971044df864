package com.tordetix.android.opengl;

import java.nio.FloatBuffer;

/**
 * Pool of the vertex and texture-coordinate buffers used by GLPaint batches. Batches drawn on
 * android.graphics hold no such buffers, so there is nothing to give back.
 */
public class GLBufferManager {

    public static void release(FloatBuffer buffer) {
    }
}
