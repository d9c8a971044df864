package com.tordetix.android.opengl;

import java.util.ArrayList;

/**
 * A texture plus a growable list of areas {x, y, w, h} on it, numbered from 0 in definition
 * order.
 */
public class GLTextureWrapper {

    final GLTexture texture;
    final ArrayList<int[]> areas;

    public GLTextureWrapper(GLTexture texture, int initialAreas) {
        this.texture = texture;
        this.areas = new ArrayList<int[]>(initialAreas);
    }

    /**
     * Adds an area and returns its index.
     */
    public int defineArea(int x, int y, int w, int h) {
        areas.add(new int[] {x, y, w, h});
        return areas.size() - 1;
    }

    public int getAreaWidth(int area) {
        return areas.get(area)[2];
    }

    public void clear() {
        areas.clear();
    }
}
