/*
 * Holds a rectangular UI element with an ordered list of drawable entries, each drawn relative to
 * the element's origin according to its type. Each frame, cycle() moves either the element or its
 * flagged entries along a byte track or a fixed direction, then polls keys, two touch-release and
 * two drag channels, and a tick counter, firing script callbacks with the element id. Touch and
 * drag state is shared through UserAction globals; a hit writes 0x80000000 back, so items polled
 * later that frame see nothing pending. setNeedDownOffset must be called before setPanelItem for
 * its y shift to apply.
 */
package kip.world;

import com.tordetix.android.opengl.GLGraphics;
import com.tordetix.core.animate.AnimatePlayer;
import com.tordetix.core.entry.GameMIDlet;
import com.tordetix.core.image.ImageSet;
import com.tordetix.core.mapview.GameView;
import com.tordetix.core.script.GTLManager;
import com.tordetix.core.sprite.GameSprite;
import com.tordetix.core.util.Const;
import com.tordetix.core.util.GraphicsUtil;
import com.tordetix.core.util.UserAction;
import com.tordetix.core.world.EventManager;
import com.tordetix.core.world.GameConfig;
import com.tordetix.core.world.GameSpriteManager;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import kip.sprite.GameSpriteEx;
import kip.util.ConstEx;

public class GamePanelItem {
	
	//panel item config index
	public static final byte CONFIG_LAYER = 0;
	public static final byte CONFIG_CANTOUCH = 1;//是否可以触发onTouch事件
	/**
	 * Index of the main text color passed to drawMixedText.
	 */
	public static final byte CONFIG_CORLOR = 2;
	public static final byte CONFIG_3DCOLOR = 3;
	/**
	 * Nonzero selects 3D text drawing; a nonzero subData2 on a string entry then sets a font size
	 * in OpenGL mode.
	 */
	public static final byte CONFIG_3DSTRING = 4;
	/**
	 * Read only when config has exactly six entries.
	 */
	public static final byte CONFIG_CANDRAG = 5;
	
	//data type
	public static final byte 
		DATA_TYPE_STRING = 0,
		DATA_TYPE_IMAGE = 1,
		DATA_TYPE_IMAGESET = 2,				
		DATA_TYPE_ANIMATE = 3,
		DATA_TYPE_LINE = 4,
		DATA_TYPE_RECT = 5,
		DATA_TYPE_FILL_RECT = 6,
		DATA_TYPE_ALPHA_RECT = 7,
		DATA_TYPE_HEAD_ICON = 8,
	DATA_TYPE_NUMBER=9,	
	DATA_TYPE_TARGET_HEAD_ICON=10,
	DATA_TYPE_MULTI_STRING = 11,
	DATA_TYPE_FILL_IMAGESET = 12,
	DATA_TYPE_FILL_IMAGESET_COL = 13;
	
	//////////////////////////////////////////////////////////////////////////
	
	public int id;
	
	/**
	 * Item rectangle, used both as the draw clip and as the touch and drag hit area.
	 */
	public int x;
	public int y;
	public int w;
	public int h;	
	/**
	 * Indices 0 to 4 are always read, so the array needs at least five entries.
	 */
	public int[] config;
	
	/**按钮值，-1表示不响应按键*/
	public int keyCode = -1;
	
	/**按键是否在松开后才清一次*/
	private boolean keyClear = true;
	
	/**
	 * Holds GamePanelItemData entries, drawn in list order so later entries paint over earlier
	 * ones.
	 */
	public Vector dataList = new Vector();

	/**
	 * -1 disables direction movement; a non-null moveTrack takes priority over it.
	 */
	public int moveDir = -1;
	public int moveSpeed;
	/**
	 * Pairs of (dx, dy) subtracted from the position, one pair per cycle.
	 */
	public byte[] moveTrack;
	
	/**
	 * 调用间隔
	 */
	public int callTick = -1;

	
	/**是否显示*/
	public boolean show;
	/**
	 * When true, cycle moves the flagged entries instead of the item itself.
	 */
	private boolean isCycleData;

	public int layer;

	/**
	 * Cooldown start time in ms; cdTime is the total length and cdTimeDis the part counted as
	 * already elapsed.
	 */
	private long lastCdTime = 0;
	private int cdTime;
	private int cdTimeDis;
	private boolean needDownOffset;
	
