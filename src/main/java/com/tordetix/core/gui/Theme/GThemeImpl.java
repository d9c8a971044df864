/*
 * Default widget rendering. draw fills the widget's absolute rectangle with its background colour
 * when that is enabled, then paints border strips in the border or selection colour. installTheme
 * and deinstallTheme do nothing, and getPreferedSize returns -1 by -1.
 */
package com.tordetix.core.gui.Theme;

import com.tordetix.core.gui.GWidget;
import com.tordetix.core.gui.Utility.GDimension;
import com.tordetix.core.util.GraphicsUtil;

import javax.microedition.lcdui.Graphics;

public class GThemeImpl {
	public GThemeImpl() {
		super();
	}

	public void draw(Graphics gc, GWidget widget) {
		// Writes the absolute position into the shared static GWidget.bufferPoint, and every
		// coordinate below reads it from there.
		widget.getAbsolutePosition(GWidget.bufferPoint);
		GDimension widgetDim = widget.getSize();

		int borderLeft = widget.getBorderLeft();
		int borderTop = widget.getBorderTop();
		int borderRight = widget.getBorderRight();
		int borderBottom = widget.getBorderBottom();
		if (widget.getBgPainted()) {
			int backgroundColor = widget.getBackgroundColor();
			GraphicsUtil.fillAlphaRect(gc, backgroundColor, GWidget.bufferPoint.x, GWidget.bufferPoint.y,
					widgetDim.width, widgetDim.height);
		}

		boolean extraPainted = false;
		int paintColor = 0;

		// 如果当前GWidget的时支持边框绘制，则加上边框绘制
		if (widget.getBorderPainted()) {
			paintColor = widget.getBorderColor();
			extraPainted = true;
		}

		// 如果当前GWidget支持选中绘制，并且当前处于Focus状态，则绘制Focus状态
		if ((widget.getSelectionPainted() && widget.isFocused()) || widget.isSelected()) {
			paintColor = widget.getSelectionColor();
			extraPainted = true;
		}
		// Each strip is as thick as that side's border. For a 100x40 widget with a bottom border
		// of 2, the bottom strip starts at y+38 and is 2 high.
		if (extraPainted) {
			gc.setColor(paintColor);
			gc.fillRect(GWidget.bufferPoint.x, GWidget.bufferPoint.y, widgetDim.width, borderTop);// top
			gc.fillRect(GWidget.bufferPoint.x, GWidget.bufferPoint.y, borderLeft, widgetDim.height);// left
			gc.fillRect(GWidget.bufferPoint.x, GWidget.bufferPoint.y + widgetDim.height - borderBottom, widgetDim.width,
					borderBottom);// bottom
			gc.fillRect(GWidget.bufferPoint.x + widgetDim.width - borderRight, GWidget.bufferPoint.y, borderRight,
					widgetDim.height);// right
		}
	}

	public void installTheme(GWidget widget) {

	}

	public void deinstallTheme(GWidget widget) {

	}

	public GDimension getPreferedSize(GWidget widget) {
		return new GDimension((short) -1, (short) -1);
	}
}
