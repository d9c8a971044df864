/*
 * Holds the game's shared constants and has no behaviour. Small enumerations count up from zero:
 * axes, directions, way-point states, draw orders, factions and animation indices. Sprite anchors
 * and move-sync fields are bit flags, powers of two that combine with OR. Command and event codes
 * sit in number bands, and callbacks are identified by name strings. The offset tables are public
 * static final arrays, so only the array references are fixed; their elements can still be
 * assigned, and every reader shares the same arrays.
 */
package com.tordetix.core.util;

public class Const
{
	public final static byte X_AXIS = 0;

	public final static byte Y_AXIS = 1;

	/**
	 * Directions 0 to 3 can index four-entry tables; DIR_NONE is -1, so it never equals one of
	 * them, and using it as an array index throws ArrayIndexOutOfBoundsException.
	 */
	public static final int DIR_DOWN = 0;
	public static final int DIR_RIGHT = 1;
	public static final int DIR_LEFT = 2;
	public static final int DIR_UP = 3;
	public static final int DIR_NONE = -1;

	public static final byte WAY_POINT_STATUS_IDLE = 0;
	public static final byte WAY_POINT_STATUS_DOING = 1;
	public static final byte WAY_POINT_STATUS_DONE = 2;

	/**
	 * TOP_TOP is 3, so sorting by these numbers places it after BACK rather than beside TOP.
	 */
	public static final int DRAW_ORDER_TOP = 0;
	public static final int DRAW_ORDER_FRONT = 1;
	public static final int DRAW_ORDER_BACK = 2;
	public static final int DRAW_ORDER_TOP_TOP = 3;

	public static final byte DRAW_STRING_3D = 0;
	public static final byte DRAW_STRING_NORMAL = 1;

	// 掉血模式第一个方块
	public static final int FLYING_STRING_TYPE_NUMBER = 0;
	// 提示信息
	public static final int FLYING_STRING_TYPE_STRING = 1;
	// 3d字体
	public static final int FLYING_STRING_TYPE_3DSTRING = 2;

	/**
	 * Takes 3, the next value after the three commented flying-string types, so the four types
	 * stay distinct from 0 to 3.
	 */
	public static final int FLYING_STRING_TYPE_NUMBER_NO_SIGN = 3;

	public static final byte ANIMATE_PLAY_TYPE_ALWAYS = 0;
	public static final byte ANIMATE_PLAY_TYPE_ONCE = 1;
	public static final byte ANIMATE_PLAY_TYPE_HOLD = 2;

	/* 动画索引 */
	public static final byte ANIMATE_STAND_NOWEAPON = 0;
	/**
	 * Player animation indices run without gaps from 0 to 10, so a table indexed by them needs
	 * eleven slots.
	 */
	public static final byte ANIMATE_RUN_NOWEAPON = 1;
	public static final byte ANIMATE_STAND_HAVEWEAPON = 2;
	public static final byte ANIMATE_RUN_HAVEWEAPON = 3;
	public static final byte ANIMATE_DASH_HAVEWEAPON = 4;
	public static final byte ANIMATE_ATTACK1_HAVEWEAPON = 5;
	public static final byte ANIMATE_ATTACK2_HAVEWEAPON = 6;
	public static final byte ANIMATE_MAGIC1_NOWEAPON = 7;
	public static final byte ANIMATE_MAGIC2_NOWEAPON = 8;
	public static final byte ANIMATE_BEATED_HAVEWEAPON = 9;
	public static final byte ANIMATE_DEAD_HAVEWEAPON = 10;

	/**
	 * Monster animation indices restart at 0 and 1, the same numbers as the player's no-weapon
	 * stand and run, so the value alone does not tell which set it comes from.
	 */
	public static final byte ANIMATE_MONSTER_STANDING = 0;
	public static final byte ANIMATE_MONSTER_MOVING = 1;

