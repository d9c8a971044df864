/*
 * A touch event holding its position in a GPoint it owns; getTouchInputPosition returns that same
 * object, so changing it moves the event.
 */
package com.tordetix.core.gui.Input;

import com.tordetix.core.gui.Utility.GPoint;

public class GTouchInput extends GInput
{
  GPoint touchPoint = new GPoint();

  public GTouchInput(int inputType, int x, int y)
  {
    super(inputType);

    this.touchPoint.x = x;
    this.touchPoint.y = y;
  }
  public void setTouchInputPosition(int x, int y) {
    this.touchPoint.x = x;
    this.touchPoint.y = y;
  }
  public GPoint getTouchInputPosition() {
    return this.touchPoint; } 
}
