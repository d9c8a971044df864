/*
 * Extends the engine sprite with game-side state used by scripts, the minimap, combat and mounts,
 * and drives its per-tick update and drawing. The constructor registers each instance with
 * GameSpriteManager. cycle runs the engine update, moves followers, decides head-name visibility
 * from the distance to the role and from showHeadingStyle, and may send a timed special-animation
 * command. Animation loading ends in animateOK, which fills empty parts from defaultEquip, sets
 * draw layers and flight offsets, and rereads the HEAD extension that the head-icon drawers use.
 * hasTracker, set by GameTrack, blocks removal while a track is flying.
 */
package kip.sprite;

import com.tordetix.core.animate.AnimatePlayer;
import com.tordetix.core.entry.GameMIDlet;
import com.tordetix.core.entry.GameMain;
import com.tordetix.core.image.EdgeExtension;
import com.tordetix.core.image.HeadExtension;
import com.tordetix.core.image.PipAnimateSetExtension;
import com.tordetix.core.mapview.GameView;
import com.tordetix.core.sprite.GameSprite;
import com.tordetix.core.util.Const;
import com.tordetix.core.util.MathUtil;
import com.tordetix.core.util.Random;
import com.tordetix.core.world.GameConfig;
import com.tordetix.core.world.GameSpriteManager;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import kip.util.ConstEx;
import kip.world.EquipManager;
import kip.world.GameConfigEx;

public class GameSpriteEx extends GameSprite{
	/**
	 * Values stored in state. Only STATE_TRANSFORMED is tested here, where it switches the current
	 * animation player from body to trans.
	 */
	public static final byte STATE_NORMAL = 0;
	public static final byte STATE_RIDE = 1;
	public static final byte STATE_VEHICLE = 2;
	public static final byte STATE_TRANSFORMED = 3;
	//脚本变量, 记录精确位置
	public int realX;
	public int realY;
	/**
	 * 阵营, 用于判断一个生物是敌是友
	 */
	public int faction;
	//装备缓存级别
	public int equipCacheLevel;
	//默认装备, 按 部位名, 文件名 成对存放
	public String[] defaultEquip;
	//脚本系统使用, 用来标识生物的状态
	public int battleState;
	//脚本系统使用, 用来标识是否在战斗中
	public boolean isInBattle;
	//脚本系统使用, 小地图上的状态
	public byte miniMapState;
	//脚本使用的距离参数
	public int decDistance;
	//脚本使用的碰撞距离参数
	public int conlliseDistance;
	//用来记下MiniMap上的图标颜色
	public int inMiniMapColor;
	//用来记下MiniMap上的闪烁的图标颜色
	public int inMiniMapFlickerColor;
	//用来记下MiniMap上的闪烁的图标
	public Object inMiniMapIcon;
	//用来记下MiniMap上的闪烁的图标的Index
	public int inMiniMapIconIndex;
	//生物载入的默认动画的Index
	public int defaultAnimateIndex;
	//武器类型
	public int weaponType = -1;
	public byte attackFollow;
	//是否有GameTrack正在追踪这个生物
	public boolean hasTracker;
	//当前坐骑ID
	public int flyingMachineId;
	//GamePet宠物
	public GamePet pet;
	//是否为飞行状态
	protected boolean isFlying = false;
	//头顶名字显示风格
	//showHeadingStyle==0的时候,按照自动规则显示或隐藏名字
	//showHeadingStyle==1的时候,永远不会给你显示名字
	//showHeadingStyle==2的时候,只允许显示名字
	public byte showHeadingStyle;
	//追逐停止距离
	public short chaseStopDist = 48;
	//上次发送特殊动作命令的时间
	private long lastCheckSpecialTime;
	//发送特殊动作命令的间隔(毫秒), 小于等于0时不发送
	public int specialAnimateCheckTime = -1;
	//元素索引
	public byte eleIndex = 0;
	//宠物元素索引
	public byte petEleIndex = 0;
	//没有头像扩展时目标头像的裁剪大小
	public int headWidth = 20;
	public int headHeight = 20;
	
	public GameSpriteEx(int spriteType, int spriteID){
		super(spriteType, spriteID);
		//使用世界脚本的虚拟机
		if( GameMIDlet.inst.getWorld().gameWorldGtl != null ){
			// Sprites share the world script VM when one exists, so script callbacks such as the
			// one GameTrack makes through target.vm run there; otherwise vm is not assigned here.
			vm = GameMIDlet.inst.getWorld().gameWorldGtl.getVM();
		}
		//注册到精灵管理器
		GameSpriteManager.addSprite(this);
	}
	