	public static final byte HEAD_STRING_TYPE_DRAWAREA = 0;
	public static final byte HEAD_STRING_TYPE_ABSOLUTE = 1;
	public static final byte HEAD_STRING_TYPE_XAREA = 2;
	public static final byte HEAD_STRING_TYPE_SELECT = 3;

	/**
	 * Negative, so it cannot collide with any zero-based index.
	 */
	public static final byte NO_CALL_BACK = -1;

	/**
	 * Being negative, it cannot equal any value KeyMaker.nextKey returns before that counter
	 * overflows, since the counter starts at 1.
	 */
	public static final int CHECK_RESOURCE_SAVE_KEY = -2;

	public static final byte SPRITE_TYPE_ROLE = 0;
	public static final byte SPRITE_TYPE_PLAYER = 1;
	public static final byte SPRITE_TYPE_NPC = 2;
	// 中怪采集物
	public static final byte SPRITE_TYPE_MG = 7;
	/**
	 * Shares the value 7 with SPRITE_TYPE_MG, so a comparison against either constant matches both
	 * kinds of sprite.
	 */
	public static final byte SPRITE_TYPE_GATGER_UNIT = 7;
	// 中任务出口
	public static final byte SPRITE_TYPE_EXIT = 8;
	/**
	 * Sprite types are not contiguous (0 to 2, 7, 8, 33 for pets further down, 35 and 100), so an
	 * array indexed by type would need 101 slots to reach SPRITE_TYPE_ICON.
	 */
	public static final byte SPRITE_TYPE_VEHICLE = 35;
	public static final byte SPRITE_TYPE_ICON = 100;

	/** 场景中处于骑乘状态 */
	public static final int SPRITE_STATE_RIDE = 1;

	// 阵营
	public static final byte FACTION_ENV = 0;
	/**
	 * Factions run from 0 for FACTION_ENV to 7 without gaps, eight values in all.
	 */
	public static final byte FACTION_YAO = 1;
	public static final byte FACTION_REN = 2;
	public static final byte FACTION_XIAN = 3;
	public static final byte FACTION_GUAI = 4;
	public static final byte FACTION_GW = 5;
	public static final byte FACTION_ZL = 6;
	public static final byte FACTION_CJ = 7;

	public static final int DEFAULT_TILE_WIDTH = 16;
	public static final int DEFAULT_TILE_HEIGHT = 16;
	// 常用颜色
	public static final int CL_BLACK = 0x000000;
	/**
	 * Colours are 24-bit 0xRRGGBB values with no alpha byte; for example CL_BLUE 0x6FBBF9 splits
	 * into red 0x6F, green 0xBB and blue 0xF9.
	 */
	public static final int CL_WHITE = 0xffffff;
	public static final int CL_DARKGRAY = 0x808080;
	public static final int CL_GRAY = 0xc0c0c0;
	public static final int CL_BLUE = 0x6FBBF9;
	public static final int CL_GREEN = 0x00ff00;
	public static final int CL_LIGHTGREEN = 0x00ff80;
	public static final int CL_DARKRED = 0xff0080;// 深红
	public static final int CL_RED = 0xff0000;// 鲜红
	public static final int CL_BROWN = 0xff8040;// 棕色
	public static final int CL_WHITEBLUE = 0x80ffff;// 白蓝
	public static final int CL_DARKBLUE = 0x8080ff;// 深蓝
	public static final int CL_YELLOW = 0xffff00;
	public static final int CL_PURPLE = 0xff00ff;// 紫色
	public static final int CL_LIGHTYELLOW = 0xffff80; // 淡黄
	public static final int CL_LIGHTBLUE = 0x00ffff;// 淡蓝
	public static final int CL_PEPC = 0x3d2000;
	
	
	/**
	 * Event codes 0 to 9 are consecutive; the two special events further down use 888 and 999,
	 * well clear of this range.
	 */
	public final static int EVENT_DISCONNECTED = 0;
	public final static int EVENT_GTL_DESTROYED = 1;
	public final static int EVENT_NO_LOADING_GTL = 2;
	public final static int EVENT_LOADING_GTL_START = 3;
	public final static int EVENT_LOADING_GTL_FINISH = 4;
	public final static int EVENT_ROLE_TARGET_CHANGED = 5;
	public final static int EVENT_POINT_PRESSED = 6;
	public final static int EVENT_POINT_RELEASED = 7;
	public final static int EVENT_POINT_DRAGGED = 8;
	public final static int EVENT_CLEAR_POINT_PRESS = 9;

