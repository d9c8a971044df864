/*
 * Moves an animation in screen coordinates from a start point toward a target sprite and draws it,
 * taking one fixed step per axis each cycle. cycle returns true once the animation is within 10
 * pixels of the target or its tick count reaches lifeTime. Before returning true it calls the
 * target's vm callback with funcId and the given data. A miss aims 20 pixels right of and below
 * the target.
 */
package kip.sprite;

import com.tordetix.core.image.PipAnimateSet;
import com.tordetix.core.mapview.GameView;
import com.tordetix.core.util.MathUtil;

import javax.microedition.lcdui.Graphics;

public class TrackAnimate
{
	private static final byte STEP					= 5;
	private int 		x;
	private int			y;
	private int			indexOffSet;
	private int			index;
	private int			frame;
	private GameSpriteEx		target;
	private boolean 	miss;
	private int			minSpeed;
	private int			lifeTime;//生存时间
	private PipAnimateSet	animate;
	private int			funcId;
	private int			currentTick;
	private int[] 		callBackData;
	
	
	
	public TrackAnimate(GameSpriteEx sprite, int x, int y, boolean miss, int speed, int lifeTime, PipAnimateSet animate, int funcId, int[] data, int indexOffSet)
	{
		this.target = sprite;
		this.x = x - GameView.viewX;
		// The start point is stored relative to the view at construction, while the target is
		// re-read in the current view on each cycle.
		this.y = y - GameView.viewY;
		this.miss = miss;
		this.minSpeed = speed;
		this.lifeTime = lifeTime;
		this.animate = animate;
		this.funcId = funcId;
		this.callBackData = data;
		this.indexOffSet = indexOffSet;
		this.index = indexOffSet;
	
		int tx,ty;
		tx = target.getX();
		ty = target.getY();
		int dx,dy;
		dx = tx-x;
		dy = ty-y;
		// The frame index follows the dominant axis, measured in world coordinates: 5 down, 8 up,
		// 6 right, 7 left, past indexOffSet. Ties choose horizontal.
		if(Math.abs(dy)>Math.abs(dx))
		{
			if(dy>0)
			{
				index = 5;
			}
			else
			{
				index = 8;
			}
		}
		else
		{
			if(dx>0)
			{
				index = 6;
			}
			else
			{
				index = 7;
			}
		}
		index += indexOffSet;
	}
	
	
	
	
	public boolean cycle()
	{
		boolean finished = false;
		currentTick++;
		int targetX = target.getX() - GameView.viewX;
		int targetY = target.getY() - GameView.viewY;
		if (miss)
		{
			targetX+=20;
			targetY+=20;
		}
		calulateDir(x, y, targetX, targetY);
		// On the second-to-last tick, x and y are clamped to at most 3 pixels left of and above
		// the target.
		if (currentTick == lifeTime-1)
		{
			if (x> targetX-3)
			{
				x=targetX-3;
			}
			if (y> targetY-3)
			{
				y=targetY-3;
			}
		}
		else
		{
			// STEP << 1 is 10; closer than that, adding lifeTime forces the finish below.
			if (MathUtil.distance(targetX, targetY, x, y)<STEP << 1)
			{
				currentTick+=lifeTime;
			}
		}
		if (currentTick >= lifeTime)
		{
			target.vm.callback(funcId, callBackData);
			finished = true;
		}
		else
		{
			frame++;
			if (frame>=animate.getAnimateFrameCount(index))
			{
				frame = 0;
			}
		}
		return finished;
	}
	
	public void draw(Graphics g)
	{
		animate.drawAnimateFrame(g, index, frame, x, y);
	}
	/**
	 * x moves by minSpeed unless dx equals STEP exactly. y moves down when dy exceeds STEP and up
	 * when it is below STEP. When dy equals STEP, y stays put unless dx also equals STEP.
	 */
	private void calulateDir(int src_x, int src_y, int dest_x, int dest_y)
	{
		int dx = dest_x - src_x;
		int dy = dest_y - src_y;
		if (dx > STEP)
		{
			if (dy > STEP)
			{
				y += minSpeed;
			}
			else if (dy<STEP)
			{
				y -= minSpeed;
			}
			x += minSpeed;
		}
		else if (dx < STEP)
		{
			if (dy > STEP)
			{
				y += minSpeed;
			}
			else if (dy<STEP)
			{
				y -= minSpeed;
			}
			x -= minSpeed;
		}
		else
		{
			if (dy > STEP)
			{
				y += minSpeed;
			}
			else
			{
				y -= minSpeed;
			}
		}
	}
}
