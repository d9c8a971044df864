/*
 * Paints a tab header and its centred caption in one of two looks. An idle tab, neither focused
 * nor selected and with isDrawTab off, shows a single image frame. An active tab gets a filled
 * body, a top-corner frame and two coloured top lines. setImage must run before draw, because
 * image, text and colors are used without null checks.
 */
package kip.gui;

import com.tordetix.core.gui.GWidget;
import com.tordetix.core.gui.Theme.GBackgroundPainter;
import com.tordetix.core.gui.Utility.GDimension;
import com.tordetix.core.image.ImageSet;
import com.tordetix.core.util.GraphicsUtil;

import javax.microedition.lcdui.Graphics;

import kip.util.GraphicsUtilEx;

public class BackgroundTabWindow extends GBackgroundPainter
{
    ImageSet image;
    int index;
    int focusedIndex;
    int[] colors;
    String text;
    int insetColor;
    int focusedColor;
    int backColor;
    int focusedBackColor;
    boolean is3D;
    boolean isDrawTab;
    public void setImage(ImageSet img,int index,int focusdedIndex,int[] focusedTopBorderColors,String text,
                                    int insetColor,int backColor,int focusedColor,int focusedBackColor, boolean is3D){
        this.image = img;
        this.index = index;
        this.focusedIndex = focusdedIndex;
        this.text = text;
        this.insetColor = insetColor;
        this.backColor = backColor;
        this.is3D = is3D;
        this.focusedColor = focusedColor;
        this.focusedBackColor = focusedBackColor;
        this.colors = focusedTopBorderColors;
    }
    
    public void setIsDrawTab(boolean enable){
        this.isDrawTab = enable;
    }
    
    @Override
    public void draw(GWidget widget, Graphics g)
    {
        widget.getAbsolutePosition(widget.bufferPoint);
        GDimension widgetDim = widget.getSize(); 
        
        // Vertical offset that centres a text-height band in the widget: a 30-pixel-high widget
        // with a 12-pixel CHAR_HEIGHT gives 9.
        final int offY = (widgetDim.height-GraphicsUtil.CHAR_HEIGHT) /2;
        if(widget.isFocused() == false && widget.isSelected()== false&&isDrawTab == false)
        {
            image.drawFrame(g, index, widget.bufferPoint.x, widget.bufferPoint.y + offY, 0);
        }
        else
        {
            g.setColor(focusedBackColor);
            // The fill leaves 2 pixels at the left, right and top but reaches the bottom edge,
            // because it starts 2 pixels down and is 2 pixels shorter than the widget.
            g.fillRect(widget.bufferPoint.x + 2 ,widget.bufferPoint.y + 2,widgetDim.width - 4,widgetDim.height  - 2);
            GraphicsUtilEx.DrawBoxTopCorner(g, widget.bufferPoint.x, widget.bufferPoint.y, widgetDim.width, widgetDim.height, image, focusedIndex);
            // Two one-pixel lines at rows 0 and 1, running between the two corner frames, so
            // colors needs at least two entries.
            for(int i =0;i<2;i++){
                g.setColor(colors[i]);
                g.fillRect(widget.bufferPoint.x+image.getFrameWidth(focusedIndex),widget.bufferPoint.y+i, widgetDim.width-image.getFrameWidth(focusedIndex)*2,1);
            }
        }
        // Centres the caption horizontally by shifting widget.bufferRect in place from its current
        // value; this method does not reload it first.
        widget.bufferRect.x += (widgetDim.width - GraphicsUtil.font.stringWidth(text))/2;
        // Idle tabs draw their text in focusedColor and active tabs in insetColor.
        int textColor = focusedColor;
        if(widget.isFocused() == false && widget.isSelected()== false && isDrawTab == false)
        {
            // Idle text is centred against the height of the idle frame and then moved down by
            // offY, like the frame itself.
            widget.bufferRect.y += (image.getFrameHeight(index)-GraphicsUtil.CHAR_HEIGHT)/2 + offY;
        }
        else
        {
            textColor = insetColor;
            widget.bufferRect.y ++;
        }
        if(is3D)
        {
            GraphicsUtil.draw3DString(g, text, widget.bufferRect , textColor, backColor, 0, 0);
        }
        else
        {
            g.setColor(textColor);
            GraphicsUtil.drawString(g, text, widget.bufferRect , 0, 0);
        }
        
    }

}
