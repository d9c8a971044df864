package com.tordetix.core.image;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * "HEAD" segment of an animation set: which animation draws the sprite's head portrait, where the
 * head sits relative to the foot point, and the size of the portrait box.
 * <p>
 * Payload: five big-endian shorts, headAnimateIndex, headX, headY, headWidth, headHeight. A short
 * payload leaves the fields it lacks at 0.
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
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(ba));
        try {
            headAnimateIndex = dis.readShort();
            headX = dis.readShort();
            headY = dis.readShort();
            headWidth = dis.readShort();
            headHeight = dis.readShort();
        } catch (Exception e) {
        }
    }
}
