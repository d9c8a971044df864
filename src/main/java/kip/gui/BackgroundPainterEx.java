/*
 * Paints a widget's layered background in one pass: an optional translucent mask fill, an optional
 * solid fill, an image-frame layer, nested one-pixel border rings, a corner decoration, and any
 * attached sub-painters. The setters only store configuration in fields, and draw hands off to
 * drawBack, which reads that state on every repaint and paints each step over the previous one.
 * When multiBorderColors is set, its length decides how many pixels the fills and the image layer
 * are inset, so they sit inside the rings that drawBorders paints afterwards. Positions come from
 * the widget's absolute position, held in its shared bufferPoint, and sizes come from getSize.
 */
package kip.gui;

import com.tordetix.core.gui.GWidget;
import com.tordetix.core.gui.Theme.GBackgroundPainter;
import com.tordetix.core.gui.Utility.GDimension;
import com.tordetix.core.gui.Utility.GPoint;
import com.tordetix.core.image.ImageSet;
import com.tordetix.core.util.GraphicsUtil;

import javax.microedition.lcdui.Graphics;

import kip.util.GraphicsUtilEx;

public class BackgroundPainterEx extends GBackgroundPainter
{

    /**
     * Frame source for the image layer in drawBack; while it is null the whole image step is
     * skipped, whatever the column and row flags say.
     */
    ImageSet BkgImage;
    ImageSet gcClipImage;
    ImageSet cornerImage;
    /**
     * Image set passed, together with numberIndex, to GraphicsUtil.drawImageNumber by
     * drawImageNumber.
     */
    ImageSet imageNumber;
    
    /**
     * 背景图Frame索引号.
     */
    int bkgIndex;
    
    /**
     * 文字Frame索引.
     */
    int numberIndex;
    
    /**
     * 背景图Frame索引号集合.
     */
    int[] bkgIndexs;
    
    /**
     * 背景图X轴偏移.
     */
    int bkgsOffX[];
    
    /**
     * 背景图Y轴偏移.
     */
    int bkgsOffY[];
    
    /**
     * Per-frame widths, read only in row mode when border rings are set; when null, each frame
     * spans the widget width minus both rings.
     */
    int bkgsW[];
    
    int bkgsH[];
    
    /**
     * 背景妆饰物索引
     */
    int cornerIndex;
    
    /**
     * 背景颜色.
     */
    int bkgColor;
    /**
     * Replaces bkgColor in the solid fill only while IsFocusBkgPainted is set and the widget is
     * focused or selected; the mask fill never uses it.
     */
    int focusBkgColor;
    
    /**
     * Turns on the translucent fill in drawModeBkgColor, which runs before the solid fill, so the
     * solid fill covers it when both are on.
     */
    boolean IsModePainted;
    /**
     * Turns on the solid fill in drawBkgColor; when false the fill is skipped entirely, and the
     * focus colour is never shown either.
     */
    boolean IsBkgPainted;
    boolean IsFocusBkgPainted;   
    /**
     * Chooses DrawBoxTopCorner instead of DrawBoxCorner for cornerImage.
     */
    boolean IsDrawTopCorner;
    
    /**
     * 数字.
     */
    int number;
    
    /**
     * 绘背景方式，竖向.
     */
    boolean bCol;
    
    /**
     * 绘背景方式，横向.
     */
    boolean bRow;
    
    /**
     * 背景X轴偏移.
     */
    int offX;
    
    /**
     * 背景Y轴偏移.
     */
    int offY;
    
    /**
     * 文字X轴偏移.
     */
    int offTextX;
    
    /**
     * 文字Y轴偏移.
     */
    int offTextY;
    
    /**
     * 文字颜色.
     */
    int insetColor;
    
    /**
     * 背景颜色.
     */
    int backColor;
    
    /**
     * 背景色是否填满.
     */
    boolean paintBackColors;
    
