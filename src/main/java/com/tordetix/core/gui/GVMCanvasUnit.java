/*
 * Root container of a VM-driven screen that turns raw key and touch inputs into GEvents and keeps
 * its own focus and pressed-widget state. Key events go to the focused widget. Touch events go to
 * the widget under the point, except that a draggable widget pressed earlier stays the source for
 * drags and releases. The unit also caches four widget lists, picked by type codes 1, 2, 4 and 5,
 * for widgets whose GW_FUNC_CYCLE, GW_FUNC_PACKET, GW_FUNC_PAINT or GW_FUNC_DESTROY value is
 * nonzero. collectVMCalleeStack must run before getVMCalleeStack, and invalidateCallStack forces
 * the next collection to rebuild.
 */
package com.tordetix.core.gui;

import com.tordetix.core.gui.Event.GEvent;
import com.tordetix.core.gui.Event.GFocusHandler;
import com.tordetix.core.gui.Event.GKeyEvent;
import com.tordetix.core.gui.Event.GTouchEvent;
import com.tordetix.core.gui.Input.GInput;
import com.tordetix.core.gui.Input.GKeyInput;
import com.tordetix.core.gui.Input.GTouchInput;
import com.tordetix.core.gui.Utility.GPoint;
import com.tordetix.core.gui.Utility.GUtility;
import com.tordetix.core.script.GTL;

import java.util.Vector;

public class GVMCanvasUnit extends GContainer{
	
    /**
     * Each flag says whether the matching list below reflects the widget tree; false makes the
     * next collectVMCalleeStack call rebuild that list.
     */
    boolean isCycleCallStackValid;
    boolean isPaintCallStackValid;
    boolean isProcessPacketCallStackValid;
    boolean isDestroyCallStackValid;

    private Vector processPacketCallStack;
    private Vector cycleCallStack;
    private Vector paintCallStack;
    private Vector destroyCallStack;

    /**
     * Widget hit by the last touch press, possibly null; it is cleared on release and read during
     * drags.
     */
    private GWidget pressedWidget;

	
	public GVMCanvasUnit(GTL vmGame, int[] vmData, String widgetName) {
		super(vmGame,vmData,widgetName);
        // Each canvas unit gets its own focus handler, so focus and selection are tracked per
        // unit.
        focusHandler=new GFocusHandler();
        
        setType(TYPE_VM_CANVAS_UNIT);
        
        isCycleCallStackValid=false;
        isPaintCallStackValid=false;
        isProcessPacketCallStackValid=false;
        isDestroyCallStackValid=false;

        processPacketCallStack=new Vector();
        cycleCallStack=new Vector();
        paintCallStack=new Vector();
        destroyCallStack=new Vector();

        pressedWidget=null;
	}
	
    public GWidget getFocusedWidget(){
        return focusHandler.getFocused();
    }

    public GWidget getPressedWidget(){
        return pressedWidget;
    }
    public void setPressedWidget(GWidget touchPressedWidget){
        pressedWidget=touchPressedWidget;
    }
    
    public GWidget getTouchedWidget(int x, int y) {
        // bufferPoint is filled with this unit's absolute position to turn screen coordinates into
        // local ones. For example, a unit at (10,20) touched at (15,30) searches at (5,10).
        getAbsolutePosition(bufferPoint);
        return getWidgetAt(x-bufferPoint.x,y-bufferPoint.y);
    }

    public boolean isModal(){
        // A nonzero GCU_IS_MODAL marks the unit as modal.
        return getVMData(GCU_IS_MODAL)!=0;
    }
    
    public void collectVMCalleeStack(int type){
        // Only codes 1, 2, 4 and 5 are handled; any other code does nothing. A list is rebuilt
        // only when its flag is false, so repeated calls reuse it.
        switch(type){
        case 1:
            if(!isCycleCallStackValid){
                cycleCallStack.removeAllElements();
                collectCycleCalleeStack(this);
                isCycleCallStackValid=true;
            }
            break;
        case 2:
            if(!isProcessPacketCallStackValid){
                processPacketCallStack.removeAllElements();
                collectProcessPacketCalleeStack(this);
                isProcessPacketCallStackValid=true;
            }
            break;
        case 4:
            if(!isPaintCallStackValid){
                paintCallStack.removeAllElements();
                collectPaintCalleeStack(this);
                isPaintCallStackValid=true;
            }
            
            break;
        case 5:
            if(!isDestroyCallStackValid){
                destroyCallStack.removeAllElements();
                collectDestroyCalleeStack(this);
                isDestroyCallStackValid=true;
            }
            break;
        }
    }
    
