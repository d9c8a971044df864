/*
 * Draws a container with extra image decoration layered over the base drawing. drawImpl lets the
 * base class paint first, then uses the ImageSet given to the constructor for two column strips
 * and a framing box, each placed from the widget's absolute position and size.
 */
package kip.gui;

import com.tordetix.core.gui.GContainer;
import com.tordetix.core.gui.GWidget;
import com.tordetix.core.gui.Utility.GDimension;
import com.tordetix.core.image.ImageSet;
import com.tordetix.core.script.GTL;
import com.tordetix.core.util.GraphicsUtil;

import javax.microedition.lcdui.Graphics;

import kip.util.GraphicsUtilEx;

public class MZXContainer extends GContainer
{
	short specialImageIndex;
	short specialImageIndex2;
	ImageSet image;
	short cornerIndex;
	public MZXContainer(GTL vmGame,int[] vm_container, String containerName,ImageSet image,short ImageIndex,short ImageIndex2,short cornerIndex)
	{
		super(vmGame, vm_container, containerName);
		specialImageIndex = ImageIndex;
		specialImageIndex2 = ImageIndex2;
		this.image = image;
		this.cornerIndex = cornerIndex;
	}
	public void drawImpl(Graphics g)
	{
		// The base drawing runs first so the columns and the box are painted on top of it.
		super.drawImpl(g);
		getAbsolutePosition(GWidget.bufferPoint);
		GDimension widgetDim = getSize();
		GraphicsUtil.drawSpellCol(g,GWidget.bufferPoint.x,GWidget.bufferPoint.y,widgetDim.height,image,specialImageIndex,0);
		// The second column starts 7 pixels in from the right edge and 40 pixels down, so its
		// length is the height minus 40.
		GraphicsUtil.drawSpellCol(g,GWidget.bufferPoint.x + widgetDim.width-7,GWidget.bufferPoint.y +40,widgetDim.height-40,image,specialImageIndex2,0);
		GraphicsUtilEx.DrawBoxNoRightTopCorner(g, GWidget.bufferPoint.x,GWidget.bufferPoint.y, widgetDim.width,widgetDim.height,image,cornerIndex);
	}
}
