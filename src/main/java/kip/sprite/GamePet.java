/*
 * Defines a pet sprite that is drawn only when a local role exists and shares its map id and map
 * instance id. Otherwise draw returns without painting anything.
 */
package kip.sprite;

import com.tordetix.core.util.Const;

import javax.microedition.lcdui.Graphics;

public class GamePet extends GameSpriteEx {
    public GamePet(int instanceId) {
        super(Const.SPRITE_TYPE_PET, instanceId);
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
}
