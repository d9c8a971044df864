/*
 * Defines a gather-unit sprite holding a gather time and an array of quest ids.
 */
package kip.sprite;

import com.tordetix.core.util.Const;

public class GameGather extends GameSpriteEx {
    public int gatherTime;
    public short[] questIds;


    public GameGather(int instanceId) {
        super(Const.SPRITE_TYPE_GATGER_UNIT, instanceId);
    }
}
