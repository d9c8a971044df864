package com.tordetix.core.mapview;

import javax.microedition.lcdui.Graphics;

/**
 * Items drawn after the Y-ordered sprites, above the map layers. Nothing in the game queues such
 * items, so there is nothing to draw.
 */
public class PendingDrawItem {
	public PendingDrawItem() {
	}

	public void drawPendingItems(Graphics g, boolean roleInSky, boolean flag) {
	}
}
