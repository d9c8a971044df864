/*
 * Defines an NPC sprite shown as an icon on the mini map, holding a quest id and a byte array that
 * getAntiBlock returns.
 */
package kip.sprite;

import com.tordetix.core.util.Const;

import kip.mapview.MiniMapEx;

public class GameNpc extends GameSpriteEx {
    public int questId;
    public byte[] antiData;

    public GameNpc(int instanceId) {
        super(Const.SPRITE_TYPE_NPC, instanceId);
        this.miniMapState = MiniMapEx.STATE_ICON;
    }

    public byte[] getAntiBlock() {
        return this.antiData;
    }

}
