/*
 * Moves a sprite toward a point or another sprite by feeding one waypoint at a time into the
 * owner's waypoint handler. startChase turns an A* tile path into pixel points stored in
 * chaseList. Each call to processChase drops points already reached and passes the first remaining
 * one on. It stops early once the target is within the allowed distance, and at the end either
 * finishes with a callback command or, in always mode, replans toward a moved target. clearChase
 * resets all chase state, and a second pair of methods steps through the owner's forced waypoint
 * list the same way.
 */
package com.tordetix.core.sprite;

import com.tordetix.core.mapview.GameView;
import com.tordetix.core.mapview.MapData;
import com.tordetix.core.util.Const;
import com.tordetix.core.util.MathUtil;
import com.tordetix.core.world.GameSpriteManager;

import java.util.Vector;

public class Chase
{
	protected Vector chaseList = new Vector();
	/**
	 * Last point handed to wayPointInfo, kept so the same waypoint is not added again on every
	 * call.
	 */
	protected short[] chasePoint;
	public GameSprite owner;
	public int[] chaseCallbackPara;
	protected int chaseSpeed;
	/**
	 * -1 means no target sprite; the last list point is then used as the target.
	 */
	protected int chaseTargetInstanceId;
	public int chaseDistanceAllow;
	protected boolean chaseAlways;
	public boolean chaseMode;
	public Chase(GameSprite owner)
	{
		this.owner = owner;
	}
	public void processChase()
	{
		short[] point;
		if(chaseList.size()>0)
		{
			point = (short[])chaseList.lastElement();
			short[] tempPoint = new short[]{point[0],point[1]};
			if(chaseTargetInstanceId!=-1)
			{
				GameSprite target = GameSpriteManager.getSprite(chaseTargetInstanceId);
				if(target!=null)
				{
					tempPoint[0] = (short)target.getX();
					tempPoint[1] = (short)target.getY();
				}
			}
			// Uses the target sprite's live position when it exists; with chaseDistanceAllow at 0
			// this early stop never fires and the whole list must be walked.
			if(chaseDistanceAllow>0 && MathUtil.distance(owner.getX(),owner.getY(),tempPoint[0],tempPoint[1])<=chaseDistanceAllow)
			{
				owner.wayPointInfo.finishWayPoint(true); 
				chaseList.removeAllElements();
			}else
			{
				point = (short[])chaseList.firstElement();
				if(owner.getX()==point[0] && owner.getY()==point[1])
				{
					// The reached point is dropped and the method reruns on the shortened list, so
					// several reached points can be skipped in one call.
					chaseList.removeElementAt(0);
					processChase();
					return;
				}
				if(chasePoint==null || (chasePoint[0]!=point[0] || chasePoint[1]!=point[1]))
				{
					owner.wayPointInfo.addWayPoint(point[0],point[1],chaseSpeed);
					chasePoint = point;
				}
			}
		}
		if(chaseList.size()==0)
		{
			if(!chaseAlways)
			{
				// Copied first because clearChase sets the field to null.
				int[] callBackPara = chaseCallbackPara;
				clearChase();
				owner.endChase();
				if(callBackPara!=null)
				{
					owner.sendCommand(Const.GAME_COMMAND_SPRITE_CHASE_END, callBackPara);
				}
			}else
			{
				if(chaseTargetInstanceId!=-1)
				{
					short[] lastPoint = null;
					if(chaseList.size()>0)
					{
						lastPoint = (short[])chaseList.lastElement();
					}else
					{
						lastPoint = new short[]{(short)owner.getX(),(short)owner.getY()};
					}
					GameSprite target = GameSpriteManager.getSprite(chaseTargetInstanceId);
					if(target!=null)
					{
						// The list is empty here, so lastPoint is the owner's own position, and a
						// new path is searched only while the target is farther away than
						// chaseDistanceAllow.
						if(MathUtil.distance(lastPoint[0],lastPoint[1],target.getX(),target.getY())>chaseDistanceAllow)
						{
							startChase(owner.getX(),owner.getY(),target.getX(),target.getY(),chaseDistanceAllow,chaseSpeed,chaseTargetInstanceId,chaseCallbackPara,chaseAlways);
						}
					}else
					{
						clearChase();
					}
				}else
				{
					clearChase();
				}
				
			}
		}
	}
	public boolean startChase(int startX,int startY,int targetX,int targetY,int distanceAllow,int speed,int targetInstanceId,int[] callbackPara,boolean always)
	{
		// Refuses to chase while the owner has any status entry or no game view exists.
		if(owner.status.size()>0 || GameView.inst==null)
		{
			return false;
		}
		clearChase();
		
		short[][] list;
		// Pixels become tiles by integer division, e.g. x 75 with tile width 32 gives tile 2.
		int x1 = startX/GameView.inst.mapData.pathTileWidth;
		int y1 = startY/GameView.inst.mapData.pathTileHeight;
		int x2 = targetX/GameView.inst.mapData.pathTileWidth;
		int y2 = targetY/GameView.inst.mapData.pathTileHeight;
		// path search mask: 2 for ground units, 4 for units in the sky
		byte mask = MapData.CELL_MASK_GROUND;
		if(owner.isInSky())
		{
			mask = MapData.CELL_MASK_SKY;
		}
		if(owner.collision)
		{
			list = GameView.inst.searchPathAStar(x1, y1, x2, y2, mask);
		}else
		{
			// Without collision the path is empty, so the list holds only the start and target
			// points, a straight move.
			list = new short[0][];
		}
		if(always)
		{
			chaseMode = true;
			chaseAlways = true;
		}
		if(list!=null)
		{
			chaseMode = true;
			chaseDistanceAllow = distanceAllow;
			chaseSpeed = speed;
			chaseTargetInstanceId = targetInstanceId;
			chasePoint = null;
			chaseCallbackPara = callbackPara;
			chaseList.addElement(new short[]{(short)startX,(short)startY});
			// intermediate path tiles are converted to the pixel centre of each tile
			for(int i = 0 ; i < list.length - 1 ;i++)
			{
				chaseList.addElement(new short[]{(short)(list[i][0]*GameView.inst.mapData.pathTileWidth+GameView.inst.mapData.pathTileWidth/2),(short)(list[i][1]*GameView.inst.mapData.pathTileHeight+GameView.inst.mapData.pathTileHeight/2)});
			}
			chaseList.addElement(new short[]{(short)targetX,(short)targetY});
			return true;
		}
		return false;
	}
	public void clearChase()
	{
		chaseMode = false;
		chaseAlways = false;
		chaseDistanceAllow = 0;
		chaseTargetInstanceId = -1;
		chaseSpeed = owner.getSpeed();
		chaseList.removeAllElements();
		chasePoint = null;
		chaseCallbackPara = null;
		// The waypoint is finished with false only when the owner is dead.
		owner.wayPointInfo.finishWayPoint(!owner.die);
		owner.attacking = false;
	}
	public void processForceWayPoint()
	{
		int[] point;
		if(owner.forceWayPointList.size()>0)
		{
			point = (int[])owner.forceWayPointList.firstElement();
			if(owner.getX()==point[0] && owner.getY()==point[1])
			{
				owner.forceWayPointList.removeElementAt(0);
				processForceWayPoint();
				return;
			}
			if(owner.forceWayPoint==null || (owner.forceWayPoint[0]!=point[0] || owner.forceWayPoint[1]!=point[1]))
			{
				owner.wayPointInfo.addWayPoint(point[0], point[1], owner.forceWayPointSpeed);
				owner.forceWayPoint = point;
			}
		}
		if(owner.forceWayPointList.size()==0)
		{
			clearForceWayPoint();
		}
	}
	public void clearForceWayPoint()
	{
		owner.forceWayPointList.removeAllElements();
		owner.forceWayPoint = null;
		owner.forceWayPointMode = false;
		owner.forceWayPointSpeed = owner.getSpeed();
	}
	/**
	 * Only waypoints added after this call use the new speed; the current chasePoint is not
	 * resent.
	 */
	public void updateSpeed(int speed)
	{
		chaseSpeed = speed;
	}
}
