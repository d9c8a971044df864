/*
 * Draws a stored integer as image digits, placed at the widget's clip area origin moved by a fixed
 * offset.
 */
package kip.gui;

import com.tordetix.core.gui.GWidget;
import com.tordetix.core.gui.Theme.GBackgroundPainter;
import com.tordetix.core.image.ImageSet;
import com.tordetix.core.util.GraphicsUtil;

import javax.microedition.lcdui.Graphics;

public class BackgroundDrawImageNumber extends GBackgroundPainter {
	ImageSet imageNumber;
	int numberIndex,offNumberX,offNumberY;
	int number;
	public void setImageNumber(ImageSet image,int index,int number,int offNumX,int offNumY){
		imageNumber=image;
		numberIndex=index;
		offNumberX=offNumX;
		offNumberY=offNumY;
		this.number=number;
	}
	@Override
	public void draw(GWidget widget, Graphics g) {
        // The clip area fills the shared GWidget.bufferRect, so the offsets added next hold only
        // for this call.
        widget.getClipArea(GWidget.bufferRect);
		GWidget.bufferRect.x+=offNumberX;
		GWidget.bufferRect.y+=offNumberY;
		// The number is turned into its decimal text, so 42 is drawn from the characters "4" and
		// "2".
		GraphicsUtil.drawImageNumber(g,imageNumber,numberIndex,String.valueOf(number),GWidget.bufferRect.x, GWidget.bufferRect.y,0,0);
	}
}
