package com.tordetix.core.gui;

import com.tordetix.core.image.ImageSet;
import com.tordetix.core.script.GTL;
import com.tordetix.core.util.GraphicsUtil;

import javax.microedition.lcdui.Graphics;

public class GImageNumber extends GWidget {
    protected ImageSet numberIcons;
    String imageNumberStr;

    public GImageNumber(final GTL vmGame, final int[] vmData, final String widgetName, final ImageSet numberRes) {
        super(vmGame, vmData, widgetName);
        this.numberIcons = numberRes;
        this.imageNumberStr = null;
        this.setType(TYPE_IMAGE_NUMBER);
    }

    public void setNumber(final String number) {
        this.imageNumberStr = number;
        if (number != null) {
            // GW_W becomes GIN_IMAGE_WIDTH times the string length plus the left and right borders
            // and insets. For example, 3 characters at 10 with each edge 2 gives 38. A null number
            // leaves GW_W unchanged.
            this.setVMData(GW_W, this.vmData[GIN_IMAGE_WIDTH] * number.length() + this.getBorderLeft() + this.getBorderRight() + this.getInsetLeft() + this.getInsetRight());
        }
        this.setPreferedDimension(this.getWidth(), this.getHeight());
    }

    @Override
    public void drawImpl(final Graphics gc) {
        super.drawImpl(gc);
        this.getAbsolutePosition(GWidget.bufferPoint);
        this.getContentArea(this.bufConArea);
        // Drawing needs an icon set, a number string and a positive GIN_START_INDEX, the frame of
        // digit 0.
        if (this.numberIcons != null && this.imageNumberStr != null && this.vmData[GIN_START_INDEX] > 0) {
            GraphicsUtil.drawImageNumber(gc, this.numberIcons, this.vmData[GIN_START_INDEX], this.imageNumberStr, GWidget.bufferPoint.x + this.bufConArea.x, GWidget.bufferPoint.y + this.bufConArea.y, 0, 0);
        }
    }
}
