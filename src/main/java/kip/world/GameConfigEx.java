/*
 * Holds tunable display and sprite settings as static fields next to those inherited from
 * GameConfig, fills them from an int array, and recomputes the GameView sizes when the screen or
 * an on-screen panel changes. setPanelIgnorence and updateScreenSetting both end by resizing the
 * view, so the keyBoard flag and height must be set before the size is computed.
 */
package kip.world;

import com.tordetix.core.entry.GameMain;
import com.tordetix.core.mapview.GameView;
import com.tordetix.core.world.GameConfig;

//游戏配置类
public class GameConfigEx extends GameConfig{
	public static short flyEffectDY = 20;	//技能伤害飞字Y轴位移
	public static int autoSelectDistance = 140;
	public static int lostSelectDistance = 160;
	public static int positionDistance = 20;
	public static int sendPositionLimit = 2000;
	public static int followMaxDis = 80;
	public static boolean autoShowSpriteName = true;
	public static int autoShowSpriteNameDistance = 80;
	public static int ignorePanelItemCycle = 90;
	public static boolean touchSelectForceTarget = true; //触屏选人强制锁定目标
	public static boolean isLargerRes = false;	//是否为大分辨率资源
	public static boolean needCycleSpriteShowName = false;	//是否循环所有精灵的名字
	/**地图Y轴偏移*/
    public static int mapOffsetY = 0;
    
    /**
     * 放大屏幕的高
     */
    public static int scaleUpScreenHeight = 0;
	
	/**
	 * Expects at least 18 entries in this fixed order; flags are true only for the value 1, and
	 * entry 17 is cast to short.
	 */
	public static void setConfig(int[] config) {
		numberImageIndex = config[0];
		flyNumberIndex = config[1];
		flyNumberBlockCount = config[2];
		spriteFlyingStringDelay = config[3];
		spritePlayAnimateDelay = config[4];
		netplayerShowMaxCount = config[5];
		keepGoingDistance = config[6];
		autoSelectDistance = config[7];
		lostSelectDistance = config[8];
		positionDistance = config[9];
		sendPositionLimit = config[10];
		followMaxDis = config[11];
		autoShowSpriteName = config[12] == 1;
		autoShowSpriteNameDistance = config[13];
		ignorePanelItemCycle = config[14];
		isLargerRes = config[15] == 1;
		needCycleSpriteShowName = config[16] == 1; 
		flyEffectDY = (short)config[17];
	}
	
	/**
	 * 当对应面板关闭或打开后调用
	 */
	public static void setPanelIgnorence(boolean isIgnorence, int panelHeight) {
		keyBoard = isIgnorence;	
		keyBoardHeight = panelHeight;
		updateViewSize();
	}
	
	public static void updateViewSize() {
	    GameMain.inst.updateViewSize();
        // The platform size is taken first and the panel height is then added back, while
        // updateViewSize(w, h) subtracts it.
        if (GameConfig.keyBoard) {
            GameView.viewHeight += GameConfig.keyBoardHeight;
        }
	}
	
	public static void updateScreenSetting() {
	    int w = GameMain.inst.getWidth();
	    int h = GameMain.inst.getHeight();
	    // Nothing changes when the width reaches the standard; for example, w 480 against 800
	    // gives a scale of 0.6, and a 720 view height then gives scaleUpScreenHeight 1200.
	    if (w < GameConfig.standardUIWidth) { //屏幕宽度小于标准UI宽度时按比例缩放
			GameConfig.scale = ((float)w)/GameConfig.standardUIWidth;
			GameConfig.uiModel = "AndroidMid";
			GameConfigEx.updateViewSize(w, h);
			scaleUpScreenHeight = (int)(GameView.viewHeight / GameConfig.scale);
		}
	}
	
	public static void updateViewSize(int w, int h) {
		GameView.viewWidth  = w;
		GameView.viewHeight = h;
		
		if (GameConfig.keyBoard) {
            GameView.viewHeight -= GameConfig.keyBoardHeight;
        }
		
		GameView.showWidth  = GameView.viewWidth;
		GameView.showHeight = GameView.viewHeight;
		GameView.windowWidth  = GameView.viewWidth;
        GameView.windowHeight = GameView.viewHeight;
	}        
	
	public static int getSpecialChnlConfig()
	{
        // Parsing "0000" in base 2 gives 0, so the result is always 0x40000000.
        return 0x40000000 | Integer.parseInt("0000", 2);
	}	
	
}