	// 背景音乐播放完成事件
	public static final int EVENT_MUSIC_BG_PLAY_END = 888;
	// RMS 存储文件损坏
	public static final int EVENT_RMS_CORRUPT = 999;

	// 播放动画默认
	public static final int SPRITE_ANCHOR_BOX_LEFT = 4;
	/**
	 * Anchor flags are distinct powers of two (1, 2, 4, 8, 16, 32, then 64 to 1024 below), so they
	 * combine with OR and are tested with AND; for example HCENTER | BOTTOM is 16 + 2 = 18, and 18
	 * & SPRITE_ANCHOR_BOX_TOP is 0.
	 */
	public static final int SPRITE_ANCHOR_BOX_TOP = 1;
	public static final int SPRITE_ANCHOR_BOX_RIGHT = 8;

	public static final int SPRITE_ANCHOR_BOX_BOTTOM = 2;
	public static final int SPRITE_ANCHOR_BOX_HCENTER = 16;
	public static final int SPRITE_ANCHOR_BOX_VCENTER = 32;
	public static final int SPRITE_ANCHOR_BOX_BOTTOM_DEEP = 512;
	public static final int SPRITE_ANCHOR_BOX_BOTTOM_BATTLE = 1024;

	// 以动画中的参考像素点为基准来画动画
	public static final int SPRITE_ANCHOR_X_REF = 64;
	/**
	 * These reference-point flags continue the same bit sequence at 64, 128 and 256, so they can
	 * be ORed with the box flags above.
	 */
	public static final int SPRITE_ANCHOR_Y_REF = 128;
	public static final int SPRITE_ANCHOR_HEAD = 256;

	// 跟随距离
	public static final int FOLLOW_DIS_X = 30;
	/**
	 * FOLLOW_DIS_MATRIX is built from these two distances, so changing either rescales every
	 * offset in that table.
	 */
	public static final int FOLLOW_DIS_Y = 30;

	// 跟随位置的修正矩阵(位于目标身体后方)
	public static final int BACK_MATRIX[] = { // 目标身后点的修正矩阵
	0, -1, -1, 0, 1, 0, 0, 1 };

	/**
	 * Each element is the negation of the same-position element of BACK_MATRIX; for example the
	 * first four are 0, 1, 1, 0 against 0, -1, -1, 0 there.
	 */
	public static final int MOVE_MATRIX[] = { // 目标移动方向修正矩阵
	0, 1, 1, 0, -1, 0, 0, -1 };

	/**
	 * Every entry is 1 or -1, so each two-value pair is a diagonal unit step; ASSIS_RIGHT_MATRIX
	 * below has the same property.
	 */
	public static final int ASSIS_LEFT_MATRIX[] = { // 位于目标左方的辅助矩阵
	1, -1, -1, -1, 1, 1, -1, 1 };

	/**
	 * Compared pair by pair with ASSIS_LEFT_MATRIX, each pair differs in exactly one sign: (1, -1)
	 * there is (-1, -1) here, and (-1, -1) there is (-1, 1) here.
	 */
	public static final int ASSIS_RIGHT_MATRIX[] = { // 位于目标右方的辅助矩阵
	-1, -1, -1, 1, 1, -1, 1, 1 };

