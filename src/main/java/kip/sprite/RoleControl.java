/*
 * Drives the locally controlled sprite each frame from key input and throttles its position
 * reports to the server. cycle reads direction keys, resumes following, and runs target selection,
 * encounter checks and chase cancellation. It then passes the chosen direction to
 * processNotifyServer and processAction. Target and follow state is static and shared:
 * MoveInfo.move refreshes followX/followY, and changeTarget and clearTarget update
 * GameRole.role.target. One instance is created in the static field.
 */
package kip.sprite;

import com.tordetix.core.io.UAConnector;
import com.tordetix.core.io.UASegment;
import com.tordetix.core.mapview.GameView;
import com.tordetix.core.script.GTLManager;
import com.tordetix.core.sprite.GameSprite;
import com.tordetix.core.util.Const;
import com.tordetix.core.util.MathUtil;
import com.tordetix.core.util.UserAction;
import com.tordetix.core.world.GameConfig;
import com.tordetix.core.world.GameSpriteManager;
import com.tordetix.core.world.GameTime;
import com.tordetix.core.world.Quest;

import java.io.IOException;

import kip.mapview.SelectTarget;
import kip.world.GameConfigEx;

public class RoleControl
{
	/**
	 * Timestamp of the last successful position send, taken from GameTime. It is static, while
	 * lastX/lastY are per instance.
	 */
	public static int lastPostionTime;
	public static SelectTarget selectTarget = new SelectTarget();
	/**
	 * When true, processTargetSelect picks the nearest selectable sprite on each call;
	 * changeNextTarget and force-target mode turn it off.
	 */
	public static boolean autoSelect;
	
	public static long followLostTime;
	/**
	 * Instance id of the followed sprite, or 0 for none; followX/followY hold its last known
	 * position.
	 */
	public static int followId;
	public static String followName;
	public static int followX;
	public static int followY;
	
	public GameSpriteEx sprite;
	private GameSpriteEx conllisionNpc;
	public int lastX;
	public int lastY;
	public int positionLimit = 500;
	public static boolean forceNoEncounter;
	/**
	 * A value of 1 blocks movement. A value of 2 also keeps the current facing. A value of 3 skips
	 * both the server notification and processAction; other values have no effect.
	 */
	public static byte cannotMove;
	/**
	 * The autoSelect value saved by startForceTarget and restored by endForceTarget.
	 */
	private boolean autoSelectBack;
	
	private boolean forceTargetMode;
	
	public static RoleControl instance = new RoleControl();
	
	private RoleControl()
	{
		selectTarget = new SelectTarget();
	}
	
	public GameSpriteEx getSprite()
	{
		return sprite;
	}
	
	public void setSprite(GameSpriteEx sprite)
	{
		this.sprite = sprite;
	}

