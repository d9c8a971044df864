package com.tordetix.android.opengl;

import java.nio.FloatBuffer;

/**
 * Pool of the vertex and texture-coordinate buffers used by GLPaint batches.
 */
public class GLBufferManager {

    public static void release(FloatBuffer buffer) {
        throw new UnsupportedOperationException("written by issue #3 (Platform)");
    }
}
