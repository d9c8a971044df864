/*
 * Defines the player's own sprite, which createRole stores in the static role field, replacing any
 * earlier one. Construction registers the sprite with RoleControl and installs a ChaseEx, whose
 * chasePoint queues a two-point path from the current position to a target. While showing, each
 * cycle advances the sprite, moves followers if it is moving, and then runs RoleControl. Ending a
 * chase ends RoleControl's forced target instead.
 */
package kip.sprite;

import com.tordetix.core.sprite.Chase;
import com.tordetix.core.sprite.GameSprite;
import com.tordetix.core.util.Const;

import kip.mapview.MiniMapEx;

public class GameRole extends GameSpriteEx {

    public static GameRole role;

    protected GameRole(int instanceId) {
        super(Const.SPRITE_TYPE_ROLE, instanceId);
        RoleControl.instance.setSprite(this);
        this.miniMapState = MiniMapEx.STATE_FLICKER;
        this.inMiniMapColor = 0x000000;
        this.inMiniMapFlickerColor = 0xffffff;
        this.canSelect = false;
        this.headAreaX=-12;
this.headAreaY=-60;
        this.chase = new ChaseEx(this);
    }


    /**
     * 创建角色精灵
     */
    public static GameRole createRole(int instanceId, String name) {
        role =new GameRole(instanceId);
        try {
            role.setName(name);
            role.setCollision(true);

        } catch (Exception e) {
        }

        return role;
    }

    public void cycle() {
        // A hidden role skips its whole cycle, including RoleControl.
        if (this.showing) {
            super.cycle();
            if (this.getMove()) {
                this.setFollowersPosition();
            }
            RoleControl.instance.cycle();
        }
    }

    @Override
    public void endChase() {
        RoleControl.instance.endForceTarget();
    }

    public void chasePoint(int chaseX, int chaseY, int[] param) {
        ((ChaseEx) chase).chasePoint(chaseX, chaseY, param);
    }

    static class ChaseEx extends Chase {
        ChaseEx(GameSprite sprite) {
            super(sprite);
        }

        public void chasePoint(int chaseX, int chaseY, int[] callbck) {
            this.chaseMode = true;
            // Both points are narrowed to short, so coordinates beyond the short range wrap
            // around.
            this.chaseList.addElement(new short[]{(short) owner.getX(), (short) owner.getY()});
            this.chaseList.addElement(new short[]{(short) chaseX, (short) chaseY});
            this.chaseCallbackPara = callbck;
        }
    }


}
