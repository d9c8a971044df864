package com.tordetix.core.image;

/**
 * "EDGE" segment of an animation set: row-by-row outlines of the body, used as touch hit areas.
 */
public class EdgeExtension implements PipAnimateSetExtension {

    /**
     * One outline, valid for animation indexes in [beginAnimateIndex, endAnimateIndex) (-1 leaves
     * that bound open). Row r covers beginY + r, from beginX[r] (inclusive) to endX[r]
     * (exclusive); offsets are relative to the sprite position plus the player offset.
     */
    public static class Edge {
        public int beginAnimateIndex;
        public int endAnimateIndex;
        public int beginY;
        public int height;
        public int[] beginX;
        public int[] endX;
    }

    public Edge[] edges;

    public String getTypeID() {
        return "EDGE";
    }

    public void fromByteArray(byte[] ba) throws Exception {
        throw new UnsupportedOperationException("written by issue #6 (Sprites)");
    }
}
