/*
 * Builds each frame's draw list so that map layer objects and game sprites are drawn in depth
 * order, limits how many network players and pets are shown, and maps touch points to sprites.
 * updateYOrder2 fills the inherited yOrder array with entries of four shorts and sets yOrderCount.
 * drawYOrder then reads those entries back to draw each sprite or map object and to record its
 * screen box. getMouseSelectSprite and positionIsExit test sprite boxes against a point, and both
 * use the static boxMouse array as scratch space.
 */
package kip.world;

import com.tordetix.core.map.GameMap;
import com.tordetix.core.mapview.GameView;
import com.tordetix.core.mapview.IYorder;
import com.tordetix.core.mapview.MapData;
import com.tordetix.core.util.MathUtil;
import com.tordetix.core.world.GameSpriteManager;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import kip.sprite.GameExit;
import kip.sprite.GameNetPlayer;
import kip.sprite.GamePet;
import kip.sprite.GameSpriteEx;
import kip.sprite.RoleControl;

public class GameViewEx extends GameView{

    /** 战斗背景 */
    public static Image battleBackImg;

    public GameViewEx(GameMap map) {
        super(map);
    }
    
    @Override
    protected void updateYOrder2(){    	
        // Write position in yOrder. Each entry takes four shorts: its kind (0 for a sprite, 100
        // plus the layer index for a map object), its index in its own list, a depth key, and x.
        int yOrderPoint = 0;
        int layerIndex=0;
        int index=0;
       
        GameMap tmpMap = mapData.map;

        //地图Layer0-Layer1
        for(layerIndex=0;layerIndex<2;layerIndex++){
            int count = tmpMap.layerData[layerIndex].size();
            for (index=0;index<count;index++) {
            	
                short[] data = (short[])tmpMap.layerData[layerIndex].elementAt(index);
                if(mapNPCInScreen(data)){                	
                    short x = data[1];
                    short y = data[2];
                    yOrder[yOrderPoint++] = (short)(layerIndex+100);
                    yOrder[yOrderPoint++] = (short)index;
                    // The depth key adds map height times (layer minus 2) to y, so lower layers
                    // sort below higher ones. With map height 400, a layer 0 object at y 50 gets
                    // -750, and a layer 3 object at y 30 gets 430.
                    yOrder[yOrderPoint++] = (short)(tmpMap.height*(layerIndex-2)+y);
                    yOrder[yOrderPoint++] = x;
                }
            }
        }

        //游戏精灵
        int landStart = yOrderPoint;
        // landStart marks where sprite entries begin. The layer 0 and 1 entries before it stay in
        // list order and are left out of the sort at the end.
        int count = GameSpriteManager.gameSprites.size();
        
        // Counts every network player seen so far, including ones already skipped, so each player
        // past netplayerShowMaxCount is flagged beSkiped and gets no entry.
        int showPlayerCount = 0;
        for (index=0;index<count;index++) {
            IYorder iYorder = (IYorder)GameSpriteManager.gameSprites.elementAt(index);
            if(iYorder instanceof GameNetPlayer){
            	showPlayerCount++;
            	if(showPlayerCount>GameConfigEx.netplayerShowMaxCount){
            		((GameNetPlayer) iYorder).beSkiped = true;
            		continue;
            	}else{
            		((GameNetPlayer) iYorder).beSkiped = false;
            	}
            }else if(iYorder instanceof GamePet){
            	// A pet is judged by the player count reached so far. With a maximum of 3, a pet
            	// listed after the fourth network player is skipped, while a pet listed earlier is
            	// still shown.
            	if(showPlayerCount>GameConfigEx.netplayerShowMaxCount){
            		((GamePet) iYorder).beSkiped = true;
            		continue;
            	}else{
            		((GamePet) iYorder).beSkiped = false;
            	}
            }
            
            // 排除屏幕外的精灵
            box = iYorder.getAnimateBox(box);
            // Only sprites whose animation box overlaps the view rectangle get an entry.
            if(MathUtil.rectIntersect(
                               box[0], box[1], box[2], box[3],
                               viewX, viewY, viewWidth, viewHeight
                               ))
            {
                yOrder[yOrderPoint++] = (short)0;
                yOrder[yOrderPoint++] = (short)index;
                // Uses the same depth formula as map objects, with the sprite's own layer, so
                // sprites and objects on layer 2 and above fall into one ordering.
                yOrder[yOrderPoint++] = (short)(iYorder.getY()+tmpMap.height*(iYorder.getLayerIndex()-2));
                yOrder[yOrderPoint++] = (short)iYorder.getX();
            }
        }

        //地图Layer2及以上
        for(layerIndex=2;layerIndex<tmpMap.layerData.length;layerIndex++){
            count = tmpMap.layerData[layerIndex].size();                        
            for (index=0;index<count;index++) {
                short[] data = (short[])tmpMap.layerData[layerIndex].elementAt(index);
                if(mapNPCInScreen(data)){
                    short x = data[1];
                    short y = data[2];
                    yOrder[yOrderPoint++] = (short)(layerIndex+100);
                    yOrder[yOrderPoint++] = (short)index;
                    yOrder[yOrderPoint++] = (short)(tmpMap.height*(layerIndex-2)+y);
                    yOrder[yOrderPoint++] = x;
                }
            }
        }
        yOrderCount = yOrderPoint;

        // The start and length passed are counted in four-short entries, which is why the short
        // offsets are shifted right by 2. This covers the sprites and the layer 2 and higher
        // objects together.
        sort(yOrder, landStart>>2, (yOrderCount-landStart)>>2);
    }
    
