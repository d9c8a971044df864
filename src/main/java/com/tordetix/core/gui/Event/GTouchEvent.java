/*
 * Touch event whose position is held in a GPoint owned by the event. getTouchEventPos returns that
 * same object, so changes to it alter the event.
 */
package com.tordetix.core.gui.Event;

import com.tordetix.core.gui.GWidget;
import com.tordetix.core.gui.Utility.GPoint;

public class GTouchEvent extends GEvent{
    
    GPoint touchPos=new GPoint();

    public GTouchEvent(int eventType,GWidget eventSrc,int x, int y){
        super(eventType,eventSrc);
        touchPos.x=x;
        touchPos.y=y;
    }
    
    public void setTouchEventPos(int x, int y){
        touchPos.x=x;
        touchPos.y=y;
    }
    
    public GPoint getTouchEventPos(){
        return touchPos;
    }
}
