/*
 * Contract for map objects drawn in Y order: position, layer index, dirty and animation boxes, an
 * update step, and drawing at a point.
 */
package com.tordetix.core.mapview;

import javax.microedition.lcdui.Graphics;

public abstract interface IYorder
{
  public abstract void drawYorder(Graphics g, int x, int y);

  public abstract int getX();

  public abstract int getY();

  public abstract void updateYorder();

  public abstract int[] getDirtyBox();

  public abstract int[] getAnimateBox(int[] box);

  public abstract int getLayerIndex();
}
