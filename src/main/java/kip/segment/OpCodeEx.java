/*
 * Defines extra short message codes on top of the inherited OpCode set, covering unit move,
 * create, remove and sync messages, player follow messages, and a separate group of jump-monster
 * messages in a higher range.
 */
package kip.segment;

import com.tordetix.core.io.OpCode;

/**
 * Adding the codes as fields of an OpCode subclass lets callers reach these and the inherited
 * codes through one class name.
 */
public class OpCodeEx extends OpCode {
    /**
     * Each is a static final short compile-time constant, so classes that use these codes copy the
     * value in at compile time, and changing one means recompiling them.
     */
    public final static short UNIT_MOVE_CLIENT = 1638;
    public final static short UNIT_MOVE_SERVER = 1639;
    public final static short UNIT_MUIT_MOVE_SERVER = 1640;
    public final static short UNIT_REMOVE_SERVER = 1641;
    public final static short UNIT_MUIT_REMOVE_SERVER = 1642;
    public final static short UNIT_CREATE_SERVER = 1643;
    public final static short UNIT_MULT_CREATE_SERVER = 1644;
    public final static short PLAYER_CHANGED_SYNS_SERVER = 1645;
    public final static short SPRIRE_ATTRUBUTRE_CHANGED_BOROADCAST_SERVER = 1646;
    public final static short PET_CHANGED_SYNS_SERVER = 1647;
    public final static short SPRITE_HPMP_SYNS_SERVER = 1648;
    public final static short UNIT_FORCE_SYNS_XY_SERVER = 1686;

    public final static short FOLLOW_PLAYER_CLIENT = 1687;
    public final static short UNFOLLOW_PLAYER_CLIENT = 1688;
    public final static short UNFOLLOW_PLAYER_SERVER = 1689;

    /**************跳转指令*******************/
    public final static short JUMP_CREATE_SERVER = 3015;            //单个跳转怪物
    public final static short JUMP_MUIL_CREATE_SERVER = 3016;       //群体跳转怪物
    public final static short JUMP_MOVE_SERVER = 3017;              //跳转怪物移动
    public final static short JUMP_MUIL_MOVE_SERVER = 3018;         //群体跳转怪物移动
    public final static short JUMP_REMOVE_SERVER = 3019;            //单个跳转怪物移除
    public final static short JUMP_MUIL_REMOVE_SERVER = 3020;       //群体跳转怪物移除

}
