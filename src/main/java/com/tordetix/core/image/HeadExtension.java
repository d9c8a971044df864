package com.tordetix.core.image;

/**
 * "HEAD" segment of an animation set: which animation draws the sprite's head portrait, where the
 * head sits relative to the foot point, and the size of the portrait box.
 */
public class HeadExtension implements PipAnimateSetExtension {

    public int headAnimateIndex;
    public int headX;
    public int headY;
    public int headWidth;
    public int headHeight;

    public String getTypeID() {
        return "HEAD";
    }

    public void fromByteArray(byte[] ba) throws Exception {
        throw new UnsupportedOperationException("written by issue #6 (Sprites)");
    }
}