    /**
     * Shared scratch box for the hit tests below; it is handed to getAnimateBox to fill.
     */
    private static int[] boxMouse = new int[4];
    
    /**
     * 鼠标选中精灵
     * @param mouseX
     * @param mouseY
     * @return 距离点击位置最近的可选精灵，没有则为null
     */
    public GameSpriteEx getMouseSelectSprite(int mouseX,int mouseY){
    	
    	// Touch coordinates are relative to the screen. Adding the view origin puts them in map
    	// coordinates, like the sprite boxes.
    	mouseX += viewX;
    	mouseY += viewY;
    	
    	GameSpriteEx result = null;
    	// A hit can only be chosen if the centre of its box lies less than 1000 from the point.
    	int nearest = 1000;
    	for(int i=0;i<GameSpriteManager.gameSprites.size();i++){
    		GameSpriteEx gameSprite = (GameSpriteEx)GameSpriteManager.gameSprites.elementAt(i);
    		// A sprite cannot be picked if the current target selector rejects it, or if
    		// updateYOrder2 flagged it as over the display cap.
    		if(RoleControl.selectTarget.checkTarget(gameSprite)==null || gameSprite.beSkiped){
    			continue;
    		}
    		
    		boxMouse = gameSprite.getAnimateBox(boxMouse);
    		int[] edgeBox = gameSprite.getEdgeBox();
    		// When a sprite has an edge box, that box is used for hit testing instead of its
    		// animation box.
    		if(edgeBox!=null) {
    			boxMouse = edgeBox;
    		}
    		
    		if(MathUtil.rectIn(boxMouse[0], boxMouse[1], boxMouse[2], boxMouse[3], mouseX, mouseY)){
    			int distance = MathUtil.distance(boxMouse[0]+boxMouse[2]/2, boxMouse[1]+boxMouse[3]/2, mouseX, mouseY);
    			if(distance<nearest){
    				nearest = distance;
    				result = gameSprite;
    				// Force targeting starts each time a nearer sprite replaces the result, so it
    				// can run more than once in one call.
    				if(GameConfigEx.touchSelectForceTarget){
    					RoleControl.instance.startForceTarget();
    				}
    			}
    		}
    	}
    	
    	return result;
    }
    
    /**
     * 该位置是否有传送点，用于移动结束进行判断
     * @param mouseX
     * @param mouseY
     * @return 该位置有传送点时为true
     */
    public static boolean positionIsExit(int mouseX,int mouseY){
    	
    	// The point is compared with the boxes as given, with no view offset, so callers pass map
    	// coordinates. The first exit whose box contains the point ends the search.
    	for(int i=0;i<GameSpriteManager.gameSprites.size();i++){
    		GameSpriteEx gameSprite = (GameSpriteEx)GameSpriteManager.gameSprites.elementAt(i);
    		if(!(gameSprite instanceof GameExit)){
    			continue;
    		}
    		
    		boxMouse = gameSprite.getAnimateBox(boxMouse);
    		if(MathUtil.rectIn(boxMouse[0], boxMouse[1], boxMouse[2], boxMouse[3], mouseX, mouseY)){
    			return true;
    		}
    	}
    	return false;    	
    }
    
    @Override
    protected void drawYOrder(Graphics g, int viewX, int viewY) {
		int type,idx;
		int aniSetId = 0;
		int animateId;
		// The dirty list is rebuilt each frame from the boxes of whatever gets drawn.
		mapNpcDirtyData = new Vector<>();
		for(int i=0; i<yOrderCount; i+=4){
			type = yOrder[i];
			idx = yOrder[i+1];
			switch(type){
			case 0:
				// 其他精灵
				if(idx < GameSpriteManager.gameSprites.size()) {
					// Reached only when the stored index still falls within the sprite list, which
					// may have shrunk since the order was built.
					IYorder iYorder = (IYorder)GameSpriteManager.gameSprites.elementAt(idx);
					
					iYorder.drawYorder(g, viewX, viewY);
					
					// 添加到脏数据列表
					box = iYorder.getAnimateBox(box);
					addMapNpcDirtyData(box, viewX, viewY);
				}
				break;
			default:
				// 地图再绘制
				int layerIndex = type-100;
				short[] data = (short[])mapData.map.layerData[layerIndex].elementAt(idx);
				animateId = data[0];
				// An animation id of -1 marks an object with several animations; in that case
				// data[3] indexes multiAnimNPCs.
				if(animateId == -1) {// 该图层包含有多个动画
					short[][] cData = (short[][])mapData.map.multiAnimNPCs.elementAt(data[3]);
					drawMultiAnimNPC(i, cData, box, g, viewX, viewY);
				}else{
					// 该图层只包含一个动画
					MapData.mapNpcAnimateSet[aniSetId].getAnimateBox(box, animateId);
					// The box from animation set 0 is relative to the object, so adding its x and
					// y from data[1] and data[2] moves the box onto the map.
					box[0] += data[1];
					box[1] += data[2];
					drawSingleAnimNPC(i, aniSetId, data, box, g, viewX, viewY);
				}
				break;
			}
		}
	}
}