	/**
	 * The 50 values alternate FOLLOW_DIS_X and FOLLOW_DIS_Y multiples, forming 25 (x, y) offsets
	 * on a 5-by-5 grid with 30-unit spacing. The grid grows square by square: the first 9 pairs
	 * cover 0 to 60 on both axes, the next 7 extend it to 90 and the last 9 to 120. For example
	 * pair 4 (elements 8 and 9) is (30, 30), and the final pair is (120, 120).
	 */
	public static final int FOLLOW_DIS_MATRIX[] = { // 多个角色跟随的位置修正矩阵
	0, 0, FOLLOW_DIS_X, 0, FOLLOW_DIS_X * 2, 0, 0, FOLLOW_DIS_Y, FOLLOW_DIS_X,
			FOLLOW_DIS_Y, FOLLOW_DIS_X * 2, FOLLOW_DIS_Y, 0, FOLLOW_DIS_Y * 2,
			FOLLOW_DIS_X, FOLLOW_DIS_Y * 2, FOLLOW_DIS_X * 2, FOLLOW_DIS_Y * 2,
			FOLLOW_DIS_X * 3, 0, FOLLOW_DIS_X * 3, FOLLOW_DIS_Y,
			FOLLOW_DIS_X * 3, FOLLOW_DIS_Y * 2, 0, FOLLOW_DIS_Y * 3,
			FOLLOW_DIS_X, FOLLOW_DIS_Y * 3, FOLLOW_DIS_X * 2, FOLLOW_DIS_Y * 3,
			FOLLOW_DIS_X * 3, FOLLOW_DIS_Y * 3, FOLLOW_DIS_X * 4, 0,
			FOLLOW_DIS_X * 4, FOLLOW_DIS_Y, FOLLOW_DIS_X * 4, FOLLOW_DIS_Y * 2,
			FOLLOW_DIS_X * 4, FOLLOW_DIS_Y * 3, 0, FOLLOW_DIS_Y * 4,
			FOLLOW_DIS_X, FOLLOW_DIS_Y * 4, FOLLOW_DIS_X * 2, FOLLOW_DIS_Y * 4,
			FOLLOW_DIS_X * 3, FOLLOW_DIS_Y * 4, FOLLOW_DIS_X * 4,
			FOLLOW_DIS_Y * 4

	};

	/**
	 * Read as eight (x, y) steps, each step moves one unit along a single axis and all steps sum
	 * to (0, 0), so applying them in turn ends where it started.
	 */
	public static final int VIBRA_MATRIX[] = { 0, 1, 0, -1, 1, 0, -1, 0, -1, 0,
			1, 0, 0, -1, 0, 1 };

	// 移动同步信息的标志位
	public static final short MOVE_1_4_NAME = 1;
	/**
	 * MOVE_1_4 flags use bits 1 to 64 and MOVE_1 flags use 16 to 128; values repeat across the two
	 * sets (DETAIL and PET are both 16, STATE and EQUIP 32, HPMP and OUTVIEW 64), so a mask can
	 * only be read once its set is known.
	 */
	public static final short MOVE_1_4_SEX = 2;
	public static final short MOVE_1_4_LEVEL = 4;
	public static final short MOVE_1_DETAIL = 16;
	public static final short MOVE_1_4_FACTION = 8;
	public static final short MOVE_1_4_PET = 16;
	public static final short MOVE_1_4_EQUIP = 32;

	public static final short MOVE_1_STATE = 32;
	public static final short MOVE_1_HPMP = 64;
	/**
	 * 1 << 7 is 128, the next bit after MOVE_1_HPMP at 64.
	 */
	public static final short MOVE_1_POINT = 1 << 7;
	public static final short MOVE_1_4_OUTVIEW = 64;

	/**
	 * Map-layer draw items take 0 to 6 and sprite draw items 14 to 21, leaving 7 to 13 unassigned
	 * among these constants.
	 */
	public static final byte DRAW_ITEMS_BASE_GROUND_MAPNPC = 0;
	public static final byte DRAW_ITEMS_MASK_GROUND_MAPNPC = 1;
	public static final byte DRAW_ITEMS_LAND_MAPNPC = 2;
	public static final byte DRAW_ITEMS_ROOF_MAPNPC = 3;
	public static final byte DRAW_ITEMS_SKYFLOOR_MAPNPC = 4;
	public static final byte DRAW_ITEMS_FLY_MAPNPC = 5;
	public static final byte DRAW_ITEMS_VERTEX_MAPNPC = 6;

