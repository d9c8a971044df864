/*
 * Focus event with only the type and source widget from GEvent.
 */
package com.tordetix.core.gui.Event;

import com.tordetix.core.gui.GWidget;

public class GFocusEvent extends GEvent{
    public GFocusEvent(int eventType,GWidget eventSrc){
        super(eventType,eventSrc);
    }
}
