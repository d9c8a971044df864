package com.tordetix.core.sprite;

import com.tordetix.core.animate.AnimatePlayer;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * Stand-alone animation players not attached to any sprite (script playStandalone), keyed by
 * player key; advanced every frame and drawn last, over the UI.
 */
public class GameSeparateAnimate {

    /** Integer player key to AnimatePlayer. */
    public static Hashtable animates = new Hashtable();

    /**
     * Advances every player and drops those that ended.
     */
    public static void cycle() {
        Enumeration keys = animates.keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            AnimatePlayer ap = (AnimatePlayer) animates.get(key);
            ap.cycle();
            if (ap.playEnd()) {
                animates.remove(key);
            }
        }
    }

    /**
     * Draws the shown players at their offsets, in screen coordinates.
     */
    public static void drawAnimate(Graphics g) {
        Enumeration e = animates.elements();
        while (e.hasMoreElements()) {
            AnimatePlayer ap = (AnimatePlayer) e.nextElement();
            if (ap.isShown) {
                ap.draw(g, 0, 0);
            }
        }
    }
}