	/**
	 * Index of the next (dx, dy) pair in moveTrack.
	 */
	private int moveTick =0;
	
	/**
	 * Cycles counted since the last timed callback.
	 */
	private long currentCallTick=0;
	
	/**
	 * config is kept by reference, and config[0] is read at once, so a null or empty array throws
	 * here.
	 */
	public GamePanelItem(int id,int[] config){
		this.id = id;
		this.config = config;
		this.layer = config[CONFIG_LAYER];
	}
	
	public void setPanelItem(int x,int y,int w,int h,int keyCode,int callTick){
		// The offset applies only to the y passed in here, so the flag must be set first.
		if(needDownOffset) {
			y += GameConfigEx.scaleUpScreenHeight-GameConfig.standardUIHeight;
		}
		
		this.x = x;
		this.y = y;		
		this.w = w;
		this.h = h;
		
		/*如果keycode的低24位为0，则取高8位作为真实keycode，并关闭keyClear*/
		if((keyCode|0xFF000000)==0xFF000000){
			this.keyCode = keyCode>>24;
			keyClear = false;
		} else {
			this.keyCode = keyCode;
			keyClear = true;
		}
		this.callTick = callTick;
	}
	
	/**
	 * Resets moveTick so a new track starts from its first pair.
	 */
	public void setMove(int dir,int speed,byte[] track){
		this.moveDir = dir;
		this.moveSpeed = speed;
		this.moveTrack = track;
		this.moveTick = 0;
	}
	
	/**
	 * subData2 is 0, so a string entry added here never overrides the font size; isCycle starts
	 * false.
	 */
	public void addItemData(Object data,int x, int y, byte type,int subData){
		GamePanelItemData panelItemdata = new GamePanelItemData();		
		panelItemdata.data = data;
		panelItemdata.x = x;
		panelItemdata.y = y;
		panelItemdata.type = type;
		panelItemdata.subData = subData;
		panelItemdata.subData2 = 0;
		dataList.addElement(panelItemdata);
	}
	
	public void addItemData2(Object data,int x, int y, byte type,int subData,int subData2){
		GamePanelItemData panelItemdata = new GamePanelItemData();		
		panelItemdata.data = data;
		panelItemdata.x = x;
		panelItemdata.y = y;
		panelItemdata.type = type;
		panelItemdata.subData = subData;
		panelItemdata.subData2 = subData2;
		dataList.addElement(panelItemdata);
	}
	
	public int getItemDataCount(){
		return dataList.size();
	}

	public void removeItemData(int index){
		dataList.removeElementAt(index);
	}
	
	/**
	 * True once the entry's relative y is above the top by more than one character height.
	 */
	public boolean itemDataCanRemove(int index){
		final GamePanelItemData panelItemdata = (GamePanelItemData) dataList.elementAt(index);
		if(panelItemdata!=null&&panelItemdata.y<-GraphicsUtil.CHAR_HEIGHT){
			return true;
		} else {
			return false;
		}
	}
	
	public void draw(Graphics g){
		
		if(show==false||dataList.size()==0) return;
		
		
		// Negative origins are clamped to 0 for the clip while w and h stay unchanged.
		int originX = (x>0)?x:0;
		int originY = (y>0)?y:0;
		g.setClip(originX,originY,w,h);
		int dataCnt = dataList.size();
		
		for(int j=0;j<dataCnt;j++){
			
			final GamePanelItemData panelItemdata = (GamePanelItemData) dataList.elementAt(j);			
			// Each entry is drawn in its own try so one failing entry does not stop the rest.
			try {
				drawData(g,panelItemdata);
			} catch(Exception e) {
				e.printStackTrace();
			}			
		}
		
		// Example: cdTime 1000, cdTimeDis 200, 300 ms elapsed gives showDis = h*500/1000 = h/2, so
		// only the lower half is shaded; the shade ends once elapsed time reaches 800.
		if(cdTime>0){
			final int disTime = (int)(System.currentTimeMillis()-lastCdTime);
			if(disTime>=cdTime-cdTimeDis){
				cdTime = 0;
				cdTimeDis = 0;
				// Returns at once, so on the frame the cooldown ends the effect animation and the
				// clip reset below are not drawn.
				return;
			}
			final int showDis = h*(cdTimeDis+disTime)/cdTime;
			g.setClip(x, y+showDis, w, h-showDis);			
			g.setColor(0x88000000);
			g.fillArc(x, y, w, h, 0, 360);
		}

		GameWorldEx gameWorld = (GameWorldEx) GameMIDlet.inst.getWorld();
		// The panel's effect animation is drawn on whichever item id matches effectId.
		if(gameWorld.gamePanel.effectId==id){
			gameWorld.gamePanel.effectAp.draw(g, x+w/2-4, y+h/2);
		}

		// The clip is reset to the full view only at scale 1.
		if(GameConfig.scale==1.0f) g.setClip(0, 0, GameView.viewWidth,GameView.viewHeight);
		
	}

