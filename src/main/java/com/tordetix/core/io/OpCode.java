package com.tordetix.core.io;

/**
 * Message type codes shared by client and server. Every value must stay unique across the whole
 * table, including those written in hex: 0x85 is 133, next to 131, 132 and 137 in decimal.
 */
public class OpCode {

	/*服务端分割项目的命令列表*/
	public static final short CONN_GETFILESEG_CLIENT=98;		//获取文件分段数据	超简包=>WorldServer
	/**
	 * Requests and replies mostly pair as n and n+1: 98/99, 100/101, 102/103, 609/610.
	 */
	public static final short CONN_GETFILESEG_SERVER=99;		//加入游戏前需要下载的文件列表	WorldServer=>超简包
	public static final short CONN_GETFILE_CLIENT=100;			//获取文件数据	超简包=>WorldServer
	public static final short CONN_GETFILE_REF_CLIENT=609;	//获取文件数据	超简包=>WorldServer
	public static final short CONN_GETFILE_REF_SERVER=610;	//获取文件数据	WorldServer=>超简包
	public static final short CONN_GETFILE_SERVER=101;			//单个文件数据	WorldServer=>超简包
	public static final short SYNC_TIME_CLIENT=102;		//时间同步请求	超简包=>WorldServer
	public static final short SYNC_TIME_SERVER=103;		//时间同步应答	WorldServer=>超简包
	
	/*服务端游戏内命令列表*/
	public static final short GOMAP_ALLOW_SERVER=0x86;		//允许进入地图	WorldServer=>超简包
	public static final short CONN_LOADING_FINISHED_CLIENT=0x85;		//人物加载完成	超简包=>WorldServer
	public static final short CONN_QUEST_ACCEPT_CLIENT=131;	//接受任务	超简包=>WorldServer
	public static final short CONN_QUEST_ACCEPTED_SERVER=132;//接受任务回应	WorldServer=>超简包
	public static final short CONN_QUEST_FINISH_CLIENT=137;	//完成任务	超简包=>WorldServer
	/**
	 * 0xBE is 190, just after the version compare pair 0xBC/0xBD (188/189).
	 */
	public static final short CONN_SYNC_VERSION_SERVER=0xBE;	//同步版本号
	
	/*地图消息*/
	public static final short CONN_QUEST_INFO_SERVER=0xA1;			//更新任务	WorldServer=>超简包
	/**
	 * 0x9F/0xA0 is 159/160, and 0xA2/0xA3 and 0xA4/0xA5 follow the same client-then-server order.
	 */
	public static final short CONN_QUEST_LIST_SERVER=0xA0;			//更新任务列表	WorldServer=>超简包
	public static final short CONN_QUEST_LIST_CLIENT=0x9F;			//更新任务列表请求	超简包=>WorldServer
	public static final short CONN_VM_VARIABLE_SYNC_SERVER=0xA3;	//脚本中的服务端端变量同步	WorldServer=>超简包
	public static final short CONN_VM_VARIABLE_SYNC_CLIENT=0xA2;	//脚本中的服务端端变量同步请求	超简包=>WorldServer
	public static final short CONN_ITEM_DESC_SERVER=0xA5;			//物品描述文字	WorldServer=>超简包
	public static final short CONN_ITEM_DESC_CLIENT=0xA4;			//物品描述文字请求	超简包=>WorldServer
	/**
	 * 0x157 is 343, well above the other quest codes.
	 */
	public static final short QUEST_ACCEPT_FAIL_SERVER=0x157;//接受任务失败	WorldServer=>超简包
	public static final short CONN_QUEST_START_ADDED_SERVER=125;	//任务开始的npc在地图角色中出现	WorldServer=>超简包
	public static final short CONN_QUEST_START_REMOVED_SERVER=126;	//任务开始的npc在地图角色中移除	WorldServer=>超简包
	public static final short CONN_QUEST_FINISH_ADDED_SERVER=127;	//任务结束的npc在地图角色中出现	WorldServer=>超简包
	public static final short CONN_QUEST_FINISH_REMOVED_SERVER=128;	//任务结束的npc在地图角色中移除	WorldServer=>超简包
	
	public static final short CONN_QUEST_ABANDON_CLIENT=0xAC;	//任务放弃请求	超简包=>WorldServer
	public static final short CONN_QUEST_ABANDON_SERVER=0xAD;	//任务放弃回应	WorldServer=>超简包

	public static final short CONN_UNIT_REFRESH_SERVER=193;	//单位刷新	WorldServer=>超简包
	public static final short CONN_UNIT_MULTI_REFRESH_SERVER=194;	//多单位刷新	WorldServer=>超简包

	public static final short CONN_SHOUT_SERVER=0x15D;//聊天	WorldServer=>超简包
	public static final short FORCE_GOMAP_SERVER=0x141;//强制跳转	WorldServer=>超简包

	public static final short CONN_VERSION_COMPARE_CLIENT=0xBC;	//版本号对比	超简包=>WorldServer
	public static final short CONN_VERSION_COMPARE_SERVER=0xBD;	//版本号对比结果	WorldServer=>超简包
	public static final short CONN_NOTIFY_CLIENT=0xAE;	//攻城系统推送	超简包=>WorldServer
}
