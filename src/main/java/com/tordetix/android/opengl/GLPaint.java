package com.tordetix.android.opengl;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * A batch of textured quads, built with addDraw and closed with endDraw into atomic paints.
 */
public class GLPaint {

    /**
     * One drawable batch: texture coordinates and vertices of its quads.
     */
    public static class AtomicPaint {
        public FloatBuffer texturePointer;
        public FloatBuffer vertexPointer;
    }

    /**
     * Filled by endDraw.
     */
    public List<AtomicPaint> atomics = new ArrayList<AtomicPaint>();

    private final int arg0;
    private final int arg1;
    private final int arg2;
    private final GLTextureWrapper texture;
    private final GLPaintBuffer buffer;

    /**
     * The meaning of the three ints and of texture is unknown; GLFontTexture passes 0, 0, 1, null.
     */
    public GLPaint(int arg0, int arg1, int arg2, GLTextureWrapper texture, GLPaintBuffer buffer) {
        this.arg0 = arg0;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.texture = texture;
        this.buffer = buffer;
    }

    public void addDraw(GLTextureWrapper tex, int area, int trans, int x, int y, int argb) {
        throw new UnsupportedOperationException("written by issue #3 (Platform)");
    }

    public void endDraw() {
        throw new UnsupportedOperationException("written by issue #3 (Platform)");
    }
}
