package com.tordetix.core.sprite;

import com.tordetix.core.animate.AnimateCache;
import com.tordetix.core.animate.AnimatePlayer;
import com.tordetix.core.animate.IAnimateOwner;
import com.tordetix.core.entry.GameMIDlet;
import com.tordetix.core.entry.GameMain;
import com.tordetix.core.image.EquipmentSet;
import com.tordetix.core.image.ImageSet;
import com.tordetix.core.image.PipAnimateSet;
import com.tordetix.core.image.PipAnimateSetExtension;
import com.tordetix.core.mapview.IYorder;
import com.tordetix.core.script.VM;
import com.tordetix.core.util.Const;
import com.tordetix.core.util.GraphicsUtil;
import com.tordetix.core.util.MathUtil;
import com.tordetix.core.world.GameConfig;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import kip.world.GameConfigEx;

/**
 * Base of every map sprite (role, net players, NPCs, pets, exits, tracks): position, direction,
 * movement (way points, chase, followers), named animation players and equipment, head strings,
 * and the script commands it sends. It registers itself as the owner of the animation files it
 * requests. Subclasses supply the IYorder drawing hooks.
 * <p>
 * Body players play one animation per action (the move/stop indexes below), mirrored when the
 * sprite faces left. Head strings are drawn centred above the body box (or at the offset
 * {x, y} in config[1..2] when config[0] is HEAD_STRING_TYPE_ABSOLUTE); when they are switched
 * on the list is emptied and GameCommand 10110 asks the script to fill it again.
 */
public abstract class GameSprite implements IYorder, IAnimateOwner {

    /** World position of the foot point, in map pixels. */
    public int x, y;
    /** Speed in pixels per second. */
    public short speed;
    public int state;
    public int hp, mp, level;
    public byte offDir;
    public boolean die;
    public boolean attacking;
    public boolean canSelect = true;
    public boolean collision;
    public boolean dir4;
    public boolean beSkiped;
    public boolean showing;
    public boolean forceWayPointMode;
    public boolean isFollowing;
    public boolean canAttack;
    /** Net players kept (hidden) across map clears. */
    public boolean keep;
    /** The role's selected target. */
    public GameSprite target;
    /** The sprite this one follows, or null. */
    public GameSprite followOwner;
    /** Status set: key == value, both Integer. */
    public Hashtable status;
    public Chase chase;
    public WayPointInfo wayPointInfo;
    /** Attached animation players (AnimatePlayer). */
    public Vector animates;
    /** Named body players: "body", "shadow", "ride", "trans", ... to AnimatePlayer. */
    public Hashtable animateTable;
    /** Pending loads: player name or equipment part name to file name. */
    public Hashtable requestingAnimates;
    public int moveAnimateIndex;
    public int stopAnimateIndex;
    public int chaseMoveAnimateIndex;
    public int chaseStopAnimateIndex;
    public int pendingStopAnimateIndex;
    public int chasePendingStopAnimateIndex;
    /** {x, y} where the sprite started leaving, or null. */
    public int[] leavingPosition;
    /** Forced way points, each an int[] {x, y}. */
    public Vector forceWayPointList;
    public int[] forceWayPoint;
    public int forceWayPointSpeed;
    /** Head box offset from the foot point. */
    public int headAreaX, headAreaY;
    /** Script VM that receives this sprite's commands; may be null. */
    public VM vm;

    private int type;
    private int instanceId;
    private String name;
    private int dir;
    private int animateDir;
    private boolean move;
    private int mapId;
    private int mapInstanceId;
    private int layerIndex = GameConfig.LAYER_LAND_INDEX;
    private boolean outView;
    private Vector followers = new Vector();
    /** Body players of animateTable in draw order (by layer). */
    private Vector drawList = new Vector();
    /** Part name to its loaded EquipmentSet, applied to every body that arrives. */
    private Hashtable equipTable = new Hashtable();
    /** Head strings, each {String, Integer color, ImageSet, int[] frames}. */
    private Vector headStrings = new Vector();
    private int[] headStringConfig;
    private boolean headStringShow;

    /** Side of the square foot box used for collisions, in pixels. */
    private static final int FOOT_SIZE = 16;

    public GameSprite(int spriteType, int instanceId) {
        this.type = spriteType;
        this.instanceId = instanceId;
        status = new Hashtable();
        animates = new Vector();
        animateTable = new Hashtable();
        requestingAnimates = new Hashtable();
        forceWayPointList = new Vector();
        wayPointInfo = GameMIDlet.inst.createWayPointInfo();
        wayPointInfo.ownerSprite = this;
        chase = new Chase(this);
    }