    /**
     * 妆饰绘制坐标.
     */
    int offCornerX;
    int offCornerY;
    
    /**
     * 数字的偏移.
     */
    int offNumberX;
    
    /**
     * 基本颜色.
     */
    int[] rectColors;
    
    /**
     * 基本色块纵边和横边的位置和大小.
     */
    int[] rectClip;
    
    /**
     * 复杂背景的边色.
     */
    int[] multiBorderColors;
    
    /**
     * 复杂背景的选中边色.
     */
    int[] multiSelectedColors;
    
    String text;
    
    /**
     * 字剪切区域.
     */
    int[] pFontClip;
    
    /**
     * 是否为3D字.
     */
    boolean is3D;
    
    /**
     * 背景pic宽度.
     */   
    short widthBackPic = -1;
    short heightBackPic = -1;
    /**
     * Optional sub-painters; drawBack calls each one that is non-null, in a fixed order, after its
     * own layers. backGroundBackColor and backGroundPic run before the rings, and the rest run
     * after them.
     */
    public BackgroundClipPic backGroundClipPic;
    public BackgroundTwinkle backGroundTwinkle;
    public BackgroundCorner backGroundCorner;
    public BackgroundPic backGroundPic;
    public BackgroundBorder backGroundBorder;
    public BackgroundTabWindow backGroundTabWindow;
    public BackgroundDrawText backGroundDrawText;
    public BackgroundDrawImageNumber backGroundDrawImageNumber;
    public BackgroundBackColor backGroundBackColor;
    /**
     * Thickness in pixels of one border ring; every inset in this class is the ring count times
     * this value.
     */
    private static final int BORDER_WIDTH_HEIGHT = 1;
    
    /**
     * 构建后背景画笔.
     */
    @Override
    public void draw(GWidget widget, Graphics g)
    {
        drawBack(widget,g);
    }
    
    /**
     * 画文字.
     * @param widget
     * @param gc
     */
    private void drawFont(GWidget widget, Graphics gc)
    {
        // Plain text is drawn in colour 0; the 3D path uses insetColor and backColor instead.
        gc.setColor(0);
        // The clip area is reloaded into the widget's shared bufferRect before it is shifted by
        // offTextX and a fixed 5 pixels down, so shifts made by earlier users of bufferRect do not
        // add up.
        widget.getClipArea(widget.bufferRect);
        widget.bufferRect.x += offTextX;
        widget.bufferRect.y += 5;
        if(is3D == false)
        {
            GraphicsUtil.drawString(gc, text, widget.bufferRect , 0, 0);
        }
        else
        {
            GraphicsUtil.draw3DString(gc, text, widget.bufferRect , insetColor, backColor, 0, 0);
        }
    }
    /**
     * 画4边的边框颜色.
     */
    private void drawBorders(GWidget widget,Graphics g,GPoint absPos,GDimension widgetDim)
    {
        if(multiBorderColors!=null||multiSelectedColors!=null)
        {
            int borderLeft = BORDER_WIDTH_HEIGHT;
            int borderTop = BORDER_WIDTH_HEIGHT;
            int borderRight = BORDER_WIDTH_HEIGHT;
            int borderBottom = BORDER_WIDTH_HEIGHT;
            
            // Focus or selection switches to the selected colours; with only multiSelectedColors
            // set, an idle widget gets no rings at all, because tempColors stays null.
            int[] tempColors = null;
            
            if(multiBorderColors != null)
            {
                tempColors = multiBorderColors;
            }
            if(multiSelectedColors != null && ( widget.isFocused() || widget.isSelected()))
            {
                tempColors = multiSelectedColors;
            }
            
            if(tempColors != null)
            {
                // Each colour i paints a one-pixel ring inset by i pixels: top row, left column,
                // bottom row, right column. Example: a 20x10 widget with two colours gets ring 0
                // over columns 0-19 and rows 0-9, and ring 1 over columns 1-18 and rows 1-8, with
                // the right column at x+19 and then x+18.
                for(int i=0;i<tempColors.length;i++)
                {
                    g.setColor(tempColors[i]);
                    g.fillRect(absPos.x + i*borderRight,absPos.y + i*borderTop, widgetDim.width - i*2*borderTop, borderTop);
                    g.fillRect(absPos.x + i*borderRight,absPos.y + i*borderTop, borderLeft, widgetDim.height - i*2*borderTop);
                    g.fillRect(absPos.x + i*borderRight,absPos.y + widgetDim.height - (i+1)*borderBottom, widgetDim.width-i*2*borderRight, borderBottom);
                    g.fillRect(absPos.x + widgetDim.width - (i+1)*borderLeft,absPos.y + i, borderRight, widgetDim.height-i*2*borderTop);
                }
            }
        }
    }
    
