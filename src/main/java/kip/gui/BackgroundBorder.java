/*
 * Paints a widget border in one of four ways, chosen in draw in a fixed order of priority: colored
 * horizontal lines, image strips, one color per edge, or nested rings of colors. Each setter
 * stores the values one mode reads, so an earlier mode in that order hides the later ones while
 * its condition holds. Positions come from the shared static GWidget.bufferPoint, which draw fills
 * first on every paint.
 */
package kip.gui;

import com.tordetix.core.gui.GWidget;
import com.tordetix.core.gui.Theme.GBackgroundPainter;
import com.tordetix.core.gui.Utility.GDimension;
import com.tordetix.core.image.ImageSet;
import com.tordetix.core.util.GraphicsUtil;

import javax.microedition.lcdui.Graphics;

public class BackgroundBorder extends GBackgroundPainter {
	boolean isDrawLines;
	ImageSet image;
	short index;
	short length;
	short off,rowOff,rowLength;
	short rowIndex;
	private static final int BORDER_WIDTH_HEIGHT = 1;
	 boolean isBorderPaint,isFocusedBorderPaint;
	 int[] multiBorderColors;
	 int[] multiSelectedColors;
	 boolean isDrawSpecialBoder;
	 short borderIndex,specialImageIndex;
	 boolean isPaintMultiColorBorder;
	 int[] multiColorBorder;
	 
