/*
 * Extends the script VM's system-call table with game-specific calls. Each call id at or above
 * 0x5000 selects one case, and ids below it go to the base executor. A case reads its int
 * arguments and turns pointer arguments into Java objects with followPointer. It then acts on
 * world, sprite, panel, minimap, widget painter, sound, form or purchase objects and returns an
 * int: objects come back as handles from makeTempObject, booleans as 1 or 0, and any case that
 * breaks out, or any unknown id, yields 0. Much of the state it touches is static, such as
 * GameRole.role, RoleControl.instance and GameView.viewX/viewY, so each call acts on whatever the
 * world holds at that moment.
 */
package kip;

import android.app.Instrumentation;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmelor.volam.gamevolam.MzxActivity;
import com.ixmelor.volam.gamevolam.WebActivity;
import com.tordetix.android.GameActivity;
import com.tordetix.android.media.SoundPlayer;
import com.tordetix.android.opengl.GLGraphics;
import com.tordetix.core.animate.AnimateCache;
import com.tordetix.core.animate.AnimatePlayer;
import com.tordetix.core.entry.GameMIDlet;
import com.tordetix.core.entry.GameMain;
import com.tordetix.core.gui.GGui;
import com.tordetix.core.gui.GWidget;
import com.tordetix.core.image.ImageSet;
import com.tordetix.core.image.PipAnimateSet;
import com.tordetix.core.map.GameMap;
import com.tordetix.core.mapview.GameView;
import com.tordetix.core.mapview.MapData;
import com.tordetix.core.mapview.MiniMap;
import com.tordetix.core.resource.Res;
import com.tordetix.core.script.GTL;
import com.tordetix.core.script.GTLManager;
import com.tordetix.core.script.VM;
import com.tordetix.core.script.VMExcutor;
import com.tordetix.core.sprite.GameSprite;
import com.tordetix.core.sprite.GameSpriteVM;
import com.tordetix.core.util.GraphicsUtil;
import com.tordetix.core.util.KeyMaker;
import com.tordetix.core.util.MathUtil;
import com.tordetix.core.world.EventManager;
import com.tordetix.core.world.GameConfig;
import com.tordetix.core.world.GameSpriteManager;
import com.tordetix.core.world.GameWorld;
import com.tordetix.core.world.Quest;
import com.tordetix.googleplay.IabHelperV3;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

import kip.gui.BackgroundBackColor;
import kip.gui.BackgroundBorder;
import kip.gui.BackgroundClipPic;
import kip.gui.BackgroundCorner;
import kip.gui.BackgroundDrawImageNumber;
import kip.gui.BackgroundDrawText;
import kip.gui.BackgroundPainterEx;
import kip.gui.BackgroundPic;
import kip.gui.BackgroundTabWindow;
import kip.gui.BackgroundTwinkle;
import kip.gui.MZXContainer;
import kip.mapview.MiniMapEx;
import kip.sprite.GameExit;
import kip.sprite.GameGather;
import kip.sprite.GameNpc;
import kip.sprite.GameRole;
import kip.sprite.GameSpriteEx;
import kip.sprite.GameTrack;
import kip.sprite.RoleControl;
import kip.util.ConstEx;
import kip.world.EquipManager;
import kip.world.GameConfigEx;
import kip.world.GamePanel;
import kip.world.GamePanelItem;
import kip.world.GameViewEx;
import kip.world.GameWorldEx;

public class _SysCall extends VMExcutor
{
	/**
	 * The owner is kept by the base executor; the widget cases later cast it to GTL to look up
	 * widgets, and toString delegates to it.
	 */
	public _SysCall(Object owner)
	{
		super(owner);
	}

