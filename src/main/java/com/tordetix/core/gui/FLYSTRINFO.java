/*
 * Holds ten public int settings copied unchanged from the constructor: a rectangle given as x, y,
 * width and height, plus orientation, tick, distance, start position, and head and tail sleep
 * values.
 */
package com.tordetix.core.gui;

class FLYSTRINFO {
    public int flyStrTick;
    public int flyStrDistance;
    public int headSleep;
    public int tailSleep;
    public int flyOrientation;
    public int flyRect_h;
    public int flyRect_w;
    public int flyRect_x;
    public int flyRect_y;
    public int beginePosition;

    /**
     * Width goes to flyRect_w and height to flyRect_h, and no argument is checked or clamped.
     */
    public FLYSTRINFO(final int flyOr, final int flyTick, final int flyDis, final int x, final int y, final int width, final int height, final int _beginePosition, final int _headSleep, final int _tailSleep) {
        this.flyOrientation = flyOr;
        this.flyStrTick = flyTick;
        this.flyStrDistance = flyDis;
        this.flyRect_x = x;
        this.flyRect_y = y;
        this.flyRect_h = height;
        this.flyRect_w = width;
        this.beginePosition = _beginePosition;
        this.headSleep = _headSleep;
        this.tailSleep = _tailSleep;
    }
}
