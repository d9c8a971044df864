/*
 * Keeps input events in a first-in, first-out Vector. Events arrive through pushInput or through
 * gatherInput, which turns a raw state and two parameters into a GKeyInput or GTouchInput; callers
 * drain them with dequeueInput.
 */
package com.tordetix.core.gui.Input;

import java.util.Vector;

public class GInputManager
{
  protected Vector inputQueue = new Vector();

  public void pushInput(GInput input)
  {
    if (input != null)
      this.inputQueue.addElement(input);
  }

  /**
   * Takes from the front, so events leave in arrival order; returns null when the queue is empty.
   */
  public GInput dequeueInput()
  {
    GInput rtn = null;
    if (this.inputQueue.size() > 0) {
      rtn = (GInput)this.inputQueue.elementAt(0);
      this.inputQueue.removeElementAt(0);
    }
    return rtn;
  }

  public boolean isInputQueueEmpty()
  {
    return this.inputQueue.size() == 0;
  }

  public void clearInputQueue()
  {
    this.inputQueue.removeAllElements();
  }

  public int getInputSize()
  {
    return this.inputQueue.size();
  }

  public GInput getInputByIndex(int index)
  {
    return (GInput)this.inputQueue.elementAt(index);
  }

  /**
   * For key states params1 is the key code and params2 the modifier; for touch states they are x
   * and y. Any other state, TouchMoved included, adds nothing.
   */
  public void gatherInput(int state, int params1, int params2)
  {
    switch (state) {
    case GInput.KeyPressed:
    case GInput.KeyReleased:
      this.inputQueue.addElement(new GKeyInput(state, params1, params2)); break;
    case GInput.TouchPressed:
    case GInput.TouchReleased:
    case GInput.TouchDragged:
      this.inputQueue.addElement(new GTouchInput(state, params1, params2));
    }
  }
}
