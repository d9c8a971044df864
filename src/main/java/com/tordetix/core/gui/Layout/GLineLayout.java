package com.tordetix.core.gui.Layout;

import com.tordetix.core.gui.GContainer;
import com.tordetix.core.gui.GWidget;
import com.tordetix.core.gui.Utility.GDimension;

/**
 * This class stands for line-type layout. It may only laid out the contents
 * via single line. User can specify the orientation of the line, the alignment
 * and the gap between two consecutive items via the constructor.
 * 
 *
 */

public class GLineLayout extends GLayout
{
    /**
     * The orientation of the layout.
     */
    public int orientation;
    
    /**
     * The alignment type. After the line is layouted, the items should be
     * fixed to some line mode.
     */
    public int alignment;

    /**
     * Default constructor. It is the same with GLineLayout( I_Vertical, I_HCenter, 2).
     */
    public GLineLayout()
    {
	// The gap is left at GLayout's default of 2 rather than set through setGap.
	orientation = I_Vertical;
	alignment = I_HCenter;
    }
    
    /**
     * Another constructor.
     * 
     * @param orientation
     * The orientation of the layout. It could be I_Vertical or I_Horizonal.
     * @param align
     * The alignment type. After the line is layouted, the items should be
     * fixed to some line mode. It could be I_HLeft, I_HCenter and I_HRight
     * for Vertical orientation. It could be I_VTop, I_VMiddle and I_VBottom
     * for horizonal orientation.
     * @param gap The gap between two consecutive items.
     */
    public GLineLayout(int orientation,int align,int gap)
    {
	this.orientation = orientation;
	alignment = align;
	// This must come after the orientation is assigned, because setGap picks hGap or vGap from the
	// orientation.
	setGap(gap);
    }
    
    /**
     * Laid out the contents of the container via line mode.
     */
    public void layoutContainer(GContainer container)
    {
	GWidget c;
	// Children are placed from 0,0 at their preferred sizes with no wrapping. align then shifts
	// them across the line.
	int x=0;
	int y=0;
	int size=container.getChildrenCount();

	if ( orientation == I_Vertical )
	{
	    for (int i=0; i<size; i++)
	    {
		c = container.getChildWidgetAt(i);
		GDimension prefDim = c.getPreferedDimension();
		c.setBound( 0, y, prefDim.width, prefDim.height );
		// The gap follows each item. Example: heights 10 and 20 with gap 2 give y 0 and 12.
		y += prefDim.height + getGap();
	    }
	} else
	{
	    for (int i=0; i<size; i++)
	    {
		c = container.getChildWidgetAt(i);
		GDimension prefDim = c.getPreferedDimension();
		c.setBound( x, 0, prefDim.width, prefDim.height );
		x += prefDim.width + getGap();
	    }
	}

	align(container);
    }
    
    /**
     * Get the preferred diemsion that holds all of the sub widget of the container
     * via line layout.
     */
    public GDimension getPreferedSize(GContainer container)
    {
	GDimension dim = new GDimension();
	GWidget widget;
	int size = container.getChildrenCount();

	for (int i=0; i<size; i++)
	{
	    widget = container.getChildWidgetAt(i);
	    GDimension prefDim = widget.getPreferedDimension();
	    if (orientation == I_Horizonal)	
	    {
		// Gaps are counted only between items, so n items add n-1 gaps. Example: widths 30 and 40
		// with gap 2 give 72.
		dim.width += prefDim.width + ((i>0)?getGap():0);
		if (prefDim.height > dim.height)
		{
		    dim.height = prefDim.height;
		}
	    } else
	    {
		dim.height += prefDim.height + ((i>0)?getGap():0);
		if (prefDim.width > dim.width) {
		    dim.width = prefDim.width;
		}
	    }
	}
	dim.width += container.vmData[GWidget.GW_INSETLEFT] + container.vmData[GWidget.GW_INSETRIGHT] + container.vmData[GWidget.GW_BORDERLEFT] + container.vmData[GWidget.GW_BORDERRIGHT];
	dim.height += container.vmData[GWidget.GW_INSETTOP] + container.vmData[GWidget.GW_INSETBOTTOM] + container.vmData[GWidget.GW_BORDERTOP] + container.vmData[GWidget.GW_BORDERBOTTOM];
	return dim;
    }

    /**
     * Default implementation that does nothing.
     */
    public void addLayoutWidget(GWidget widget, int mode)
    {
    }

    /**
     * Delegates to addLayoutWidget with no layout hint.
     */
    public void addLayoutWidget(GWidget widget)
    {
	addLayoutWidget(widget,-1);
    }

    /**
     * Default implementation that does nothing.
     */
    public void removeLayoutWidget(GWidget widget)
    {
    }

