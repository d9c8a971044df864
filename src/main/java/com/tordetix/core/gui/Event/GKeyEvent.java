/*
 * Key event carrying a key code and a modifier code. setKeyCode replaces both together, so one
 * cannot change without restating the other.
 */
package com.tordetix.core.gui.Event;

import com.tordetix.core.gui.GWidget;

public class GKeyEvent extends GEvent{
    protected int keyCode;
    protected int modifierKeyCode;
    
    public GKeyEvent(int eventType,GWidget eventSrc,int keyCode,int modifierKeyCode){
        super(eventType,eventSrc);
        this.keyCode=keyCode;
        this.modifierKeyCode=modifierKeyCode;
    }
    
    public void setKeyCode(int keyCode,int modifierCode){
        this.keyCode=keyCode;
        this.modifierKeyCode=modifierCode;
    }
    
    public int getKeyCode(){
        return keyCode;
    }
    
    public int getModifierCode(){
        return modifierKeyCode;
    }
}