	/**
	 * 设置宠物，加入或者取出宠物
	 * @param p the p to set
	 */
	public void setPet(GamePet p){
		// The old pet is detached as a follower only when it differs from the new one, so setting
		// the same pet again keeps it following. Passing null detaches the old pet and clears the
		// field.
		if( pet != null && pet != p ) removeFollower(pet);
		pet = p;
	}
	/**
	 * @return the p
	 */
	public GamePet getPet() {
		return pet;
	}
	public static void clearAllGameSprites() {
		// Walks every managed sprite. The role's own sprite is kept, network players flagged keep
		// are hidden and moved out of view, and all others are collected. Destruction happens in a
		// second pass, so the walk over gameSprites is not disturbed if destroying a sprite
		// removes it from that vector.
		Vector needRemove = new Vector();
		int i = 0;
		for (i = 0; i < GameSpriteManager.gameSprites.size(); i++){
			GameSprite tmp = (GameSprite) GameSpriteManager.gameSprites.elementAt(i);
			int spriteType = tmp.getType();
			if (spriteType == Const.SPRITE_TYPE_PLAYER && ((GameNetPlayer)tmp).keep){
				//保留的网络玩家只隐藏不删除
				tmp.setOutView(true);
				tmp.setShow(false);
			} else if (spriteType != Const.SPRITE_TYPE_ROLE){
				needRemove.addElement(tmp);
			}
		}

		for (i = 0; i < needRemove.size(); i++){
			GameSpriteManager.doDestorySprite((GameSprite) needRemove.elementAt(i));
		}

		// The role's target is cleared afterwards, since it may have pointed at a sprite that was
		// just destroyed.
		if (GameRole.role != null)
			RoleControl.instance.clearTarget();
	}
	/**
	 * 得到当前状态AnimatePlayer
	 */
	public AnimatePlayer getCurrentAnimatePlayer(){
		// Returns null when the needed player is not loaded. The head drawers fall back to
		// default_npc, but inEdge and getEdgeBox use the result directly.
		if (state == STATE_TRANSFORMED){
			return (AnimatePlayer) animateTable.get("trans");
		} else{
			return (AnimatePlayer) animateTable.get("body");
		}
	}
		
