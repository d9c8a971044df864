package com.tordetix.core.gui.Layout;

import com.tordetix.core.gui.GContainer;
import com.tordetix.core.gui.GWidget;
import com.tordetix.core.gui.Utility.GDimension;

/**
 * This class implements a border layout. Border layout gives a general 2D layout,
 * which is useful to implement separate UI region. Sub widgets are placed at the
 * north, south, east, west and center of the container.
 * 
 *
 */

public class GBorderLayout extends GLayout
{
    /**
     * The center sub widget that manages.
     */
    private GWidget center;
    
    /**
     * The east sub widget that manages.
     */
    private GWidget east;
    
    /**
     * The south sub widget that manages.
     */
    private GWidget south;

    /**
     * The west sub widget that manages.
     */
    private GWidget west;
    
    /**
     * The north sub widget that manages.
     */
    private GWidget north;
    
    /**
     * The vertical gap between the north traced widget and
     * the west, east and center traced widgets.
     */
    private int upGap;
    
    /**
     * The vertical gap between the south traced widget and
     * the west, east and center traced widgets.
     */
    private int downGap;
    
    /**
     * The horizontal gap between the west traced widget and
     * the center traced widget.
     */
    private  int leftGap;
    
    /**
     * The horizontal gap between the east traced widget and
     * the center traced widget.
     */
    private  int rightGap;
    
    /**
     * Specify whether the north and south traced widgets fill the
     * corners above and below the west and east traced widgets.
     */
    private boolean fillCorner;
    
    /**
     * This is the default constructor. It gives zero gaps on all sides.
     */
    public GBorderLayout()
    {
	rightGap = 0;
	leftGap = 0;
	downGap = 0;
	upGap = 0;
	// Filling corners is the default, so north and south span the full content width unless
	// setFillCorner(false) is called.
	fillCorner = true;
    }
    
    /**
     * Another constructor, which specify the gaps for this border layout.
     * 
     * @param upGap vertical gap below the north traced widget.
     * @param downGap vertical gap above the south traced widget.
     * @param leftGap horizontal gap right of the west traced widget.
     * @param rightGap horizontal gap left of the east traced widget.
     */
    public GBorderLayout(int upGap, int downGap, int leftGap, int rightGap)
    {
	// Gaps are stored as given, with no range check.
	fillCorner = true;
	this.upGap = upGap;
	this.downGap = downGap;
	this.leftGap = leftGap;
	this.rightGap = rightGap	;
    }
    
    /**
     * Rearrange all of the sub widget of the given container in the
     * border layout's rule. If fillCorner is false, the north and south
     * traced widgets are shrunk so that they leave the corners above and
     * below the west and east traced widgets free.
     * 
     * @param container The container to be arranged.
     */
    public void layoutContainer(GContainer container)
    {
	int upY, downY, leftX, rightX;
	GDimension size;

	// bufConArea is a static buffer on GWidget, shared by every widget, so its fields are copied
	// into locals right away before any other call can refill it. Sub widgets are placed relative
	// to the content area, so its top and left edges are 0.
	container.getContentArea( GWidget.bufConArea );
	upY = 0;
	leftX = 0;
	downY = GWidget.bufConArea.h;
	rightX = GWidget.bufConArea.w;

	//Arrange north sub widget
	if ((north != null) && (north.isVisible() == true))
	{
	    // North and south are placed first so they take the whole width. East and west then fit
	    // into the vertical band left between them, and center gets whatever remains.
	    size = north.getPreferedDimension();
	    north.setBound( leftX, upY, rightX - leftX, size.height);
	    // The gap is added only when north is visible. With no north, the side and center widgets
	    // start at the top edge.
	    upY += size.height + this.upGap;
	}

	//Arrange south sub widget
	if ((south != null) && (south.isVisible() == true))
	{
	    size = south.getPreferedDimension();
	    south.setBound( leftX, downY - size.height, rightX - leftX, size.height );
	    // Example: with downY 200, a south height of 20 and downGap 2, south sits at y 180 and the
	    // middle band ends at 178.
	    downY -= size.height + this.downGap;
	}

	//Arrange east sub widget
	if ((east != null) && (east.isVisible() == true))
	{
	    size = east.getPreferedDimension();
	    // East is measured from rightX before west moves leftX. Swapping these two blocks gives
	    // the same rectangles, since each side edits only its own edge.
	    east.setBound( rightX - size.width, upY, size.width, downY - upY);
	    rightX -= size.width + this.rightGap;
	}

	//Arrange west sub widget
	if ((west != null) && (west.isVisible() == true))
	{
	    size = west.getPreferedDimension();
	    west.setBound( leftX, upY, size.width, downY - upY);
	    // Center starts after west's width plus leftGap. Example: leftX 0, west width 40 and
	    // leftGap 2 put center at x 42.
	    leftX += size.width + this.leftGap;
	}

	//Arrange center sub widget
	if ((center!=null) && (center.isVisible() == true))
	    center.setBound( leftX, upY,rightX - leftX, downY - upY);

	//Deal with corner widget
	if ( this.fillCorner == false )
	{
	    // This pass must run after the setBound calls above, because it trims the bounds just
	    // assigned. Example: north at x 0 with width 200, west 40 wide and east 30 wide ends at x
	    // 40 with width 130.
	    if ((west != null) && (west.isVisible() == true))
	    {
		if ((north != null)&& ( north.isVisible() == true))
		{
		    // Only west's own width is removed, not leftGap, so north starts at west's right edge.
		    north.setBound( north.getX() + west.getWidth(), north.getY(), north.getWidth() - west.getWidth(),north.getHeight());
		}
		if ((south != null) && (south.isVisible() == true))
		{
		    south.setBound( south.getX() + west.getWidth(), south.getY(), south.getWidth() - west.getWidth(),south.getHeight());
		}
	    }
	    if ((east != null) && (east.isVisible() == true))
	    {
		if ((north != null) && (north.isVisible() == true))
		{
		    int resetWidth = north.getWidth() - east.getWidth();
		    int resetHeight = north.getHeight();
		    north.setSize(resetWidth, resetHeight);

		}
		if ((south != null) && (south.isVisible() == true))
		{
		    int resetWidth = south.getWidth() - east.getWidth();
		    int resetHeight = south.getHeight();
		    south.setSize(resetWidth, resetHeight);
		}
	    }
	}

    }
    
