/*
 * Base event holding an integer type code and the widget it came from, both changeable through
 * setters. The constructors are protected, so instances come from subclasses or this package. The
 * copy constructor shares the source widget reference and does not copy the widget.
 */
package com.tordetix.core.gui.Event;

import com.tordetix.core.gui.GWidget;

public class GEvent {
    public static final int IEventUnkown=0x00000000;
    /**
     * Each category constant is a single bit. Each subtype adds an offset that stays clear of
     * every other category bit, so ANDing a type with its category constant is nonzero only within
     * that category. For example, IEventTouchMoved is 0x80+112 = 0xF0: 0xF0 & 0x80 is nonzero,
     * while 0xF0 & 0x08 is zero.
     */
    public static final int IKeyEvent=0x00000008;
    public static final int ITouchEvent=0x00000080;
    public static final int IActionEvent=0x00080000;

    public static final int IWidgetEvent=0x00008000;
    public static final int IFocusEvent=0x00000800;
    
    // Key Event type
    public static final int IEventKeyPressed=IKeyEvent+1;
    public static final int IEventKeyReleased=IKeyEvent+3;
    public static final int IEventKeyTyped=IKeyEvent+4;
    /**
     * Key offsets do not follow declaration order: Clicked is +2 (value 10), between Pressed +1
     * and Released +3.
     */
    public static final int IEventKeyClicked=IKeyEvent+2;
    
    // Touch Event type
    public static final int IEventTouchPressed=ITouchEvent+16;
    public static final int IEventTouchReleased=ITouchEvent+32;
    public static final int IEventTouchClicked=ITouchEvent+48;
    public static final int IEventTouchEntered=ITouchEvent+80;
    public static final int IEventTouchExited=ITouchEvent+96;
    public static final int IEventTouchDragged=ITouchEvent+64;
    public static final int IEventTouchMoved=ITouchEvent+112;

    public static final int IEventActionPerformed=IActionEvent+0x10000;
    
    // Focus Event type
    public static final int IEventFocusGained=IFocusEvent+0x100;
    public static final int IEventFocusLost= IFocusEvent +0x200;
    
    // Component Event type
    public static final int IEventWidgetResized=IWidgetEvent+0x1000;
    public static final int IEventWidgetMoved=IWidgetEvent+0x2000;
    public static final int IEventWidgetShown=IWidgetEvent+0x3000;
    public static final int IEventWidgetHidden=IWidgetEvent+0x4000;
    
    public int getEventType(){
        return eventType;
    }
    
    public void setEventType(int eventType){
        this.eventType=eventType;
    }
    
    public GWidget getEventSource(){
        return eventSrc;
    }
    
    public void setEventSource(GWidget eventSrc){
        this.eventSrc=eventSrc;
    }

    protected GEvent(int eventType,GWidget eventSrc){
        this.eventType=eventType;
        this.eventSrc=eventSrc;
    }
    protected GEvent(GEvent event){
        this.eventType=event.eventType;
        this.eventSrc=event.eventSrc;
    }
        
    protected int eventType;
    protected GWidget eventSrc;
}