	public static final byte DRAW_ITEMS_ROLE = 14;
	public static final byte DRAW_ITEMS_NPC = 15;
	public static final byte DRAW_ITEMS_PLAYER = 16;
	public static final byte DRAW_ITEMS_CREATURE = 17;
	public static final byte DRAW_ITEMS_CORPSE = 18;
	public static final byte DRAW_ITEMS_EXIT = 19;
	public static final byte DRAW_ITEMS_LEAVING_SPRITE = 20;
	public static final byte DRAW_ITEMS_PET = 21;

	/**
	 * Pet sprites use type 33, separate from DRAW_ITEMS_PET at 21; sprite types and draw items are
	 * numbered independently.
	 */
	public static final byte SPRITE_TYPE_PET = 33;

	/**
	 * Every callback value here is distinct, and several differ from their constant names
	 * (CALLBACK_PQE_MESSAGE holds "QuestMessage"), so a text search for the value will not turn up
	 * the name.
	 */
	public static final String CALLBACK_SCREEN_SIZE_CHANGED = "ScreenSizeChanged";
	public static final String CALLBACK_DIS_CONNECTED = "DisConnected";
	public static final String CALLBACK_LOAD_ETF_START = "LoadEtfStart";
	public static final String CALLBACK_LOAD_ETF_END = "LoadEtfEnd";
	public static final String CALLBACK_LOAD_ETF_END1 = "LoadEtfEnd1";
	public static final String CALLBACK_GAME_COMMAND = "GameCommand";
	public static final String CALLBACK_PQE_MESSAGE = "QuestMessage";
	public static final String CALLBACK_PQE_CHAT = "QuestChat";
	public static final String CALLBACK_PQE_QUESTION = "QuestQuestion";
	public static final String CALLBACK_GAME_WORLD_GET_VMGAME_KEY = "GameWorldGetVMGame";
	public static final String CALLBACK_GAME_WORLD_ADD_GAME_EVENT = "GameWorldAddGameEvent";
	public static final String CALLBACK_REFRESH_TEAM_PANEL = "RefreshTeamPanel";
	
	public static final String CALLBACK_LOADING_FINISH = "LoadingFinished";
	public static final String CALLBACK_TOUCH_EXIT_NPC = "TouchExitNpc";
	public static final String CALLBACK_QUEST_TOUCH_NPC = "QuestTouchNpc";
	public static final String CALLBACK_QUEST_GET_ITEM_COUNT = "QuestGetItemCount";
	public static final String CALLBACK_CHANGED_ON_HORSE = "ChangedOnHorse";

	public static final String CALLBACK_UNIT_MOVE_FIFTH = "UnitMoveFifthChanged";
	public static final String CALLBACK_UNIT_MOVE_FORTH = "UnitMoveForthChanged";

	/** 销毁Notify，用于销毁VMGame */
	public static final String CALLBACK_VMGAME_DESTROY_NOTIFY = "VMGameDestroyNotify";

	// Sprite被销毁
	public static final int GAME_COMMAND_SPRITE_DESTROY = 10180;

	/**
	 * Commands fall in bands: sprite codes in the 10000s, world codes 14020 to 14044 and panel
	 * codes 15010 to 15060; this role command, 15040, sits between panel codes 15030 and 15050,
	 * and no two command codes here are equal.
	 */
	public static final int GAME_COMMAND_ROLE_MOVE = 15040;