    // ---------------------------------------------------------------- position, identity

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Returns {dir, x, y}.
     */
    public int[] getPosition(int which) {
        return new int[] { dir, x, y };
    }

    public int getDir() {
        return dir;
    }

    public void setDir(int dir) {
        this.dir = dir;
    }

    public void setAnimateDir(int dir) {
        this.animateDir = dir;
    }

    public boolean getMove() {
        return move;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = (short) speed;
    }

    public int getType() {
        return type;
    }

    public int getInstanceId() {
        return instanceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMapId() {
        return mapId;
    }

    public void setMapId(int mapId) {
        this.mapId = mapId;
    }

    public int getMapInstanceId() {
        return mapInstanceId;
    }

    public void setMapInstanceId(int mapInstanceId) {
        this.mapInstanceId = mapInstanceId;
    }

    public int getLayerIndex() {
        return layerIndex;
    }

    public void setLayerIndex(int layerIndex) {
        this.layerIndex = layerIndex;
    }

    public boolean isInSky() {
        return layerIndex >= GameConfig.LAYER_SKYFLOOR_INDEX;
    }

    public void setCollision(boolean collision) {
        this.collision = collision;
    }

    /**
     * Path cells {dx, dy, w, h} this sprite blocks; the base blocks nothing.
     */
    public byte[] getAntiBlock() {
        return null;
    }

    // ---------------------------------------------------------------- movement, chase

    public void processAction(int dir, boolean move, boolean force) {
        if (force || dir != this.dir || move != this.move) {
            this.dir = dir;
            animateDir = dir;
            this.move = move;
            animateChanged();
        }
    }

    public void addWayPoint(int x, int y, boolean keepGoing, int angle, int time, int speed, int targetPos) {
        wayPointInfo.addWayPoint(x, y, keepGoing, angle, time, speed, false, targetPos);
    }

    /**
     * Forced way points or a chase plan the next leg, the current leg moves the sprite; without
     * a leg a moving sprite steps along its direction by speed and frame time, up to the first
     * blocked cell when it has collision.
     */
    public void cycle() {
        if (forceWayPointMode) {
            chase.processForceWayPoint();
        } else if (chase.chaseMode) {
            chase.processChase();
        }
        if (wayPointInfo.needHandle) {
            wayPointInfo.processWayPoint();
        } else if (move && dir >= 0) {
            GameMain.clientMoving = true;
            int step = speed * GameConfig.averageMillis / 1000;
            if (collision) {
                step = GameMIDlet.inst.getWorld().collisionWorld(x, y, 1, 1, dir, step, x, y, isInSky());
            }
            setPosition(x + MathUtil.calulateStepWithMoveMatrix(Const.X_AXIS, dir, step),
                    y + MathUtil.calulateStepWithMoveMatrix(Const.Y_AXIS, dir, step));
        }
    }

    /**
     * Advances the body players and the attached ones; attached players that ended are dropped.
     */
    public void cycleSprite() {
        for (int i = 0; i < drawList.size(); i++) {
            ((AnimatePlayer) drawList.elementAt(i)).cycle();
        }
        for (int i = animates.size() - 1; i >= 0; i--) {
            AnimatePlayer ap = (AnimatePlayer) animates.elementAt(i);
            ap.cycle();
            if (ap.playEnd()) {
                animates.removeElementAt(i);
            }
        }
    }

    public void endChase() {
    }

    /**
     * Calls the script's GameCommand(sprite, cmd, data), as GameWorld.sendCommand does.
     */
    public void sendCommand(int cmd, Object data) {
        if (vm == null) {
            return;
        }
        synchronized (vm) {
            vm.callback(Const.CALLBACK_GAME_COMMAND, new int[] { VM.makeTempObject(this), cmd,
                    VM.makeTempObject(data) });
        }
    }

    // ---------------------------------------------------------------- followers

    public void addFollower(GameSprite follower) {
        if (!followers.contains(follower)) {
            followers.addElement(follower);
        }
        follower.followOwner = this;
    }

    public void removeFollower(GameSprite follower) {
        followers.removeElement(follower);
        if (follower.followOwner == this) {
            follower.followOwner = null;
        }
    }

    public void removeAllFollowers() {
        for (int i = 0; i < followers.size(); i++) {
            ((GameSprite) followers.elementAt(i)).followOwner = null;
        }
        followers.removeAllElements();
    }

    /**
     * Follower i goes behind the owner (BACK_MATRIX by FOLLOW_DIS) plus FOLLOW_DIS_MATRIX entry
     * i; it walks there once its last leg ended, or jumps when farther than
     * GameConfigEx.followMaxDis (server config 11).
     */
    public void setFollowersPosition() {
        for (int i = 0; i < followers.size(); i++) {
            GameSprite f = (GameSprite) followers.elementAt(i);
            int k = (i % (Const.FOLLOW_DIS_MATRIX.length >> 1)) << 1;
            int tx = x + MathUtil.calulateStepWithBackMatrix(Const.X_AXIS, dir, Const.FOLLOW_DIS_X)
                    + Const.FOLLOW_DIS_MATRIX[k];
            int ty = y + MathUtil.calulateStepWithBackMatrix(Const.Y_AXIS, dir, Const.FOLLOW_DIS_Y)
                    + Const.FOLLOW_DIS_MATRIX[k + 1];
            if (MathUtil.distance(f.x, f.y, tx, ty) > GameConfigEx.followMaxDis) {
                f.setPosition(tx, ty);
            } else if (!f.wayPointInfo.needHandle && (f.x != tx || f.y != ty)) {
                f.addWayPoint(tx, ty, false, 0, 0, f.getSpeed() > 0 ? f.getSpeed() : getSpeed(), -1);
            }
        }
    }

    // ---------------------------------------------------------------- selection, visibility

    /**
     * The foot box, FOOT_SIZE square centred on the foot point.
     */
    public int[] getCollisionBox(int[] box, boolean forSelect) {
        box[0] = x - (FOOT_SIZE >> 1);
        box[1] = y - (FOOT_SIZE >> 1);
        box[2] = FOOT_SIZE;
        box[3] = FOOT_SIZE;
        return box;
    }

    public boolean getShow() {
        return showing;
    }

    /**
     * Showing a sprite also brings it back into view.
     */
    public void setShow(boolean show) {
        showing = show;
        if (show) {
            outView = false;
        }
    }

    public void setOutView(boolean outView) {
        this.outView = outView;
    }

    public boolean isOutView() {
        return outView;
    }

    public boolean canRemoved() {
        return true;
    }

    // ---------------------------------------------------------------- drawing

    public void draw(Graphics g, int offx, int offy) {
        drawAnimate(g, offx, offy, true);
        drawSprite(g, offx, offy);
        drawAnimate(g, offx, offy, false);
    }

    /**
     * Body players by layer (shadow, ride, body), then the head strings.
     */
    public void drawSprite(Graphics g, int offx, int offy) {
        for (int i = 0; i < drawList.size(); i++) {
            AnimatePlayer ap = (AnimatePlayer) drawList.elementAt(i);
            if (ap.isShown) {
                ap.draw(g, x - offx, y - offy);
            }
        }
        if (headStringShow && headStrings.size() > 0) {
            int hx = x;
            int hy;
            if (headStringConfig != null && headStringConfig[0] == Const.HEAD_STRING_TYPE_ABSOLUTE) {
                hx += headStringConfig[1];
                hy = y + headStringConfig[2];
            } else {
                hy = getAnimateBox(new int[4])[1];
            }
            hy -= offy + headStrings.size() * GraphicsUtil.CHAR_HEIGHT;
            for (int i = 0; i < headStrings.size(); i++) {
                Object[] hs = (Object[]) headStrings.elementAt(i);
                drawHeadString(g, hs, hx - offx, hy + i * GraphicsUtil.CHAR_HEIGHT);
            }
        }
    }

    /**
     * Attached players: back ones (DRAW_ORDER_BACK) when back is true, the others otherwise,
     * each placed by its anchor on the body box (foot point when no box bit is set).
     */
    public void drawAnimate(Graphics g, int offx, int offy, boolean back) {
        int[] box = null;
        for (int i = 0; i < animates.size(); i++) {
            AnimatePlayer ap = (AnimatePlayer) animates.elementAt(i);
            if (!ap.isShown || (ap.getOrder() == Const.DRAW_ORDER_BACK) != back) {
                continue;
            }
            if (box == null) {
                box = getAnimateBox(new int[4]);
            }
            int anchor = ap.getAnchor();
            int ax = x;
            int ay = y;
            if ((anchor & Const.SPRITE_ANCHOR_BOX_LEFT) != 0) {
                ax = box[0];
            } else if ((anchor & Const.SPRITE_ANCHOR_BOX_RIGHT) != 0) {
                ax = box[0] + box[2];
            } else if ((anchor & Const.SPRITE_ANCHOR_BOX_HCENTER) != 0) {
                ax = box[0] + (box[2] >> 1);
            }
            if ((anchor & Const.SPRITE_ANCHOR_BOX_TOP) != 0) {
                ay = box[1];
            } else if ((anchor & Const.SPRITE_ANCHOR_BOX_BOTTOM) != 0) {
                ay = box[1] + box[3];
            } else if ((anchor & Const.SPRITE_ANCHOR_BOX_VCENTER) != 0) {
                ay = box[1] + (box[3] >> 1);
            } else if ((anchor & Const.SPRITE_ANCHOR_HEAD) != 0) {
                ay = y + headAreaY;
            }
            ap.draw(g, ax - offx, ay - offy);
        }
    }

    public void regroupAnimate() {
        drawList.removeAllElements();
        Enumeration e = animateTable.elements();
        while (e.hasMoreElements()) {
            AnimatePlayer ap = (AnimatePlayer) e.nextElement();
            int i = 0;
            while (i < drawList.size() && ((AnimatePlayer) drawList.elementAt(i)).getLayer() <= ap.getLayer()) {
                i++;
            }
            drawList.insertElementAt(ap, i);
        }
    }

    /**
     * World box of the body players' current animations; {x, y, 0, 0} before any is loaded.
     */
    public int[] getAnimateBox(int[] box) {
        box[0] = x;
        box[1] = y;
        box[2] = box[3] = 0;
        int[] b = new int[4];
        for (int i = 0; i < drawList.size(); i++) {
            AnimatePlayer ap = (AnimatePlayer) drawList.elementAt(i);
            ap.getAnimateBox(b, ap.getAnimateIndex());
            b[0] += x + ap.offx;
            b[1] += y + ap.offy;
            MathUtil.mergeBox(box, b);
        }
        return box;
    }

    public void drawHeadIcon(Graphics g, int x, int y, boolean mirror) {
        AnimatePlayer ap = getAnimatePlayer("body");
        if (ap != null) {
            boolean old = ap.isMirror();
            ap.setMirror(mirror);
            ap.draw(g, x - headAreaX, y - headAreaY);
            ap.setMirror(old);
        }
    }

    public void addHeadString(String str, int color, ImageSet image, int[] imageIndex) {
        headStrings.addElement(new Object[] { str, new Integer(color), image, imageIndex });
    }

    public void setHeadStringConfig(int[] config) {
        headStringConfig = config;
    }

    public void setHeadStringShow(boolean show) {
        if (show && !headStringShow) {
            headStrings.removeAllElements();
            headStringShow = true;
            sendCommand(Const.GAME_COMMAND_SPRITE_REFRESH_HEAD_STRING, null);
        }
        headStringShow = show;
    }

    /**
     * One head line centred on x: its icons (frames of the image), then the text.
     */
    private void drawHeadString(Graphics g, Object[] hs, int x, int y) {
        String str = (String) hs[0];
        ImageSet image = (ImageSet) hs[2];
        int[] frames = (int[]) hs[3];
        int w = str == null ? 0 : GraphicsUtil.getStringWidth(str);
        if (image != null && frames != null) {
            for (int i = 0; i < frames.length; i++) {
                w += image.getFrameWidth(frames[i]);
            }
        }
        x -= w >> 1;
        if (image != null && frames != null) {
            for (int i = 0; i < frames.length; i++) {
                image.drawFrame(g, frames[i], x, y);
                x += image.getFrameWidth(frames[i]);
            }
        }
        if (str != null) {
            GraphicsUtil.draw3DString(g, str, x, y, ((Integer) hs[1]).intValue(), 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    // ---------------------------------------------------------------- animations, equipment

    public void requestAnimate(String apName, String file) {
        requestingAnimates.put(apName, file);
        AnimateCache.requestAnimate(this, file);
    }

    /**
     * A set becomes the player of every name that requested it (a body set gets its equipment);
     * an EquipmentSet goes on the body's hooks. A file no name waits for any more is released.
     */
    public void animateReady(String file, Object res) {
        Vector names = new Vector();
        Enumeration e = requestingAnimates.keys();
        while (e.hasMoreElements()) {
            Object name = e.nextElement();
            if (file.equals(requestingAnimates.get(name))) {
                names.addElement(name);
            }
        }
        if (names.size() == 0) {
            AnimateCache.releaseAnimate(this, file, false);
            return;
        }
        for (int i = 0; i < names.size(); i++) {
            String name = (String) names.elementAt(i);
            requestingAnimates.remove(name);
            if (res instanceof PipAnimateSet) {
                AnimatePlayer old = (AnimatePlayer) animateTable.get(name);
                if (old != null && !file.equals(old.getAnimate().fileName)) {
                    AnimateCache.releaseAnimate(this, old.getAnimate().fileName, false);
                }
                AnimatePlayer ap = new AnimatePlayer(name, (PipAnimateSet) res);
                ap.setShown(true);
                if (ap.getEquipments() != null) {
                    Enumeration parts = equipTable.keys();
                    while (parts.hasMoreElements()) {
                        String part = (String) parts.nextElement();
                        ap.getEquipments().equip(part, (EquipmentSet) equipTable.get(part));
                    }
                }
                animateTable.put(name, ap);
                regroupAnimate();
                animateChanged();
            } else if (res instanceof EquipmentSet) {
                EquipmentSet old = (EquipmentSet) equipTable.put(name, res);
                if (old != null && !file.equals(old.fileName)) {
                    AnimateCache.releaseAnimate(this, old.fileName, false);
                }
                AnimatePlayer body = getAnimatePlayer("body");
                if (body != null && body.getEquipments() != null) {
                    body.getEquipments().equip(name, (EquipmentSet) res);
                }
            }
            animateOK(name);
        }
    }

    public void animateOK(String apName) {
        sendCommand(Const.GAME_COMMAND_SPRITE_ANIMATE_OK, apName);
    }

    public void equip(String part, String file) {
        requestAnimate(part, file);
    }

    /**
     * Returns the file name of the removed equipment, or null.
     */
    public String unequip(String part) {
        requestingAnimates.remove(part);
        AnimatePlayer body = getAnimatePlayer("body");
        if (body != null && body.getEquipments() != null) {
            body.getEquipments().unequip(part);
        }
        EquipmentSet es = (EquipmentSet) equipTable.remove(part);
        if (es == null) {
            return null;
        }
        AnimateCache.releaseAnimate(this, es.fileName, false);
        return es.fileName;
    }

    public void removeAnimate(String apName) {
        requestingAnimates.remove(apName);
        AnimatePlayer ap = (AnimatePlayer) animateTable.remove(apName);
        if (ap != null) {
            AnimateCache.releaseAnimate(this, ap.getAnimate().fileName, false);
            regroupAnimate();
        }
    }

    public AnimatePlayer getAnimatePlayer(String apName) {
        return (AnimatePlayer) animateTable.get(apName);
    }

    public boolean hasAnimate(String apName) {
        return animateTable.containsKey(apName);
    }

    public void showAnimate(String apName) {
        AnimatePlayer ap = getAnimatePlayer(apName);
        if (ap != null) {
            ap.setShown(true);
        }
    }

    public void hideAnimate(String apName) {
        AnimatePlayer ap = getAnimatePlayer(apName);
        if (ap != null) {
            ap.setShown(false);
        }
    }

    /**
     * Sets every body player to the move or stop animation (chase variants while chasing),
     * mirrored when facing left.
     */
    public void animateChanged() {
        int index;
        if (chase.chaseMode) {
            index = move ? chaseMoveAnimateIndex : chaseStopAnimateIndex;
        } else {
            index = move ? moveAnimateIndex : stopAnimateIndex;
        }
        for (int i = 0; i < drawList.size(); i++) {
            AnimatePlayer ap = (AnimatePlayer) drawList.elementAt(i);
            if (index < ap.getAnimate().getAnimateCount()) {
                ap.setAnimate(index, Const.ANIMATE_PLAY_TYPE_ALWAYS, Const.NO_CALL_BACK, null, null);
            }
            ap.setMirror(animateDir == Const.DIR_LEFT);
        }
    }

    public PipAnimateSetExtension getExtension(String typeId) {
        AnimatePlayer ap = getAnimatePlayer("body");
        return ap == null ? null : ap.getAnimate().findExtension(typeId);
    }

    /**
     * Releases every loaded file and tells the script (10180); files still loading are released
     * when they arrive, as nothing waits for them any more.
     */
    public void destroy() {
        Enumeration e = animateTable.elements();
        while (e.hasMoreElements()) {
            AnimateCache.releaseAnimate(this, ((AnimatePlayer) e.nextElement()).getAnimate().fileName, false);
        }
        e = equipTable.elements();
        while (e.hasMoreElements()) {
            AnimateCache.releaseAnimate(this, ((EquipmentSet) e.nextElement()).fileName, false);
        }
        animateTable.clear();
        equipTable.clear();
        requestingAnimates.clear();
        drawList.removeAllElements();
        animates.removeAllElements();
        sendCommand(Const.GAME_COMMAND_SPRITE_DESTROY, null);
    }
}
