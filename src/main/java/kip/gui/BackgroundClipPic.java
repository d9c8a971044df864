/*
 * Fills a widget's area with image tiles, inset by off on the left and right and by colOff on the
 * top and bottom.
 */
package kip.gui;

import com.tordetix.core.gui.GWidget;
import com.tordetix.core.gui.Theme.GBackgroundPainter;
import com.tordetix.core.gui.Utility.GDimension;
import com.tordetix.core.image.ImageSet;
import com.tordetix.core.util.GraphicsUtil;

import javax.microedition.lcdui.Graphics;

public class BackgroundClipPic extends GBackgroundPainter {
    ImageSet clipImage;
    short index;
    short off;
    short colOff;
    short trans;
    /**
     * The rowOff argument becomes the vertical inset colOff, and _trans is passed to the tile
     * drawing unchanged.
     */
    public void setClipPicPro(ImageSet image, short index, short off,
            short rowOff,short _trans) {
        clipImage=image;
        this.index =index;
        this.off = off;
        this.colOff = rowOff;
        trans = _trans;
    }
    public void draw(GWidget widget, Graphics g) {
        // determine paint position
       widget.getAbsolutePosition(GWidget.bufferPoint);
       GDimension widgetDim = widget.getSize();
    	// With width 80, height 30, off 4 and colOff 2, the filled area is 72x26.
    	GraphicsUtil.drawSpellArea(g, GWidget.bufferPoint.x+off,GWidget.bufferPoint.y+colOff,
    			widgetDim.width-off*2,widgetDim.height-colOff*2,clipImage,index,trans);
    }
}