	/**
	 * 绘制目标头像
	 */
	public void drawTargetHeadIcon(Graphics g, int x, int y, boolean mirror) {
		AnimatePlayer ap = getCurrentAnimatePlayer();
		if (ap == null){
			ap = (AnimatePlayer) animateTable.get("default_npc");
			if (ap == null){
				return;
			}
		}
		
		// The mirror flag is forced only for this draw and restored afterwards, and the clip is
		// reset to the full view at the end, so neither change carries into later drawing.
		boolean oldValue = ap.isMirror();
		ap.setMirror(mirror);	//导致跟模板文件配置左右反转，因为所有模板都要新建所以，最好提供一个对模板反转的接口，不需要修改实例的动画就可以实现
		// Network players get a fixed 32x22 box scaled by GameConfig.scale. Other sprites use the
		// HEAD extension's size, or headWidth and headHeight when there is no extension.
		if (headExtension != null){
			if (getType() == Const.SPRITE_TYPE_PLAYER)
				g.setClip(x, y, (int) (32 * GameConfig.scale), (int) (22 * GameConfig.scale));
			else
				g.setClip(x, y, headExtension.headWidth, headExtension.headHeight);

			ap.getAnimate().setHookPainter(ap.getEquipments());
			// The frame is GameMain.tick modulo the animation length, so the portrait loops; for
			// example, tick 25 on a 10-frame animation shows frame 5. Subtracting headX and headY
			// moves the head region to the clip origin.
			ap.getAnimate().drawAnimateFrame(g, headExtension.headAnimateIndex, GameMain.tick
					% ap.getAnimate().getAnimateLength(headExtension.headAnimateIndex), x - headExtension.headX, y - headExtension.headY);
		} else{
			if (getType() == Const.SPRITE_TYPE_PLAYER)
				g.setClip(x, y, (int) (32 * GameConfig.scale), (int) (22 * GameConfig.scale));
			else
				g.setClip(x, y, headWidth, headHeight);
			
			ap.getAnimate().setHookPainter(ap.getEquipments());
			// Without the extension, animation 0 is drawn, shifted by headAreaX and headAreaY.
			ap.getAnimate().drawAnimateFrame(g, 0, GameMain.tick % ap.getAnimate().getAnimateLength(0), x - headAreaX,
					y - headAreaY);
		}
		ap.setMirror(oldValue);
		
		g.setClip(0, 0, GameView.viewWidth, GameView.viewHeight);
	}
	/**
	 * 绘制头顶图标 
	 */
	public void drawHeadIcon(Graphics g, int x, int y, boolean mirror) {
		AnimatePlayer ap = getCurrentAnimatePlayer();
		if (ap == null){
			ap = (AnimatePlayer) animateTable.get("default_npc");
			if (ap == null){
				return;
			}
		}
		
		boolean oldValue = ap.isMirror();
		ap.setMirror(mirror);	//导致跟模板文件配置左右反转，因为所有模板都要新建所以，最好提供一个对模板反转的接口，不需要修改实例的动画就可以实现
		// Follows the same steps as drawTargetHeadIcon, but the clip is 32x26 scaled for pets and
		// 36x36 scaled for every other type, whether or not a HEAD extension exists.
		if (headExtension != null){
			if (getType() == Const.SPRITE_TYPE_PET)
				g.setClip(x, y, (int) (32 * GameConfig.scale), (int) (26 * GameConfig.scale));
			else
				g.setClip(x, y, (int) (36 * GameConfig.scale), (int) (36 * GameConfig.scale));
			
			ap.getAnimate().setHookPainter(ap.getEquipments());
			ap.getAnimate().drawAnimateFrame(g, headExtension.headAnimateIndex, GameMain.tick
					% ap.getAnimate().getAnimateLength(headExtension.headAnimateIndex), x - headExtension.headX, y - headExtension.headY);
		} else{
			if (getType() == Const.SPRITE_TYPE_PET)
				g.setClip(x, y, (int) (32 * GameConfig.scale), (int) (26 * GameConfig.scale));
			else
				g.setClip(x, y, (int) (36 * GameConfig.scale), (int) (36 * GameConfig.scale));
			ap.getAnimate().setHookPainter(ap.getEquipments());
			ap.getAnimate().drawAnimateFrame(g, 0, GameMain.tick % ap.getAnimate().getAnimateLength(0), x - headAreaX,
					y - headAreaY);
		}
		ap.setMirror(oldValue);
		
		g.setClip(0, 0, GameView.viewWidth, GameView.viewHeight);
	}

	
	/**
	 * Cached by readHeadExtension, which animateOK calls after each animation loads. Null means
	 * the head drawers use animation 0 and the headArea offsets.
	 */
	private HeadExtension headExtension;
	public void readHeadExtension() {
		PipAnimateSetExtension pse = getExtension("HEAD");
		if (pse != null)
			headExtension = (HeadExtension) pse;
		else
			headExtension = null;
	}

	/**
	 * 不使用脏矩形
	 */
	public int[] getDirtyBox() {
		return null;
	}
	
	/**
	 * 不需要更新Y排序
	 */
	public void updateYorder() {
	}
	
