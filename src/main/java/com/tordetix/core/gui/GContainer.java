/*
 * Keeps an ordered list of child widgets, hit-tested from the last entry backwards, in step with
 * an optional layout manager, a shared focus handler and a canvas unit's call stack. add, insert,
 * remove and clear update each child's parent, focus handler and layout registration, invalidate
 * the container if it was valid, and invalidate the call stack. validate lays out and validates
 * children only while the container is invalid, and getPreferedDimension and pack ask the layout
 * manager for a size. Hit testing, id search, offsets and dirty marking walk the tree recursively.
 */
package com.tordetix.core.gui;

import com.tordetix.core.gui.Event.GFocusHandler;
import com.tordetix.core.gui.Layout.GLayout;
import com.tordetix.core.gui.Utility.GDimension;
import com.tordetix.core.gui.Utility.GPoint;
import com.tordetix.core.gui.Utility.GRect;
import com.tordetix.core.script.GTL;

import java.util.Vector;

public class GContainer extends GWidget {
    /**
     * Order matters: getWidgetAt scans from the end, so where children overlap the last element
     * wins, and moveToTop and moveToBottom reorder by moving a child to the end or the front.
     */
    protected Vector childWidgets;
    /**
     * When null, validate and doLayout do no layout and getPreferedDimension falls back to the
     * base widget size.
     */
    protected GLayout layoutMan;

    public GContainer(final GTL vmGame, final int[] vmData, final String widgetName) {
        super(vmGame, vmData, widgetName);
        this.childWidgets = new Vector();
        this.layoutMan = null;
        // Starts with no focus handler, and add and insert pass one on to children only after
        // _setFocusHandler has set it.
        this.focusHandler = null;
        this.setType(TYPE_CONTAINER);
    }

