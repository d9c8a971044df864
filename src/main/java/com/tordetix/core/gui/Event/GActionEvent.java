/*
 * Event that carries a string action identifier along with the type and source widget kept by
 * GEvent. The identifier can be replaced after construction.
 */
package com.tordetix.core.gui.Event;

import com.tordetix.core.gui.GWidget;

public class GActionEvent extends GEvent{
    protected String actionID;
    
    public GActionEvent(int eventType,GWidget eventSrc,String actionId){
        super(eventType,eventSrc);

        this.actionID=actionId;
    }

    public String getActionId(){
        return actionID;
    }
    
    public void setActionId(String actionId){
        actionID=actionId;
    }
}
