/*
 * Draws image corners around a widget using one of four GraphicsUtilEx helpers, chosen by
 * cornerType. setCornerRes stores the image, its index and the base offsets, and setCornerOffSet
 * adds relative offsets that only the down-corner and full-corner helpers read. Positions come
 * from the shared GWidget.bufferPoint, filled at the start of draw.
 */
package kip.gui;

import com.tordetix.core.gui.GWidget;
import com.tordetix.core.gui.Theme.GBackgroundPainter;
import com.tordetix.core.gui.Utility.GDimension;
import com.tordetix.core.image.ImageSet;

import javax.microedition.lcdui.Graphics;

import kip.util.GraphicsUtilEx;

public class BackgroundCorner extends GBackgroundPainter {
	short cornerIndex;
	short offX,offY,cornerType,relativeOffX,relativeOffY;
	ImageSet	cornerImage;
	 /**
	  * This resets the relative offsets to zero, so setCornerOffSet must be called after it for
	  * its values to stay.
	  */
	 public void setCornerRes(ImageSet image, short index, short cornerType,short offSetX,short offSetY) {
		 cornerImage=image;
		 cornerIndex=index;
		 this.cornerType=cornerType;
		 offX=offSetX;
		 offY=offSetY;	 
		 relativeOffX=0;
		 relativeOffY=0;
	}	
	 public void setCornerOffSet(short RelativeOffSetX,short RelativeOffSetY){
		 relativeOffX=RelativeOffSetX;
		 relativeOffY=RelativeOffSetY;
	 }
	 public void draw(GWidget widget, Graphics g) {
	        // determine paint position
	        widget.getAbsolutePosition(GWidget.bufferPoint);
	        GDimension widgetDim = widget.getSize();
	        // cornerType picks the helper: 0 DrawBoxTopCorner, 1 DrawBoxDownCorner, 2
	        // DrawBoxCorner, 3 DrawBoxNoRightTopCorner. Any other value draws nothing.
	        switch (cornerType) {
			case 0:
				// Types 0, 2 and 3 shrink the box by offX and offY on each side before drawing.
				GraphicsUtilEx.DrawBoxTopCorner(g,GWidget.bufferPoint.x+offX,GWidget.bufferPoint.y+offY,widgetDim.width-offX*2,widgetDim.height-offY*2, cornerImage, cornerIndex);
				break;
			case 1:	
				// Type 1 passes the full widget bounds and hands the offsets to the helper instead
				// of shrinking the box.
				GraphicsUtilEx.DrawBoxDownCorner(g,GWidget.bufferPoint.x,GWidget.bufferPoint.y,widgetDim.width,widgetDim.height, cornerImage, cornerIndex,offX,offY,relativeOffX);
				break;
			case 2:	
				GraphicsUtilEx.DrawBoxCorner(g,GWidget.bufferPoint.x+offX,GWidget.bufferPoint.y+offY,widgetDim.width-offX*2,widgetDim.height-offY*2, cornerImage, cornerIndex,relativeOffX,relativeOffY);
				break;
			case 3:	
				GraphicsUtilEx.DrawBoxNoRightTopCorner(g,GWidget.bufferPoint.x+offX,GWidget.bufferPoint.y+offY,widgetDim.width-offX*2,widgetDim.height-offY*2, cornerImage, cornerIndex);
				break;
			default:
				break;
			}
	    }
}
