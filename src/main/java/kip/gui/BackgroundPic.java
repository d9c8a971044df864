/*
 * Draws up to three image frames at the widget's absolute position, each with its own offset and
 * transform: a tag frame, then the main picture, then a quality icon, so later ones cover earlier
 * ones. The three setters only store values that draw reads on each repaint.
 */
package kip.gui;

import com.tordetix.core.gui.GWidget;
import com.tordetix.core.gui.Theme.GBackgroundPainter;
import com.tordetix.core.image.ImageSet;

import javax.microedition.lcdui.Graphics;

public class BackgroundPic extends GBackgroundPainter {
	
    ImageSet image;
    ImageSet imageForTag;
    ImageSet qualityImage;
    short index;
    short offX;
    short offY;
    
    //品质图标
    boolean isDrawQuality;
    short qualityindex;
    short qualityOffX;
    short qualityOffY;
    short qualityTran;
    
    //标识位
    short isDrawImageForTag;
    short offXForTag;
    short offYForTag;
    short tranForTag;
    
    //变换
    short tran;
    
    public void setBackPic(ImageSet image,short index,short trans,short offX,short offY)
    {
        this.image = image;
        this.index = index;
        this.tran = trans;
        this.offX = offX;
        this.offY = offY;
    }
    
    /**
     * With ifDrawQuality false only the flag is cleared; the earlier quality image, frame and
     * offsets stay stored.
     */
    public void setQualityBackPic(ImageSet image,boolean ifDrawQuality,short index,short trans,short offX,short offY)
    {
        isDrawQuality = ifDrawQuality;
        if (isDrawQuality)
        {
            qualityindex = index;
            qualityTran = trans;
            qualityOffX = offX;
            qualityOffY = offY;
            qualityImage = image;
        }
    }
    
    /**
     * index also works as the on/off switch: draw shows the tag only for frame 1 or above, so
     * frame 0 of the tag image is never shown.
     */
    public void setForTagBackPic(ImageSet image,short index,short trans,short offX,short offY)
    {
        imageForTag = image;
        isDrawImageForTag = index;
        tranForTag = trans;
        offXForTag = offX;
        offYForTag = offY;
    }
    
    @Override
    public void draw(GWidget widget, Graphics g)
    {
        widget.getAbsolutePosition(widget.bufferPoint);
        widget.getSize(); 
        if (isDrawImageForTag >= 1 && imageForTag != null)
        {
            imageForTag.drawFrame(g, isDrawImageForTag, widget.bufferPoint.x + offXForTag, widget.bufferPoint.y + offYForTag, tranForTag);
        }
        // index starts at 0, but nothing is drawn until setBackPic supplies a non-null image.
        if (index > -1 && image != null)
        {
            image.drawFrame(g, index, widget.bufferPoint.x + offX, widget.bufferPoint.y + offY, tran);
        }
        // qualityImage is not checked for null here, so turning the icon on through
        // setQualityBackPic needs a non-null image.
        if (isDrawQuality && qualityindex > -1 )
        {
            qualityImage.drawFrame(g, qualityindex, widget.bufferPoint.x + qualityOffX ,widget.bufferPoint.y + qualityOffY, qualityTran);
        }
    }

}
