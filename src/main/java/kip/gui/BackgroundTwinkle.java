package kip.gui;

import com.tordetix.core.gui.GWidget;
import com.tordetix.core.gui.Theme.GBackgroundPainter;
import com.tordetix.core.gui.Utility.GDimension;

import javax.microedition.lcdui.Graphics;

/**
 * Border painter that draws nested one-pixel frames, one ring per entry of the selected color
 * array. It swaps between two color arrays every `period` draw calls.
 */
public class BackgroundTwinkle extends GBackgroundPainter
{
	int[] multiWinkColor;
	int[] multiTwinkleColor;
	int[] selectedColor;
	boolean isChanged;
	short period = 0;
	int count;
	boolean isTwinkle;
	/**
	 * The colors and the period are replaced only when isTwinkle is true. Turning twinkling off
	 * keeps the previous arrays.
	 */
	public void setTwinkleColor(boolean isTwinkle,int[] currentColor,int[] winkColor,short period )
	{
		this.isTwinkle = isTwinkle;
		if(isTwinkle)
		{
			multiTwinkleColor = currentColor;
			multiWinkColor = winkColor;
			this.period = period;
		}
	}
	public void draw(GWidget container, Graphics g)
	{		
		container.getAbsolutePosition(GWidget.bufferPoint);
		GDimension widgetDim = container.getSize();
		if(isTwinkle)
		{
			if(multiTwinkleColor != null || multiWinkColor != null)
			{
				int borderLeft = 1;
				int borderTop = 1;
				int borderRight = 1;
				int borderBottom = 1;
				// The color set flips on every `period`-th call, so period must be nonzero. With
				// period 3 it flips on counts 0, 3, 6 and so on. The count advances only while a
				// color set exists.
				if((count % period) == 0)
				{					
					if(!isChanged)
					{
						selectedColor = multiTwinkleColor;
						isChanged = true;
					}
					else
					{
						selectedColor = multiWinkColor;
						isChanged = false;
					}
				}
				if(selectedColor != null)
				{
					// Ring i is inset i pixels on every side, so entry 0 is the outermost frame.
					// For example, width 20 and i 2 give a top edge 16 wide that starts 2 px in.
					for(int i=0;i<selectedColor.length;i++)
					{
						g.setColor(selectedColor[i]);
	                    // Draw the top border
						g.fillRect(GWidget.bufferPoint.x + i*borderRight,
		                           GWidget.bufferPoint.y + i*borderTop,
		                           (widgetDim.width - i*2*borderTop),
		                           borderTop);
						// Draw the left border
						g.fillRect(GWidget.bufferPoint.x + i*borderRight,
	                               GWidget.bufferPoint.y + i*borderTop,
	                               borderLeft,
	                               (widgetDim.height - i *2*borderTop));
						//Draw the bottom border
						g.fillRect(GWidget.bufferPoint.x + i*borderRight,
	                               GWidget.bufferPoint.y + widgetDim.height - (i+1)*borderBottom,
	                               widgetDim.width - i*2*borderRight,
	                               borderBottom);
						// Draw the right border
						g.fillRect((GWidget.bufferPoint.x + widgetDim.width) - (i + 1)*borderLeft,
	                               GWidget.bufferPoint.y + i,
	                               borderRight,
	                               (widgetDim.height - i*2*borderTop));
					}
				}
				count++;	
			}
		}
	}

}
