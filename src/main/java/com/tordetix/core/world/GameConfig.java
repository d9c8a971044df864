/*
 * Holds engine-wide settings as mutable static fields and answers device and build queries.
 * getChannelCode and getClientVersion read application properties through the running MIDlet and
 * fall back to fixed defaults when a property is absent. getJVMCode combines the platform
 * property, or the model name, with the GL version.
 */
package com.tordetix.core.world;

import com.tordetix.android.Platform;
import com.tordetix.core.animate.AnimatePlayer;
import com.tordetix.core.entry.GameMIDlet;
import com.tordetix.core.image.ImageSet;

import java.util.Hashtable;

public class GameConfig {
	
	// 渲染层次定义
	public static final int LAYER_BASEGROUND_INDEX = 0;
	public static final int LAYER_MASKGROUND_INDEX = 1;
	public static final int LAYER_LAND_INDEX = 2;
	public static final int LAYER_ROOF_INDEX = 3;
	public static final int LAYER_SKYFLOOR_INDEX = 4;
	public static final int LAYER_FLY_INDEX = 5;
	public static int LAYER_CNT = 7;
	
	// 2D渲染时处理时间补偿的计数器
	private static int baseTick = 80;
	/**
	 * This is computed once at class load as 80 / 40 = 2, and later changes to baseTick do not
	 * update it.
	 */
	public static int frame2cycle = baseTick / 40;
	public static int validCycleTimes = 0;
	public static int averageMillis = 40;
	public static final int AVERAGE_LIMIT = 3; // 平均数计算时丢弃两极值的数量
	public static final int AVERAGE_PARA = 1000; // 平均数求值放大系数
	public static int animateCacheType = 0; // 动画加载策略：0==每次clear时都清除，1==只清除上次没有被引用的动画
	public static final int MILLIS_PRE_UPDATE = 40;
	public static Hashtable needCacheVm = new Hashtable();
	// 资源
	public static ImageSet numberImage = null;
	public static AnimatePlayer[] clientAnimates = null;
	public static AnimatePlayer[] specialAnimates = null;

	public static int numberImageIndex = 0; // 数字资源区分，客户端只缓存一份>0==其他对象拷贝数字效果，0=自身就是数字资源
	public static int flyNumberIndex = 0; // 基础飘字方式
	public static int flyNumberBlockCount = 12; // 图片大小
	public static int spriteFlyingStringDelay = 2; // 飘字间隔
	public static int spritePlayAnimateDelay = 2;
	public static int netplayerShowMaxCount = 20; // 屏幕群组同时显示最多人的数量
	public static int keepGoingDistance = 0; // 路径已到达最后一个点过程中是否继续尝试移动，0=不尝试，>0测量步骤
	public static boolean keyBoard = false; // 是否显示虚拟键盘

	public static int keyBoardHeight = 0;

	public static void vm_world_set_3dstring_level(int level) {
		draw3DStringLevel = level;
	}

	public static int draw3DStringLevel = 0; // 3dres.ani 中锚点的范围， 默认0[-6,6] 扩展1[-15,15]

	/** 初始化工具, 用于界面生成、 存档、 读档时使用 */
	public static boolean initializing = false;

	public static int COLLISION_MAX_STEP = 10;
	public static int COLLISION_STEP_ADD = 1;

	/** 缓存数值地图数据 */
	public static boolean MAP_DATA_BUFFER_OPTIMIZE = false;

	/** script1.dat pkg_temp.dat;*/
	public static boolean compressHk = false;

	public static boolean bufferUIComponents = false;
	public static float scale = 1.0f;
	
	public static int standardUIWidth = 800;
	public static int standardUIHeight=480;
	
	public static  String uiModel = "Android";

	/**
	 * Requires GameMIDlet.inst to be set, because the property is read through it.
	 */
	public static String getChannelCode() {
		String channel = GameMIDlet.inst.getAppProperty("ChannelCode");
		if (channel == null)
			channel = "00100001";
		return channel;
	}

	public static String getUIModel() {
		return uiModel;
	}

	/**
	 * Returns the constant regardless of uiModel, which can be changed at run time.
	 */
	public static String getModel() {
		return "Android";
	}

	/**
	 * Without the microedition.platform property this yields "Android " followed by the GL version
	 * string.
	 */
	public static String getJVMCode() {
		String jvmCode = System.getProperty("microedition.platform");
		if (jvmCode == null)
			jvmCode = GameConfig.getModel();
		return jvmCode + " " + Platform.getGLVersion();
	}


	/**
	 * Also reads through GameMIDlet.inst, so the MIDlet instance must exist first.
	 */
	public static String getClientVersion() {
		String ver = GameMIDlet.inst.getAppProperty("MIDlet-Version");
		if (ver == null)
			ver = "2.7";
		return ver;
	}

	/**
	 * Returns a fixed string typed as Object, so callers that need a String must cast it or call
	 * toString.
	 */
	public static Object getRevisionCode() {
		return "VN";
	}
}
