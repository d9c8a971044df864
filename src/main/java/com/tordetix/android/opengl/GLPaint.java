package com.tordetix.android.opengl;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * A batch of textured quads, built with addDraw and closed with endDraw into atomic paints.
 */
public class GLPaint {

    /**
     * One drawable batch: texture coordinates and vertices of its quads (unused: drawn on
     * android.graphics), and the quads themselves as {area, trans, x, y} on texture.
     */
    public static class AtomicPaint {
        public FloatBuffer texturePointer;
        public FloatBuffer vertexPointer;
        GLTextureWrapper texture;
        final List<int[]> draws = new ArrayList<int[]>();
    }

    /**
     * Filled by endDraw.
     */
    public List<AtomicPaint> atomics = new ArrayList<AtomicPaint>();

    private AtomicPaint current;

    /**
     * The meaning of the three ints and of texture is unknown; GLFontTexture passes 0, 0, 1, null.
     * None of them is needed to draw on android.graphics.
     */
    public GLPaint(int arg0, int arg1, int arg2, GLTextureWrapper texture, GLPaintBuffer buffer) {
    }

    /**
     * Adds a quad showing area of tex at x, y; argb is left to GLGraphics.drawBatch, which tints
     * the whole batch.
     */
    public void addDraw(GLTextureWrapper tex, int area, int trans, int x, int y, int argb) {
        if (current == null) current = new AtomicPaint();
        current.texture = tex;
        current.draws.add(new int[] {area, trans, x, y});
    }

    public void endDraw() {
        if (current != null) atomics.add(current);
        current = null;
    }
}
