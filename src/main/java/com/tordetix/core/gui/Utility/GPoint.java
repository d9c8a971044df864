package com.tordetix.core.gui.Utility;

/**
 * A mutable point in widget coordinates.
 */
public class GPoint {
    public int x;

    public int y;

    public GPoint() {
    }

    public GPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