    /**
     * 后背景画笔.
     */
    private void drawBack(GWidget widget, Graphics g)
    {
        // Writes the absolute position into the widget's shared bufferPoint, which every step
        // below and the fill helpers read, so this call has to come first.
        widget.getAbsolutePosition(widget.bufferPoint);
        GDimension widgetDim = widget.getSize(); 
        
        widget.getBorderLeft();
        widget.getBorderTop();
        // Ring thickness used for image insets, so images start inside the rings drawn by
        // drawBorders.
        int border = BORDER_WIDTH_HEIGHT;
        
        // Mask first, then the solid fill; both stop at the inner edge of any border rings,
        // leaving the ring area for drawBorders.
        drawModeBkgColor(widget,g,widget.bufferPoint,widgetDim);
        drawBkgColor(widget,g,widget.bufferPoint,widgetDim);
                
        if(BkgImage != null)
        {
            // Column mode is checked first, so it wins when both column and row are set. With
            // neither set, frames are drawn once at their offset, inside any border rings.
            if(bCol == true)//Draw Col
            {
                // Insets by one pixel per ring on each side: with three ring colours on a
                // 40-pixel-high widget, drawing starts 3 pixels in from the left and the top, plus
                // the offsets, and the height passed is 34.
                if(multiBorderColors != null)
                {
                    if(bkgIndexs != null)
                    {
                        // Each frame in bkgIndexs takes its offsets from bkgsOffX and bkgsOffY at
                        // the same index, so both arrays need at least as many entries as
                        // bkgIndexs.
                        for(int i = 0;i < bkgIndexs.length ;i ++)
                        {
                            GraphicsUtil.drawSpellCol(g, widget.bufferPoint.x+multiBorderColors.length*border+bkgsOffX[i],widget.bufferPoint.y+multiBorderColors.length*border+bkgsOffY[i],
                                                                widgetDim.height-multiBorderColors.length*2*border,
                                                                BkgImage,bkgIndexs[i],0);
                        }
                    }
                    else
                    {
                        GraphicsUtil.drawSpellCol(g, widget.bufferPoint.x+multiBorderColors.length*border+offX,widget.bufferPoint.y+multiBorderColors.length*border+offY,
                                                            widgetDim.height-multiBorderColors.length*2*border,
                                                            BkgImage,bkgIndex,0);
                    }
                }
                else
                {
                    // Without rings the full widget height is passed, and only the offsets move
                    // the frame.
                    if(bkgIndexs != null)
                    {
                        for(int i = 0;i < bkgIndexs.length ;i ++)
                        {
                            GraphicsUtil.drawSpellCol(g, widget.bufferPoint.x+bkgsOffX[i],widget.bufferPoint.y+bkgsOffY[i],widgetDim.height,BkgImage,bkgIndexs[i],0);
                        }
                    }
                    else
                    {
                        GraphicsUtil.drawSpellCol(g, widget.bufferPoint.x+offX,widget.bufferPoint.y+offY,widgetDim.height,BkgImage,bkgIndex,0);
                    }
                }
                
            }
            else if(bRow == true)//Draw Row
            {
                if(multiBorderColors != null)//多色边
                {
                    if(bkgIndexs != null)
                    {
                        for(int i = 0;i < bkgIndexs.length ;i ++)
                        {
                            // A per-frame width from bkgsW, when present, replaces the inner width
                            // worked out from the rings.
                            if(bkgsW == null)
                            {
                                GraphicsUtil.drawSpellRow(g, widget.bufferPoint.x+multiBorderColors.length*border+bkgsOffX[i],widget.bufferPoint.y+multiBorderColors.length*border+bkgsOffY[i],
                                        widgetDim.width-multiBorderColors.length*2*border,BkgImage,bkgIndexs[i],0);
                            }
                            else
                            {
                                GraphicsUtil.drawSpellRow(g, widget.bufferPoint.x+multiBorderColors.length*border+bkgsOffX[i],widget.bufferPoint.y+multiBorderColors.length*border+bkgsOffY[i],
                                       bkgsW[i],BkgImage,bkgIndexs[i],0);
                            }
                           
                        }
                    }
                    else 
                    {
                        // A widthBackPic of -1, its initial value, means the inner width is used;
                        // any other value set through setBackPicProperty is used as it is.
                        int width;
                        if (widthBackPic == -1) {
                        	width = widgetDim.width-multiBorderColors.length*2*border;
                        } else {
                        	width = widthBackPic;
                        }
                        GraphicsUtil.drawSpellRow(g, widget.bufferPoint.x+multiBorderColors.length*border+offX,widget.bufferPoint.y+multiBorderColors.length*border+offY,
                                                        width,
                                                        BkgImage,bkgIndex,0);
                    }
                }
                else
                {
                    // Here every frame spans the full widget width, and bkgsW is not read.
                    if(bkgIndexs != null)
                    {
                        for(int i = 0;i < bkgIndexs.length ;i ++)
                        {
                            GraphicsUtil.drawSpellRow(g, widget.bufferPoint.x+bkgsOffX[i],widget.bufferPoint.y+bkgsOffY[i],
                                                                          widgetDim.width,BkgImage,bkgIndexs[i],0);
                        }
                    }
                    else
                    {
                        // This case keeps a one-pixel inset even without ring colours: a
                        // 100-pixel-wide widget gives a width of 98, drawn from x+offX+1 and
                        // y+offY+1, unless widthBackPic fixes the width.
                        int width;
                        if (widthBackPic == -1) {
                            width = widgetDim.width-border*2;
                        } else {
                        	width = widthBackPic;
                        }
                    	GraphicsUtil.drawSpellRow(g, widget.bufferPoint.x+offX+border,widget.bufferPoint.y+offY+border,
                                width,BkgImage,bkgIndex,0);
                    }
                }
            }
            else if(multiBorderColors != null)
            {
                if(bkgIndexs != null)
                {
                    for(int i = 0;i < bkgIndexs.length ;i ++)
                    {
                        BkgImage.drawFrame(g, bkgIndexs[i],widget.bufferPoint.x+multiBorderColors.length*border+bkgsOffX[i],widget.bufferPoint.y+multiBorderColors.length*border+bkgsOffY[i]);
                    }
                }
                else 
                {
                    BkgImage.drawFrame(g, bkgIndex, widget.bufferPoint.x+multiBorderColors.length*border+offX, widget.bufferPoint.y+multiBorderColors.length*border+offY);
                }

            }
            else
            {
                if(bkgIndexs != null)
                {
                    for(int i = 0;i < bkgIndexs.length ;i ++)
                    {
                         BkgImage.drawFrame(g, bkgIndexs[i],widget.bufferPoint.x+bkgsOffX[i],
                                                                widget.bufferPoint.y+bkgsOffY[i]);
                    }
                }
                else if(multiBorderColors!=null)
                {
                     BkgImage.drawFrame(g, bkgIndex, 
                                                            widget.bufferPoint.x+multiBorderColors.length*border+offX, 
                                                            widget.bufferPoint.y+multiBorderColors.length*border+offY);
                }
                else
                {
                     BkgImage.drawFrame(g, bkgIndex, widget.bufferPoint.x+offX, widget.bufferPoint.y+offY);
                }
            }
        }
        
        // These two sub-painters run before drawBorders, so the rings are painted over anything
        // they put in the ring area.
        if(backGroundBackColor != null)
        {
        	backGroundBackColor.draw(widget, g);
        }
        
        if(backGroundPic != null)
        {
        	backGroundPic.draw(widget, g);
        }
        
        // Rings come after the fills, the image layer and the two sub-painters above, so they stay
        // on top of all of them.
        drawBorders(widget,g,widget.bufferPoint,widgetDim);
        
        if(backGroundBorder != null)
        {
        	backGroundBorder.draw(widget, g);
        }
        
        // The corner box is inset by offCornerX and offCornerY on every side, so its width and
        // height shrink by twice each offset: offsets 4 and 2 on an 80x30 widget give a 72x26 box.
        if(cornerImage != null)
        {
            if(IsDrawTopCorner)
            {
                GraphicsUtilEx.DrawBoxTopCorner(g, widget.bufferPoint.x + offCornerX,widget.bufferPoint.y + offCornerY, widgetDim.width - 2 * offCornerX, widgetDim.height - 2 * offCornerY, cornerImage, cornerIndex);
            }
            else
            {
               GraphicsUtilEx.DrawBoxCorner(g, widget.bufferPoint.x + offCornerX,widget.bufferPoint.y + offCornerY, widgetDim.width - 2 * offCornerX, widgetDim.height - 2 * offCornerY, cornerImage, cornerIndex, (short) 0, (short) 0);
            }
        }
        
        // The remaining sub-painters run last, in this fixed order, each painting over everything
        // drawn before it.
        if(backGroundTwinkle != null)
        {
            backGroundTwinkle.draw(widget, g);
        }
        
        if(backGroundCorner != null)
        {
        	backGroundCorner.draw(widget, g);
        }
        
        if(backGroundClipPic != null)
        {
        	backGroundClipPic.draw(widget, g);
        }
        
        if(backGroundTabWindow != null)
        {
            backGroundTabWindow.draw(widget, g);
        }
        
        if(backGroundDrawText != null)
        {
        	backGroundDrawText.draw(widget, g);
        }
        
        if(backGroundDrawImageNumber != null)
        {
        	backGroundDrawImageNumber.draw(widget, g);
        }
    }
    
