/*
 * Paints a solid rectangle behind a widget, inset on every side by offX and offY. When focus
 * painting is on and the widget is focused or selected, the focus color replaces the normal one.
 * If solid painting is off, the mode flag instead draws a translucent fill in modeColor. Both
 * setters only store values; draw reads them on each paint.
 */
package kip.gui;

import com.tordetix.core.gui.GWidget;
import com.tordetix.core.gui.Theme.GBackgroundPainter;
import com.tordetix.core.gui.Utility.GDimension;
import com.tordetix.core.util.GraphicsUtil;

import javax.microedition.lcdui.Graphics;

public class BackgroundBackColor extends GBackgroundPainter {
	boolean IsBkgPainted,IsFocusBkgPainted;
	int bkgColor,focusBkgColor;
	int offX,offY;
	boolean isMode;
	int modeColor;

	public void setBackColor(boolean isBkg,boolean isFocusedBkg,int color,int selectedColor,int offSetX,int offSetY){
		IsBkgPainted=isBkg;
		IsFocusBkgPainted=isFocusedBkg;
		bkgColor=color;
		focusBkgColor=selectedColor;
		offX=offSetX;
		offY=offSetY;
	}
	
	public void setBackModeColor(boolean flag,int color) {
		isMode = flag;
		modeColor = color;
	}
    /**
     * With the widget at (10,20), size 100x40, offX 2 and offY 3, the fill covers (12,23) with
     * size 96x34. A null widget draws nothing.
     */
    public void draw(GWidget widget, Graphics g) {
        if (widget != null) {
			widget.getAbsolutePosition(GWidget.bufferPoint);
			GDimension widgetDim = widget.getSize();
			if(IsBkgPainted){
				int bgColor=bkgColor;
				if (IsFocusBkgPainted && (widget.isFocused()||widget.isSelected())){
					bgColor=focusBkgColor;
				}
				g.setColor(bgColor);
				g.fillRect(GWidget.bufferPoint.x+offX, GWidget.bufferPoint.y+offY, widgetDim.width-offX*2, widgetDim.height-offY*2);
			}else if(isMode)
				GraphicsUtil.fillAlphaRect(g,modeColor, GWidget.bufferPoint.x+offX, GWidget.bufferPoint.y+offY, widgetDim.width-offX*2, widgetDim.height-offY*2);
		}
    }
}