    /**
     * Return the gap between two consecutive items.
     * 
     * @return The gap between two consecutive items.
     */
    public int getGap()
    {
	// Any orientation other than I_Horizonal reads the vertical gap.
	return (orientation == I_Horizonal)? getHGap():getVGap();
    }

    /**
     * Set the gap between two consecutive items.
     * 
     * @param gap the gap to be set.
     */
    public void setGap( int gap )
    {
	if (orientation == I_Horizonal) setHGap( gap ); else setVGap( gap );
    }

    /**
     * Adjust the position of each item to the given alignment.
     * 
     * @param container The container to be arranged.
     */
    public void align( GContainer container )
    {
	if (orientation == I_Horizonal)
	    alignVertical( container );
	else
	    alignHorizonal( container );
    }

    /**
     * Adjust the horizontal alignment of the items of a vertical line.
     * 
     * @param container The container to be arranged.
     */
    protected void alignHorizonal( GContainer container )
    {
	int contentWidth = container.vmData[GWidget.GW_W] - container.vmData[GWidget.GW_BORDERLEFT] - container.vmData[GWidget.GW_INSETLEFT] - container.vmData[GWidget.GW_BORDERRIGHT] -container.vmData[GWidget.GW_INSETRIGHT];

	// If the container's GW_W or GW_H is still small, the preferred width is used instead
	// whenever it is larger than contentWidth.
	if ((container.vmData[GWidget.GW_W] <= 1) || (container.vmData[GWidget.GW_H] < 1)) {
	    GDimension prefDim = container.getPreferedDimension();
	    if (prefDim.width > contentWidth) {
		contentWidth = prefDim.width;
	    }
	}

	int size = container.getChildrenCount();
	GWidget widget;
	for (int i=0; i<size; i++)
	{ 
	    widget = container.getChildWidgetAt(i);
	    switch(alignment) 
	    {
		case I_HLeft:
		    break;
		case I_HCenter:
		    // Integer division truncates toward zero. Example: contentWidth 100 and a child width
		    // of 30 shift the child by 35. A larger child gives a negative shift.
		    widget.vmData[GWidget.GW_X] += (contentWidth - widget.vmData[GWidget.GW_W])/2;
		    break;
		case I_HRight:
		    widget.vmData[GWidget.GW_X] += contentWidth - widget.vmData[GWidget.GW_W];
		    break;
		default:
	   	    break;
	    }
	    widget.vmData[GWidget.GW_ISVALID] = 0;
	}
	// The container is invalidated once, after every child has been shifted.
	container.invalidate();
    }

    /**
     * Adjust the vertical alignment of the items of a horizontal line.
     * 
     * @param container The container to be arranged.
     */
    protected void alignVertical( GContainer container )
    {
	int contentHeight = container.vmData[GWidget.GW_H] - container.vmData[GWidget.GW_BORDERTOP] - container.vmData[GWidget.GW_INSETTOP] - container.vmData[GWidget.GW_BORDERBOTTOM] - container.vmData[GWidget.GW_INSETBOTTOM];

	if ((container.vmData[GWidget.GW_W] <= 1) || (container.vmData[GWidget.GW_H] <= 1))
	{
	    GDimension prefDim = container.getPreferedDimension();
	    if (prefDim.height > contentHeight) contentHeight = prefDim.height;
	}

	int size = container.getChildrenCount();
	GWidget widget;
	for (int i=0; i<size; i++)
	{
	    widget = container.getChildWidgetAt(i);
 	    switch(alignment) 
	    {
		case I_VTop: 
		    break;
		case I_VMiddle:
		    // Example: contentHeight 50 and a child height of 20 shift the child by 15. I_VTop and
		    // unknown values leave it in place.
		    widget.vmData[GWidget.GW_Y] += (contentHeight - widget.vmData[GWidget.GW_H])/2;
		    break;
		case I_VBottom:
		    widget.vmData[GWidget.GW_Y] += contentHeight - widget.vmData[GWidget.GW_H];
		    break;
		default:
		    break;
	    }
	    widget.vmData[GWidget.GW_ISVALID] = 0;
	}

	container.invalidate();
    }
    /**
     * override 
     */
    public Object[] getLayoutedWidgets(GContainer container)
    {
	int size = container.getChildrenCount();
	Object[] retArr;

	// With no children the result is null. Otherwise slot 2 lists every child in child order,
	// visible or not.
	if (size > 0)
	{
	    retArr = new Object[3];
	    retArr[0] = new Integer( orientation==I_Horizonal?
				                   I_H_LINE :
				                   I_V_LINE );
	    retArr[1] = new Integer(size);
	    
	    Object[] widgetMatrix = new Object[size];
	    retArr[2] = widgetMatrix;

	    for (int i=0; i<size; i++)
	    {
		GWidget widget = container.getChildWidgetAt(i);
		widgetMatrix[i] = widget.vmData;
	    }
	} else
	{
	    retArr = null;
	}
	return retArr;
    }	
}