	// 精灵等应用程序命令 start
	public static final int GAME_COMMAND_SPRITE_LOAD_ANIMATE = 10010;
	/**
	 * Creation codes 10005 to 10007 are consecutive, unlike the other sprite codes, which step in
	 * tens with a few +1 variants such as 10061 and 10121.
	 */
	public static final int GAME_COMMAND_CREATE_SPRITE = 10005;
	public static final int GAME_COMMAND_CREATE_SPRITE_OK = 10006;
	public static final int GAME_COMMAND_STATE_CHANGE = 10007;
	public static final int GAME_COMMAND_SPRITE_ANIMATE_OK = 10020;
	public static final int GAME_COMMAND_SPRITE_CHANGED = 10030;
	public static final int GAME_COMMAND_SPRITE_SET_ANIMATE = 10040;
	public static final int GAME_COMMAND_SPRITE_PLAY_ATTACK = 10060;
	public static final int GAME_COMMAND_SPRITE_PLAY_PRE_ATTACK = 10061;
	public static final int GAME_COMMAND_SPRITE_PLAY_ATTACKED = 10070;
	public static final int GAME_COMMAND_SPRITE_PLAY_DIE = 10080;
	// 取得Unit的信息
	public static final int GAME_COMMAND_SPRITE_GET_UNIT_INFO = 10090;

	// 被选中
	public static final int GAME_COMMAND_SPRITE_TARGETED = 10100;
	public static final int GAME_COMMAND_SPRITE_REFRESH_HEAD_STRING = 10110;
	public static final int GAME_COMMAND_SPRITE_CHASE_END = 10120;
	public static final int GAME_COMMAND_SPRITE_PLAY_ATTACK_FAIL = 10130;

	/**
	 * 10900 lies well above the other sprite codes, which stop at 10190.
	 */
	public static final int GAME_COMMAND_SPRITE_COLLISION = 10900;

	// 动画播放完成
	public static final int GAME_COMMAND_SPRITE_ANIMATE_PLAY_END = 10050;

	public static final int GAME_COMMAND_SPRITE_CHASE_STOP = 10121;

	public static final int GAME_COMMAND_SPRITE_FIRE = 10140;

	/** 开始跟随对象 */
	public static final int GAME_COMMAND_SPRITE_START_CHASE = 10150;
	/** 取消精灵的攻击 */
	public static final int GAME_COMMAND_SPRITE_CANCEL_ATTACK = 10160;

	public static final int GAME_COMMAND_SPRITE_PENDING_STOP = 10170;

	public static final String VM_DATA_PREFIX_ANIMATE = "vmDataAnimate";

	public static final int GAME_COMMAND_SPRITE_LOAD_HOSRE_ANIMATE = 10190;

	// 精灵等应用程序命令 end

	// GameWorld
	public static final int GAME_COMMAND_WORLD_SYNC_TARGET = 14020;
	public static final int GAME_COMMAND_WORLD_QUEST_ACTION = 14030;

	// 精灵进入视线
	public static final int GAME_COMMAND_WORLD_PLAYER_IN_VIEW = 14041;
	// 精灵离开视线
	public static final int GAME_COMMAND_WORLD_PLAYER_OUT_VIEW = 14040;

	/**
	 * The pointer commands follow the view commands, where IN_VIEW is 14041 and OUT_VIEW is 14040,
	 * the reverse of their declaration order.
	 */
	public static final int GAME_COMMAND_WORLD_POINT_PRESSED = 14042;
	public static final int GAME_COMMAND_WORLD_POINT_RELEASED = 14043;
	public static final int GAME_COMMAND_WORLD_POINT_DRAGGED = 14044;
	
	public static final int GAME_COMMAND_PANEL_INIT = 15010;
	public static final int GAME_COMMAND_PANEL_CHANGE_TARGET = 15020;
	// 同步CD
	public static final int GAME_COMMAND_PANEL_SYNC_CD = 15030;
	// 刷新Target信息
	public static final int GAME_COMMAND_PANEL_REFRESH_TARGET = 15050;
	public static final int GAME_COMMAND_PANEL_CLEAR_ROLL = 15060;
	
}
