package com.tordetix.core.gui;

import com.tordetix.core.image.ImageSet;
import com.tordetix.core.script.GTL;

import javax.microedition.lcdui.Graphics;

public class GIcon extends GWidget {
    public GIcon(final GTL vmGame, final int[] vmData, final String widgetName) {
        super(vmGame, vmData, widgetName);
        this.setType(TYPE_ICON);
    }

    @Override
    public void drawImpl(final Graphics gc) {
        super.drawImpl(gc);
        this.getContentArea(this.bufferRect);
        this.getAbsolutePosition(GWidget.bufferPoint);
        // GI_IMAGE_RESOURCE resolves through the VM to an ImageSet; GI_IMAGE_INDEX picks the frame.
        // Nothing is drawn when the pointer resolves to null or the index is negative.
        final ImageSet icon = (ImageSet) this.vmGame.gtvm.followPointer(this.vmData[GI_IMAGE_RESOURCE]);
        final int iconIndex = this.vmData[GI_IMAGE_INDEX];
        if (icon != null && iconIndex >= 0) {
            icon.drawFrame(gc, iconIndex, GWidget.bufferPoint.x + this.bufferRect.x, GWidget.bufferPoint.y + this.bufferRect.y);
        }
    }
}
