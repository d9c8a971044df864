/*
 * Draws a focusable check box whose selected state lives in vmData at GCB_ISSELECTED. drawImpl
 * paints a square outline in GW_BACKGROUNDCOLOR, fills an inner square when that state is nonzero,
 * and centres the caption over the content area.
 */
package com.tordetix.core.gui;

import com.tordetix.core.image.ImageSet;
import com.tordetix.core.script.GTL;
import com.tordetix.core.util.GraphicsUtil;

import javax.microedition.lcdui.Graphics;

public class GCheckBox extends GWidget {
    protected String captionText;
    protected ImageSet icon;
    int frameIndex;

    public GCheckBox(final GTL vmGame, final int[] vmData, final String widgetName, final String text) {
        super(vmGame, vmData, widgetName);
        this.setType(TYPE_CHECK_BOX);
        // GCB_ISSELECTED starts at 0, so no fill mark is drawn until it is set nonzero.
        this.vmData[GCB_ISSELECTED] = 0;
        this.setFocusable(true);
        this.captionText = text;
        this.adjustSize();
    }

    /**
     * Size comes only from the caption: its string width and one font height.
     */
    public void adjustSize() {
        final int strWidth = GraphicsUtil.getStringWidth(this.captionText);
        final int fontHeight = GraphicsUtil.getFontHeight();
        this.setSize(strWidth, fontHeight);
    }

    @Override
    public void drawImpl(final Graphics gc) {
        super.drawImpl(gc);
        this.getAbsolutePosition(GWidget.bufferPoint);
        this.getContentArea(this.bufConArea);
        // The content area is relative to the widget, so adding the absolute position gives screen
        // coordinates.
        this.bufConArea.x += GWidget.bufferPoint.x;
        this.bufConArea.y += GWidget.bufferPoint.y;
        gc.setColor(this.vmData[GW_BACKGROUNDCOLOR]);
        // Both sides use the content height, which keeps the box square; a content height of 20
        // gives an 18-pixel outline inset by 1.
        gc.drawRect(this.bufConArea.x + 1, this.bufConArea.y + 1, this.bufConArea.h - 2, this.bufConArea.h - 2);
        if (this.vmData[GCB_ISSELECTED] != 0) {
            // The fill starts 3 pixels in with a side of h minus 5, so for a height of 20 it is 15
            // pixels and sits inside the outline.
            gc.fillRect(this.bufConArea.x + 3, this.bufConArea.y + 3, this.bufConArea.h - 5, this.bufConArea.h - 5);
        }
        if (this.captionText != null && this.captionText.length() > 0) {
            GraphicsUtil.drawString(gc, this.captionText, this.bufConArea, Graphics.HCENTER, Graphics.TOP);
        }
    }
}
