package com.tordetix.core.map;

import javax.microedition.lcdui.Graphics;

/**
 * The tile frames of one landform (one ".ldf" package entry).
 */
public class LandformImage {
    public void drawFrame(Graphics g, int frame, int x, int y, int trans) {
        throw new UnsupportedOperationException("written by issue #7 (Map)");
    }
}
