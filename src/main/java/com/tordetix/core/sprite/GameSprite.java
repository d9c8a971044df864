package com.tordetix.core.sprite;

import com.tordetix.core.animate.AnimatePlayer;
import com.tordetix.core.animate.IAnimateOwner;
import com.tordetix.core.image.ImageSet;
import com.tordetix.core.image.PipAnimateSetExtension;
import com.tordetix.core.mapview.IYorder;
import com.tordetix.core.script.VM;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Base of every map sprite (role, net players, NPCs, pets, exits, tracks): position, direction,
 * movement (way points, chase, followers), named animation players and equipment, head strings,
 * and the script commands it sends. It registers itself as the owner of the animation files it
 * requests. Subclasses supply the IYorder drawing hooks.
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
    private int layerIndex = 2;
    private boolean outView;

    public GameSprite(int spriteType, int instanceId) {
        this.type = spriteType;
        this.instanceId = instanceId;
        status = new Hashtable();
        animates = new Vector();
        animateTable = new Hashtable();
        requestingAnimates = new Hashtable();
        forceWayPointList = new Vector();
    }

    // ---------------------------------------------------------------- position, identity

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setPosition(int x, int y) {
        throw new UnsupportedOperationException("written by issue #6 (Sprites)");
    }

    public int[] getPosition(int which) {
        throw new UnsupportedOperationException("written by issue #6 (Sprites)");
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
        throw new UnsupportedOperationException("written by issue #6 (Sprites)");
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
        throw new UnsupportedOperationException("written by issue #6 (Sprites)");
    }

    public void addWayPoint(int x, int y, boolean keepGoing, int angle, int time, int speed, int targetPos) {
        throw new UnsupportedOperationException("written by issue #6 (Sprites)");
    }

    public void cycle() {
        throw new UnsupportedOperationException("written by issue #6 (Sprites)");
    }

    public void cycleSprite() {
        throw new UnsupportedOperationException("written by issue #6 (Sprites)");
    }

    public void endChase() {
        throw new UnsupportedOperationException("written by issue #6 (Sprites)");
    }

    public void sendCommand(int cmd, Object data) {
        throw new UnsupportedOperationException("written by issue #6 (Sprites)");
    }

    // ---------------------------------------------------------------- followers

    public void addFollower(GameSprite follower) {
        throw new UnsupportedOperationException("written by issue #6 (Sprites)");
    }

    public void removeFollower(GameSprite follower) {
        throw new UnsupportedOperationException("written by issue #6 (Sprites)");
    }

    public void removeAllFollowers() {
        throw new UnsupportedOperationException("written by issue #6 (Sprites)");
    }

    public void setFollowersPosition() {
        throw new UnsupportedOperationException("written by issue #6 (Sprites)");
    }

    // ---------------------------------------------------------------- selection, visibility

    public int[] getCollisionBox(int[] box, boolean forSelect) {
        throw new UnsupportedOperationException("written by issue #6 (Sprites)");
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
        throw new UnsupportedOperationException("written by issue #6 (Sprites)");
    }

    // ---------------------------------------------------------------- drawing

    public void draw(Graphics g, int offx, int offy) {
        throw new UnsupportedOperationException("written by issue #6 (Sprites)");
    }

    public void drawSprite(Graphics g, int offx, int offy) {
        throw new UnsupportedOperationException("written by issue #6 (Sprites)");
    }

    public void drawAnimate(Graphics g, int offx, int offy, boolean back) {
        throw new UnsupportedOperationException("written by issue #6 (Sprites)");
    }

    public void regroupAnimate() {
        throw new UnsupportedOperationException("written by issue #6 (Sprites)");
    }

    public int[] getAnimateBox(int[] box) {
        throw new UnsupportedOperationException("written by issue #6 (Sprites)");
    }

    public void drawHeadIcon(Graphics g, int x, int y, boolean mirror) {
        throw new UnsupportedOperationException("written by issue #6 (Sprites)");
    }

    public void addHeadString(String str, int color, ImageSet image, int[] imageIndex) {
        throw new UnsupportedOperationException("written by issue #6 (Sprites)");
    }

    public void setHeadStringConfig(int[] config) {
        throw new UnsupportedOperationException("written by issue #6 (Sprites)");
    }

    public void setHeadStringShow(boolean show) {
        throw new UnsupportedOperationException("written by issue #6 (Sprites)");
    }

    // ---------------------------------------------------------------- animations, equipment

    public void requestAnimate(String apName, String file) {
        throw new UnsupportedOperationException("written by issue #6 (Sprites)");
    }

    public void animateReady(String file, Object res) {
        throw new UnsupportedOperationException("written by issue #6 (Sprites)");
    }

    public void animateOK(String apName) {
        throw new UnsupportedOperationException("written by issue #6 (Sprites)");
    }

    public void equip(String part, String file) {
        throw new UnsupportedOperationException("written by issue #6 (Sprites)");
    }

    /**
     * Returns the file name of the removed equipment, or null.
     */
    public String unequip(String part) {
        throw new UnsupportedOperationException("written by issue #6 (Sprites)");
    }

    public void removeAnimate(String apName) {
        throw new UnsupportedOperationException("written by issue #6 (Sprites)");
    }

    public AnimatePlayer getAnimatePlayer(String apName) {
        return (AnimatePlayer) animateTable.get(apName);
    }

    public boolean hasAnimate(String apName) {
        throw new UnsupportedOperationException("written by issue #6 (Sprites)");
    }

    public void showAnimate(String apName) {
        throw new UnsupportedOperationException("written by issue #6 (Sprites)");
    }

    public void hideAnimate(String apName) {
        throw new UnsupportedOperationException("written by issue #6 (Sprites)");
    }

    public void animateChanged() {
        throw new UnsupportedOperationException("written by issue #6 (Sprites)");
    }

    public PipAnimateSetExtension getExtension(String typeId) {
        throw new UnsupportedOperationException("written by issue #6 (Sprites)");
    }

    public void destroy() {
        throw new UnsupportedOperationException("written by issue #6 (Sprites)");
    }
}