    /**
     * Returns the cached list without rebuilding it, so the list is empty or stale unless
     * collectVMCalleeStack ran for the same code since the last invalidation. An unhandled code
     * such as 3 yields null.
     */
    public Vector getVMCalleeStack(int type){
        Vector callStack;
        switch(type){
        case 1:
            callStack=cycleCallStack;
            break;
        case 2:
            callStack=processPacketCallStack;
            break;
        case 4:
            callStack=paintCallStack;
            break;
        case 5:
            callStack=destroyCallStack;
            break;
        default:
            callStack=null;
            break;
        }
        return callStack;
    }
        
    public GEvent makeEventFromInput(GInput input){
        // Inputs that are neither key nor touch give null.
        GEvent cuEvent=null;
        if(GUtility.isKeyInput(input)){
            cuEvent=makeEventFromKeyInput((GKeyInput)input);
        }else if(GUtility.isTouchInput(input)){
            cuEvent=makeEventFromTouchInput((GTouchInput)input);
            // Touch info is updated after the event is built, even when no event results, for
            // example for a press on empty space.
            GGui.getInstance().updateTouchInfo((GTouchInput)input);
        }
        return cuEvent;
    }
    
    protected  GEvent makeEventFromKeyInput(GKeyInput keyInput){
        GEvent event=null;
        // Get key source widget
        int keyCode=keyInput.getKeyInputKeyCode();
        int keyModifierCode=keyInput.getKeyInputModifierCode();

        // Key events always target the focused widget, whatever the touch position; with no focus
        // the input is dropped.
        GWidget eventSrc=getFocusedWidget();

        if(eventSrc==null)
            return null;

        int eventType;
        switch(keyInput.getInputType()){
        case GInput.KeyPressed:
            eventType= GEvent.IEventKeyPressed;
            break;
        case GInput.KeyReleased:
            eventType= GEvent.IEventKeyReleased;
            break;
        default:
            // Unaccepted  event such as IKeyInputTyped
            return event;
        }
        event=new GKeyEvent(eventType,eventSrc,keyCode,keyModifierCode);
        return event;
    }
    
    protected  GEvent makeEventFromTouchInput(GTouchInput touchInput){
        GWidget touchedWidget=null;
        GTouchEvent event=null;

        GPoint pos=touchInput.getTouchInputPosition();
        int eventType=0;
        
        switch(touchInput.getInputType()){
        case GInput.TouchPressed:
            // The hit widget is remembered even when null, so a press on empty space clears any
            // earlier pressed widget.
            touchedWidget=getTouchedWidget(pos.x,pos.y);
            setPressedWidget(touchedWidget);
            focusHandler.setSelectedWidget(touchedWidget);
            eventType= GEvent.IEventTouchPressed;
            break;
        case GInput.TouchReleased:
            // Example: pressing non-draggable A and releasing over B gives B as the source; if A
            // were draggable, A stays the source.
            touchedWidget=getTouchedWidget(pos.x,pos.y);
            
            // When released, the current touch position may differ from the
            // position of the dragged widget, so that widget is used as the source
            GWidget pressedWidget=getPressedWidget();
            // A nonzero GW_SUPPORTDRAGE marks the widget as draggable.
            if(pressedWidget!=null && (pressedWidget.vmData[GW_SUPPORTDRAGE]!= 0))
            	touchedWidget=pressedWidget;
            
            // Release ends the gesture: selection and pressed widget are cleared whichever widget
            // becomes the source.
            focusHandler.setSelectedWidget(null);
            setPressedWidget(null);
            eventType= GEvent.IEventTouchReleased;
            break;
        case GInput.TouchDragged:
            // A drag produces an event only when the pressed widget is draggable. Otherwise
            // selection follows the finger to whatever widget is under it, and null is returned.
            touchedWidget=getPressedWidget();
            
            //if touchedWidget can be dragged, then makeit as event src
            if(touchedWidget!=null && (touchedWidget.vmData[GW_SUPPORTDRAGE]!= 0)){
                eventType= GEvent.IEventTouchDragged;
            }else{
                touchedWidget=getTouchedWidget(pos.x,pos.y);
                focusHandler.setSelectedWidget(touchedWidget);
                return event;
            }
            break;
        // Any other touch input type gives no event.
        default:
            return event;
        }

        // No event is made when nothing is hit. The stored position is the raw input position, not
        // one relative to this unit or the source widget.
        if(touchedWidget!=null){
            event=new GTouchEvent(eventType,touchedWidget,pos.x,pos.y);
        }
        return event;
    }
    
