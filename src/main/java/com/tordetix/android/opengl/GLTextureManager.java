package com.tordetix.android.opengl;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.HashMap;

/**
 * Named pools of dynamic textures ("map", "misc", "role", "ui"). The bitmaps of one registration
 * are stacked top to bottom into one texture.
 */
public class GLTextureManager {

    /**
     * Number of live textures.
     */
    public static int textureCounter = 0;

    private static final HashMap<String, HashMap<String, GLTexture>> pools = new HashMap<String, HashMap<String, GLTexture>>();

    /**
     * Nothing to do: textures here are not packed into fixed-size atlases.
     */
    public static void setTextureSize(String pool, int width, int height) {
    }

    /**
     * Registers bmps under pool/name and fills outPos[i] with {x, y, w, h} of bitmap i in the
     * returned texture.
     */
    public static synchronized GLTexture registerDynamicImage(String pool, String name, GLBitmap[] bmps, int[][] outPos) {
        int w = 0;
        int h = 0;
        for (int i = 0; i < bmps.length; i++) {
            Bitmap b = bmps[i].bitmap;
            outPos[i] = new int[] {0, h, b.getWidth(), b.getHeight()};
            w = Math.max(w, b.getWidth());
            h += b.getHeight();
        }
        Bitmap atlas = bmps[0].bitmap;
        if (bmps.length > 1) {
            atlas = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(atlas);
            for (int i = 0; i < bmps.length; i++) c.drawBitmap(bmps[i].bitmap, 0, outPos[i][1], null);
        }
        HashMap<String, GLTexture> p = pools.get(pool);
        if (p == null) {
            p = new HashMap<String, GLTexture>();
            pools.put(pool, p);
        }
        GLTexture tex = new GLTexture(atlas);
        if (p.put(name, tex) == null) textureCounter++;
        return tex;
    }

    public static synchronized void unregisterDynamicImage(String pool, String name) {
        HashMap<String, GLTexture> p = pools.get(pool);
        if (p != null && p.remove(name) != null) textureCounter--;
    }

    public static synchronized void clearDynamicPool(String pool) {
        HashMap<String, GLTexture> p = pools.remove(pool);
        if (p != null) textureCounter -= p.size();
    }
}
