/*
 * Orders sprites for auto-selection relative to the role returned by GameMIDlet's getRole. The
 * role itself sorts first. Between an NPC and another type, the attackable one wins, and otherwise
 * attackable sprites come before non-attackable ones. Pairs of attackable sprites, or of
 * non-attackable NPCs, are ranked by distance from the role plus each sprite's decDistance.
 */
package kip.sprite;

import com.tordetix.core.entry.GameMIDlet;
import com.tordetix.core.util.Const;
import com.tordetix.core.util.MathUtil;

import kip.world.GameConfigEx;

public class GameSpriteComparator {
    int minDistance = GameConfigEx.autoSelectDistance;

    //注:排序比较,默认为-1
    public int compare(Object p1, Object p2) {
        int res = -1;
        GameSpriteEx sprite1 = (GameSpriteEx) p1;
        GameSpriteEx sprite2 = (GameSpriteEx) p2;
        // The role is read on every call, so it must exist before sorting, and distances are
        // measured from its current position.
        GameSpriteEx role = (GameSpriteEx) GameMIDlet.inst.getRole();
        int roleY = role.getY();
        // When sprite1 is the role, res stays -1, so the role sorts first, and two role sprites
        // also give -1.
        if (sprite1.getType() != Const.SPRITE_TYPE_ROLE) {
            //自己优先
            if (sprite2.getType() == Const.SPRITE_TYPE_ROLE) {
                res = 1;
            } else {
                //类型不一样
                if (sprite1.getType() != sprite2.getType()) {
                    if (sprite1.getType() == Const.SPRITE_TYPE_NPC) {
                        if (!sprite2.canAttack) {
                            return res;
                        }
                        return 1;
                    }
                    if (sprite2.getType() == Const.SPRITE_TYPE_NPC) {
                        if (!sprite1.canAttack) {
                            return 1;
                        }
                        return res;
                    }
                }
                // Reaching this point with sprite1 an NPC means sprite2 is an NPC too, because
                // every mixed pair that includes an NPC returned above.
                if (sprite1.getType() == Const.SPRITE_TYPE_NPC) {
                    if (sprite1.canAttack && sprite2.canAttack) {
                        //比较距离,根据距离选择最近
                        int dis1 = MathUtil.distance(role.getX(), roleY, sprite1.getX(), sprite1.getY()) + sprite1.decDistance;
                        int dis2 = MathUtil.distance(role.getX(), roleY, sprite2.getX(), sprite2.getY()) + sprite2.decDistance;
                        // Equal distances leave res at -1 rather than 0, so tied attackable
                        // sprites both report sprite1 first.
                        if (dis1 < dis2) {
                            res = -1;
                        } else if (dis2 < dis1) {
                            res = 1;
                        }
                    }
                    // An attackable sprite1 against a non-attackable NPC keeps -1.
                    if (!sprite1.canAttack) {
                        if (sprite2.canAttack) {
                            res = 1;
                        } else {
                            int dis1 = MathUtil.distance(role.getX(), roleY, sprite1.getX(), sprite1.getY()) + sprite1.decDistance;
                            int dis2 = MathUtil.distance(role.getX(), roleY, sprite2.getX(), sprite2.getY()) + sprite2.decDistance;

                            if (dis1 < dis2) {
                                res = -1;
                            } else if (dis2 < dis1) {
                                res = 1;
                            } else {
                                res = 0;
                            }
                        }
                    }
                } else {
                    if (sprite1.canAttack && sprite2.canAttack) {
                        int dis1 = MathUtil.distance(role.getX(), roleY, sprite1.getX(), sprite1.getY()) + sprite1.decDistance;
                        int dis2 = MathUtil.distance(role.getX(), roleY, sprite2.getX(), sprite2.getY()) + sprite2.decDistance;
                        if (dis1 < dis2) {
                            res = -1;
                        } else if (dis2 < dis1) {
                            res = 1;
                        }
                    }

                    // Two non-attackable non-NPC sprites compare equal without any distance check,
                    // and a non-attackable sprite1 loses to an attackable sprite2.
                    if (!sprite1.canAttack) {
                        res = sprite2.canAttack ? 1 : 0;
                    }
                }
            }
        }
        return res;
    }
}