    /**
     * Draws nested one-pixel outlines, one per entry in rectColors, inside a box that rectClip
     * gives as x and y offsets from the clip area followed by width and height; outline i is inset
     * by i pixels.
     */
    private void drawRect(GWidget widget,Graphics g)
    {
        for(int i=0;i<rectColors.length;i++)
        {
            // The clip area is reloaded on each pass because the offsets are added to bufferRect
            // in place; without the reload they would pile up once per colour.
            widget.getClipArea(widget.bufferRect);
            
            g.setColor(rectColors[i]);
            
            widget.bufferRect.x += rectClip[0];
            widget.bufferRect.y += rectClip[1];
            g.fillRect(widget.bufferRect.x + i, widget.bufferRect.y + i,rectClip[2] - i * 2, 1);
            g.fillRect(widget.bufferRect.x + i, widget.bufferRect.y + i,1,rectClip[3] - i * 2);
            g.fillRect(widget.bufferRect.x + i, widget.bufferRect.y + rectClip[3] - (i+1),rectClip[2] - i * 2,1);
            g.fillRect(widget.bufferRect.x + rectClip[2] - (i+1), widget.bufferRect.y +i,1,rectClip[3] - i * 2);
        }
    }
    
    /**
     * 画图片数字.
     * @param widget
     * @param g
     */
    private void drawImageNumber(GWidget widget,Graphics g)
    {
        // number is passed as decimal text, with imageNumber and numberIndex, to
        // GraphicsUtil.drawImageNumber at the clip area shifted by offNumberX and a fixed 9 pixels
        // down.
        widget.getClipArea(widget.bufferRect);
        
        widget.bufferRect.x += offNumberX ;
        widget.bufferRect.y += 9;
                
        GraphicsUtil.drawImageNumber(g, imageNumber, numberIndex,String.valueOf(number), widget.bufferRect.x , widget.bufferRect.y , 0, 0);
    }
    