    /**
     * Get the preferred size that holds all of the sub widget.
     * 
     * @param container The container to be referenced.
     * @return The preferred diemsion that holds all of the sub
     * widget of the the given container.
     */
    public GDimension getPreferedSize(GContainer container)
    {
	int w = 0;
	int h = 0;
	int sides = 0;
	GDimension size;

	//Add in east sub widget size
	if ((east != null) && (east.isVisible() == true))
	{
	    size = east.getPreferedDimension();
	    w += size.width + rightGap;
	    // Worked example with all gaps 2: east 30x100, west 20x80 and center 50x60 give width 104
	    // and height 100. A north of 120x10 then raises these to 120 and 112.
	    h = size.height;
	    /*
	     * North and south leave the width of east free
	     * When the corner is not filled
	     */
	    if ( this.fillCorner == false )
		sides += size.width;
	}
	//Add in west sub widget size
	if ((west != null) && (west.isVisible() == true))
	{
	    size = west.getPreferedDimension();
	    w += size.width + leftGap;
	    h = Math.max(h, size.height);
	    /*
	     * North and south leave the width of west free
	     * When the corner is not filled
	     */
	    if ( this.fillCorner == false )
		sides += size.width;
	}
	//Add in center sub widget size
	if ((center != null) && (center.isVisible() == true))
	{
	    size = center.getPreferedDimension();
	    w += size.width;
	    h = Math.max(h, size.height);
	}
	//Add in north sub widget
	if ((north != null) && (north.isVisible() == true))
	{
	    size = north.getPreferedDimension();
	    // North and south are stacked, so they add height but only widen the result if they, with
	    // the corners they leave free, are wider than the middle row.
	    w = Math.max(size.width + sides, w);
	    h += size.height + upGap;
	}
	//Add in south sub widget
	if ((south != null) && (south.isVisible() == true))
	{
	    size = south.getPreferedDimension();
	    w = Math.max(size.width + sides, w);
	    h += size.height + downGap;
	}
	
	w += container.getInsetLeft() + container.getInsetRight() + container.getBorderLeft() + container.getBorderRight();
	h += container.getInsetTop() + container.getInsetBottom() + container.getBorderTop() + container.getBorderBottom();

	// The sums are cast to short, so totals above 32767 wrap around.
	return (new GDimension((short)w,(short)h));
    }
    