	 boolean isMode;
	 
	 
	 int[] linesColors;
	 int[] linesOffSetX;
	 int[] linesOffSetY;
	/**
	 * The offset arrays are read with the same index as linesColors, so each must be at least as
	 * long as the color array.
	 */
	public void setLinesPro(boolean isVisible,int[] linesColor,int[] linesOffX,int[] linesOffY){
		isDrawLines = isVisible;
		this.linesColors = linesColor;
		linesOffSetX = linesOffX;
		linesOffSetY = linesOffY;
	}
	/**
	 * Any non-null image selects image mode over the color modes. Here len is the thickness of the
	 * bottom and right strips.
	 */
	public void setBorderInPic(ImageSet image, short index, short rowIndex, short len,
            short rowLen) {
	    this.image = image;
	    this.index = index;
	    length =len;
	    this.rowIndex = rowIndex;
	    rowLength = rowLen;
}	
	/**
	 * borderIndex picks the edge that gets an extra strip from specialIndex: 0 top, 1 left, 2
	 * bottom, 3 right, the last moved 4 pixels further left. Any other value adds no strip.
	 */
	public void setSpecialBorderInPic(ImageSet image, short index, short rowIndex, short len,
            short rowLen,boolean isDraw,short BorderIndex,short specialIndex) {
	    this.image = image;
	    this.index = index;
	    length =len;
	    this.rowIndex = rowIndex;
	    rowLength = rowLen;
	    isDrawSpecialBoder = isDraw;
	    borderIndex = BorderIndex;
	    specialImageIndex = specialIndex;
}
	/**
	 * Turns on both normal and focused painting. flag picks translucent fills over one-pixel
	 * lines. offSetX shifts the top and bottom edges, offSetY the left and right ones, while len
	 * and rowLen set their lengths.
	 */
	public void setBorderInLine(int[] normalColors,int[] focusedColors,short offSetX,short offSetY,short len,short rowLen,boolean flag) {
	    multiBorderColors =  normalColors ;
	    multiSelectedColors = focusedColors;
	    off =offSetX;
	    rowOff = offSetY;
	    length =len;
	    this.rowLength = rowLen;
	    isMode = flag;
	    isFocusedBorderPaint = true;
	    isBorderPaint =true;
	}
	/**
	 * Multi-color mode is checked before the nested-ring mode, so it overrides colors set through
	 * setBorderInLine.
	 */
	public void setBorderMultiColor(int[] colors,short len,short rowLen) {
		isPaintMultiColorBorder = true;
		 multiColorBorder = colors;
		 off =off;
		 rowOff = rowOff;
		 length =len;
		 rowLength = rowLen;	
	}
	public void setPaintMultiColorBorder(boolean arg){
		isPaintMultiColorBorder = arg;
	}
	/**
	 * 设置是否在获焦时画边框.两个值可以是两种的边框颜色
	 *
	 * @param isPaint 是否画
	 */
	public void setBorderPaint(boolean isPaint) {
	    isFocusedBorderPaint = isPaint;
	}
    public void draw(GWidget widget, Graphics g) {
     // determine paint position
        widget.getAbsolutePosition(GWidget.bufferPoint);

        GDimension widgetDim = widget.getSize();
		// Each line is horizontal, starting offX in from the left and ending offX in from the
		// right: width 100 with offX 5 runs from x+5 to x+95.
		if (isDrawLines) {
			for (int i = 0; i < linesColors.length; i++) {
				g.setColor(linesColors[i]);
				g.drawLine(GWidget.bufferPoint.x + linesOffSetX[i], GWidget.bufferPoint.y
						+ linesOffSetY[i], GWidget.bufferPoint.x + linesOffSetX[i]
						+ widgetDim.width - linesOffSetX[i] * 2, GWidget.bufferPoint.y
						+ linesOffSetY[i]);
			}
		} else if(image!=null){
	        // The top and bottom strips use rowIndex and the left and right strips use index; the
	        // bottom and right strips start length pixels in from the far edge.
	        GraphicsUtil.drawSpellRow(g, GWidget.bufferPoint.x,GWidget.bufferPoint.y,widgetDim.width,image,rowIndex,0);
	        GraphicsUtil.drawSpellRow(g, GWidget.bufferPoint.x,GWidget.bufferPoint.y+widgetDim.height-length,widgetDim.width,image,rowIndex,1);
	        GraphicsUtil.drawSpellCol(g, GWidget.bufferPoint.x,GWidget.bufferPoint.y,widgetDim.height,image,index,0);
	        GraphicsUtil.drawSpellCol(g, GWidget.bufferPoint.x+widgetDim.width-length,GWidget.bufferPoint.y,widgetDim.height,image,index,2);
	        if(isDrawSpecialBoder){
	        	if(borderIndex==0)
	        		GraphicsUtil.drawSpellRow(g, GWidget.bufferPoint.x,GWidget.bufferPoint.y,widgetDim.width,image,specialImageIndex,0);
	        	else if(borderIndex==1)
	        		GraphicsUtil.drawSpellCol(g, GWidget.bufferPoint.x,GWidget.bufferPoint.y,widgetDim.height,image,specialImageIndex,0);
	        	else if(borderIndex==2)
	        		GraphicsUtil.drawSpellRow(g, GWidget.bufferPoint.x,GWidget.bufferPoint.y+widgetDim.height-length,widgetDim.width,image,specialImageIndex,0);
	        	else if(borderIndex==3)
	        		GraphicsUtil.drawSpellCol(g, GWidget.bufferPoint.x+widgetDim.width-length-4,GWidget.bufferPoint.y,widgetDim.height,image,specialImageIndex,0);
	        }
		}else if (isPaintMultiColorBorder){
			// Color i paints one edge: 0 top, 1 left, 2 bottom, 3 right. Top and bottom span
			// length pixels from the left and the sides span rowLength pixels from the top, not
			// the widget size. Colors past the fourth change the current color but draw nothing.
			int colorCount=multiColorBorder.length;
            for (int i = 0; i < colorCount; i++) {
                g.setColor(multiColorBorder[i]);
                if (i==0)
                	g.drawLine(GWidget.bufferPoint.x,GWidget.bufferPoint.y,GWidget.bufferPoint.x
                           +length -1,
                           GWidget.bufferPoint.y);
                else if (i==1)
                	g.drawLine(GWidget.bufferPoint.x,GWidget.bufferPoint.y,GWidget.bufferPoint.x,
                           GWidget.bufferPoint.y + rowLength
                           - 1);
                else if (i==2)
                	g.drawLine(GWidget.bufferPoint.x, GWidget.bufferPoint.y+ widgetDim.height - 1,
                            GWidget.bufferPoint.x
                           +length -1,
                           GWidget.bufferPoint.y+ widgetDim.height- 1);
                else if (i==3)
                	g.drawLine( GWidget.bufferPoint.x + widgetDim.width- 1,
                            GWidget.bufferPoint.y,GWidget.bufferPoint.x+ widgetDim.width- 1,
                           GWidget.bufferPoint.y + rowLength
                           - 1);
            }			
		}else if (multiBorderColors!=null|multiSelectedColors!=null) {
			// Both steps are 1, so ring i sits i pixels inside the outer edge.
			int stepX=1,stepY=1,width=1,height=1;
        	int[] tempColors=null;
    		// The focused colors win only when they are non-null, the widget has focus and focused
    		// painting is on. With no normal colors and no focus, nothing is drawn.
    		if(multiBorderColors!=null){
    			tempColors=multiBorderColors;
    		}
    		if (multiSelectedColors!=null){
    		    if ((widget.isFocused())&&(isFocusedBorderPaint)){
    				tempColors=multiSelectedColors;
    		    }
    		}
    		if (tempColors!=null){
    			int colorCount=tempColors.length;
                for (int i = 0; i < colorCount; i++) {
                    g.setColor(tempColors[i]);
                    // Each edge becomes a one-pixel-thick translucent rectangle instead of a line.
                    if (isMode) {
                    	GraphicsUtil.fillAlphaRect(g,tempColors[i], GWidget.bufferPoint.x+i*stepX+off,GWidget.bufferPoint.y+i*stepY, length-i*2*stepY, height);
                    	GraphicsUtil.fillAlphaRect(g,tempColors[i] ,GWidget.bufferPoint.x+i*stepX,GWidget.bufferPoint.y+i*stepY+rowOff, stepX,rowLength-i*2*stepY);
                    	GraphicsUtil.fillAlphaRect(g,tempColors[i],GWidget.bufferPoint.x+i*stepX+off, GWidget.bufferPoint.y+widgetDim.height-(i+1)*height, length-i*2*stepX, height);
                    	GraphicsUtil.fillAlphaRect(g,tempColors[i],GWidget.bufferPoint.x+widgetDim.width-(i+1)*stepX, GWidget.bufferPoint.y+i+rowOff, width, rowLength-i*2*stepY);
                    } else {
	                    // Ring i spans length-2i pixels: with length 50, off 0 and i 2, the top
	                    // line runs from x+2 to x+47.
	                    g.drawLine(GWidget.bufferPoint.x + i * stepX+off,
	                            GWidget.bufferPoint.y + i * stepY,
	                            GWidget.bufferPoint.x
	                            + i * stepX + off + length - i * 2 * stepY - 1,
	                            GWidget.bufferPoint.y + i * stepY);
	                    g.drawLine(GWidget.bufferPoint.x + i * stepX,
	                            GWidget.bufferPoint.y + i * stepY+rowOff,
	                            GWidget.bufferPoint.x + i * stepX,
	                            GWidget.bufferPoint.y + i * stepY+rowOff + rowLength
	                            - i * 2 * stepY - 1);
	                    g.drawLine(GWidget.bufferPoint.x + i * stepX + off,
	                            GWidget.bufferPoint.y + widgetDim.height - i * height - 1,
	                            GWidget.bufferPoint.x + i * stepX + off + length - i * 2 *
	                            stepX - 1,
	                            GWidget.bufferPoint.y + widgetDim.height - i * height - 1);
	                    // The right edge of ring i sits at x+width-i-1, moving one pixel left for
	                    // each ring.
	                    g.drawLine(
	                            GWidget.bufferPoint.x + widgetDim.width - i * stepX - 1,
	                            GWidget.bufferPoint.y + i * stepY+rowOff,
	                            GWidget.bufferPoint.x + widgetDim.width - i * stepX - 1,
	                            GWidget.bufferPoint.y + i * stepY+rowOff + rowLength - i * 2 * stepY -
	                            1);
                    }
                }
    		}			
		}
	}
}
