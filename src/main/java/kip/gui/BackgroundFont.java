/*
 * Keeps text, offsets, a 3D flag and two colors set through setText, but its draw method paints
 * nothing, so none of these values reach the screen.
 */
package kip.gui;

import com.tordetix.core.gui.GWidget;
import com.tordetix.core.gui.Theme.GBackgroundPainter;

import javax.microedition.lcdui.Graphics;

public class BackgroundFont  extends GBackgroundPainter {
	int backColor,insetColor,offTextX,offTextY;
	boolean is3D;
	String text;
	public void setText(String text,int offX,int offY,boolean is3D,int insetColor,int backColor) {
		this.text = text;
		offTextX = offX;		
		offTextY = offY;
		this.is3D = is3D;
		this.insetColor = insetColor;
		this.backColor = backColor;
	}
	public void draw(GWidget widget, Graphics g) {
	}

}
