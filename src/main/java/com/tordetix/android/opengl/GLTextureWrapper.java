package com.tordetix.android.opengl;

/**
 * A texture plus a growable list of areas on it, numbered from 0 in definition order.
 */
public class GLTextureWrapper {

    private final GLTexture texture;
    private final int initialAreas;

    public GLTextureWrapper(GLTexture texture, int initialAreas) {
        this.texture = texture;
        this.initialAreas = initialAreas;
    }

    /**
     * Adds an area and returns its index.
     */
    public int defineArea(int x, int y, int w, int h) {
        throw new UnsupportedOperationException("written by issue #3 (Platform)");
    }

    public int getAreaWidth(int area) {
        throw new UnsupportedOperationException("written by issue #3 (Platform)");
    }

    public void clear() {
        throw new UnsupportedOperationException("written by issue #3 (Platform)");
    }
}
