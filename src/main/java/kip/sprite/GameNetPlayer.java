/*
 * Defines another player's sprite, which is green on the mini map with a white flicker color and
 * has a head area offset.
 */
package kip.sprite;

import com.tordetix.core.util.Const;

import javax.microedition.lcdui.Graphics;

public class GameNetPlayer extends GameSpriteEx {

    public GameNetPlayer(int instanceId) {
        super(Const.SPRITE_TYPE_PLAYER, instanceId);
        inMiniMapColor = 0x00ff00;
        inMiniMapFlickerColor = 0xffffff;
        headAreaX = -12;
        headAreaY = -60;
    }

    @Override
    public void cycle() {
        super.cycle();
        if (this.getMove()) {
            this.setFollowersPosition();
        }
    }

    @Override
    public void draw(Graphics g, int screenX, int screenY) {
        GameRole role = GameRole.role;
        if (role == null) {
            return;
        }
        //必须同场景，同实例
        if (role.getMapId() != getMapId()
                || role.getMapInstanceId() != getMapInstanceId()) {
            return;
        }
        super.draw(g, screenX, screenY);
    }

    @Override
    public boolean canRemoved() {
        // A player still being tracked is never removed. A dead player may be removed before it
        // reaches realX and realY, while a live one must reach them first.
        return super.canRemoved()
                && !hasTracker
                && (getX() == realX && getY() == realY || die);
    }
}