    /**
     * 画背景颜色
     */
    private void drawBkgColor(GWidget widget,Graphics g,GPoint absPos,GDimension widgetDim)
    {
        if(widget == null || IsBkgPainted == false)
        {
            return;
        }
        
        int bgColor = bkgColor;
        
        // The focus colour applies only when its own flag is on; otherwise focused widgets keep
        // bkgColor.
        if(IsFocusBkgPainted && (widget.isFocused() || widget.isSelected()))
        {
            bgColor = focusBkgColor;
        }
        
        // With rings, the fill shrinks by the ring count on each side: two ring colours on a 50x20
        // widget give a 46x16 fill starting 2 pixels in from the left and the top.
        if(multiBorderColors == null)
        {
            g.setColor(bgColor);
            g.fillRect(absPos.x,absPos.y, widgetDim.width, widgetDim.height);
        }
        else
        {
            g.setColor(bgColor);
            g.fillRect(absPos.x + multiBorderColors.length*BORDER_WIDTH_HEIGHT,absPos.y + multiBorderColors.length*BORDER_WIDTH_HEIGHT, widgetDim.width - multiBorderColors.length*2*BORDER_WIDTH_HEIGHT,
                             widgetDim.height - multiBorderColors.length*2*BORDER_WIDTH_HEIGHT);
        }
    }
    /**
     * 画蒙版颜色
     */
    public void drawModeBkgColor(GWidget widget,Graphics gc,GPoint absPos,GDimension widgetDim)
    {
        if(widget == null || IsModePainted == false)
        {
            return;
        }
        
        // Reads bkgColor, the same field setBkgColor writes, so the mask and the solid fill share
        // one colour; focus state is not considered here.
        int bgColor = bkgColor;
        
        if(multiBorderColors == null)
        {
            GraphicsUtil.fillAlphaRect(gc, bgColor,absPos.x,absPos.y, widgetDim.width, widgetDim.height);
        }
        else
        {
           GraphicsUtil.fillAlphaRect(gc, bgColor,absPos.x + multiBorderColors.length*BORDER_WIDTH_HEIGHT,absPos.y + multiBorderColors.length*BORDER_WIDTH_HEIGHT, widgetDim.width - multiBorderColors.length*2*BORDER_WIDTH_HEIGHT,
                             widgetDim.height - multiBorderColors.length*2*BORDER_WIDTH_HEIGHT);
        }
    }
    