	/**
	 * params holds the call's arguments in the order the script passed them; object arguments
	 * arrive as int handles and must be resolved with followPointer before use. Every path ends in
	 * a return, so a case that breaks falls to the final return 0, which makes 0 both a real value
	 * and the result for a null or missing object.
	 */
	protected int syscall(short func, int[] params) throws Exception 
	{
		// ids below 0x5000 are handled by the base executor
		if (func < 0x5000) return super.syscall(func, params);
		
		switch (func) {			
		// The script passes a handle to an int array, which is resolved and handed whole to
		// GameConfigEx.
		case 0x5000+1:
			GameConfigEx.setConfig((int[])followPointer(params[0]));
		break;		
		case 0x5000+2:
			EquipManager.cacheMax = params[0];
		break;
		case 0x5000+3:
			// The boolean answer is folded into 1 for an exit position and 0 otherwise.
			return GameViewEx.positionIsExit(params[0],params[1])?1:0;
		case 0x5000+4:
			// Sends the player sprite's current coordinates through the role controller; nothing
			// is returned to the script.
			RoleControl.instance.sendPosition(RoleControl.instance.sprite.getX(),RoleControl.instance.sprite.getY());
			break;
		case 0x5000+5:
			GameConfig.draw3DStringLevel = params[0];						
			break;		
		// Any argument other than 1 turns the flag off.
		case 0x5000+13:
			((GameWorldEx)_MIDlet.inst.getWorld()).setGtl(params[0]==1);
			break;
		case 0x5000+17:
			// The five arguments are passed straight through, and the resulting list is returned
			// as a temporary handle.
			return makeTempObject(GameSpriteEx.vm_game_build_random_pos_list(params[0],params[1],params[2],params[3],params[4]));
		case 0x5000+18:
			// A fresh KeyMaker is created on each call; the script keeps its handle and passes it
			// to the next call id to draw keys from it.
			return makeTempObject(new KeyMaker());
		case 0x5000+19:			
			// Assumes the handle from the previous call id; a null or wrong handle throws here.
			return ((KeyMaker)followPointer(params[0])).nextKey();
		// Null guard: a null player yields 0, the same as having no animate.
		case 0x5000+21:			
		{
		    AnimatePlayer animate = (AnimatePlayer)followPointer(params[0]);
	        if (animate != null) 
	        	return makeTempObject(animate.getAnimate());
		}
		break;
		// Returns the number of animates in the set, or 0 when the handle resolves to null.
		case 0x5000+22:			
		{
		    PipAnimateSet animate = (PipAnimateSet)followPointer(params[0]);
	        if (animate != null) 
	        	return animate.getAnimateCount();
		}		
		break;		
		// Reads the gather duration of a gather sprite; a null handle yields 0.
		case 0x5000+32:
		{
			GameGather gather = (GameGather)followPointer(params[0]);
			if (gather!= null)
				return gather.gatherTime;
		}
		break;
		// Returns a handle to the player's current target, or 0 when nothing is targeted.
		case 0x5000+112:			
			if (GameRole.role.target != null)
				return makeTempObject(GameRole.role.target);
		break;
		// The distance is only asked for while a target exists; with no target the script receives
		// 0.
		case 0x5000+119:						
		if (GameRole.role.target != null)
			return RoleControl.instance.getTargetDistance();
		break;
		case 0x5000+120:						
			RoleControl.forceNoEncounter = params[0]==1;
		break;
		// With a real target that is not the role's own pet, the argument decides: 0 turns
		// auto-select on and anything else turns it off. With no target, or with the pet targeted,
		// auto-select is forced on whatever the argument.
		case 0x5000+125:						
			if (GameRole.role.target != null && GameRole.role.target!= GameRole.role.pet) 			
				RoleControl.autoSelect = params[0]==0;				
			else 
				RoleControl.autoSelect = true;
		break;
		// Packs the current view scroll position into a two-element array, x first and y second,
		// and hands it out as a temporary handle.
		case 0x5000+127:			
		{
			int[] ret = new int[2];
			ret[0] = GameView.viewX;
			ret[1] = GameView.viewY;			
			return makeTempObject(ret);
		}		
		case 0x5000+129:			
			RoleControl.instance.clearTarget();
		break;
		case 0x5000+130:			
			RoleControl.instance.SetTarget(params[0]);
		break;
		case 0x5000+131:			
			RoleControl.instance.changeNextTarget();
		break;
		// Arguments are map id, an unused-here second value passed to setNextMap, target x, target
		// y, and a resource request parameter. The world is told about the next map before any
		// teardown, so the request below refers to a map already recorded.
		case 0x5000+149:						
		{
			GameWorld world = GameMIDlet.inst.getWorld();
			world.setNextMap(params[0],params[1],params[2],params[3]);
			
			// The last position is seeded only when both coordinates are still zero, so an earlier
			// recorded position is never overwritten by a map change.
			if (RoleControl.instance.lastX==0 && RoleControl.instance.lastY==0) {
				RoleControl.instance.lastX=params[2];
				RoleControl.instance.lastY=params[3]; 
			}
			
			// Moving within the current map needs no loading: the role is placed directly and a
			// path-finding command is queued with the map id.
			if (world.getCurrentMap() != null && world.getCurrentMap().id == params[0]) {
				GameRole.role.setPosition(params[2],params[3]);
				world.sendCommand(ConstEx.GAME_COMMAND_SPRITE_FIND_PATH, new Integer(params[0]));
			} else {
				// The package name comes from the map id shifted right by four, so sixteen
				// consecutive ids share one package; for example id 83 gives 83>>4 = 5 and thus
				// "5.pkg", or "5_l.pkg" when the scale is 1 or more.
				String pkgName = (params[0]>>4)+".pkg";	
				if (GameConfig.scale>=1)
					pkgName = (params[0]>>4)+"_l.pkg";
				
				// Image references of the old map are dropped and the current map cleared before
				// System.gc, so the collector can reclaim them before the new package loads.
				if (world.gameView != null) {
					MapData.mapNpcAnimateSet = null;
					world.gameView.mapData.landformImages=null; 
				    world.currentMap = null;
					System.gc();
				}			
				
				// Sprites are cleared only while a view still exists; with animate cache type 1
				// the animates waiting for release are freed as well.
				if (world.gameView != null) {
					world.clearAllGameSprites();
					if (GameConfig.animateCacheType == 1) 
						AnimateCache.clearPendingReleaseAnimate();
				}
									
				// The view is destroyed and both the world's reference and the static
				// GameView.inst are cleared, so nothing draws the old map while the new package is
				// requested.
				if (world.gameView != null) {
					world.gameView.destroy();
					world.gameView = null;
				}
				
				GameView.inst = null;
				GameMain.resourceManager.requestResource(pkgName,params[4]);				
			}		
		}
		break;
		// Declared without braces, so this variable's scope runs to the end of the switch; later
		// cases must not reuse the name. Returns -1 when no map is loaded.
		case 0x5000+150:		
		GameMap currentMap = GameMIDlet.inst.getWorld().getCurrentMap();
		return currentMap==null?-1:currentMap.id;
		case 0x5000+151:
		{
			// Layer index setter and getter; a null sprite handle is ignored, and the getter then
			// returns 0.
			GameSprite sprite = (GameSprite)followPointer(params[0]);
			if (sprite != null) {
				sprite.setLayerIndex(params[1]);
			}
		}
		break;
		case 0x5000+152:
		{
			GameSprite sprite = (GameSprite)followPointer(params[0]);
			if (sprite != null) 
				return sprite.getLayerIndex();
		}
		break;
		// Argument 1 is passed as true, anything else as false, and the result is folded into 1 or
		// 0.
		case 0x5000+155:
			return GTLManager.isAllTransparent(params[0]==1)?1:0;
		case 0x5000+165:
			System.gc();
		break;
		case 0x5000+171:
			// Returns a handle to the current player role, which case 197 can replace.
			return makeTempObject(GameRole.role);
		case 0x5000+172:
			// Looks the sprite up by id in the sprite manager and returns its handle.
			return makeTempObject(GameSpriteManager.getSprite(params[0]));

		// The new role is stored in the static GameRole.role before its handle is returned, so
		// later calls that use GameRole.role act on this role.
		case 0x5000+197:
		{
			GameRole role = GameRole.createRole(params[0],(String)followPointer(params[1]));
			GameRole.role = role;
			return makeTempObject(role);
		}

		// Both handles must resolve; the owner is dereferenced without a null check.
		case 0x5000+204:
		{
			GameSprite owner = (GameSprite)followPointer(params[0]);
			GameSprite sprite = (GameSprite)followPointer(params[1]);
			owner.addFollower(sprite);
		}
		break;
		case 0x5000+205:
		{
			GameSprite owner = (GameSprite)followPointer(params[0]);
			GameSprite sprite = (GameSprite)followPointer(params[1]);
			owner.removeFollower(sprite);			
		}
		break;
		case 0x5000+206:
		{
			GameSprite sprite = (GameSprite)followPointer(params[0]);
			if (sprite != null && sprite.followOwner != null) 			
				sprite.followOwner.removeFollower(sprite);			
		}
		break;
		// Returns the hook count of the sprite's animate with the given name, or 0 when the sprite
		// or that animate is missing.
		case 0x5000+210:
		{
			GameSpriteEx sprite = (GameSpriteEx)followPointer(params[0]);
			if (sprite != null) {
				AnimatePlayer ap = sprite.getAnimatePlayer((String)followPointer(params[1]));
				if (ap != null) {
					return ap.getAnimate().hookCount;
				}
			}
		}
		break;
		// With a minimap loaded its own config is returned; otherwise the static default config
		// held by MiniMapEx is handed out.
		case 0x5000+211:
			return MapData.miniMap != null?
					makeTempObject(((MiniMapEx)MapData.miniMap).getConfig()):
					makeTempObject(MiniMapEx.miniMapConfig);			
		case 0x5000+212:
			// Writes mirror the read above: the loaded minimap gets the array, or the static
			// default is replaced when no minimap exists.
			if (MapData.miniMap != null)
				((MiniMapEx)MapData.miniMap).setConfig((int[])followPointer(params[0]));
			else 
				MiniMapEx.miniMapConfig = (int[])followPointer(params[0]);
		break;
		case 0x5000+213:
		{
			GameSpriteEx sprite = (GameSpriteEx)followPointer(params[0]);
			if (sprite != null)
				sprite.miniMapState = (byte)params[1];
		}
		break;
		// Sets both the normal and flicker color used for the sprite on the minimap; params[1] and
		// params[2] are stored as given.
		case 0x5000+214:
		{
			GameSpriteEx sprite = (GameSpriteEx)followPointer(params[0]);
			if (sprite != null) {
				sprite.inMiniMapColor = params[1];
				sprite.inMiniMapFlickerColor = params[2];								
			}
		}
		break;
		
		// The icon object and its frame index are stored together on the sprite; a null sprite
		// handle skips both.
		case 0x5000+215:
		{
			GameSpriteEx sprite = (GameSpriteEx)followPointer(params[0]);
			if (sprite != null) {
				sprite.inMiniMapIcon = followPointer(params[1]);
				sprite.inMiniMapIconIndex = params[2];
			}
		}
		break;
		case 0x5000+216:
			MiniMap.miniMapShow = params[0] == 1;
		break;
		case 0x5000+217:
			return MiniMap.miniMapShow?1:0;
			
		// Declared without braces, so this variable's scope runs to the end of the switch. The map
		// name is returned only when a world and a current map exist; otherwise 0.
		case 0x5000+218:
		
		GameWorld world = GameMIDlet.inst.getWorld();		
		if (world != null && world.currentMap != null)
			return makeTempObject(world.currentMap.name);
		break;
		
		// These three calls dereference the sprite handle directly and throw on null.
		case 0x5000+219:
			return ((GameSpriteEx)followPointer(params[0])).isAllAnimateReady()?1:0;
		case 0x5000+220:
			return ((GameSpriteEx)followPointer(params[0])).getOffDir();			
		case 0x5000+221:
			((GameSpriteEx)followPointer(params[0])).setOffDir((byte)params[1]);
		break;
		// Adds and removes panel items on the world's game panel; the world must be a GameWorldEx,
		// or the cast throws.
		case 0x5000+257:			
		{
			GamePanelItem item = (GamePanelItem)followPointer(params[0]);			
			((GameWorldEx)_MIDlet.inst.getWorld()).gamePanel.addItem(item);
		}		
		break;
		case 0x5000+258:			
		{
			GamePanelItem item = (GamePanelItem)followPointer(params[0]);
			((GameWorldEx)_MIDlet.inst.getWorld()).gamePanel.removeItem(item);
		}
		break;
		case 0x5000+259:			
			return makeTempObject(((GameWorldEx)_MIDlet.inst.getWorld()).gamePanel.getItem(params[0]));
		// Stores four script function ids that the panel uses for key, touch, call and drag
		// handling, in that argument order.
		case 0x5000+260:
			GamePanel.keyFunctionId      = params[0];
			GamePanel.touchFunctionId    = params[1];
			GamePanel.callFunctionId     = params[2];
			GamePanel.dragFunctionId     = params[3];
		break;
		case 0x5000+261:
			((GameWorldEx)_MIDlet.inst.getWorld()).gamePanel.clear();
		break;
		case 0x5000+265:
		{
			GamePanelItem item = (GamePanelItem)followPointer(params[0]);
			// Adds item data with six values; the fifth argument is narrowed to a byte, so only
			// its low eight bits survive.
			item.addItemData2(followPointer(params[1]),params[2],params[3],(byte)params[4],params[5],params[6]);
		}
		break;
		// Any existing panel item with this id is removed first. The new item is only returned as
		// a handle, and is not added to the panel here; case 257 adds it.
		case 0x5000+272:
		{
			int[] config =(int[])followPointer(params[1]);			
			((GameWorldEx)_MIDlet.inst.getWorld()).gamePanel.removeItem(params[0]);
			
			return makeTempObject(new GamePanelItem(params[0],config));

		}		
		case 0x5000+273:
		{
			GamePanelItem item = (GamePanelItem)followPointer(params[0]);
			item.setPanelItem(params[1],params[2],params[3],params[4],params[5],params[6]);			
		}		
		break;
		case 0x5000+274:
		{
			// Only an argument of 1 makes the item visible.
			GamePanelItem item = (GamePanelItem)followPointer(params[0]);
			item.show = params[1]==1;			
		}
		break;
		case 0x5000+275:
		{
			GamePanelItem item = (GamePanelItem)followPointer(params[0]);
			// Same as the data adder above but with one fewer trailing value.
			item.addItemData(followPointer(params[1]),params[2],params[3],(byte)params[4],params[5]);			
		}			
		break;
		case 0x5000+276:
		{
			GamePanelItem item = (GamePanelItem)followPointer(params[0]);
			item.setCd(params[1],params[2]);			
		}		
		break;
		case 0x5000+277:
		{
			GamePanelItem item = (GamePanelItem)followPointer(params[0]);
			item.setData(params[1],followPointer(params[2]));			
		}
		break;
		case 0x5000+278:
		{
			GamePanelItem item = (GamePanelItem)followPointer(params[0]);
			item.setSubData(params[1],params[2]);			
		}
		break;
		case 0x5000+279:
		{
			GamePanelItem item = (GamePanelItem)followPointer(params[0]);
			item.setDataPosition(params[1],params[2],params[3]);			
		}
		break;
		case 0x5000+280:
		{
			GamePanelItem item = (GamePanelItem)followPointer(params[0]);
			item.setMove(params[1],params[2],(byte[])followPointer(params[3]));			
		}
		break;
		// Returns the number of data entries; the item handle must resolve.
		case 0x5000+281:
		{
			GamePanelItem item = (GamePanelItem)followPointer(params[0]);
			return item.getItemDataCount();
		}
		case 0x5000+282:
		{
			GamePanelItem item = (GamePanelItem)followPointer(params[0]);
			item.removeItemData(params[1]);			
		}		
		break;
		case 0x5000+283:
		{
			// The id is looked up on the world panel and its visibility returned as 1 or 0; a
			// missing id makes the lookup result null and this call throw.
			GameWorldEx gameWorld = (GameWorldEx)GameMIDlet.inst.getWorld();			
			int id = params[0];
			
			GamePanelItem gpi = gameWorld.gamePanel.getItem(id);
			return gpi.show?1:0;
		}				
		case 0x5000+284:
		{
			GameWorldEx gameWorld = (GameWorldEx)GameMIDlet.inst.getWorld();			
			// The ids array and two 1/0 flags are passed to the panel, which applies them to every
			// listed item.
			int[] ids = (int[])followPointer(params[0]);			
			
			gameWorld.gamePanel.setItemsVisible(ids,params[1]==1,params[2]==1);			
		}
		break;
		case 0x5000+285:
		{
			GameWorldEx gameWorld = (GameWorldEx)GameMIDlet.inst.getWorld();			
			// The animate is marked shown before it is handed to the panel as its effect with the
			// given id.
			AnimatePlayer ap      = (AnimatePlayer)followPointer(params[0]);			
			ap.setShown(true);
			gameWorld.gamePanel.setEffectAp(ap, params[1]);			
			
		}
		break;
		case 0x5000+286:
		{
			GameWorldEx gameWorld = (GameWorldEx)GameMIDlet.inst.getWorld();			
			return gameWorld.gamePanel.getEffectId();
		}				
		// Replaces the sprite's default equipment names with the string array from the script.
		case 0x5000+513:
			((GameSpriteEx)followPointer(params[0])).defaultEquip = (String[])followPointer(params[1]);			
		break;
		case 0x5000+515:
			// The movement lock is narrowed to a byte before being stored in the static flag.
			RoleControl.cannotMove = (byte)params[0];			
		break;
		case 0x5000+516:
		{
			GameSprite sprite = (GameSprite)followPointer(params[0]);
			sprite.setHeadStringConfig((int[])followPointer(params[1]));			
		}
		break;
		case 0x5000+517:
		{
			GameSpriteEx sprite = (GameSpriteEx)followPointer(params[0]);
			// Starts a track effect on the sprite; the object is created only for its side effects
			// and no handle is returned. Its nine arguments map one to one, with the fourth read
			// as a 1/0 flag.
			if (sprite != null)
				new GameTrack(sprite,params[1],params[2],params[3]==1,params[4],
					(PipAnimateSet)followPointer(params[5]),params[6],(int[])followPointer(params[7]),params[8]);
		}
		break;
		case 0x5000+518:
		{
			GameSpriteEx sprite = (GameSpriteEx)followPointer(params[0]);
			sprite.setState(params[1]);
		}
		break;
		case 0x5000+519:
		{
			GameSprite sprite = (GameSprite)followPointer(params[0]);
			return sprite.state;
		}
		// State, battle state, faction and attack-follow accessors all dereference the sprite
		// handle without a null check.
		case 0x5000+520:
		{
			GameSpriteEx sprite = (GameSpriteEx)followPointer(params[0]);
			sprite.battleState = params[1];
		}
		break;
		case 0x5000+521:
		{
			GameSpriteEx sprite = (GameSpriteEx)followPointer(params[0]);
			return sprite.battleState;
		}
		case 0x5000+522:
		{
			GameSpriteEx sprite = (GameSpriteEx)followPointer(params[0]);
			return sprite.faction;
		}	
		
		case 0x5000+523:
		{
			GameSpriteEx sprite = (GameSpriteEx)followPointer(params[0]);
			sprite.faction = params[1];
		}
		break;
		case 0x5000+524:
		{
			GameSpriteEx sprite = (GameSpriteEx)followPointer(params[0]);
			return sprite.attackFollow;
		}
		case 0x5000+526:
		{
			GameSpriteEx sprite = (GameSpriteEx)followPointer(params[0]);
			// Returns a handle to the sprite's pet, or whatever getPet yields.
			return makeTempObject(sprite.getPet());
		}						
		// The following setters and getters skip a null sprite; the getters then report 0.
		case 0x5000+528:
			{
				GameSpriteEx sprite = (GameSpriteEx)followPointer(params[0]);
				if (sprite != null)
					sprite.equipCacheLevel = params[1];
			}
			break;
		case 0x5000+533:
			{
				GameSpriteEx sprite = (GameSpriteEx)followPointer(params[0]);
				if (sprite != null)
					return sprite.die?1:0;			
			}
			break;
		case 0x5000+534:
			{
				GameSpriteEx sprite = (GameSpriteEx)followPointer(params[0]);
				if (sprite != null)
					sprite.die = params[1]==1;			
			}
			break;
		case 0x5000+535:
			{
				// Removes the named animate from the sprite.
				GameSpriteEx sprite = (GameSpriteEx)followPointer(params[0]);
				if (sprite != null)
					sprite.removeAnimate((String)followPointer(params[1]));			
			}
			break;
			
		// Weapon type setter and getter, without a null check on the sprite.
		case 0x5000+547:			
		{
			GameSpriteEx sprite = (GameSpriteEx)followPointer(params[0]);
			sprite.weaponType  = params[1];			
		}
		break;
		case 0x5000+548:			
		{
			GameSpriteEx sprite = (GameSpriteEx)followPointer(params[0]);
			return sprite.weaponType;			
		}
		// Default animate index setter and getter guarded against a null sprite.
		case 0x5000+561:			
		{
			GameSpriteEx sprite = (GameSpriteEx)followPointer(params[0]);
			if (sprite != null)
				sprite.defaultAnimateIndex = params[1];
		}
		break;
		case 0x5000+562:
		{
			GameSpriteEx sprite = (GameSpriteEx)followPointer(params[0]);
			if (sprite != null)
				return sprite.defaultAnimateIndex;
		}
		case 0x5000+563:			
		{
			GameSpriteEx sprite = (GameSpriteEx)followPointer(params[0]);
			if (sprite != null)
				sprite.specialAnimateCheckTime = params[1];			
		}
		break;

		// Reads the attacking flag of any GameSprite as 1 or 0.
		case 0x5000+564:
			return ((GameSprite)followPointer(params[0])).attacking?1:0;		
		// Follow calls go through the role controller: start by id returns 1 on success, and the
		// followed id and name are read from static fields.
		case 0x5000+565:
			return RoleControl.instance.startFollow(params[0])?1:0;		
		case 0x5000+566:
			return RoleControl.followId;		
		case 0x5000+567:
			return makeTempObject(RoleControl.followName);		
		case 0x5000+568:
			// Stops following, passing true to stopFollow.
			RoleControl.instance.stopFollow(true);		
		break;
		// Real coordinates and decrement distance of a sprite; null handles give 0.
		case 0x5000+576:
		{
			GameSpriteEx sprite = (GameSpriteEx)followPointer(params[0]);
			if (sprite != null)
				return sprite.realX;			
		}
		break;
		case 0x5000+577:
		{
			GameSpriteEx sprite = (GameSpriteEx)followPointer(params[0]);
			if (sprite != null)
				return sprite.realY;			
		}
		break;
		case 0x5000+578:
		{
			GameSpriteEx sprite = (GameSpriteEx)followPointer(params[0]);
			if (sprite != null)
				return sprite.decDistance;			
		}
		break;
		case 0x5000+579:
		{
			GameSpriteEx sprite = (GameSpriteEx)followPointer(params[0]);
			if (sprite != null)
				sprite.decDistance = params[1];			
		}
		break;
		case 0x5000+580:
		{
			// Battle flag write and read, using 1 for in battle.
			GameSpriteEx sprite = (GameSpriteEx)followPointer(params[0]);
			if (sprite != null)
				sprite.setIsInBattle(params[1]==1);			
		}
		break;
		case 0x5000+581:
		{
			GameSpriteEx sprite = (GameSpriteEx)followPointer(params[0]);
			if (sprite != null)
				return sprite.IsInBattle()?1:0;			
		}
		break;
		// The sprite must be a GameExit; any other GameSpriteEx makes the cast throw. A null
		// handle returns 0.
		case 0x5000+582:
		{
			GameSpriteEx sprite = (GameSpriteEx)followPointer(params[0]);
			if (sprite != null) {
				GameExit ge = (GameExit)sprite;
				return ge.getExitType();
			}			
		}
		break;
		// Configures the tab window drawn behind a widget. The widget is found by its address in
		// the owning script; a null widget skips everything. Every widget case below shares one
		// pattern: get the widget's BackgroundPainterEx, install a new one if it has none, lazily
		// create the needed sub-painter, then set it.
		case 0x5000+1552:
		{
			GWidget widget = GGui.getInstance().getClientWidgetByVmAddr((GTL)owner, params[0]);
			ImageSet  img        = (ImageSet)followPointer(params[1]);
			int index            = params[2];
			int focusedIndex     = params[3];
			int[] topBorderColors = (int[])followPointer(params[4]);
			String text          = (String)followPointer(params[5]);
			int insetColor       = params[6];
			int backColor        = params[7];
			int focusedColor     = params[8];
			int focusedBackColor = params[9];
			boolean is3D         = params[10]==1;
	
			if (widget != null) {
				// The cast assumes any painter already on the widget is a BackgroundPainterEx; a
				// painter of another class makes it throw.
				BackgroundPainterEx painerEx = (BackgroundPainterEx)widget.getBackgroundPainter();
				if (painerEx == null) {
					painerEx = new BackgroundPainterEx();
					widget.setBackgroundPainter(painerEx);
				}
				
				if (painerEx.backGroundTabWindow == null) 
					painerEx.backGroundTabWindow = new BackgroundTabWindow();
				
				painerEx.backGroundTabWindow.setImage(img,index,focusedIndex,topBorderColors,text,insetColor,backColor,focusedColor,focusedBackColor,is3D);
			}			
		}			
		break;
		// Sets a quality background picture on the widget; all four numeric arguments are narrowed
		// to short before use.
		case 0x5000+1553:
		{
			GWidget widget = GGui.getInstance().getClientWidgetByVmAddr((GTL)owner, params[0]);
			boolean b_paint = params[1]==1;
			
			if (widget != null) {
				BackgroundPainterEx painerEx = (BackgroundPainterEx)widget.getBackgroundPainter();
				if (painerEx == null) {
					painerEx = new BackgroundPainterEx();
					widget.setBackgroundPainter(painerEx);
				}
				
				if (painerEx.backGroundPic == null) 
					painerEx.backGroundPic = new BackgroundPic();
										
				ImageSet scrImg= (ImageSet)followPointer(params[2]);
				short    index = (short)params[3];
				short    trans = (short)params[4];
				short    xOff =  (short)params[5];
				short    yOff =  (short)params[6];					
				painerEx.backGroundPic.setQualityBackPic(scrImg, b_paint, index, trans, xOff, yOff);
			}
		}			
		break;		
		
		// Only toggles whether the tab is drawn, creating the tab painter if needed so the flag
		// has somewhere to live.
		case 0x5000+1554:
		{
			GWidget widget = GGui.getInstance().getClientWidgetByVmAddr((GTL)owner, params[0]);
			boolean b_paint = params[1]==1;
			
			if (widget != null) {
				BackgroundPainterEx painerEx = (BackgroundPainterEx)widget.getBackgroundPainter();
				if (painerEx == null) {
					painerEx = new BackgroundPainterEx();
					widget.setBackgroundPainter(painerEx);
				}
				
				if (painerEx.backGroundTabWindow == null) 
					painerEx.backGroundTabWindow = new BackgroundTabWindow();
				
				painerEx.backGroundTabWindow.setIsDrawTab(b_paint);						
			}
		}	
		break;
		// Sets a clipped picture from an image set; index, offsets and transform index are
		// narrowed to short.
		case 0x5000+1555:
		{
			GWidget widget = GGui.getInstance().getClientWidgetByVmAddr((GTL)owner, params[0]);			
			
			if (widget != null) {
				ImageSet scrImg = (ImageSet)followPointer(params[1]);
				short index     = (short)params[2];
				short xOff      = (short)params[3];
				short y         = (short)params[4];
				short trans_index = (short)params[5];										
				BackgroundPainterEx painerEx = (BackgroundPainterEx)widget.getBackgroundPainter();
				if (painerEx == null) {
					painerEx = new BackgroundPainterEx();
					widget.setBackgroundPainter(painerEx);
				}
				
				if (painerEx.backGroundClipPic == null) 
					painerEx.backGroundClipPic = new BackgroundClipPic();
									
				painerEx.backGroundClipPic.setClipPicPro(scrImg, index, xOff, y, trans_index);						
			}
		}
		break;
		// Sets a corner image with its type and offset; case 1710 later changes only that offset.
		case 0x5000+1556:
		{
			GWidget widget = GGui.getInstance().getClientWidgetByVmAddr((GTL)owner, params[0]);
			
			if (widget != null) {
				ImageSet scrImg = (ImageSet)followPointer(params[1]);
				short index     = (short)params[2];
				short cornerType = (short)params[3];
				short offX      = (short)params[4];
				short offY      = (short)params[5];										
				BackgroundPainterEx painerEx = (BackgroundPainterEx)widget.getBackgroundPainter();
				if (painerEx == null) {
					painerEx = new BackgroundPainterEx();
					widget.setBackgroundPainter(painerEx);
				}
				
				if (painerEx.backGroundCorner == null) 
					painerEx.backGroundCorner = new BackgroundCorner();
									
				painerEx.backGroundCorner.setCornerRes(scrImg, index, cornerType, offX, offY);
			}
		}
		break;
		// A border drawn from picture frames; length and row length arrive as ints and are
		// narrowed to short.
		case 0x5000+1557:
		{
			GWidget widget = GGui.getInstance().getClientWidgetByVmAddr((GTL)owner, params[0]);
			
			if (widget != null) {
				ImageSet scrImg = (ImageSet)followPointer(params[1]);
				short index     = (short)params[2];
				short rowIndex  = (short)params[3];
				short length    = (short)params[4];
				short rowLength = (short)params[5];
				
				BackgroundPainterEx painerEx = (BackgroundPainterEx)widget.getBackgroundPainter();
				if (painerEx == null) {
					painerEx = new BackgroundPainterEx();
					widget.setBackgroundPainter(painerEx);
				}
				
				if (painerEx.backGroundBorder == null) 
					painerEx.backGroundBorder = new BackgroundBorder();
									
				painerEx.backGroundBorder.setBorderInPic(scrImg, index, rowIndex, length, rowLength);
			}
		}
		break;
		// A border drawn as lines with normal and focus colors; argument 7 set to 1 selects the
		// mode flag.
		case 0x5000+1558:
		{
			GWidget widget = GGui.getInstance().getClientWidgetByVmAddr((GTL)owner, params[0]);
			
			if (widget != null) {
				int[] normalColor  = (int[])followPointer(params[1]);
				int[] focusColor   = (int[])followPointer(params[2]);
				
				short offX         = (short)params[3];
				short offY         = (short)params[4];
				short length       = (short)params[5];
				short rowLength    = (short)params[6];
				boolean isMode     = params[7]==1;
				
				BackgroundPainterEx painerEx = (BackgroundPainterEx)widget.getBackgroundPainter();
				if (painerEx == null) {
					painerEx = new BackgroundPainterEx();
					widget.setBackgroundPainter(painerEx);
				}
				
				if (painerEx.backGroundBorder == null) 
					painerEx.backGroundBorder = new BackgroundBorder();
				
				painerEx.backGroundBorder.setBorderInLine(normalColor, focusColor, offX, offY, length, rowLength, isMode);				
			}
		}
		break;
		// Toggles border painting only, creating the border painter on demand.
		case 0x5000+1559:
		{
			GWidget widget = GGui.getInstance().getClientWidgetByVmAddr((GTL)owner, params[0]);
			
			if (widget != null) {
				boolean paint      = params[1]==1;
				
				BackgroundPainterEx painerEx = (BackgroundPainterEx)widget.getBackgroundPainter();
				if (painerEx == null) {
					painerEx = new BackgroundPainterEx();
					widget.setBackgroundPainter(painerEx);
				}
				
				if (painerEx.backGroundBorder == null) 
					painerEx.backGroundBorder = new BackgroundBorder();
				
				painerEx.backGroundBorder.setBorderPaint(paint);
			}
		}
		break;
		// An index of -1 means no background picture, so no picture painter is created or changed
		// in that case.
		case 0x5000+1560:
		{
			GWidget widget = GGui.getInstance().getClientWidgetByVmAddr((GTL)owner, params[0]);
			
			if (widget != null) {
				ImageSet scrImg    = (ImageSet)followPointer(params[1]);
				short    index     = (short)params[2];
				short    trans     = (short)params[3];
				short    xOff      = (short)params[4];
				short    yOff      = (short)params[5];
				
				BackgroundPainterEx painerEx = (BackgroundPainterEx)widget.getBackgroundPainter();
				if (painerEx == null) {
					painerEx = new BackgroundPainterEx();
					widget.setBackgroundPainter(painerEx);
				}
				
				if (index != -1) {
					if (painerEx.backGroundPic == null) 
						painerEx.backGroundPic = new BackgroundPic();
					painerEx.backGroundPic.setBackPic(scrImg, index, trans, xOff, yOff);
				}
			}
		}
		break;
		
		// Installs the twinkle painter; the colors are arrays resolved from handles and the period
		// is narrowed to short.
		case 0x5000+1561:
		{
			GWidget widget = GGui.getInstance().getClientWidgetByVmAddr((GTL)owner, params[0]);
			boolean twinkle       =  params[1]==1;
			int[] normalColor     = null;
			int[] twinkleColor    = null;
			short period          = 0;
			
			if (widget != null) {				
				
				BackgroundPainterEx painerEx = (BackgroundPainterEx)widget.getBackgroundPainter();
				if (painerEx == null) {
					painerEx = new BackgroundPainterEx();
					widget.setBackgroundPainter(painerEx);
				}
				
				if (painerEx.backGroundTwinkle == null) 
					painerEx.backGroundTwinkle = new BackgroundTwinkle();
					
				// When twinkling is off, the colors and period passed to setTwinkleColor stay null
				// and 0; params[2..4] are read only when twinkling is on.
				if (twinkle) {
					normalColor   = (int[])followPointer(params[2]);
					twinkleColor  = (int[])followPointer(params[3]);
					period        = (short)params[4];
										
					painerEx.backGroundTwinkle.setTwinkleColor(twinkle, normalColor, twinkleColor, period);
				}
				else 
					painerEx.backGroundTwinkle.setTwinkleColor(twinkle, normalColor, twinkleColor, period);
				
			}
		}		
		break;		
		// Sets normal and focused background colors with their paint flags and an offset.
		case 0x5000+1562:
		{
			GWidget widget = GGui.getInstance().getClientWidgetByVmAddr((GTL)owner, params[0]);
			
			boolean backPaint      = params[1]==1;
			boolean focusBackPaint = params[2]==1;
			int  color             = params[3];
			int  focusColor        = params[4];
			int  offX              = params[5];
			int  offY              = params[6];
			
			
			if (widget != null) {				
				
				BackgroundPainterEx painerEx = (BackgroundPainterEx)widget.getBackgroundPainter();
				if (painerEx == null) {
					painerEx = new BackgroundPainterEx();
					widget.setBackgroundPainter(painerEx);
				}
				
				if (painerEx.backGroundBackColor == null)
					painerEx.backGroundBackColor = new BackgroundBackColor();
				
				
				painerEx.backGroundBackColor.setBackColor(backPaint, focusBackPaint,
														  color, focusColor,offX,offY);
				
			}
		}
		break;
		
		// Sets the mode color and its paint flag on the same back-color painter used by the
		// previous case.
		case 0x5000+1563:
		{
			GWidget widget = GGui.getInstance().getClientWidgetByVmAddr((GTL)owner, params[0]);
			
			boolean back      = params[1]==1;
			int  color        = params[2];
			
			if (widget != null) {				
				
				BackgroundPainterEx painerEx = (BackgroundPainterEx)widget.getBackgroundPainter();
				if (painerEx == null) {
					painerEx = new BackgroundPainterEx();
					widget.setBackgroundPainter(painerEx);
				}
				
				if (painerEx.backGroundBackColor == null)
					painerEx.backGroundBackColor = new BackgroundBackColor();
								
				painerEx.backGroundBackColor.setBackModeColor(back, color);				
			}
		}
		break;
		// Sets the text drawn as background; argument 4 equal to 1 draws it in 3D, and the other
		// arguments pass straight through.
		case 0x5000+1564:
		{
			GWidget widget = GGui.getInstance().getClientWidgetByVmAddr((GTL)owner, params[0]);
			
			if (widget != null) {								
				BackgroundPainterEx painerEx = (BackgroundPainterEx)widget.getBackgroundPainter();
				if (painerEx == null) {
					painerEx = new BackgroundPainterEx();
					widget.setBackgroundPainter(painerEx);
				}
				
				if (painerEx.backGroundDrawText == null)
					painerEx.backGroundDrawText = new BackgroundDrawText();
				
				boolean is3D = false; 
				if (params[4] == 1)
					is3D = true;				
				painerEx.backGroundDrawText.setTextProperty((String)followPointer(params[1]), params[2], params[3], is3D, params[5], params[6],params[7]);								
			}
		}
		break;
		// Draws a number from image frames; the four trailing ints pass straight through.
		case 0x5000+1565:
		{
			GWidget widget = GGui.getInstance().getClientWidgetByVmAddr((GTL)owner, params[0]);
			
			if (widget != null) {								
				BackgroundPainterEx painerEx = (BackgroundPainterEx)widget.getBackgroundPainter();
				if (painerEx == null) {
					painerEx = new BackgroundPainterEx();
					widget.setBackgroundPainter(painerEx);
				}
				ImageSet image = (ImageSet)followPointer(params[1]);
				
				if (painerEx.backGroundDrawImageNumber == null)
					painerEx.backGroundDrawImageNumber = new BackgroundDrawImageNumber();
				painerEx.backGroundDrawImageNumber.setImageNumber(image, params[2], params[3], params[4], params[5]);
				
			}
		}
		break;
		// Sets which border lines are drawn and which are skipped, each list coming from an int
		// array handle.
		case 0x5000+1566:
		{
			GWidget widget = GGui.getInstance().getClientWidgetByVmAddr((GTL)owner, params[0]);
			
			if (widget != null) {
				boolean paint = params[1]==1;
				int[] normalColor = (int[])followPointer(params[2]);
				int[] drawLine = (int[])followPointer(params[3]);
				int[] dontDrawLine = (int[])followPointer(params[4]);
				

				BackgroundPainterEx painerEx = (BackgroundPainterEx)widget.getBackgroundPainter();
				if (painerEx == null) {
					painerEx = new BackgroundPainterEx();
					widget.setBackgroundPainter(painerEx);
				}
				
				if (painerEx.backGroundBorder == null) 
					painerEx.backGroundBorder = new BackgroundBorder();
				painerEx.backGroundBorder.setLinesPro(paint, normalColor, drawLine, dontDrawLine);					
			}
		}	
		break;
		
		// Setting the multi-border colors also turns border painting on, so one call is enough to
		// make the border visible.
		case 0x5000+1622:
		{
		    GWidget widget = GGui.getInstance().getClientWidgetByVmAddr((GTL)owner,params[0]);
		    int[] color = (int[])followPointer(params[1]);
		    
		    if (widget != null) {
		    	BackgroundPainterEx painterEx = (BackgroundPainterEx)widget.getBackgroundPainter();
		    	if (painterEx == null) {
		    		painterEx = new BackgroundPainterEx();
		    		widget.setBackgroundPainter(painterEx);
		    	}
		    		
		    	painterEx.setMultiBorderColor(color);
		    	painterEx.setBorderPainted(true);
		    }
		}
		break;
		
		// Sets a tiled background image with an offset; the two flags choose filling by column and
		// by row.
		case 0x5000+1623:
		{
			GWidget widget = GGui.getInstance().getClientWidgetByVmAddr((GTL)owner,params[0]);
			
			if (widget != null) {
				int offx = params[1];
				int offy = params[2];
				ImageSet img = (ImageSet)followPointer(params[3]);
				int index = params[4];
				boolean bCol = params[5]==1;
				boolean bRow = params[6]==1;
								
				BackgroundPainterEx painterEx = (BackgroundPainterEx)widget.getBackgroundPainter();
		    	if (painterEx == null) {
		    		painterEx = new BackgroundPainterEx();
		    		widget.setBackgroundPainter(painterEx);
		    	}
				
				painterEx.setPaintBackWay(bCol, bRow);
				painterEx.setBackOffSet(offx, offy);
				painterEx.setBackImage(img, index);
				painterEx.setPaintBackWay(bCol, bRow);				
			}			
		}		
		break;
		// Setting the background color also turns background painting on; case 1637 sets the color
		// without that.
		case 0x5000+1624:
		{
			GWidget widget = GGui.getInstance().getClientWidgetByVmAddr((GTL)owner,params[0]);
			
			if (widget != null) {
				BackgroundPainterEx painterEx = (BackgroundPainterEx)widget.getBackgroundPainter();
				if (painterEx == null) {
					painterEx = new BackgroundPainterEx();
					widget.setBackgroundPainter(painterEx);
				}				
				
				painterEx.setBkgColor(params[1]);
				painterEx.setBkgPainted(true);
			}			
		}		
		break;		
		// Sets the image used for the widget's corners.
		case 0x5000+1625:
		{
			GWidget widget = GGui.getInstance().getClientWidgetByVmAddr((GTL)owner,params[0]);
			
			if (widget != null) {
				ImageSet img = (ImageSet)followPointer(params[1]);
				int index  = params[2];
								
				BackgroundPainterEx painterEx = (BackgroundPainterEx)widget.getBackgroundPainter();
		    	if (painterEx == null) {
		    		painterEx = new BackgroundPainterEx();
		    		widget.setBackgroundPainter(painterEx);
		    	}
				
		    	painterEx.SetCornerImage(img, index);
				
			}			
		}		
		break;
		// Sets several background images at once, each with its own offset and size taken from
		// parallel arrays; the arrays should have matching lengths for the painter to pair them.
		case 0x5000+1626:
		{
			GWidget widget = GGui.getInstance().getClientWidgetByVmAddr((GTL)owner,params[0]);
			
			if (widget != null) {
				int[] ox = (int[])followPointer(params[1]);
				int[] oy = (int[])followPointer(params[2]);
				int[] w = (int[])followPointer(params[3]);
				int[] h = (int[])followPointer(params[4]);
				ImageSet img = (ImageSet)followPointer(params[5]);
				int[] index = (int[])followPointer(params[6]);
				boolean bCol = params[7]==1;
				boolean bRow = params[8]==1;
									
				BackgroundPainterEx painterEx = (BackgroundPainterEx)widget.getBackgroundPainter();
		    	if (painterEx == null) {
		    		painterEx = new BackgroundPainterEx();
		    		widget.setBackgroundPainter(painterEx);
		    	}
				painterEx.setBackImages(img, index, ox, oy, w, h);
				
				painterEx.setPaintBackWay(bCol, bRow);				
			}			
		}		
		break;
		// Stores the colors used to mark a multi-selection.
		case 0x5000+1627:
		{
			GWidget widget = GGui.getInstance().getClientWidgetByVmAddr((GTL)owner, params[0]);
			int[] arr = (int[])followPointer(params[1]);
			
			if (widget != null) {
				BackgroundPainterEx painterEx = (BackgroundPainterEx)widget.getBackgroundPainter();
		    	if (painterEx == null) {
		    		painterEx = new BackgroundPainterEx();
		    		widget.setBackgroundPainter(painterEx);
		    	}
		    	
		    	painterEx.setMultiSelectColor(arr);
			}
		}		
		break;
		// Only makes sure the widget has a BackgroundPainterEx, without changing any setting.
		case 0x5000+1628:
		{
			GWidget widget = GGui.getInstance().getClientWidgetByVmAddr((GTL)owner, params[0]);
			
			if (widget != null) {
				BackgroundPainterEx painterEx = (BackgroundPainterEx)widget.getBackgroundPainter();
				if (painterEx == null) {
					painterEx = new BackgroundPainterEx();
					widget.setBackgroundPainter(painterEx);
				}								
			}
		}
		break;
		// Turns border painting on or off with a 1/0 argument.
		case 0x5000+1630:
		{
			GWidget widget = GGui.getInstance().getClientWidgetByVmAddr((GTL)owner, params[0]);
			
			if (widget != null) {
				BackgroundPainterEx painterEx = (BackgroundPainterEx)widget.getBackgroundPainter();
				if (painterEx == null) {
					painterEx = new BackgroundPainterEx();
					widget.setBackgroundPainter(painterEx);
				}	
		    	
		    	painterEx.setBorderPainted(params[1] == 1);
			}
		}		
		break;
		// Turns background painting on or off with a 1/0 argument.
		case 0x5000+1632:
		{
			GWidget widget = GGui.getInstance().getClientWidgetByVmAddr((GTL)owner, params[0]);
			
			if (widget != null) {
				BackgroundPainterEx painterEx = (BackgroundPainterEx)widget.getBackgroundPainter();;
				if (painterEx == null) {
					painterEx = new BackgroundPainterEx();
					widget.setBackgroundPainter(painterEx);

				}	
		    	
		    	painterEx.setBkgPainted(params[1] == 1);
			}
		}		
		break;
		// Turns top-corner drawing on or off with a 1/0 argument.
		case 0x5000+1634:
		{
			GWidget widget = GGui.getInstance().getClientWidgetByVmAddr((GTL)owner, params[0]);
			
			if (widget != null) {
				BackgroundPainterEx painterEx = (BackgroundPainterEx)widget.getBackgroundPainter();
				if (painterEx == null) {
					painterEx = new BackgroundPainterEx();
					widget.setBackgroundPainter(painterEx);
				}
		    	
		    	painterEx.setIsDrawTopCorner(params[1] == 1);
			}
		}		
		break;
		// Like the earlier case, only ensures a painter exists on the widget.
		case 0x5000+1636:
		{
			GWidget widget = GGui.getInstance().getClientWidgetByVmAddr((GTL)owner, params[0]);
			
			if (widget != null) {
				BackgroundPainterEx painterEx = (BackgroundPainterEx)widget.getBackgroundPainter();
				if (painterEx == null) {
					painterEx = new BackgroundPainterEx();
					widget.setBackgroundPainter(painterEx);
				}
			}
		}
		break;
		case 0x5000+1637:
		{
			GWidget widget = GGui.getInstance().getClientWidgetByVmAddr((GTL)owner, params[0]);
			
			if (widget != null) {
				BackgroundPainterEx painterEx = (BackgroundPainterEx)widget.getBackgroundPainter();
				if (painterEx == null) {
					painterEx = new BackgroundPainterEx();
					widget.setBackgroundPainter(painterEx);
				}	
		    	
		    	painterEx.setBkgColor(params[1]);
			}
		}		
		break;
		// Moves the corner images by the given offset.
		case 0x5000+1638:
		{
			GWidget widget = GGui.getInstance().getClientWidgetByVmAddr((GTL)owner, params[0]);
			
			if (widget != null) {
				BackgroundPainterEx painterEx = (BackgroundPainterEx)widget.getBackgroundPainter();
				if (painterEx == null) {
					painterEx = new BackgroundPainterEx();
					widget.setBackgroundPainter(painterEx);
				}	
		    	
		    	painterEx.SetCornerOffSet(params[1], params[2]);
			}
		}		
		break;
		// Setting the focus background color also enables its painting.
		case 0x5000+1639:
		{
			GWidget widget = GGui.getInstance().getClientWidgetByVmAddr((GTL)owner, params[0]);
			
			if (widget != null) {
				BackgroundPainterEx painterEx = (BackgroundPainterEx)widget.getBackgroundPainter();
				if (painterEx == null) {
					painterEx = new BackgroundPainterEx();
					widget.setBackgroundPainter(painterEx);
				}	
		    	
		    	painterEx.setFocusBkgColor(params[1]);
		    	painterEx.setFocusBkgPainted(true);
			}
		}	
		break;
		// Setting the mode color also enables mode painting.
		case 0x5000+1640:
		{
			GWidget widget = GGui.getInstance().getClientWidgetByVmAddr((GTL)owner, params[0]);
			
			if (widget != null) {
				BackgroundPainterEx painterEx = (BackgroundPainterEx)widget.getBackgroundPainter();
				if (painterEx == null) {
					painterEx = new BackgroundPainterEx();
					widget.setBackgroundPainter(painterEx);
				}	
		    	
		    	painterEx.setModeColor(params[1]);
		    	painterEx.setModePainted(true);
			}
		}
		break;
		
		// Stores a clip rectangle given as an int array.
		case 0x5000+1641:
		{
			GWidget widget = GGui.getInstance().getClientWidgetByVmAddr((GTL)owner, params[0]);
			if (widget != null) {
				int[] arrInt = (int[])followPointer(params[1]);
				BackgroundPainterEx painterEx = (BackgroundPainterEx)widget.getBackgroundPainter();
				if (painterEx == null) {
					painterEx = new BackgroundPainterEx();
					widget.setBackgroundPainter(painterEx);
				}	
		    	
				painterEx.setClip(arrInt);				
			}
		}
		break;
		// Sets a rectangle and its colors, both as int arrays.
		case 0x5000+1644:
		{
			GWidget widget = GGui.getInstance().getClientWidgetByVmAddr((GTL)owner, params[0]);
			if (widget != null) {
				BackgroundPainterEx painterEx = (BackgroundPainterEx)widget.getBackgroundPainter();
				if (painterEx == null) {
					painterEx = new BackgroundPainterEx();
					widget.setBackgroundPainter(painterEx);
				}	
				
				int[] rectClip = (int[])followPointer(params[1]);
				int[] rectColor = (int[])followPointer(params[2]);
				painterEx.setRect(rectClip, rectColor);
			}
		}
		break;
		// Sets the background picture's width and height, each narrowed to short.
		case 0x5000+1645:
		{
			GWidget widget = GGui.getInstance().getClientWidgetByVmAddr((GTL)owner, params[0]);
			if (widget != null) {
				BackgroundPainterEx painterEx = (BackgroundPainterEx)widget.getBackgroundPainter();
				if (painterEx == null) {
					painterEx = new BackgroundPainterEx();
					widget.setBackgroundPainter(painterEx);
				}
				
				short w = (short)params[1];
				short h = (short)params[2];
				painterEx.setBackPicProperty(w, h);								
			}
		}	
		break;
		
		// Scans the live sprite list in order and returns the first GameNpc whose quest id
		// matches; if none matches the case breaks and 0 is returned.
		case 0x5000+1655:
		{
			int size = GameSpriteManager.gameSprites.size();
			for (int i = 0; i < size; i++) {
				GameSprite sprite = (GameSprite) GameSpriteManager.gameSprites.elementAt(i);
				if (sprite instanceof GameNpc) {
					if(((GameNpc)sprite).questId  == params[0])
						return makeTempObject(sprite);
				}
			}
		}
		break;
		// Reads an NPC's quest id, or 0 for a null handle.
		case 0x5000+1656:
		{
			GameNpc npc = (GameNpc)followPointer(params[0]);
			if (npc != null)
				return npc.questId;
		}
		break;
		// When the game is scaled down, screen coordinates are converted to the scaled space
		// before picking; with scale 0.5 a tap at 200,100 becomes 100,50. The params array is
		// changed in place, so the caller's values are overwritten.
		case 0x5000+1657:
		{
			if (GameConfig.scale < 1) {
				params[0] = (int) (params[0] * GameConfig.scale);
				params[1] = (int) (params[1] * GameConfig.scale);			
			}	
			return makeTempObject(((GameViewEx)GameViewEx.inst).getMouseSelectSprite(params[0],params[1]));
		}
		// Reports a touch on an NPC to the quest system with the two given values.
		case 0x5000+1664:
			Quest.touchNpc(params[0], params[1]);
		break;
		// Scales the tap like the previous case, then adds the view scroll offset to turn screen
		// coordinates into map coordinates before the player starts chasing that point. The result
		// is 1 when the chase starts.
		case 0x5000+1688:
		{
			if (GameConfig.scale < 1) {
				params[0] = (int) (params[0] * GameConfig.scale);
				params[1] = (int) (params[1] * GameConfig.scale);			
			}

			return GameSpriteVM.vm_sprite_start_chase_position(GameRole.role, 0, params[0]+GameView.viewX, params[1]+GameView.viewY, -1, null, false)?1:0;
		}
		
		// Creates a new sprite from two values and returns its handle; case 1690 destroys a sprite
		// through the manager.
		case 0x5000+1689:		
			return makeTempObject(new GameSpriteEx(params[0],params[1]));
		case 0x5000+1690:							
			GameSpriteManager.doDestorySprite((GameSprite)followPointer(params[0]));
		break;
		// Appends a script string to the game log.
		case 0x5000+1691:
			_MIDlet.addLog((String)followPointer(params[0]));
		break;
		// General form of the chase call: all arguments, including an optional int array and a 1/0
		// flag, come from the script and the coordinates are used as given.
		case 0x5000+1692:
		{
			return GameSpriteVM.vm_sprite_start_chase_position(GameRole.role, params[0], params[1], params[2], params[3], 
					(int[])followPointer(params[4]), params[5]==1)?1:0;
		}
		// Makes the player chase another sprite; the target comes from a handle and the result is
		// 1 on success.
		case 0x5000+1693:
			return GameSpriteVM.startChaseSprite(GameRole.role, params[0], params[1], (GameSprite)followPointer(params[2]), (int[])followPointer(params[3]), params[4]==1)?1:0;
		// Like the background picture case, -1 as index leaves the picture untouched, but here the
		// tag variant of the picture is set.
		case 0x5000+1694:
		{
			GWidget widget = GGui.getInstance().getClientWidgetByVmAddr((GTL)owner, params[0]);
			if (widget != null) {
				ImageSet scrImg = (ImageSet)followPointer(params[1]);
				short index     = (short)params[2];
				short trans      = (short)params[3];
				short xOff      = (short)params[4];
				short y         = (short)params[5];																				
				BackgroundPainterEx painerEx = (BackgroundPainterEx)widget.getBackgroundPainter();
				if (painerEx == null) {
					painerEx = new BackgroundPainterEx();
					widget.setBackgroundPainter(painerEx);
				}
								
				if (index != -1) {
					if (painerEx.backGroundPic == null) 
						painerEx.backGroundPic = new BackgroundPic();				
											
					painerEx.backGroundPic.setForTagBackPic(scrImg, index, trans, xOff, y);						
				}
			}
		}	
		break;
		
		// Both clip areas are read through the one static GWidget.bufferRect, so the first
		// rectangle's values must be copied out before the second getClipArea overwrites them.
		// Both widgets must exist or this throws.
		case 0x5000+1695:
		{
			GWidget w1 = GGui.getInstance().getClientWidgetByVmAddr((GTL)owner, params[0]);
			GWidget w2 = GGui.getInstance().getClientWidgetByVmAddr((GTL)owner, params[1]);
			
			w1.getClipArea(GWidget.bufferRect);
			int x1 = GWidget.bufferRect.x;
			int y1 = GWidget.bufferRect.y;
			int w_1 = GWidget.bufferRect.w;
			int h_1 = GWidget.bufferRect.h;
			
			w2.getClipArea(GWidget.bufferRect);
			int x2 = GWidget.bufferRect.x;
			int y2 = GWidget.bufferRect.y;
			int w_2 = GWidget.bufferRect.w;
			int h_2 = GWidget.bufferRect.h;
			
			return MathUtil.rectIntersect(x1, y1, w_1, h_1, x2, y2, w_2, h_2)?1:0;
		}
		
		// Tests a widget's clip area against a rectangle given as x, y, width and height.
		case 0x5000+1696:
		{
			GWidget widget = GGui.getInstance().getClientWidgetByVmAddr((GTL)owner, params[0]);
			widget.getClipArea(GWidget.bufferRect);
			
			int gwX = GWidget.bufferRect.x;
			int gwY = GWidget.bufferRect.y;
			int gwW = GWidget.bufferRect.w;
			int gwH = GWidget.bufferRect.h;
			
			return MathUtil.rectIntersect(gwX, gwY, gwW, gwH, params[1], params[2], params[3], params[4])?1:0;
		}
		
		// Tests whether the point lies in a box given as an int array.
		case 0x5000+1697:
		{			
			int x = params[0];
			int y = params[1];
			int[] box = (int[]) followPointer(params[2]);
			return MathUtil.rectIn(x, y, box)?1:0;
		}		
		// Border from picture frames with an extra special frame; argument 6 set to 1 enables the
		// special frame, and the two extra indices are narrowed to short.
		case 0x5000+1702:
		{
			GWidget widget = GGui.getInstance().getClientWidgetByVmAddr((GTL)owner, params[0]);
			if (widget != null) {
				ImageSet scrImg = (ImageSet)followPointer(params[1]);
				short index     = (short)params[2];
				short rowIndex  = (short)params[3];
				short length    = (short)params[4];
				short rowLength = (short)params[5];
				boolean drawSpecial = params[6]==1;
				short borderIndex = (short)params[7];
				short specialIndex = (short)params[8];
				
				BackgroundPainterEx painerEx = (BackgroundPainterEx)widget.getBackgroundPainter();
				if (painerEx == null) {
					painerEx = new BackgroundPainterEx();
					widget.setBackgroundPainter(painerEx);
				}
				
				if (painerEx.backGroundBorder == null) 
					painerEx.backGroundBorder = new BackgroundBorder();
									
				painerEx.backGroundBorder.setSpecialBorderInPic(scrImg, index, rowIndex, length, rowLength, drawSpecial, borderIndex, specialIndex);
			}		
		}
		break;		
		case 0x5000+1703:
		{
			// The widget data pointer is handed back to the caller unchanged after the container is
			// created and registered.
			int vmData = params[0];
			ImageSet image = (ImageSet)followPointer(params[2]);
			short imageIndex  = (short)params[3];
			short imageIndex2 = (short)params[4];
			short cornerIndex = (short)params[5];
			
			// params[1] is the container's name and params[2] its image set. The three frame indices
			// are truncated to short.
			MZXContainer container = new MZXContainer((GTL)owner,(int[])followPointer(vmData),(String)followPointer(params[1]), image, imageIndex, imageIndex2, cornerIndex);
			GGui.getInstance().registerWidget((GTL)owner, container);
			return vmData;
		}
		
		// Returns the background image of the current map's view; a world without a view makes
		// this throw.
		case 0x5000+1704:
			return makeTempObject(((GameWorldEx)GameMIDlet.inst.getWorld()).gameView.mapData.bgImg);
		// Copies between two arrays resolved from handles, with source offset, destination offset
		// and length in that order; System.arraycopy throws on mismatched types or out-of-range
		// bounds.
		case 0x5000+1706:
			System.arraycopy(followPointer(params[0]),params[1],followPointer(params[2]),params[3],params[4]);
		break;
		
		// Draws one sprite at a screen position. The position is turned into map space by adding
		// the view offset; for example params[2] 100 with viewX 40 gives x 140. In OpenGL mode
		// with scale below 1 the GL scale is set to 1 and the position scaled by hand, so 140 at
		// scale 0.5 becomes 70, and the view offset is scaled to match.
		case 0x5000+1707:
		{
			Graphics g = (Graphics)followPointer(params[0]);
			GameSprite gs = (GameSprite)followPointer(params[1]);
			
			int x = params[2] + GameView.viewX;
			int y = params[3] + GameView.viewY;
			
			int viewX = GameView.viewX;
			int viewY = GameView.viewY;
			
			if (GameConfig.scale < 1 && Canvas.openglMode) {
				((GLGraphics)g).setScale(1);			
				x = (int) (x * GameConfig.scale);
				y = (int) (y * GameConfig.scale);
			}
			
			gs.setPosition(x, y); 
			
			if (GameConfig.scale < 1) {
				viewX = (int) (viewX * GameConfig.scale);
				viewY = (int) (viewY * GameConfig.scale);
			}
			
			// Drawing is followed by one cycle step, so each call both paints and advances the
			// sprite.
			gs.draw(g, viewX, viewY);
			gs.cycle();			
			
			// Restores the OpenGL scale that was reset above, so later drawing keeps the game's
			// scale.
			if (GameConfig.scale < 1 && Canvas.openglMode)
				((GLGraphics)g).setScale(GameConfig.scale);			
		}	
		break;
		// Moves an animate player by the given offset; the handle must resolve.
		case 0x5000+1708:
		{
			AnimatePlayer ap = (AnimatePlayer)followPointer(params[0]);
			ap.setOffset(params[1], params[2]);
		}
		break;
		// Changes only an existing corner offset; unlike the other widget cases, it creates
		// neither painter nor corner when they are missing.
		case 0x5000+1710:
		{
			GWidget widget = GGui.getInstance().getClientWidgetByVmAddr((GTL)owner, params[0]);
			if (widget != null) {
				short offX = (short)params[1];
				short offY = (short)params[2];
				
				BackgroundPainterEx painerEx = (BackgroundPainterEx)widget.getBackgroundPainter();
				if (painerEx != null) {
					if (painerEx.backGroundCorner != null)
						painerEx.backGroundCorner.setCornerOffSet(offX, offY);
				}
			}
		}
		break;
		
		// Returns the minimap file name as a handle.
		case 0x5000+1711:
			return makeTempObject(MiniMap.getMinimapFileName());
		case 0x5000+1712:			
			// drawSpriteInMiniMap is static, so the marks are drawn also before a minimap is
			// loaded.
			MiniMapEx.drawSpriteInMiniMap((Graphics)followPointer(params[0]));
		break;
		
		// Passes a 1/0 flag and a value to the panel settings.
		case 0x5000+1713:
		{
			GameConfigEx.setPanelIgnorence(params[0]==1,params[1]);			
		}
		break;
		// Turns cycling of the item's data on or off.
		case 0x5000+1714:
		{
			GamePanelItem item = (GamePanelItem)followPointer(params[0]);
			item.setCycleData(params[1]==1);			
		}		
		break;
		// Asks whether the item's data at the given index may be removed, as 1 or 0.
		case 0x5000+1715:
		{
			GamePanelItem item = (GamePanelItem)followPointer(params[0]);
			return item.itemDataCanRemove(params[1])?1:0;
		}	
		// Sets the cycle flag of a single data entry.
		case 0x5000+1716:
		{
			GamePanelItem item = (GamePanelItem)followPointer(params[0]);
			item.setDataCycle(params[1], params[2]==1);			
		}
		break;
		// Argument 1 starts forced targeting; any other value ends it.
		case 0x5000+1717:
		{
			if (params[0]==1)
				RoleControl.instance.startForceTarget();			
			else
				RoleControl.instance.endForceTarget();
		}
		break;
		// Returns the position of the item's data entry as a handle to whatever getDataXY yields.
		case 0x5000+1718:
		{
			GamePanelItem item = (GamePanelItem)followPointer(params[0]);
			return makeTempObject(item.getDataXY(params[1]));
		}
		
		// Hands out the live sprite vector itself, so the script sees sprites added or removed
		// later.
		case 0x5000+1719:
			return makeTempObject(GameSpriteManager.gameSprites);
		
		// Resizes the image set to the given width and height.
		case 0x5000+1904:
		{
			ImageSet img = (ImageSet)followPointer(params[0]);
			img.resize(params[1], params[2]);
			break;
		}
		// Opens the address in a web view; the default activity must be an MzxActivity.
		case 0x5000+1912:
		{
			String url = (String)followPointer(params[0]);
			((MzxActivity)GameActivity.DEFAULT_ACTIVITY).openWebView(url);
			break;
		}
		// The heading style argument is narrowed to a byte.
		case 0x5000+2048:
		{
			GameSpriteEx sprite = (GameSpriteEx)followPointer(params[0]);
			sprite.setShowHeadingStyle((byte)params[1]);			
			break;
		}
		// Clears the whole current world.
		case 0x5000+2049:
		{
			GameMIDlet.inst.getWorld().clear();
			break;
		}
		// The widget's own border painting is turned off so that only the multi-color border drawn
		// by the painter shows.
		case 0x5000+2050:
		{

			GWidget widget = GGui.getInstance().getClientWidgetByVmAddr((GTL)owner, params[0]);
			if (widget != null) {
				widget.setBorderPainted(false);
				int[] i_normalBorderColor = (int[])followPointer(params[1]);
				short s_length    = (short)params[2];
				short s_rowLength = (short)params[3];

				BackgroundPainterEx painerEx = (BackgroundPainterEx)widget.getBackgroundPainter();
				if (painerEx == null) {
					painerEx = new BackgroundPainterEx();
					widget.setBackgroundPainter(painerEx);
				}

				if (painerEx.backGroundBorder == null)
					painerEx.backGroundBorder = new BackgroundBorder();

				painerEx.backGroundBorder.setBorderMultiColor(i_normalBorderColor, s_length, s_rowLength);
			}
			break;
		}
		// Toggles drawing of the multi-color border set by the previous case.
		case 0x5000+2051:
		{
			GWidget widget = GGui.getInstance().getClientWidgetByVmAddr((GTL)owner, params[0]);
			if (widget != null) {
				boolean b_paint = params[1] == 1;

				BackgroundPainterEx painerEx = (BackgroundPainterEx)widget.getBackgroundPainter();
				if (painerEx == null) {
					painerEx = new BackgroundPainterEx();
					widget.setBackgroundPainter(painerEx);
				}

				if (painerEx.backGroundBorder == null)
					painerEx.backGroundBorder = new BackgroundBorder();
				painerEx.backGroundBorder.setPaintMultiColorBorder(b_paint);

			}
			break;
		}
		// Shows an alert with a title and text, one required button and an optional second button
		// added only when its text is non-null. This executor is the command listener, so button
		// presses come back to its commandAction.
		case 0x5000+2052:
		{

				String s_title = (String)followPointer(params[0]);
				String s_text  = (String)followPointer(params[1]);
				Alert alert = new Alert(s_title, s_text, null, AlertType.INFO);

				String selctBtnText = (String)followPointer(params[2]);
				alert.addCommand(new Command(selctBtnText, 6, 0));
				String showtBtnText = (String)followPointer(params[3]);
				if (showtBtnText != null)
					alert.addCommand(new Command(showtBtnText, 2, 0));
				alert.setCommandListener(this);
				GameMIDlet.display.setCurrent(alert);

			break;
		}
		// Draws 3D text with the given alpha, position, colors and font through GraphicsUtil.
		case 0x5000+2053:
		{   
			
				Graphics graphic = (Graphics)followPointer(params[0]);
				String text = (String)followPointer(params[1]);
				int alpha = params[2];
				int x = params[3];
				int y = params[4];
				int color = params[5];
				int backColor = params[6];
				Font font = (Font)followPointer(params[7]);
				GraphicsUtil.draw3DString(graphic, text, alpha, x, y, color, backColor, font);				
			break;
		}
		// Sets the head box size of a sprite; a null handle is ignored.
		case 0x5000+2054:
		{
			GameSpriteEx sprite = (GameSpriteEx)followPointer(params[0]);
			if (sprite != null) {
				sprite.headWidth = params[1];
				sprite.headHeight = params[2];
			}
			break;
		}
		
		// Stores a vertical map offset in the global config.
		case 0x5000+2055:
		{
			
				GameConfigEx.mapOffsetY = params[0];
			break;
		}
		
		// Shows or hides scene animations with a 1/0 argument.
		case 0x5000+2056:
		{
			((GameWorldEx)_MIDlet.inst.getWorld()).vm_world_show_scene_animate(params[0]==1);
			break;
		}
		
		
		// Turns the panel item's downward offset on or off.
		case 0x5000+2057:
		{
			GamePanelItem panel = (GamePanelItem)followPointer(params[0]);
			panel.setNeedDownOffset(params[1]==1);
			break;
		}
		
		// Declared without braces, so this case's variables stay in scope to the end of the
		// switch. The text field's view is expected to be a LinearLayout whose second child is the
		// EditText; another layout makes the casts throw.
		case 0x5000+2058:
			int index=params[1];
			Form from=(Form)followPointer(params[0]);
			TextField txtField = (TextField) from.get(params[1]);
			LinearLayout txtFieldView = (LinearLayout) txtField.getView();
			EditText editTxt =(EditText) txtFieldView.getChildAt(1);

			// A null label leaves the IME action label as it was.
			String label = (String)followPointer(params[2]);
			if (label!= null)
				editTxt.setImeActionLabel(label, params[3]);

			editTxt.setOnEditorActionListener( new TextView.OnEditorActionListener()
			{
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// The event packs the action id above the field index: action id 6 with index
					// 2 gives 96|2 = 98. The index only survives in the low four bits when it is
					// below 16.
					EventManager.addEvent(ConstEx.EVENT_EDIT_TEXT_ON_EDITOR_ACTION, actionId<<4 | index, false);
					// Returning false lets the EditText also handle the action in its usual way.
					return false;
				}
			});
			break;
			
		// Arguments are copied into finals so the background thread can use them after this call
		// returns.
		case 0x5000+2059:
			
			final int formParam = params[0];
			final int fieldIndex = params[1];
			// simulate a tap on the text field after a short delay
			Thread clickThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// The tap is sent from a separate thread after a 50 ms pause, because
						// Instrumentation's synchronous injection may not run on the main thread.
						// The pause gives the field time to be laid out.
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Form from=(Form)followPointer(formParam);
					TextField txtField = (TextField) from.get(fieldIndex);
					LinearLayout txtFieldView = (LinearLayout) txtField.getView();
					EditText editTxt =(EditText) txtFieldView.getChildAt(1);
					
					int[] loca = new int[2];
					// The tap lands at the EditText's top-left screen position, read just before
					// the events are sent.
					editTxt.getLocationOnScreen(loca);
					
					Instrumentation inst;
					inst = new Instrumentation();
					inst.sendPointerSync(MotionEvent.obtain(
							SystemClock.uptimeMillis(),
							SystemClock.uptimeMillis(),
							MotionEvent.ACTION_DOWN,
							loca[0],
							loca[1],
							0));
					
					// An up event at the same point follows the down event, completing one tap.
					inst.sendPointerSync(MotionEvent.obtain(
							SystemClock.uptimeMillis(),
							SystemClock.uptimeMillis(),
							MotionEvent.ACTION_UP,
							loca[0],
							loca[1],
							0));
				}
			});
			clickThread.start();		
			break;
		// Runs a command of the current form by its index; it does nothing when no form is shown
		// or when the index is negative or past the last command.
		case 0x5000+2060:
			
			if (GameActivity.DEFAULT_ACTIVITY.curDisplay instanceof Form) {
				Form form =(Form)GameActivity.DEFAULT_ACTIVITY.curDisplay;
				Vector<Command> cmds = form.getCommands();
				if (params[0] >= 0 && params[0]<cmds.size()) {
					Command cmd=cmds.elementAt(params[0]);
					commandAction(cmd, form);
				}
			}
			
			break;
		
		// Returns the system volume reported by the activity.
		case 0x5000+2304:
			return((MzxActivity)GameActivity.DEFAULT_ACTIVITY).getSysVolume();
		// Any exception while resolving or playing the sound yields 0 instead of reaching the
		// script, and success returns 1. Only argument 3 is read, as the 1/0 play flag.
		case 0x5000+2305:
			try {
			SoundPlayer sp = (SoundPlayer)followPointer(params[0]);
			sp.play(params[3]==1);
			return 1;
			}catch (Exception e) {
				return 0;
			}
		// Sets a sound player's volume; this variable's scope runs to the end of the switch.
		case 0x5000+2306:
			SoundPlayer sp = (SoundPlayer)followPointer(params[0]);
			sp.setVolume(params[1]);
			break;
		
		// Sound effects are named by string: one call creates the effect, the next plays it with a
		// value and returns its result, the third sets its volume.
		case 0x5000+6401:
			((GameWorldEx)GameMIDlet.inst.getWorld()).createSoundEffect((String)followPointer(params[0]));
		break;
		case 0x5000+6402:
			return ((GameWorldEx) (GameMIDlet.inst.getWorld())).playSoundEffect((String)followPointer(params[0]),params[1]);		
		case 0x5000+6403:
			((GameWorldEx)GameMIDlet.inst.getWorld()).setSoundEffectVolume((String)followPointer(params[0]),params[1]);
		break;
		// Marks a sprite as skipped with a 1/0 argument; null handles are ignored.
		case 0x5000+6404:
			GameSpriteEx gse = (GameSpriteEx)followPointer(params[0]);
			if (gse != null) 
				gse.beSkiped = params[1]==1;			
		break;
		// Returns the pixel width of a string, or 0 for a null string. A positive font size
		// measures with a font fetched for that size; otherwise the shared GraphicsUtil font is
		// used.
		case 0x5000+6410:
			String text =(String)followPointer(params[0]);
			int fontSize = params[1];
			if (text != null) {
				if (fontSize > 0) {
					Font f = Font.getFont(0, 0, fontSize);
					return f.stringWidth((String)followPointer(params[0]));
				}
				return GraphicsUtil.font.stringWidth((String)followPointer(params[0]));
			}
			else 
				return 0;
		// Fly and unfly calls dereference the sprite handle without a null check.
		case 0x5000+6411:
			((GameSpriteEx)followPointer(params[0])).fly(params[1]);
		break;
		case 0x5000+6412:
			((GameSpriteEx)followPointer(params[0])).unFly();			
		break;
		// An argument of -1 reads the element index; any other value is stored after narrowing to
		// a byte and the stored value is returned, so 300 is stored and returned as 44.
		case 0x5000+6413:
			if (params[1]==-1)
				return ((GameSpriteEx)followPointer(params[0])).eleIndex;			
			else {
				return (((GameSpriteEx)followPointer(params[0])).eleIndex = (byte)params[1]);			
			}
		// Same read-or-write rule as the previous case, for the pet's element index.
		case 0x5000+6414:
			if (params[1]==-1)
				return ((GameSpriteEx)followPointer(params[0])).petEleIndex;			
			else {
				return (((GameSpriteEx)followPointer(params[0])).petEleIndex = (byte)params[1]);			
			}
		// Makes the player role chase a point, passing an optional int array.
		case 0x5000+6415:
			GameRole.role.chasePoint(params[0],params[1],(int[])followPointer(params[2]));						
		break;
		// Asks the activity to quit with the given value.
		case 0x5000+6420:
			((MzxActivity)GameActivity.DEFAULT_ACTIVITY).quitGame(params[0]);
		break;

		// Builds an image set from a local resource. In OpenGL mode, a resource that is not
		// already in the animate cache is kept in localResources under its file name and bound as
		// a texture before the handle is returned.
		case 0x5000+6422:
			String filename=(String)followPointer(params[0]);
			byte[] rawData=Res.loadLocalResource(filename);
			ImageSet imageSet = new ImageSet(rawData);
			if (Canvas.openglMode && !AnimateCache.isResourceCached(filename)) {
				localResources.put(filename, imageSet);
				imageSet.bindTexture("ui", filename);
			}

			return makeTempObject(imageSet);

		// Passes the address to the web activity's payment call.
		case 0x5000+6434:
			String url =(String)followPointer(params[0]);
			WebActivity.webActivity.upPay(url);
			break;
		// Starts a purchase of the given product id with the default activity as both context and
		// listener.
		case 0x5000+6437:
			String sku=(String)followPointer(params[0]);
			IabHelperV3.purchase(MzxActivity.DEFAULT_ACTIVITY, sku, "", MzxActivity.DEFAULT_ACTIVITY);
			break;
		// Returns the purchases list as a handle; the next call consumes purchases of one product
		// id and returns its int result.
		case 0x5000+6438:
			return makeTempObject(IabHelperV3.getPurchases());
		case 0x5000+6439:
			String sku2=(String)followPointer(params[0]);
			return IabHelperV3.consumePurchases(sku2);
		// Returns the application's package name as a handle.
		case 0x5000+6440:
			return makeTempObject(MzxActivity.DEFAULT_ACTIVITY.getPackageName());

		}		
		return 0;
	}
	
	/**
	 * Reports the owner's description, so this executor prints as the script that owns it.
	 */
	public String toString()
	{
		return owner.toString();
	}

	/**
	 * Passes the two strings as temporary handles in the world script VM, user id first, and
	 * invokes a callback with them.
	 */
	private void appotaLoginCallBack(String userId,String userName){		
		VM vm = GameMIDlet.inst.getWorld().gameWorldGtl.getVM();
		vm.callback("", new int[] {
			vm.makeTempObject(userId),
			vm.makeTempObject(userName)
		});
	}
	/**
	 * Invokes the world script VM's callback with no arguments.
	 */
	private void appotaLogoutCallBack(){		
		VM vm = GameMIDlet.inst.getWorld().gameWorldGtl.getVM();
		vm.callback("", null);
	}
}