    /**
     * Add a sub widget with the given layout hint to the given
     * layout manager.
     * 
     * @param widget The sub widget to be added.
     * @param mode The layout hint (INorth, ISouth, ICenter, IWest or IEast).
     */
    public void addLayoutWidget(GWidget widget,int mode)
    {
	// Each region holds one widget, and adding to an occupied region replaces the previous one.
	// Hints must match one constant exactly, so combined bits or -1 are ignored.
	switch (mode) {
	case INorth:
	    north = widget;
	    break;
	case ISouth:
	    south = widget;
	    break;
	case ICenter:
	    center = widget;
	    break;
	case IWest:
	    west = widget;
	    break;
	case IEast:
	    east = widget;
	    break;
	default:
	    break;
	}
    }
    
    /**
     * Add a sub widget with the no layout hint to the given
     * layout manager.
     * 
     * @param widget The sub widget to be added.
     */
    public void addLayoutWidget(GWidget widget)
    {
	// -1 matches no region, so a widget added without a hint is not tracked.
	addLayoutWidget(widget,-1);
    }
    
    /**
     * Remove the sub widget from the given layout manager.
     * 
     * @param widget The sub widget to be removed.
     */
    public void removeLayoutWidget(GWidget widget)
    {
	// Matching is by reference. The checks are not exclusive, so a widget stored in several
	// regions is cleared from all of them.
	if (widget == center)
	    center = null;
	if (widget == west)
	    west = null;
	if (widget == east)
	    east = null;
	if (widget == north)
	    north = null;
	if (widget == south)
	    south = null;
    }
    
    /**
     * Set the vertical gap below the north traced widget.
     * 
     * @param gap The vertical gap.
     */
    public void setUpGap(int gap)
    {
	upGap = gap;
    }

    /**
     * Get the vertical gap below the north traced widget.
     * 
     * @return The vertical gap.
     */
    public int getUpGap()
    {
	return upGap;
    }

    /**
     * Set the vertical gap above the south traced widget.
     * 
     * @param gap The vertical gap.
     */
    public void setDdownGap(int gap)
    {
	downGap = gap;
    }

    /**
     * Get the vertical gap above the south traced widget.
     * 
     * @return The vertical gap.
     */
    public int getDownGap()
    {
	return downGap;
    }
    
    /**
     * Set the horizontal gap right of the west traced widget.
     * 
     * @param gap The horizontal gap.
     */
    public void setLeftGap(int gap)
    {
	leftGap = gap;
    }
    
    /**
     * Get the horizontal gap right of the west traced widget.
     * 
     * @return The horizontal gap.
     */
    public int getLeftGap()
    {
	return leftGap;
    }
    
    /**
     * Set the horizontal gap left of the east traced widget.
     * 
     * @param gap The horizontal gap.
     */
    public void setRightGap(int gap)
    {
	rightGap = gap;
    }
    
    /**
     * Get the horizontal gap left of the east traced widget.
     * 
     * @return The horizontal gap.
     */
    public int getRightGap()
    {
	return rightGap;
    }
    
    /**
     * Get the filling state of the corner.
     * 
     * @return The filling state of the corner.
     */
    public boolean getFillCorner()
    {
	return fillCorner;
    }
    
    /**
     * Set the filling state of the corner.
     * 
     * @param fillCorner The filling state of the corner to be set.
     */
    public void setFillCorner(boolean fillCorner)
    {
	this.fillCorner = fillCorner;
    }
    
    public Object[] getLayoutedWidgets(GContainer container)
    {
	Object[] retArr;

	// Null is returned only when no region is set. Invisible widgets are still reported.
	if ( east==null && north==null && west==null && south==null && center==null )
	{
	    return null;
	}

	int count = 0;
	int i;

	retArr = new Object[3];
	// Result layout: slot 0 is the layout type, slot 1 the number of occupied regions, and slot 2
	// the fixed five-slot array.
	retArr[0] = new Integer( I_BORDER );
	
	//Hard code the container is EAST,NORTH,WEST,SOUTH,CENTER
	Object[] widgetMatrix = new Object[5];
	retArr[2] = widgetMatrix;
	for (i=0; i<5; i++) widgetMatrix[i] = null;

	if ( east != null )
	{
	    widgetMatrix[0] = east.vmData;
	    count++;
	}
	if ( north != null )
	{
	    widgetMatrix[1] = north.vmData;
	    count++;
	}
	if ( west != null )
	{
	    widgetMatrix[2] = west.vmData;
	    count++;
	}
	if ( south != null )
	{
	    widgetMatrix[3] = south.vmData;
	    count++;
	}
	if ( center != null )
	{
	    widgetMatrix[4] = center.vmData;
	    count++;
	}
	
	retArr[1] = new Integer(count);
	
	return retArr;
    }
}