	private void drawData(Graphics g,GamePanelItemData panelItemdata){
		
		Object data = panelItemdata.data;
		// Entry offsets are relative to the item's current position, so item movement carries all
		// entries along.
		int x = this.x+panelItemdata.x;
		int y = this.y+panelItemdata.y;
		
		switch(panelItemdata.type){
		
		case DATA_TYPE_IMAGE:
			// subData is the anchor for drawImage.
			g.drawImage((Image)data, x, y, panelItemdata.subData);
			break;

		case DATA_TYPE_IMAGESET:
			// subData packs the frame in its low 16 bits and the last drawFrame argument in its
			// high bits; e.g. (2<<16)|7 draws frame 7 with 2, and a negative value draws nothing.
			if(panelItemdata.subData>=0){
				// When scaled, the clip is widened to the standard UI area.
				if(GameConfig.scale!=1.0f) g.setClip(0, 0, GameConfig.standardUIWidth,GameConfigEx.scaleUpScreenHeight);
				((ImageSet)data).drawFrame(g, panelItemdata.subData&0xFFFF, x, y, panelItemdata.subData>>16);		
			}
			break;

		case DATA_TYPE_ANIMATE:
			AnimatePlayer ap = (AnimatePlayer)data;
			// The player advances one step per draw, so it only animates while the item is drawn.
			ap.draw(g, x, y);
			ap.cycle();
			break;

		case DATA_TYPE_FILL_RECT:
			// data holds {width, height}; subData is the color.
			int[] rect = (int[])data;
			g.setColor(panelItemdata.subData);
			g.fillRect(x, y, rect[0], rect[1]);
			break;

		case DATA_TYPE_RECT:
			rect = (int[])data;
			g.setColor(panelItemdata.subData);
			g.drawRect(x, y, rect[0], rect[1]);
			break;

		case DATA_TYPE_LINE:
			rect = (int[])data;
			g.setColor(panelItemdata.subData);
			// data holds {x1, y1, x2, y2}, relative to the entry position.
			g.drawLine(rect[0]+x, rect[1]+y, rect[2]+x, rect[3]+y);
			break;	
		case DATA_TYPE_STRING:			
			if(config[CONFIG_3DSTRING]!=0){
				if(panelItemdata.subData2!=0){
					Font oldFont = null;
					Font oldFontG = GraphicsUtil.font;
					// In OpenGL mode both the Graphics font and GraphicsUtil.font are swapped to
					// size subData2, then both are restored after drawing.
					if(Canvas.openglMode){
						oldFont = g.getFont();
						Font setCurrentFont = Font.getFont(GraphicsUtil.font.getFace(), GraphicsUtil.font.getStyle(), panelItemdata.subData2);
						g.setFont(setCurrentFont);
						GraphicsUtil.font = setCurrentFont;
					}
					GraphicsUtil.drawMixedText(g, (String) data, x, y, config[CONFIG_CORLOR], config[CONFIG_3DCOLOR], true, panelItemdata.subData);
					if(Canvas.openglMode){						
						g.setFont(oldFont);
						GraphicsUtil.font = oldFontG;
					}
				}else{
					GraphicsUtil.drawMixedText(g, (String) data, x, y, config[CONFIG_CORLOR], config[CONFIG_3DCOLOR], true, panelItemdata.subData);
				}
				
			} else {
				GraphicsUtil.drawMixedText(g, (String) data, x, y, config[CONFIG_CORLOR], config[CONFIG_3DCOLOR], false, panelItemdata.subData);
			}
			break;
		case DATA_TYPE_MULTI_STRING:			
			boolean is3d = config[CONFIG_3DSTRING]!=0;
			String[] lines = (String[])data;
			int height = 0;
			// Lines are stacked CHAR_HEIGHT apart from the entry's y.
			for(int lh = 0 ;lh<lines.length;lh++){
				GraphicsUtil.drawMixedText(g, lines[lh], x, y+height, config[CONFIG_CORLOR], config[CONFIG_3DCOLOR], is3d, panelItemdata.subData);
				height+=GraphicsUtil.CHAR_HEIGHT;
			}
			break;			
			
		case DATA_TYPE_ALPHA_RECT:			
			rect = (int[])data;
			GraphicsUtil.fillAlphaRect(g, panelItemdata.subData, x, y, rect[0], rect[1]);
			break;			
			
		case DATA_TYPE_HEAD_ICON:
			// data is a sprite id; when no sprite is found, nothing is drawn.
			GameSprite sprite = GameSpriteManager.getSprite((Integer)data);
			if(sprite!=null){
				// Under OpenGL with scaling, graphics scale is reset to 1 and coordinates are
				// pre-multiplied, then scale is restored; e.g. scale 1.5 turns x 100 into 150.
				if(GameConfig.scale!=1.0f && Canvas.openglMode) {
					((GLGraphics)g).setScale(1.0f);
					x = (int) (x*GameConfig.scale);
					y =(int) (y*GameConfig.scale);
				}
				sprite.drawHeadIcon(g, x, y, panelItemdata.subData==1);	
				if(GameConfig.scale!=1.0f && Canvas.openglMode) ((GLGraphics)g).setScale(GameConfig.scale);
			}
			break;
		case DATA_TYPE_TARGET_HEAD_ICON:
			GameSpriteEx spriteex = (GameSpriteEx)GameSpriteManager.getSprite((Integer)data);
			if(spriteex!=null){
				if(GameConfig.scale!=1.0f && Canvas.openglMode) {
					((GLGraphics)g).setScale(1.0f);
					x = (int) (x*GameConfig.scale);
					y =(int) (y*GameConfig.scale);
				}
				spriteex.drawTargetHeadIcon(g, x, y, panelItemdata.subData==1);	
				if(GameConfig.scale!=1.0f && Canvas.openglMode) ((GLGraphics)g).setScale(GameConfig.scale);
			}
			break;
			
		case DATA_TYPE_NUMBER:
			// With subData 96, values below 10 are drawn 3 pixels further right.
			if(panelItemdata.subData==96)
			{
				if	(((Integer)data).intValue()>=10)				
				{
					GraphicsUtil.drawImageNumber(g, ((Integer)data).intValue(), x, y, panelItemdata.subData,false);
				}
				else
				{
					GraphicsUtil.drawImageNumber(g, ((Integer)data).intValue(), x+3, y, panelItemdata.subData,false);
				}
			}
			else
			{
				GraphicsUtil.drawImageNumber(g, ((Integer)data).intValue(), x, y, panelItemdata.subData,false);
			}
			break;
		case DATA_TYPE_FILL_IMAGESET:
			// subData is split into its low 16 bits and its high bits; subData2 is passed as the
			// last argument.
			GraphicsUtil.drawSpellRow(g, x, y, panelItemdata.subData&0XFFFF,(ImageSet)data,panelItemdata.subData>>16,panelItemdata.subData2);
			break;
		case DATA_TYPE_FILL_IMAGESET_COL:
			GraphicsUtil.drawSpellCol(g, x, y, panelItemdata.subData&0XFFFF,(ImageSet)data,panelItemdata.subData>>16,panelItemdata.subData2);
			break;
		default:
			
		}
	}
	
