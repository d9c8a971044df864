/*
 * Draws a focusable widget from an array of animation players. Each player is forced to index 0
 * through mandatoryPlayIndex and drawn at the bottom centre of the content area, in array order. A
 * clone gets its own copy of vmData and shares the same player array.
 */
package com.tordetix.core.gui;

import com.tordetix.core.animate.AnimatePlayer;
import com.tordetix.core.script.GTL;

import javax.microedition.lcdui.Graphics;

public class GGameIcon extends GWidget {
    protected Object[] animateSetList;

    public GGameIcon(final GTL vmGame, final int[] vmData, final String widgetName, final Object[] animateSetList) {
        super(vmGame, vmData, widgetName);
        this.setType(TYPE_GAME_ICON);
        this.setFocusable(true);
        this.animateSetList = animateSetList;
    }

    @Override
    public GWidget getClone(final GTL _vmGame) {
        final int[] vmDataCopy = this.getVMDataCopy();
        final String clonedWidgetName = "_Cloned";
        final GGameIcon clonedGameIcon = new GGameIcon(this.vmGame, vmDataCopy, clonedWidgetName, this.animateSetList);
        this.setCloneData(clonedGameIcon);
        return clonedGameIcon;
    }

    @Override
    public void setCloneData(final GWidget clonedWidget) {
        super.setCloneData(clonedWidget);
        final GGameIcon clonedGameIcon = (GGameIcon) clonedWidget;
        clonedGameIcon.animateSetList = this.animateSetList;
    }

    /**
     * The comparison is by reference only, and passing null makes drawImpl draw nothing.
     */
    public void setAnimateSetList(final Object[] _animateSetList) {
        if (this.animateSetList != _animateSetList) {
            this.animateSetList = _animateSetList;
        }
    }

    @Override
    public void drawImpl(final Graphics gc) {
        if (this.animateSetList != null) {
            final int size = this.animateSetList.length;
            this.getAbsolutePosition(GWidget.bufferPoint);
            this.getContentArea(this.bufferRect);
            for (int i = 0; i < size; ++i) {
                // Every element must be an AnimatePlayer, or the cast throws ClassCastException,
                // and a null element throws NullPointerException.
                final AnimatePlayer tmpPlayer = (AnimatePlayer) this.animateSetList[i];
                tmpPlayer.mandatoryPlayIndex(0);
                // Example: a content area at (0,0) of 40 by 30 in a widget at (100,50) draws at
                // (120,80).
                tmpPlayer.draw(gc, GWidget.bufferPoint.x + this.bufferRect.x + this.bufferRect.w / 2, GWidget.bufferPoint.y + this.bufferRect.y + this.bufferRect.h);
            }
        }
    }
}
