package com.tordetix.core.animate;

import com.tordetix.core.image.Equipments;
import com.tordetix.core.image.PipAnimateSet;
import com.tordetix.core.util.KeyMaker;

import javax.microedition.lcdui.Graphics;

/**
 * Plays one animation of a shared PipAnimateSet: current index and tick, play type (loop, once,
 * hold), end callback, mirror, offset and attach placement, plus the equipment drawn on the body's
 * hooks. Subclasses (particle players) replace cycle, draw and setAnimate.
 */
public class AnimatePlayer {

    private static KeyMaker keyMaker = new KeyMaker();

    /** Tick counter inside the current animation (not a frame number). */
    public int frame;
    public boolean isShown;
    /** Draw offset added to the position passed to draw. */
    public int offx, offy;

    /** Current animation index. */
    protected int index;
    /** Const.ANIMATE_PLAY_TYPE_ALWAYS (0), ONCE (1) or HOLD (2). */
    protected int playType;
    protected int callBackIndex;
    protected IAnimateCallback callBackParams;
    protected Object data;
    protected boolean playedOnce;
    /** Remaining-tick count at which the callback fires early; 0 = only at the end. */
    protected int saveTick;
    /** With saveTick: fire whenever the remaining ticks are at or below it. */
    protected boolean lastCheckTick;

    private String name;
    private int key;
    private PipAnimateSet animate;
    private Equipments equipments;
    private boolean mirror;
    private int anchor;
    private int order;
    private int layer;

    public AnimatePlayer(String name) {
        this.name = name;
        this.key = keyMaker.nextKey();
    }

    public void cycle() {
        throw new UnsupportedOperationException("written by issue #6 (Sprites)");
    }

    public void draw(Graphics g, int x, int y) {
        throw new UnsupportedOperationException("written by issue #6 (Sprites)");
    }

    /**
     * Same as the six-argument form with no early-callback tick.
     */
    public void setAnimate(int index, int playType, int callBackIndex, IAnimateCallback callBackParams, Object data) {
        setAnimate(index, playType, callBackIndex, callBackParams, data, 0);
    }

    public void setAnimate(int index, int playType, int callBackIndex, IAnimateCallback callBackParams, Object data,
            int tick) {
        throw new UnsupportedOperationException("written by issue #6 (Sprites)");
    }

    protected void callBack(int callBackIndex, IAnimateCallback callBackParams, Object data) {
        throw new UnsupportedOperationException("written by issue #6 (Sprites)");
    }

    public PipAnimateSet getAnimate() {
        return animate;
    }

    public int[] getAnimateBox(int[] box, int index) {
        throw new UnsupportedOperationException("written by issue #6 (Sprites)");
    }

    public int getAnimateIndex() {
        return index;
    }

    /** Unique key of this player. */
    public int getKey() {
        return key;
    }

    public Equipments getEquipments() {
        return equipments;
    }

    public String getPartName(String epFile) {
        throw new UnsupportedOperationException("written by issue #6 (Sprites)");
    }

    public boolean isEquiped(String part) {
        throw new UnsupportedOperationException("written by issue #6 (Sprites)");
    }

    public boolean isMirror() {
        return mirror;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public void mandatoryPlayIndex(int index) {
        throw new UnsupportedOperationException("written by issue #6 (Sprites)");
    }

    public void setAnchor(int anchor) {
        this.anchor = anchor;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public void setOffset(int x, int y) {
        offx = x;
        offy = y;
    }

    public void setPlayType(int playType) {
        this.playType = playType;
    }

    public void setShown(boolean shown) {
        isShown = shown;
    }

    public void setFilterTick(int tick) {
        saveTick = tick;
    }

    public void setLastCheck(boolean check) {
        lastCheckTick = check;
    }
}
