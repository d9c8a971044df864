/*
 * A key event: the type tag from GInput plus a key code and a modifier code, always set together
 * through setKeyInputCode, which the constructor also calls.
 */
package com.tordetix.core.gui.Input;

public class GKeyInput extends GInput
{
  protected int keyCode;
  protected int modifierKeyCode;

  public GKeyInput(int inputType, int keyCode, int modifierCode)
  {
    super(inputType);

    setKeyInputCode(keyCode, modifierCode);
  }

  public void setKeyInputCode(int keyCode, int modifierKeyCode)
  {
    this.keyCode = keyCode;
    this.modifierKeyCode = modifierKeyCode;
  }
  public int getKeyInputKeyCode() {
    return this.keyCode; } 
  public int getKeyInputModifierCode() {
    return this.modifierKeyCode;
  }
}
