/*
 * Tracks one focused widget and one selected widget. A focus change first reports focus lost for
 * the old widget, then focus gained for the new one, each through guiPushEvent on the source
 * widget's vmGame. Selection changes send no events.
 */
package com.tordetix.core.gui.Event;

import com.tordetix.core.gui.GWidget;

public class GFocusHandler{
    protected GWidget focusedWidget;
    protected GWidget selectedWidget;
    
    public GFocusHandler(){
        focusedWidget = null;
        selectedWidget=null;
    }
    
    public void requestFocus(GWidget widget){
        // A null widget or the already focused widget is a no-op, so repeated requests send no
        // duplicate events.
        if (widget != null && widget != focusedWidget){

            if (focusedWidget != null){
                GFocusEvent focusLostEvent=new GFocusEvent(GEvent.IEventFocusLost,focusedWidget);
                distributeFocusEvent(focusLostEvent);
            }

            // Focus moves even when distributeFocusEvent suppresses the gained event, for example
            // for a disabled widget.
            focusedWidget=widget;

            GFocusEvent focusGainedEvent=new GFocusEvent(GEvent.IEventFocusGained,widget);
            distributeFocusEvent(focusGainedEvent);
        }
    }

    public boolean isFocused(GWidget widget){
        return focusedWidget==widget;
    }
    
    public boolean isSelected(GWidget widget){
        return selectedWidget==widget;
    }
    
    public GWidget getFocused(){
        return focusedWidget;
    }

    public void focusNone(){
        if (focusedWidget!=null){
            GFocusEvent focusLostEvent=new GFocusEvent(GEvent.IEventFocusLost,focusedWidget);
            distributeFocusEvent(focusLostEvent);
            focusedWidget=null;
        }
    }

    // Only enabled, focusable and visible widgets receive focus events
    protected void distributeFocusEvent(GFocusEvent focusEvent) {
        GWidget srcWidget=focusEvent.getEventSource();
        if (!srcWidget.isEnabled() || !srcWidget.isFocusable() || !srcWidget.isVisible())
            return;

        srcWidget.vmGame.guiPushEvent(focusEvent);
    }
    
    public void setSelectedWidget(GWidget selectedWiget){
           // An invisible widget is ignored and the previous selection stays; null always clears
           // it.
           if(selectedWiget==null || selectedWiget.isVisible())
                this.selectedWidget=selectedWiget;
    }
}
