package com.tordetix.core.sprite;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * Stand-alone animation players not attached to any sprite (script playStandalone), keyed by
 * player key; advanced every frame and drawn last, over the UI.
 */
public class GameSeparateAnimate {

    /** Integer player key to AnimatePlayer. */
    public static Hashtable animates = new Hashtable();

    public static void cycle() {
        throw new UnsupportedOperationException("written by issue #6 (Sprites)");
    }

    public static void drawAnimate(Graphics g) {
        throw new UnsupportedOperationException("written by issue #6 (Sprites)");
    }
}
