/*
 * Extends Const with integer codes for platform login, control and input events, one sprite state,
 * and game commands, all public static final ints that callers compare against.
 */
package kip.util;

import com.tordetix.core.util.Const;

public class ConstEx extends Const {
	public static final int G91_LOGING_RETURN = 20129;// 登录成功
	public static final int UC_LOGING_RETURN = 20130;// 登录成功

	/** UC、91控制指令*/
	public static final int EVENT_91_CHECK_VERSION = 20137;
	public static final int EVENT_91_EXIT_PLATFORM = 20138;
	
	/**
	 * Key and pointer event codes take 20131 to 20134, between the login codes and the control
	 * codes, so values do not follow declaration order.
	 */
	public static final int EVENT_ON_KEY_BACK = 20131;
	public static final int EVENT_POINT_PRESSED1 = 20132;
	public static final int EVENT_POINT_RELEASED1 = 20133;
	public static final int EVENT_POINT_DRAGGED1 = 20134;
	public static final int EVENT_EDIT_TEXT_ON_EDITOR_ACTION = 20139;// 输入法确认
	public static final int EVENT_ON_KEY_BACK_WHEN_FORM_SHOW = 20140;// formshow的时候的返回事件
	
	public static final int EVENT_UC_LOGIN = 20141;// UC登录
	

	/**精灵状态 飞.被打飞的状态 */
	public static final int SPRITE_STATE_FLY = 13;
	
	/**
	 * Game command codes sit in 20100 to 20124, except GAME_COMMAND_SPRITE_FIND_PATH, which uses
	 * 10122.
	 */
	public static final int GAME_COMMAND_MOVE_INFO = 20100;
	public static final int GAME_COMMAND_MOVE_INFO_CHANGE = 20110;
	public static final int GAME_COMMAND_MOVE_INFO_HPMP = 20112;
	public static final int GAME_COMMAND_SPRITE_AK = 20120;
	public static final int GAME_COMMAND_REFRESH_SCREEN = 20121;
	public static final int GAME_COMMAND_REMOVE_SPRITE = 20122;
	public static final int GAME_COMMAND_SPRITE_SPECIAL_ANIMATE = 20123;
	public static final int GAME_COMMAND_SPRITE_JUMP_MOVE = 20124;
	
	/**寻路*/
	public static final int GAME_COMMAND_SPRITE_FIND_PATH = 10122;
	
	public static final int EVENT_PARTNER_LOGIN = 20499;
	public static final int EVENT_PARTNER_CHARGE = 20500;
	
	/**
	 * 安卓返回键事件
	 */
	public static final int EVENT_ON_KEY_BACK_NEW = 20501;
}