    /**
     * Copies the array, so later changes to the caller's array do not affect painting; a null
     * argument leaves the previous colours in place rather than clearing them.
     */
    public void setMultiBorderColor(int[] multiColors)
    {
        if(multiColors!=null)
        {
            multiBorderColors = new int[multiColors.length];
            
            for(int i=0;i<multiColors.length;i++)
            {
                multiBorderColors[i] = multiColors[i];
            }
        }
    }
    
    /**
     * Copies clip in full, but copies colors only when exactly two are given; with any other
     * count, rectColors keeps that length and holds only zeros. If either argument is null, both
     * earlier arrays stay as they were.
     */
    public void setRect(int[] clip,int[] colors )
    {
        if(clip!=null&&colors!=null)
        {
            rectClip = new int[clip.length];
            rectColors = new int[colors.length];
            
            if(rectColors.length == 2)
            {
                rectColors[0] = colors[0];
                rectColors[1] = colors[1];
            }
            
            for(int i=0;i<clip.length;i++)
            {
                rectClip [i]= clip[i];
            }
        }

    }
    
    public void setBorderPainted(boolean b)
    {
    }
    
    public void setPaintBackWay(boolean paintCol,boolean paintRow)
    {
        bCol = paintCol;
        bRow = paintRow;
    }
    