	/**
	 * Requires setSprite to have been called first. Key handling runs only when no forced waypoint
	 * path is active and GTLManager.state is -1; otherwise only the position report runs. Keys are
	 * checked in the order down, left, right, up, so the first pressed one wins.
	 */
	public void cycle()
	{
		if (!sprite.forceWayPointMode && GTLManager.state == -1)
		{
			int newDir = sprite.getDir();
			boolean newMoving = false;
			//角色方向键控制
			if (UserAction.isKeyPressed(UserAction.DOWN_PRESSED, false))
			{
				newDir = Const.DIR_DOWN;
				newMoving = true;
			}
			else if (UserAction.isKeyPressed(UserAction.LEFT_PRESSED, false))
			{
				newDir = Const.DIR_LEFT;
				newMoving = true;
			}
			else if (UserAction.isKeyPressed(UserAction.RIGHT_PRESSED, false))
			{
				newDir = Const.DIR_RIGHT;
				newMoving = true;
			}
			else if (UserAction.isKeyPressed(UserAction.UP_PRESSED, false))
			{
				newDir = Const.DIR_UP;
				newMoving = true;
			}
			// Any direction key cancels following. While idle and following, a chase restarts
			// toward the followed sprite with stop distance 20, or toward its last known point if
			// it is not found.
			if(newMoving)
			{
				followId = 0;
				followName = null;
			}
			else
			{
				if(followId != 0)
				{
					if(sprite.getMove() == false)
					{
						GameSprite followTarget= GameSpriteManager.getSprite(followId);
						if(followTarget != null)
						{
							sprite.chase.startChase(sprite.getX(), sprite.getY(), followTarget.getX(), followTarget.getY(), 20, sprite.getSpeed(), -1, null, true);
						}
						else
						{
							sprite.chase.startChase(sprite.getX(), sprite.getY(), followX, followY, 0, sprite.getSpeed(), -1, null, true);
						}
					}
				}
			}
			//检测按确定键
			if (UserAction.isKeyPressed(UserAction.FIRE_PRESSED, true) && GameRole.role.target != null)
			{
				GameSprite spriteTarget = GameRole.role.target;
				spriteTarget.sendCommand(Const.GAME_COMMAND_SPRITE_COLLISION, new Integer(1));
			}
			else
			{
				//目标选择
				if (sprite.getMove() || sprite.chase.chaseMode)
				{
					processTargetSelect();
				}
				//遇敌模式
				if (sprite.getMove())
				{
					checkEncounter();
				}
				//当有按键可以停止自动移动和跟随
				if (newMoving && sprite.chase.chaseMode)
				{
					sprite.chase.clearChase();
					endForceTarget();
					sprite.sendCommand(Const.GAME_COMMAND_SPRITE_CHASE_STOP, sprite.chase.chaseCallbackPara);
				}
				//当需要进行平滑处理时
				if (sprite.wayPointInfo.needHandle)
				{
					newMoving = true;
				}
				// cannotMove is applied after smoothing, so it overrides it.
				if (cannotMove == 1)
				{
					newMoving = false;
				}
				else if (cannotMove == 2)
				{
					newMoving = false;
					newDir = sprite.getDir();
				}
				if(cannotMove != 3)
				{
					processNotifyServer(newMoving, newDir);
					sprite.processAction(newDir, newMoving, false);
				}
			}
		}
		else
		{
			//处理主角在等待事件执行时的状态
			processNotifyServer(sprite.getMove(), sprite.getDir());
		}
	}
	
	
	/**
	 * Runs at most once per sendPositionLimit since the last successful send. It only sends when
	 * following, or when either axis differs from the last sent position by more than
	 * positionDistance. A sprite with a followOwner only reports from a walkable tile.
	 */
	public void processNotifyServer(boolean newMoving, int newDir)
	{
		//达到更新时间
		if (GameTime.getTimeStamp()-lastPostionTime >= GameConfigEx.sendPositionLimit)
		{
			//自动检查位置信息是否更新
			int[] newPos = sprite.getPosition(0);
			// Elements 1 and 2 of getPosition(0) are used as x and y.
			int dx = Math.abs(newPos[1]-lastX);
			int dy = Math.abs(newPos[2]-lastY);
			boolean needSend = false;
			//跟踪行为或是达到一定的距离.
			if (sprite.isFollowing || dx > GameConfigEx.positionDistance || dy > GameConfigEx.positionDistance)
			{
				needSend = true;
			}
			if (needSend)
			{
				if(sprite.followOwner != null)
				{
					if(GameView.inst.mapData.canMove(sprite.getX(), sprite.getY(), false))
					{
						sendPosition(newPos[1],newPos[2]);
					}
				}
				else
				{
					sendPosition(newPos[1],newPos[2]);
				}
				//notify server data
				Quest.setEventMask(2);
			}
		}
	}
	
