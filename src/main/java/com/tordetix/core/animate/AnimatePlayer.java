package com.tordetix.core.animate;

import com.tordetix.core.image.Equipments;
import com.tordetix.core.image.PipAnimateSet;
import com.tordetix.core.entry.GameMain;
import com.tordetix.core.util.Const;
import com.tordetix.core.util.KeyMaker;
import com.tordetix.core.world.GameConfig;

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

    private int key;
    private PipAnimateSet animate;
    private Equipments equipments;
    private boolean mirror;
    private int anchor;
    private int order;
    private int layer;

    public AnimatePlayer(String name) {
        this.key = keyMaker.nextKey();
    }

    /**
     * A player of one animation set; a body set also gets the equipment painted on its hooks.
     */
    public AnimatePlayer(String name, PipAnimateSet animate) {
        this(name);
        this.animate = animate;
        if (animate.isBody) {
            equipments = new Equipments(animate);
        }
    }

    /**
     * Same rules as PipParticleEffectPlayer.cycle over the ticks of the current animation.
     */
    public void cycle() {
        if (animate == null) {
            return;
        }
        if (GameConfig.frame2cycle > 0 && GameMain.tick % GameConfig.frame2cycle == GameConfig.frame2cycle - 1) {
            frame++;
        }
        int length = animate.getAnimateLength(index);
        if (saveTick > 0 && !lastCheckTick && length - frame == saveTick) {
            callBack(callBackIndex, callBackParams, data);
        } else if (saveTick > 0 && lastCheckTick && length - frame <= saveTick) {
            callBack(callBackIndex, callBackParams, data);
        } else if (frame >= length) {
            if (playType == Const.ANIMATE_PLAY_TYPE_ALWAYS) {
                frame = 0;
            } else {
                frame = length - 1;
            }
            if (callBackIndex > 0 && !playedOnce) {
                playedOnce = true;
                callBack(callBackIndex, callBackParams, data);
            } else {
                playedOnce = true;
            }
        }
    }

    /**
     * True once a ONCE player reached its end.
     */
    public boolean playEnd() {
        return playType == Const.ANIMATE_PLAY_TYPE_ONCE && playedOnce;
    }

    /**
     * The set is shared, so this player's mirror and equipment are pushed onto it first.
     */
    public void draw(Graphics g, int x, int y) {
        if (animate == null) {
            return;
        }
        animate.setMirror(mirror);
        animate.setHookPainter(equipments);
        animate.drawAnimateFrame(g, index, frame, x + offx, y + offy);
    }

    /**
     * Same as the six-argument form with no early-callback tick.
     */
    public void setAnimate(int index, int playType, int callBackIndex, IAnimateCallback callBackParams, Object data) {
        setAnimate(index, playType, callBackIndex, callBackParams, data, 0);
    }

    public void setAnimate(int index, int playType, int callBackIndex, IAnimateCallback callBackParams, Object data,
            int tick) {
        if (index != this.index || callBackIndex >= 0) {
            this.index = index;
            frame = 0;
        }
        playedOnce = false;
        saveTick = tick;
        this.playType = playType;
        this.callBackIndex = callBackIndex;
        this.callBackParams = callBackParams;
        this.data = data;
    }

    protected void callBack(int callBackIndex, IAnimateCallback callBackParams, Object data) {
        if (callBackParams != null) {
            callBackParams.callback(callBackIndex, key, data);
        }
    }

    public PipAnimateSet getAnimate() {
        return animate;
    }

    public int[] getAnimateBox(int[] box, int index) {
        if (animate == null || !animate.ready()) {
            box[0] = box[1] = box[2] = box[3] = 0;
            return box;
        }
        return animate.getAnimateBox(box, index);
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
        return equipments == null ? null : equipments.getKeyName(epFile);
    }

    public boolean isEquiped(String part) {
        return equipments != null && equipments.isEquiped(part);
    }

    public boolean isMirror() {
        return mirror;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public void mandatoryPlayIndex(int index) {
        this.index = index;
        frame = 0;
    }

    public int getAnchor() {
        return anchor;
    }

    public int getOrder() {
        return order;
    }

    public int getLayer() {
        return layer;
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
