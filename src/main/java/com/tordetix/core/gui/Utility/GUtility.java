/*
 * Classifies events and inputs by masking their type against flag constants, so a type that
 * carries several flags passes several tests.
 */
package com.tordetix.core.gui.Utility;

import com.tordetix.core.gui.Event.GEvent;
import com.tordetix.core.gui.Input.GInput;

public class GUtility {
	/**
	 * True when the type shares any bit with GEvent.IKeyEvent. The other event tests below work
	 * the same way with their own masks.
	 */
	public static boolean isKeyEvent(GEvent event) {
		int ret = event.getEventType() & GEvent.IKeyEvent;
		return (ret != 0) ? true : false;
	}

	public static boolean isTouchEvent(GEvent event) {
		int ret = event.getEventType() & GEvent.ITouchEvent;
		return (ret != 0) ? true : false ; 
	}

	public static boolean isFocusEvent(GEvent event)
	{
		int ret = event.getEventType() & GEvent.IFocusEvent;
		return (ret != 0) ? true : false;
	}
	public static boolean isActionEvent(GEvent event)
	{
		int ret = event.getEventType() & GEvent.IActionEvent;
		return (ret != 0) ? true : false;
	}
	/**
	 * A null input yields false and is never dereferenced. isTouchInput does the same.
	 */
	public static boolean isKeyInput(GInput input)
	{
		boolean result = false;
		if(input != null)
		{
			int ret = input.getInputType() & GInput.KeyInput;
			if(ret != 0)
			{
				result =  true;
			}
		}

		return result;
	}
	public static boolean isTouchInput(GInput input)
	{
		boolean result = false;
		if(input != null)
		{
			int ret = input.getInputType() & GInput.TouchInput;
			if(ret != 0)
			{
				result = true;
			}
		}
		return result;
	}
}