    public void setBackOffSet(int offX,int offY)
    {
        this.offX = offX;
        this.offY = offY;
    }
    
    /**
     * Selects single-frame drawing, but has no effect while bkgIndexs is non-null, because
     * drawBack checks the frame array first.
     */
    public void setBackImage(ImageSet image,int index)
    {
        BkgImage = image;
        bkgIndex = index;
    }
    
    public void setClipGc(ImageSet image)
    {
        gcClipImage = image;
    }

    public void setBkgColor(int color)
    {
        bkgColor = color;
    }
    
    public void setClip(int[] clip)
    {
        pFontClip = clip;
    }

    /**
     * Stores what drawFont reads; textColor becomes insetColor, which only the 3D path uses.
     */
    public void setText(String text,int textX,int textY, boolean is3D,int textColor, int backColor)
    {
        this.text = text;
        offTextX = textX;
        offTextY = textY;
        this.is3D = is3D;
        insetColor = textColor;
        this.backColor = backColor;
    }

    public void SetCornerImage(ImageSet image,int frameIndex)
    {
        cornerImage = image;
        cornerIndex = frameIndex;
    }

    /**
     * Keeps the arrays by reference and also replaces BkgImage; offx and offy must be at least as
     * long as frameIndex, and a null frameIndex goes back to the single bkgIndex frame.
     */
    public void setBackImages(ImageSet image,int[] frameIndex, int[] offx,int[] offy,int[] w,int[] h)
    {
        bkgIndexs = frameIndex;
        bkgsOffX = offx;
        bkgsOffY = offy;
        bkgsW = w;
        bkgsH = h;

        BkgImage = image;
    }
    
    /**
     * Kept by reference, unlike the copy made in setMultiBorderColor; ring insets elsewhere come
     * from the length of multiBorderColors, never from this array.
     */
    public void setMultiSelectColor(int[] colors)
    {
        multiSelectedColors = colors;
    }
    
    public void setBkgPainted(boolean IsPainted)
    {
        IsBkgPainted = IsPainted;
    }
    
     public void setIsDrawTopCorner(boolean enable)
     {
         IsDrawTopCorner = enable;
     }
     public void SetCornerOffSet(int offx,int offy)
     {
         offCornerX = offx;
         offCornerY = offy;
     }

	/**
	 * 设置背景pic的宽和高
	 * @param short width 宽
	 * @param short height 高
	 * @return void 
	 */
	public void setBackPicProperty(short width, short height) {
		// A width other than -1 overrides the computed width in row mode, and only when a single
		// frame is drawn.
		widthBackPic = width;
		heightBackPic = height;
	}

    
    public void setFocusBkgColor(int color)
    {
        focusBkgColor = color;
    }
    
    public void setFocusBkgPainted(boolean painted)
    {
        IsFocusBkgPainted = painted;
    }

	/**
	 * 设置蒙版的颜色
	 * @param int modeColor
	 * @return void
	 */
	public void setModeColor(int modeColor) {
		// Writes bkgColor, the same field setBkgColor writes; whichever is called last sets the
		// colour of both the mask and the solid fill.
		bkgColor = modeColor;
	}

	/**
	 * 设置蒙版是否绘制
	 * @param boolean painted
	 * @return void
	 */
	public void setModePainted(boolean painted) {
		IsModePainted = painted;
	}
}
