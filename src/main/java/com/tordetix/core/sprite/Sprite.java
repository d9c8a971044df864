package com.tordetix.core.sprite;

import javax.microedition.lcdui.Graphics;

/**
 * Something that can be hung on an equipment hook of a body animation (Equipments.equip with a
 * hook id): it is drawn at the hook point and adds its area to the body's box.
 */
public abstract class Sprite {

    /**
     * Draws this sprite with its anchor at (x, y), in the caller's coordinates.
     *
     * @param onHook true when drawn by an equipment hook painter
     */
    public abstract void drawSprite(Graphics g, int x, int y, boolean onHook);

    /**
     * Grows box {x, y, w, h} to cover this sprite and returns it.
     */
    public abstract int[] getAnimateBox(int[] box);
}
