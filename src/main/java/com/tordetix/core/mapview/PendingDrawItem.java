package com.tordetix.core.mapview;

import javax.microedition.lcdui.Graphics;

/**
 * Items drawn after the Y-ordered sprites, above the map layers.
 */
public class PendingDrawItem {
    public PendingDrawItem() {
    }

    public void drawPendingItems(Graphics g, boolean roleInSky, boolean flag) {
        throw new UnsupportedOperationException("written by issue #7 (Map)");
    }
}
