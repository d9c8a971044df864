/*
 * Draws a stored text string at an offset from a widget's top-left corner, either flat or as 3D
 * text. The focused inset color replaces the normal one while the widget has focus, and setIsDraw
 * can stop the drawing without clearing the stored values.
 */
package kip.gui;

import com.tordetix.core.gui.GWidget;
import com.tordetix.core.gui.Theme.GBackgroundPainter;
import com.tordetix.core.util.GraphicsUtil;

import javax.microedition.lcdui.Graphics;

public class BackgroundDrawText extends GBackgroundPainter {
	int backColor,insetColor,focusedInsetColor;
	int offX,offY;
	boolean is3D;
	String text;
	boolean isDrawFont;
    /**
     * Storing a text also turns drawing back on.
     */
    public void setTextProperty(String text,
            int offX, int offY,boolean is3D,int insetColor,int backColor,int FocusedInsetColor ) {
          this.text=text;
          this.insetColor=insetColor;
          this.backColor=backColor;
          this.focusedInsetColor=FocusedInsetColor;
          this.offX=offX;
          this.offY=offY;
          this.is3D=is3D;
          isDrawFont=true;
    }
    public void setIsDraw(boolean draw) {
        isDrawFont=draw;
  }    
    public  void draw(GWidget widget, Graphics gc) {
    	gc.setColor(0x00000000);
        widget.getAbsolutePosition(GWidget.bufferPoint);
        // Only x and y of the shared GWidget.bufferRect are set here before it is passed as the
        // text area.
        GWidget.bufferRect.x = GWidget.bufferPoint.x+offX;
        GWidget.bufferRect.y = GWidget.bufferPoint.y+offY;
        int InsetColor=insetColor;
        if (widget.isFocused()){
        	InsetColor=focusedInsetColor;
        }
        if(isDrawFont){
	        // Flat text uses the chosen inset color as the current color. 3D text passes both the
	        // inset and back colors to the helper.
	        if(!is3D){
	        	gc.setColor(InsetColor);
	        	GraphicsUtil.drawString(gc, text, GWidget.bufferRect, 0,0);
	        }else{
	        	GraphicsUtil.draw3DString(gc, text, GWidget.bufferRect, InsetColor, backColor, 0,0);
	        }
        }
	}
}