    /**
     * Non-empty lists are replaced with new Vectors rather than cleared, so a Vector returned
     * earlier by getVMCalleeStack keeps its contents; empty lists are reused as they are.
     */
    public void invalidateCallStack(){
        isCycleCallStackValid=false;
        isPaintCallStackValid=false;
        isProcessPacketCallStackValid=false;
        isDestroyCallStackValid=false;
        
        if(processPacketCallStack.size()>0)
            processPacketCallStack=new Vector();
        if(cycleCallStack.size()>0)
            cycleCallStack=new Vector();
        if(paintCallStack.size()>0)
            paintCallStack=new Vector();
        if(destroyCallStack.size()>0)
            destroyCallStack=new Vector();
    }

    /**
     * Post-order: children are listed before their parent. An invisible widget and its whole
     * subtree are skipped. A widget is listed when its GW_FUNC_CYCLE is nonzero.
     */
    public void collectCycleCalleeStack(GWidget widget){
    	// With this order, a container C with children A then B yields A, B, C, and an invisible
    	// unit yields an empty list.
    	if(!widget.isVisible()) return;
        if (widget.isContainer()){
            GContainer container=(GContainer)widget;
            int count=container.getChildrenCount();

            if (count>0){
                for (int i=0;i<count;i++){
                    GWidget child=container.getChildWidgetAt(i);
                    collectCycleCalleeStack(child);
                }
            }
        }
        // The widget is appended straight to the cached field; called outside collectVMCalleeStack
        // on a filled list, this would list widgets again.
        int fuctor=widget.getVMData(GW_FUNC_CYCLE);
        if (fuctor!=0){
        	
            cycleCallStack.addElement(widget);
        }        
    }
    
    /**
     * Pre-order: a parent is listed before its children. An invisible widget and its subtree are
     * skipped. A widget is listed when its GW_FUNC_PAINT is nonzero.
     */
    public void collectPaintCalleeStack(GWidget widget){
       if(!widget.isVisible()) return;
        // With this order, a container C with children A then B yields C, A, B, so parents come
        // before their children.
        int fuctor=widget.getVMData(GW_FUNC_PAINT);
        if (fuctor!=0){
        	
            paintCallStack.addElement(widget);
        }

        if (widget.isContainer()){
            GContainer container=(GContainer)widget;
            int count=container.getChildrenCount();

            if (count>0){
                for (int i=0;i<count;i++){
                    GWidget child=container.getChildWidgetAt(i);
                    collectPaintCalleeStack(child);
                }
            }
        }
    }

    /**
     * Post-order with no visibility check, so hidden widgets are still listed. A widget is listed
     * when its GW_FUNC_PACKET is nonzero.
     */
    public void collectProcessPacketCalleeStack(GWidget widget){
        // Hidden subtrees are still walked, so a hidden C with children A and B still yields A, B,
        // C.
        if (widget.isContainer()){
            GContainer container=(GContainer)widget;
            int count=container.getChildrenCount();

            if (count>0){
                for (int i=0;i<count;i++){
                    GWidget child=container.getChildWidgetAt(i);
                    collectProcessPacketCalleeStack(child);
                }
            }
        }
        int fuctor=widget.getVMData(GW_FUNC_PACKET);
        if (fuctor!=0)
            processPacketCallStack.addElement(widget);
    }

    /**
     * Post-order with no visibility check, so hidden widgets are still listed. A widget is listed
     * when its GW_FUNC_DESTROY is nonzero.
     */
    public void collectDestroyCalleeStack(GWidget widget){
        // Same walk as collectProcessPacketCalleeStack but reading GW_FUNC_DESTROY, so children
        // precede their parent in the list.
        if (widget.isContainer()){
            GContainer container=(GContainer)widget;
            int count=container.getChildrenCount();

            if (count>0){
                for (int i=0;i<count;i++){
                    GWidget child=container.getChildWidgetAt(i);
                    collectDestroyCalleeStack(child);
                }
            }
        }
        int fuctor=widget.getVMData(GW_FUNC_DESTROY);
        if (fuctor!=0)
            destroyCallStack.addElement(widget);
    }
}