	public void cycle(){
		
		// Hidden items skip movement, input and the timed callback.
		if(show == false) return;
		
		// While unTransparentCount is positive, items whose layer is below ignorePanelItemCycle
		// are frozen.
		if(GTLManager.unTransparentCount>0&&config[CONFIG_LAYER]<GameConfigEx.ignorePanelItemCycle) return;
		
		if(isCycleData){
			cycleData();
		} else {
			cycleMove();
		}
		
		// A key callback returns early, skipping touch, drag and timed-callback checks for this
		// cycle.
		if(keyCode>=0){
			
			if(UserAction.isKeyPressed(keyCode, keyClear)){
				GameMIDlet.inst.getWorld().gameWorldGtl.getVM().callback(GamePanel.keyFunctionId, new int[]{id,keyCode});
				return;
			}
		} else if(keyCode==-2){
			if(UserAction.keyFlagCache!=0 && UserAction.keyChecker==0){
				//有缓存的按键且未开始检测时，不清除按键状态
			} else {
				UserAction.clearKeyStates();
			}
			
		}else if(keyCode==-3) {
			if(UserAction.isAnyKeyPressed()){
				GameMIDlet.inst.getWorld().gameWorldGtl.getVM().callback(GamePanel.keyFunctionId, new int[]{id,keyCode});
				return;
			}
			
		} else if(keyCode==-4) {
			if(UserAction.isAnyKeyPressed()){
				if(UserAction.keyFlagCache!=0 && UserAction.keyChecker==0){
					//有缓存的按键且未开始检测时，不清除按键状态
				} else {
					UserAction.clearKeyStates();
				}				
				GameMIDlet.inst.getWorld().gameWorldGtl.getVM().callback(GamePanel.keyFunctionId, new int[]{id,keyCode});
				return;
			}
			
		}
		
		//点击检测
		int pointX,pointY,data;
		// A set sign bit means no pending release; the low 15 bits hold x and the next 15 hold y,
		// e.g. (200<<15)|120 gives x 120, y 200.
		if(config[CONFIG_CANTOUCH]==1&&UserAction.pointReleaseFlag>>31==0){
			
			data = UserAction.pointReleaseFlag&0x3FFFFFFF;
			pointX = data&0x7FFF;
			pointY = data>>15;
			
			// Strict comparisons, so points exactly on the item's edges do not hit.
			if((pointX>x)&&(pointX<x+w)
					&&(pointY>y)&&(pointY<y+h)){				
				// Marks the release consumed and drops the queued event so no other item handles
				// it.
				UserAction.pointReleaseFlag = 0x80000000;
				EventManager.removeEvent(Const.EVENT_POINT_RELEASED);
				GameWorldEx world = (GameWorldEx) GameMIDlet.inst.getWorld();
				world.gameWorldGtl.getVM().callback(GamePanel.touchFunctionId, new int[]{id});
			}			
		}
		
		//拖动事件
		if(config.length==6&&config[CONFIG_CANDRAG]!=0&&UserAction.pointDraggedFlag>>31==0){
			data = UserAction.pointDraggedFlag&0x3FFFFFFF;
			pointX = data&0x7FFF;
			pointY = data>>15;
			if((pointX>x)&&(pointX<x+w)
					&&(pointY>y)&&(pointY<y+h)){				
				UserAction.pointDraggedFlag = 0x80000000;
				EventManager.removeEvent(Const.EVENT_POINT_DRAGGED);
				GameMIDlet.inst.getWorld().gameWorldGtl.getVM().callback(GamePanel.dragFunctionId, new int[]{id,pointX,pointY});
			}			
		}
		
		
		//第二组点击检测
		if(config[CONFIG_CANTOUCH]==1&&UserAction.pointReleaseFlag1>>31==0){
			
			data = UserAction.pointReleaseFlag1&0x3FFFFFFF;
			pointX = data&0x7FFF;
			pointY = data>>15;
			
			if((pointX>x)&&(pointX<x+w)
					&&(pointY>y)&&(pointY<y+h)){				
				UserAction.pointReleaseFlag1 = 0x80000000;
				EventManager.removeEvent(ConstEx.EVENT_POINT_RELEASED1);
				GameWorldEx world = (GameWorldEx) GameMIDlet.inst.getWorld();
				world.gameWorldGtl.getVM().callback(GamePanel.touchFunctionId, new int[]{id});
			}			
		}
		
		//第二组拖动事件
		if(config.length==6&&config[CONFIG_CANDRAG]!=0&&UserAction.pointDraggedFlag1>>31==0){
			data = UserAction.pointDraggedFlag1&0x3FFFFFFF;
			pointX = data&0x7FFF;
			pointY = data>>15;
			if((pointX>x)&&(pointX<x+w)
					&&(pointY>y)&&(pointY<y+h)){				
				UserAction.pointDraggedFlag1 = 0x80000000;
				EventManager.removeEvent(ConstEx.EVENT_POINT_DRAGGED1);
				GameMIDlet.inst.getWorld().gameWorldGtl.getVM().callback(GamePanel.dragFunctionId, new int[]{id,pointX,pointY});
			}			
		}
		
		//call back
		if(callTick>=0){
			currentCallTick++;
			if(currentCallTick>=callTick){
				GameMIDlet.inst.getWorld().gameWorldGtl.getVM().callback(GamePanel.callFunctionId, new int[]{id});
				currentCallTick=0;
			}			
		}
	}