	/**
	 * ee边缘edge是否包含x,y
	 */
	public boolean inEdge(EdgeExtension ee, int x, int y) {
		AnimatePlayer ap = getCurrentAnimatePlayer();
		int index = ap.getAnimateIndex();
		// The point is made relative to the animation origin, which is the sprite position plus
		// the player offset, so it matches the edge tables.
		int relx = x - (getX() + ap.offx);
		int rely = y - (getY() + ap.offy);

		for (int i = 0; i < ee.edges.length; i++) {
			EdgeExtension.Edge edge = ee.edges[i];
			// An edge applies when the current animate index lies in [beginAnimateIndex,
			// endAnimateIndex), where -1 leaves that end open. The row rely - beginY then selects
			// a half-open span [beginX, endX); for example, beginY 10 and rely 12 test row 2.
			if (index >= edge.beginAnimateIndex || edge.beginAnimateIndex == -1) {
				if (index < edge.endAnimateIndex || edge.endAnimateIndex == -1) {
					if (rely >= edge.beginY && rely < (edge.beginY + edge.height)) {
						if (relx >= edge.beginX[rely - edge.beginY] && (relx < edge.endX[rely - edge.beginY])) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * 得到当前动画对应边缘的包围盒
	 */
	public int[] getEdgeBox() {
		// 取第一个匹配当前动画的边缘
		PipAnimateSetExtension pse = getExtension("EDGE");
		if (pse == null)
			return null;

		EdgeExtension edgeExt = (EdgeExtension) pse;
		if (edgeExt.edges == null || edgeExt.edges.length <= 0)
			return null;

		AnimatePlayer ap = getCurrentAnimatePlayer();
		int index = ap.getAnimateIndex();

		// Only the first edge whose index range covers the current animation is used.
		for (int i = 0; i < edgeExt.edges.length; i++) {
			EdgeExtension.Edge edge = edgeExt.edges[i];
			if (index >= edge.beginAnimateIndex || edge.beginAnimateIndex == -1) {
				if (index < edge.endAnimateIndex || edge.endAnimateIndex == -1) {
					int[] box = new int[4];
					int minx = 1000;
					int maxx = -1000;
					// The width spans the smallest beginX to the largest endX over all rows, even
					// if no single row covers it. For example, beginX {3, 1} and endX {8, 6} give
					// minx 1, maxx 8 and width 7.
					for (int j = 0; j < edge.beginX.length; j++) {
						if (edge.beginX[j] < minx)
							minx = edge.beginX[j];
						if (edge.endX[j] > maxx)
							maxx = edge.endX[j];
 					}
					// A zero or negative width, including an edge with no rows, yields null.
					if (minx >= maxx)
						return null;

					// box holds left, top, width and height. Left and top add the sprite position
					// and player offset to the edge-local values.
					box[0] = getX() + ap.offx + minx;
					box[1] = getY() + ap.offy + edge.beginY;
					box[2] = maxx - minx;
					box[3] = edge.height;
					return box;
				}
			}
		}
		return null;
	}
	
	/**
	 * 更新生物对象的状态,包括坐标位置,各生物元素状态等
	 * @see com.tordetix.core.sprite.GameSprite#cycle()
	 */
	public void cycle() {
		try{
			// An exception in any step ends the rest of this tick's update without being reported.
			super.cycle();
			
			cycleSprite();

			//如果自己身走动,随triger一起移动的东西自然也要一起移动
			if (getMove())
				setFollowersPosition();

			//区分自动显示还是主动显示头顶信息
			if (GameConfigEx.needCycleSpriteShowName && GameRole.role != null){
				// Runs only when the config flag is on and a role exists. The role itself and
				// sprites with a non-zero style are skipped, and setHeadStringShow still applies
				// the style to every call below.
				if (showHeadingStyle == 0 && getType() != Const.SPRITE_TYPE_ROLE){
					//角色永远不自动显示名字
					GameSpriteEx selectable = (GameSpriteEx) RoleControl.selectTarget.checkTarget(this);
					if (selectable == null){
						if (this instanceof GameExit){
							//出口永远显示名字
							setHeadStringShow(true);
						} else{
							setHeadStringShow(false);
						}
					} else if (Math.abs(getX() - RoleControl.instance.sprite.getX()) < GameConfigEx.autoShowSpriteNameDistance
							&& Math.abs(getY() - RoleControl.instance.sprite.getY()) < GameConfigEx.autoShowSpriteNameDistance){
						//在自动显示距离内的可选目标显示名字
						if (getType() != Const.SPRITE_TYPE_PLAYER){
							// The distance test is per axis, so the area is a square of side twice
							// autoShowSpriteNameDistance around the role's sprite. Non-player
							// targets in it show the name unless they are in battle.
							setHeadStringShow(IsInBattle() ? false : true);
						} else{
							//网络玩家只有选中状态才显示
							if (this != GameRole.role.target){
								// Network players in range show a name only while they are the
								// role's target, and then only if autoShowSpriteName is on.
								setHeadStringShow(false);
							} else{
								setHeadStringShow(GameConfigEx.autoShowSpriteName);
							}
						}
					} else{
						setHeadStringShow(false);
					}
				}
			}
			
			//每隔specialAnimateCheckTime毫秒发送一个0-100内的随机数作为特殊动作命令
			if (specialAnimateCheckTime > 0){
				// The first call only records the start time, so the first command comes at least
				// one full interval later. With 3000, commands are then at least 3000 ms apart,
				// checked once per tick.
				if (lastCheckSpecialTime == 0){
					lastCheckSpecialTime = System.currentTimeMillis();
				}else{
					if (System.currentTimeMillis() - lastCheckSpecialTime > specialAnimateCheckTime){ 
						lastCheckSpecialTime = System.currentTimeMillis();
						sendCommand(ConstEx.GAME_COMMAND_SPRITE_SPECIAL_ANIMATE, new Integer(GameSpriteEx.specialRand.nextInt(100)));
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Shared by all sprites and seeded once from the clock.
	 */
	private static Random specialRand = new Random(System.currentTimeMillis());

	/**
	 * 绘制对象
	 */
	public void draw(Graphics g, int offx, int offy){
		if (isOutView())
			return;

		try{
			// drawAnimate is called with true before drawSprite and with false after it, so the
			// sprite's own content lands between the two animation passes.
			drawAnimate(g, offx, offy, true);
			drawSprite(g, offx, offy);
			drawAnimate(g, offx, offy, false);
		} catch (Exception e){
		}
	}
	
	/**
	 * 按Y排序绘制时直接绘制对象
	 */
	public void drawYorder(Graphics g, int offx, int offy){
		draw(g, offx, offy);
	}
	
	//销毁时如果自己是角色的目标则清除目标
	public void destroy() {
		super.destroy();
		if (GameRole.role != null && GameRole.role.target == this)
			RoleControl.instance.clearTarget();
	}

	public void setState(int s) {
		state = s;
	}
	/**
	 * 当showHeadingStyle为0的时候，永远是按照父类去处理
	 * showHeadingStyle为2的时候，永远只能显示名字
	 * showHeadingStyle为1的时候，永远不显示名字
	 */
	public void setHeadStringShow(boolean show) {
		// Style 2 with show false, and any style other than 0, 1 or 2, change nothing and leave
		// the earlier visibility in place.
		if (showHeadingStyle == 0) {
			super.setHeadStringShow(show);
		} else if ((showHeadingStyle == 2) && show) {
			super.setHeadStringShow(show);
		}else if(showHeadingStyle==1){
			super.setHeadStringShow(false);
		}
	}
	
	/**
	 * @see com.tordetix.core.sprite.GameSprite#equip(java.lang.String, java.lang.String)
	 */
	public void equip(String partName, String animate) {
		// The part is equipped only if EquipManager.add accepts the animate at this sprite's
		// equipCacheLevel; otherwise the call has no effect.
		if (EquipManager.add(animate, equipCacheLevel)){
			super.equip(partName, animate);
		}
	}

	/**
	 * @see com.tordetix.core.sprite.GameSprite#unequip(java.lang.String)
	 */
	public String unequip(String partName) {
		String ret = super.unequip(partName);
		if (ret != null){
			EquipManager.remove(ret);
		}
		
		// After the removed animate is released from EquipManager, the slot is refilled from the
		// first matching defaultEquip pair. This goes through super.equip, so the default skips
		// EquipManager.add. The returned value is the removed name, not the default.
		if (defaultEquip != null){
			for (int i = 0; i < defaultEquip.length; i += 2){
				if (partName.equals(defaultEquip[i])){
					super.equip(partName, defaultEquip[i + 1]);
					break;
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * 得到某个装备插槽显示的装备部位文件名,比如对于装备插槽名body,返回的都不一样,如果装备的是cloth就返回"cloth,cloth模板文件名"
	 * ,如果装备的空的就返回"body"
	 * 
	 * @param epName
	 * @return 装备部位文件名+模板文件名
	 */
	public String getPartName(String epName) {
		AnimatePlayer ap0 = (AnimatePlayer) animateTable.get("body");
		// Only the body player is asked. The result is null when body is not loaded.
		return ap0 == null ? null : ap0.getPartName(epName);
	}
	
	public void animateOK(String apName) {
		//未装备且没有在请求中的部位使用默认装备
		if (defaultEquip != null){
			// Defaults go only to slots that are empty and not still requested, so a real item
			// that is still loading is not overwritten.
			AnimatePlayer ap0 = (AnimatePlayer) animateTable.get("body");
			if (ap0 != null){
				//从后往前遍历是为了，让正常该显示的前面的组件显示，后面的组件按照默认显示
				for (int i = defaultEquip.length - 2; i >= 0; i -= 2){
					if(ap0.isEquiped(defaultEquip[i]))
						continue;
					if (requestingAnimates.containsKey(defaultEquip[i] + ""))
						continue;
					
					super.equip(defaultEquip[i], defaultEquip[i + 1]);
				}
			}
		}
		//影子在后面，角色在前面
		if ("shadow".equals(apName)){
			// Layers 0, 1 and 2 order the shadow, mount and body from back to front.
			getAnimatePlayer("shadow").setLayer(0);
		}
		if ("body".equals(apName)){
			getAnimatePlayer("body").setLayer(2);
			// The body offset is reapplied from isFlying here; without this, a body loaded after
			// fly was called would sit at ground level.
			if (isFlying){
				getAnimatePlayer("body").setOffset(0, -GameConfigEx.flyEffectDY);
			} else{
				getAnimatePlayer("body").setOffset(0, 0);
			}
		}
		//坐骑在后面，角色在前面
		if ("ride".equals(apName)){
			AnimatePlayer rideAp = getAnimatePlayer("ride");
			rideAp.setOffset(0, -GameConfigEx.flyEffectDY);
			rideAp.setLayer(1);
		}
		
		// Regrouping and rereading the HEAD extension come after the layer and offset changes, and
		// the engine's animateOK runs last.
		regroupAnimate();

		readHeadExtension();
		
		super.animateOK(apName);
	}
	
	/**
	 * 骑坐骑
	 * @param id
	 */
	public void fly(int id){
		// The mount is requested by the file name id + ".ctn", and its offset and layer are set
		// when animateOK reports it. body and trans are lifted by flyEffectDY now if they are
		// already loaded.
		requestAnimate("ride", id + ".ctn");
		flyingMachineId = id;
		isFlying = true;
		AnimatePlayer ap = getAnimatePlayer("body");
		if (ap != null){
			ap.setOffset(0, -GameConfigEx.flyEffectDY);
		}
		
		ap = getAnimatePlayer("trans");
		if (ap != null){
			ap.setOffset(0, -GameConfigEx.flyEffectDY);
		}
	}
	
	public void unFly(){
		// Reverses fly: drops the mount and resets the body and trans offsets to zero.
		// flyingMachineId keeps the last id.
		removeAnimate("ride");
		isFlying = false;
		AnimatePlayer ap = getAnimatePlayer("body");
		if (ap != null){
			ap.setOffset(0, 0);
		}
		
		ap = getAnimatePlayer("trans");
		if (ap != null){
			ap.setOffset(0, 0);
		}
	}

	/**
	 * 有追踪者时不能移除
	 */
	public boolean canRemoved() {
		// GameTrack sets hasTracker on its target and clears it on arrival, so the target stays
		// until its track lands.
		return super.canRemoved() && hasTracker == false;
	}
	/**
	 * 生成随机位置列表
	 * @param src_x 原点x
	 * @param src_y 原点y
	 * @param s 最小偏移
	 * @param e 最大偏移
	 * @param num 位置数量
	 * @return 依次存放x,y的坐标数组
	 */
	public static int[] vm_game_build_random_pos_list(int src_x, int src_y, int s, int e, int num){
		// Returns num x,y pairs, each coordinate offset independently from the origin by a random
		// amount starting at s with spread e - s. num 0 gives an empty array.
		int[] poss = new int[num * 2];

		int k = 0;
		int dis = e - s;
		for (int i = 0; i < num; i++){
			poss[k++] = MathUtil.getNextRnd(0, dis) + s + src_x;
			poss[k++] = MathUtil.getNextRnd(0, dis) + s + src_y;
		}

		return poss;
	}

	public void setIsInBattle(boolean b) {
		isInBattle = b;
	}

	public boolean IsInBattle() {
		return isInBattle;
	}
	
	public boolean isAllAnimateReady(){
		// True once no animation request is pending.
		return requestingAnimates.size() == 0;
	}
	
	public void setOffDir(byte dir){
		offDir = dir;
	}
	
	public byte getOffDir(){
		return offDir;
	}

	public byte getShowHeadingStyle() {
		return showHeadingStyle;
	}

	/**
	 * 设置头顶名字显示风格
	 * @param showHeadingStyle
	 */
	public void setShowHeadingStyle(byte showHeadingStyle) {
		this.showHeadingStyle = showHeadingStyle;
	}
	
	public void setSpeed(int speed){
		// Stored as a short and doubled on larger-resolution builds, so 3 becomes 6. Values
		// outside the short range wrap on the cast.
		this.speed = (short)speed;
		if(GameConfigEx.isLargerRes)
			this.speed<<=1;
	}
	
	public String toString(){
		return getName();
	}
}