    /**
     * True only when this container is an ancestor of widget at any depth, matched by GO_CLIENTID
     * rather than by reference. A null or parentless widget gives false, and a widget never counts
     * as inside itself.
     */
    public boolean isInContainer(final GWidget widget) {
        if (widget != null) {
            for (GContainer parent = widget.getParent(); parent != null; parent = parent.getParent()) {
                if (parent.vmData[GO_CLIENTID] == this.vmData[GO_CLIENTID]) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean isContainer() {
        return true;
    }

    /**
     * x and y are relative to this widget's origin. The result is the deepest visible child
     * containing the point, or this container itself if no child does and it is visible, or null
     * if the point is outside its width and height.
     */
    public GWidget getWidgetAt(final int x, final int y) {
        final int width = this.getWidth();
        final int height = this.getHeight();
        this.getContentArea(this.bufferRect);
        GWidget widget2;
        // The outer test uses the full 0..width and 0..height box, not the content area.
        if (GRect.isPointInRect(0, 0, width, height, x, y)) {
            for (int size = this.childWidgets.size(), i = size - 1; i >= 0; --i) {
                final GWidget widget = (GWidget) this.childWidgets.elementAt(i);
                final GRect widgetBound = widget.getBound();
                // For example, a child bound at (5,5) in a content area starting at (2,3) with no
                // offset is tested at (7,8), and the point is made relative to (7,8) before the
                // search recurses.
                widgetBound.x += this.bufferRect.x + widget.getOffsetX();
                widgetBound.y += this.bufferRect.y + widget.getOffsetY();
                if (widget.isVisible() && widgetBound.isPointInRect(x, y)) {
                    if (widget.isContainer()) {
                        // If the nested search finds nothing, the child container itself is
                        // returned.
                        final GWidget searchedWidget = ((GContainer) widget).getWidgetAt(x - widgetBound.x, y - widgetBound.y);
                        if (searchedWidget != null) {
                            return searchedWidget;
                        }
                    }
                    return widget;
                }
            }
            widget2 = (this.isVisible() ? this : null);
        } else {
            widget2 = null;
        }
        return widget2;
    }

    /**
     * Appending makes the widget the first hit-test candidate. A widget that is not a direct child
     * is ignored and the call stack is left alone.
     */
    public void moveToTop(final GWidget widget) {
        final int widgetIndex = this.getChildWidgetIndex(widget);
        if (widgetIndex >= 0) {
            this.childWidgets.removeElementAt(widgetIndex);
            this.childWidgets.addElement(widget);
            final GVMCanvasUnit vmCu = this.getVmCanvasUnit();
            if (vmCu != null) {
                vmCu.invalidateCallStack();
            }
        }
    }

    /**
     * Inserting at index 0 makes the widget the last candidate for hit testing among its siblings.
     */
    public void moveToBottom(final GWidget widget) {
        final int widgetIndex = this.getChildWidgetIndex(widget);
        if (widgetIndex >= 0) {
            this.childWidgets.removeElementAt(widgetIndex);
            this.childWidgets.insertElementAt(widget, 0);
            final GVMCanvasUnit vmCu = this.getVmCanvasUnit();
            if (vmCu != null) {
                vmCu.invalidateCallStack();
            }
        }
    }

    @Override
    public GDimension getPreferedDimension() {
        GDimension dimension;
        // A fixed preferred size is used only when GW_ISVALID is nonzero and neither
        // GW_PREFEREDWIDTH nor GW_PREFEREDHEIGHT is -1. Otherwise the layout manager's size is
        // taken and stored as the preferred size.
        if (this.vmData[GW_ISVALID] != 0 && this.vmData[GW_PREFEREDHEIGHT] != -1 && this.vmData[GW_PREFEREDWIDTH] != -1) {
            dimension = new GDimension(this.getPreferedWidth(), this.getPreferedHeight());
        } else if (this.layoutMan != null) {
            dimension = this.layoutMan.getPreferedSize(this);
            this.setPreferedDimension(dimension.width, dimension.height);
        } else {
            dimension = super.getPreferedDimension();
        }
        return dimension;
    }

    /**
     * The handler goes to every direct child, and nested containers forward it through this same
     * override, so the whole subtree shares one handler.
     */
    @Override
    public void _setFocusHandler(final GFocusHandler focusHandler) {
        super._setFocusHandler(focusHandler);
        for (int size = this.childWidgets.size(), i = 0; i < size; ++i) {
            final GWidget widget = (GWidget) this.childWidgets.elementAt(i);
            widget._setFocusHandler(focusHandler);
        }
    }

    @Override
    public void validate() {
        // Layout and child validation run only when GW_ISVALID is 0. Layout is skipped with no
        // manager or no children.
        if (this.vmData[GW_ISVALID] == 0) {
            if (this.layoutMan != null && !this.childWidgets.isEmpty()) {
                this.doLayout();
            }
            this.validateChildren();
        }
        // The base validate runs after the children, whether or not this container needed work.
        super.validate();
    }

    public void setLayout(final GLayout layout) {
        // Setting the same manager again does nothing, and a change invalidates the container so
        // the next validate lays it out again.
        if (layout != this.layoutMan) {
            this.layoutMan = layout;
            this.invalidate();
        }
    }

    public GLayout getLayout() {
        return this.layoutMan;
    }

    public void doLayout() {
        if (this.layoutMan != null) {
            this.layoutMan.layoutContainer(this);
        }
    }

    /**
     * With a layout manager and no valid fixed preferred size, this also stores the layout's
     * result as the preferred size.
     */
    public void pack() {
        final GDimension prefereDim = this.getPreferedDimension();
        this.setSize(prefereDim.width, prefereDim.height);
    }

    /**
     * constrains is only passed to the layout manager, and add(widget, x, y) passes -1. The child
     * is appended, so it becomes the first hit-test candidate.
     */
    public void add(final GWidget widget, final int constrains) {
        this.childWidgets.addElement(widget);
        if (this.focusHandler != null) {
            // If this container has no handler, the child's own handler is left in place.
            widget._setFocusHandler(this.focusHandler);
        }
        widget._setParent(this);
        if (this.layoutMan != null) {
            this.layoutMan.addLayoutWidget(widget, constrains);
        }
        if (this.getValid()) {
            this.invalidate();
        }
        // Unlike insert and remove, this looks up the canvas unit from the added widget rather
        // than from this container.
        final GVMCanvasUnit vmCu = widget.getVmCanvasUnit();
        if (vmCu != null) {
            vmCu.invalidateCallStack();
        }
    }

    public void add(final GWidget widget, final int x, final int y) {
        widget.setPosition(x, y);
        this.add(widget, -1);
    }

    /**
     * A null widget is ignored, and the layout always receives constraint 0. index must lie in
     * 0..size, or Vector throws ArrayIndexOutOfBoundsException.
     */
    public void insert(final GWidget widget, final int index) {
        if (widget != null) {
            this.childWidgets.insertElementAt(widget, index);
            if (this.focusHandler != null) {
                widget._setFocusHandler(this.focusHandler);
            }
            widget._setParent(this);
            if (this.layoutMan != null) {
                this.layoutMan.addLayoutWidget(widget, 0);
            }
            if (this.getValid()) {
                this.invalidate();
            }
            final GVMCanvasUnit vmCu = this.getVmCanvasUnit();
            if (vmCu != null) {
                vmCu.invalidateCallStack();
            }
        }
    }

    /**
     * A widget that is not a direct child is ignored; otherwise its layout entry, focus handler
     * and parent are all cleared.
     */
    public void remove(final GWidget widget) {
        final int widgetIndex = this.getChildWidgetIndex(widget);
        if (widgetIndex >= 0) {
            this.childWidgets.removeElementAt(widgetIndex);
            if (this.layoutMan != null) {
                this.layoutMan.removeLayoutWidget(widget);
            }
            widget._setFocusHandler(null);
            widget._setParent(null);
            if (this.getValid()) {
                this.invalidate();
            }
            final GVMCanvasUnit ownedCu = this.getVmCanvasUnit();
            if (ownedCu != null) {
                ownedCu.invalidateCallStack();
            }
        }
    }

    public void clear(final boolean destroy) {
        // The loop ends at the original count or when the list empties. With destroy,
        // unregisterWidget removes each child from this list through remove.
        for (int size = this.childWidgets.size(), i = 0; i < size && this.childWidgets.size() != 0; ++i) {
            // Unregistering removes the child from the list, so only then the head is the next child
            final GWidget widget = (GWidget) this.childWidgets.elementAt(destroy ? 0 : i);
            widget._setFocusHandler(null);
            if (this.layoutMan != null) {
                this.layoutMan.removeLayoutWidget(widget);
            }
            if (destroy) {
                GGui.getInstance().unregisterWidget(this.vmGame, widget);
            }
            widget._setParent(null);
        }
        // Without destroy, the children stay in the list through the loop and are dropped here all
        // at once.
        this.childWidgets.removeAllElements();
        if (this.getValid()) {
            this.invalidate();
        }
        final GVMCanvasUnit ownedCu = this.getVmCanvasUnit();
        if (ownedCu != null) {
            ownedCu.invalidateCallStack();
        }
    }

    /**
     * Pre-order depth-first search: each direct child's id is checked before its descendants, so a
     * match deep inside an earlier child beats a later sibling. The result is null when nothing
     * below matches.
     */
    public GWidget findWidgetById(final int id) {
        for (int size = this.childWidgets.size(), i = 0; i < size; ++i) {
            GWidget retWidget = (GWidget) this.childWidgets.elementAt(i);
            if (retWidget.getId() == id) {
                return retWidget;
            }
            if (retWidget.isContainer() && (retWidget = ((GContainer) retWidget).findWidgetById(id)) != null) {
                return retWidget;
            }
        }
        return null;
    }

    public int getChildrenCount() {
        return this.childWidgets.size();
    }

    /**
     * Vector.elementAt throws ArrayIndexOutOfBoundsException for an index outside 0..size-1.
     */
    public GWidget getChildWidgetAt(final int index) {
        return (GWidget) this.childWidgets.elementAt(index);
    }

    public void setChildrenOffset(final int x, final int y) {
        for (int cnt = this.childWidgets.size(), i = 0; i < cnt; ++i) {
            final GWidget widget = (GWidget) this.childWidgets.elementAt(i);
            // GW_OFFSET_X and GW_OFFSET_Y take the offset, and GW_ABSX and GW_ABSY reset to -1.
            // Nested containers get a zero offset, so only direct children shift.
            widget.vmData[GW_OFFSET_X] = x;
            widget.vmData[GW_OFFSET_Y] = y;
            widget.vmData[GW_ABSX] = -1;
            widget.vmData[GW_ABSY] = -1;
            widget.dirty = true;
            if (widget.isContainer()) {
                ((GContainer) widget).setChildrenOffset(0, 0);
            }
        }
    }

    /**
     * Same walk as the int version, but each direct child gets the point through setOffsetPoint,
     * and each nested container gets a fresh (0,0) point.
     */
    public void setChildrenOffset(final GPoint offsetPoint) {
        for (int cnt = this.childWidgets.size(), i = 0; i < cnt; ++i) {
            final GWidget widget = (GWidget) this.childWidgets.elementAt(i);
            widget.setOffsetPoint(offsetPoint);
            widget.dirty = true;
            if (widget.isContainer()) {
                ((GContainer) widget).setChildrenOffset(new GPoint(0, 0));
            }
        }
    }

    /**
     * Vector.indexOf matches by equals, and -1 means not a direct child, which makes the move and
     * remove methods ignore the call.
     */
    protected int getChildWidgetIndex(final GWidget childWidget) {
        return this.childWidgets.indexOf(childWidget);
    }

    protected void validateChildren() {
        for (int size = this.childWidgets.size(), i = 0; i < size; ++i) {
            final GWidget widget = (GWidget) this.childWidgets.elementAt(i);
            // Children whose GW_ISVALID is nonzero are left as they are.
            if (widget.vmData[GW_ISVALID] == 0) {
                widget.validate();
            }
        }
    }

    /**
     * Null when there is no layout manager.
     */
    public Object[] getLayoutedWidgets() {
        return (this.layoutMan != null) ? this.layoutMan.getLayoutedWidgets(this) : null;
    }

    @Override
    public void setDirty(final boolean value, final boolean recursive) {
        this.dirty = value;
        if (recursive) {
            for (int size = this.childWidgets.size(), i = 0; i < size; ++i) {
                ((GWidget) this.childWidgets.elementAt(i)).setDirty(value, true);
            }
        }
    }
}