	/**
	 * Example: track {2,0,2,0} moves x left by 2 on two cycles, the third cycle nulls the track,
	 * and direction movement resumes on the next cycle.
	 */
	private void cycleMove(){
		if(moveTrack!=null){
			if(moveTick<moveTrack.length/2){
				x-=moveTrack[moveTick*2];
				y-=moveTrack[moveTick*2+1];
				moveTick++;
			} else {
				moveTrack = null;
			}
			
		} else if(moveDir!=-1){
			
			switch(moveDir){
			case Const.DIR_DOWN:
				y+=moveSpeed;
				break;
			case Const.DIR_RIGHT:
				x+=moveSpeed;
				break;
			case Const.DIR_LEFT:
				x-=moveSpeed;
				break;
			case Const.DIR_UP:
				y-=moveSpeed;
				break;
			}
		}
	}
	
	/**
	 * Once the track ends, the local copy stays set, so no entry moves by direction until the next
	 * cycle; if no entry is flagged, the track never advances.
	 */
	private void cycleData(){
		int dataCnt = dataList.size();		
		// Every flagged entry takes the same track step in a tick.
		byte[] track = moveTrack;
		int tick = moveTick;
		for(int i=0;i<dataCnt;i++){
			final GamePanelItemData panelItemdata = (GamePanelItemData) dataList.elementAt(i);
			if(panelItemdata.isCycle==false) continue;
			
			if(track!=null){
				if(tick<track.length/2){
					panelItemdata.x-=track[tick*2];
					panelItemdata.y-=track[tick*2+1];
					moveTick = tick+1;
				} else {
					moveTrack = null;
				}
				
			} else if(moveDir!=-1){
				
				switch(moveDir){
				case Const.DIR_DOWN:
					panelItemdata.y+=moveSpeed;
					break;
				case Const.DIR_RIGHT:
					panelItemdata.x+=moveSpeed;
					break;
				case Const.DIR_LEFT:
					panelItemdata.x-=moveSpeed;
					break;
				case Const.DIR_UP:
					panelItemdata.y-=moveSpeed;
					break;
				}
			}

		}
	}