	/**
	 * 向服务器发送位置
	 */
	public void sendPosition(int x, int y)
	{
		// Keeps GameRole.role at the reported position when another sprite is the one being
		// controlled.
		if (sprite != GameRole.role)
		{
			GameRole.role.setPosition(x, y);
		}
		// At scale 1.0, coordinates are sent halved, e.g. 300 becomes 150; the last position keeps
		// the unhalved ones. The time and last position are updated only if sendRequest does not
		// throw.
		if (lastX!=x || lastY!=y)
		{
			UASegment segment = new UASegment(1638);
			try {
				int shift = GameConfig.scale == 1.0f ? 1 : 0;
				segment.writeShort((short)(x >> shift));
				segment.writeShort((short)(y >> shift));
				UAConnector.sendRequest(segment);
				lastPostionTime = GameTime.getTimeStamp();
				lastX = x;
				lastY = y;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A missing target, or one beyond lostSelectDistance, ends force-target mode and turns
	 * auto-select on. With auto-select on, each call replaces the target with the nearest
	 * selectable candidate. It clears the target when no candidate qualifies or no view exists.
	 */
	public void processTargetSelect()
	{
		if (GameRole.role.target == null)
		{
			endForceTarget();
			autoSelect=true;
		}
		else
		{
			if (getTargetDistance() > GameConfigEx.lostSelectDistance)
			{
				endForceTarget();
				changeTarget(null);
				autoSelect=true;
			}
		}
		if (autoSelect)
		{
			GameSprite targetSprite = null;
			if (GameView.inst!=null)
			{
				targetSprite = selectTarget.findNearTarget(true);				
				if (targetSprite!=null && (!targetSprite.canSelect))
				{
					targetSprite = null;
				}
			}
			changeTarget(targetSprite);
		}
	}
	
	/**
	 * 清除选中目标
	 *
	 */
	public void clearTarget()
	{
		if (GameRole.role.target != null)
		{
			GameRole.role.target.sendCommand(Const.GAME_COMMAND_SPRITE_TARGETED, new Integer(0));
			GameRole.role.target = null;
		}
		autoSelect = true;
	}
	
	/**
	 * Passing the current target does nothing. Otherwise the old target gets SPRITE_TARGETED 0 and
	 * the new one gets 1; a new target with beSkiped set leaves no target at all.
	 */
	public void changeTarget(GameSprite newTarget)
	{
		if (newTarget != GameRole.role.target)
		{
			if (GameRole.role.target != null)
			{
				GameRole.role.target.sendCommand(Const.GAME_COMMAND_SPRITE_TARGETED, new Integer(0));
				GameRole.role.target = null;
			}
			if ( newTarget!=null && (!newTarget.beSkiped))
			{
				newTarget.sendCommand(Const.GAME_COMMAND_SPRITE_TARGETED, new Integer(1));
				GameRole.role.target = newTarget;
			}
		}
	}
	
	/**
	 * Turns auto-select off, so the chosen target is kept until processTargetSelect finds it lost.
	 */
	public void changeNextTarget()
	{
		autoSelect = false;
		if (GameView.inst != null)
		{
			changeTarget(selectTarget.findNextTarget(GameRole.role.target));
		}
		else
		{
			changeTarget(null);
		}
	}
	
	/**
	 * The collision command is sent only when the colliding sprite changes, so standing on one
	 * sprite fires it once. Touching no sprite resets this, so the same sprite can fire again
	 * later. With forceNoEncounter only exits fire, and a suppressed sprite is not remembered.
	 * Exceptions from the handler are swallowed.
	 */
	public void checkEncounter()
	{
		GameSpriteEx newConllisionNpc = (GameSpriteEx)selectTarget.findConllsionTarget();
		if (newConllisionNpc != null)
		{
			try {
				if (newConllisionNpc != conllisionNpc)
				{
					if (!forceNoEncounter || newConllisionNpc instanceof GameExit  )
					{
						conllisionNpc = newConllisionNpc;
						conllisionNpc.sendCommand(Const.GAME_COMMAND_SPRITE_COLLISION, new Integer(0));
					}
				}
			} catch (Exception e) {
			}
		}
		if (newConllisionNpc == null)
		{
			conllisionNpc=null;
		}
	}
	
	public int getTargetDistance()
	{
		// Requires GameRole.role.target to be non-null.
		return (MathUtil.distance(GameRole.role.target.getX(), GameRole.role.target.getY(), sprite.getX(), sprite.getY()));
	}
	
	/**
	 * 
	 *设置为选中目标 
	 */
	public void SetTarget(int _instanceId)
	{
		// When a view exists, the candidate goes through selectTarget.checkTarget, and its result
		// is what changeTarget receives.
		GameSprite targetSprite =GameSpriteManager.getSprite(_instanceId);
		if(GameView.inst!=null)
		{
			targetSprite= selectTarget.checkTarget(targetSprite);
		}
		changeTarget(targetSprite);
	}

	/**
	 * @param followId 跟随的对象实例id
	 * @return 是否开始跟随
	 */
	public boolean startFollow(int followId)
	{
		// Following requires the target to share the role's map id and map instance. The static
		// follow fields are set before the chase is tried, and the server is told only when
		// startChase returns true.
		boolean rtn = false;
		GameSprite target = (GameSpriteManager.getSprite(followId));
		if(target != null && target.getMapId() == GameRole.role.getMapId() && target.getMapInstanceId() == GameRole.role.getMapInstanceId())
		{
			RoleControl.followId = followId;
			RoleControl.followName = target.getName();
			RoleControl.followX = target.getX();
			RoleControl.followY = target.getY();
			rtn = sprite.chase.startChase(sprite.getX(), sprite.getY(), RoleControl.followX, RoleControl.followY, 20, sprite.getSpeed(), -1, null, true);
			if(rtn)
			{
				UASegment segment = new UASegment(1687);
				try {
					segment.writeInt(followId);
					UAConnector.sendRequest(segment);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return rtn;
	}
	
	/**
	 * 取消跟随
	 */
	public void stopFollow(boolean send)
	{
		// The server is told only when send is true and a follow is active, but the follow fields
		// are always cleared.
		if(send)
		{
			if(RoleControl.followId != 0)
			{
				UASegment segment = new UASegment(1688);
				UAConnector.sendRequest(segment);
			}
		}
		RoleControl.followId = 0;
		RoleControl.followName = null;
	}
	
	/**
	 * 开始强制目标模式
	 */
	public void startForceTarget()
	{
		// A second call before endForceTarget saves the already-disabled value, so false is what
		// gets restored.
		autoSelectBack = autoSelect;
		autoSelect = false;
		forceTargetMode = true;
	}
	
	/**
	 * 结束强制目标模式
	 */
	public void endForceTarget()
	{
		// autoSelect is restored only while in force mode, so repeated calls do not overwrite
		// later autoSelect changes.
		if(forceTargetMode)
		{
			autoSelect = autoSelectBack;
		}
		forceTargetMode = false;
	}
}
