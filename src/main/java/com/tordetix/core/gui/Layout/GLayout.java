package com.tordetix.core.gui.Layout;

import com.tordetix.core.gui.GContainer;
import com.tordetix.core.gui.GWidget;
import com.tordetix.core.gui.Utility.GDimension;

/**
 * The base class of layout management.
 * 
 *
 */

public abstract class GLayout
{
    /**
     * Type codes put in slot 0 of getLayoutedWidgets results, alongside I_BORDER and I_GRID.
     */
    public final static int I_V_LINE = 1;
    public final static int I_H_LINE = 0;
    
    // Layout type definition
    public final static int I_UNKONW = -1;
    public final static int I_GRID = 3;
    public final static int I_BORDER = 2;
    
    // Line layout orientation hint
    public final static int I_Horizonal = 16;
    public final static int I_Vertical = 32;
    
    // Border layout hint
    public final static int INorth   = 1;
    public final static int ISouth   = 2;
    public final static int ICenter  = 4;
    public final static int IWest    = 8;
    public final static int IEast    = 16;

    // Definition for Vertical and Horizonal alignment
    public final static int I_HLeft    = 4;
    public final static int I_HCenter  = 1; 
    public final static int I_HRight   = 8;
    public final static int I_VBottom  = 32;
    public final static int I_VTop     = 16;
    public final static int I_VMiddle  = 2;
    
    protected short hGap;
    public short vGap;
    
    /**
     * Both gaps start at 2 in every layout unless a subclass or caller changes them.
     */
    public GLayout(){hGap = 2; vGap = 2; }
    
    public abstract void layoutContainer(GContainer parent);
    public void	addLayoutWidget(GWidget widget, int mode){}; 
    /**
     * -1 is the "no hint" value. The default two-argument form ignores every widget.
     */
    public void addLayoutWidget(GWidget widget){addLayoutWidget(widget,-1);};
    public abstract GDimension getPreferedSize(GContainer parent);
    public abstract void removeLayoutWidget(GWidget widget);

    public Object[] getLayoutedWidgets(GContainer container)
    {
	return null;
    } 
    
    /**
     * Set the horizonal gap between two sub widget of the layout.
     * 
     * @param gap The horizonal gap needed to be set. 	
     */
    public void setHGap(int gap)
    {
	// The gap is narrowed to short, so values outside its range wrap.
	hGap = (short)gap;
    }	

    /**
     * Get the horizonal gap between two sub widget of the layout.
     * 
     * @return The horizonal gap. 	
     */
    public int getHGap()
    {
	return hGap;
    }

    /**
     * Set the vertical gap between two sub widget of the layout.
     * 
     * @param gap The vertical gap needed to be set. 	
     */
    public void setVGap(int gap)
    {
	vGap = (short)gap;
    }	

    /**
     * Get the vertical gap between two sub widget of the layout.
     * 
     * @return The vertical gap. 	
     */
    public int getVGap()
    {
	return vGap;
    }
}