	public void setCycleData(boolean isCycleData) {
		this.isCycleData = isCycleData;
	}
	
	/**
	 * time is the total cooldown in ms and dis the part counted as already elapsed; timing starts
	 * now.
	 */
	public void setCd(int time,int dis){
		this.cdTime = time;
		this.cdTimeDis = dis;
		lastCdTime = System.currentTimeMillis();
	}

	/**
	 * An index outside dataList throws from elementAt.
	 */
	public void setData(int index, Object data) {
		final GamePanelItemData panelItemdata = (GamePanelItemData) dataList.elementAt(index);
		panelItemdata.data = data;
	}
	
	public void setSubData(int index, int subdata) {
		final GamePanelItemData panelItemdata = (GamePanelItemData) dataList.elementAt(index);
		panelItemdata.subData = subdata;
	}

	public void setDataCycle(int index, boolean isCycle) {
		final GamePanelItemData panelItemdata = (GamePanelItemData) dataList.elementAt(index);		
		panelItemdata.isCycle = isCycle;
	}

	/**
	 * Returns a new array with the entry's offset relative to the item origin.
	 */
	public int[] getDataXY(int index) {
		final GamePanelItemData panelItemdata = (GamePanelItemData) dataList.elementAt(index);
		return new int[]{panelItemdata.x,panelItemdata.y};
	}

	public void setDataPosition(int index, int tx, int ty) {
		final GamePanelItemData panelItemdata = (GamePanelItemData) dataList.elementAt(index);
		panelItemdata.x = tx;
		panelItemdata.y = ty;		
	}
	
	public void setNeedDownOffset(boolean need){
		this.needDownOffset = need;
	}
}
