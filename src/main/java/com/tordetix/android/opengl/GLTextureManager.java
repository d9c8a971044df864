package com.tordetix.android.opengl;

/**
 * Named pools of dynamic textures ("map", "misc", "role", "ui").
 */
public class GLTextureManager {

    /**
     * Number of live textures.
     */
    public static int textureCounter = 0;

    public static void setTextureSize(String pool, int width, int height) {
        throw new UnsupportedOperationException("written by issue #3 (Platform)");
    }

    /**
     * Registers bmps under pool/name and fills outPos[i] with {x, y, w, h} of bitmap i in the
     * returned texture.
     */
    public static GLTexture registerDynamicImage(String pool, String name, GLBitmap[] bmps, int[][] outPos) {
        throw new UnsupportedOperationException("written by issue #3 (Platform)");
    }

    public static void unregisterDynamicImage(String pool, String name) {
        throw new UnsupportedOperationException("written by issue #3 (Platform)");
    }

    public static void clearDynamicPool(String pool) {
        throw new UnsupportedOperationException("written by issue #3 (Platform)");
    }
}
