/*
 * Moves the owner sprite along one straight segment at a time, driven by GameTime. addWayPoint
 * sets the start, end and speed; startWayPoint then derives the length, start and end times and
 * the facing direction. Each call to processWayPoint places the sprite by elapsed time until the
 * end time passes or the sprite reaches the end's 5-unit cell, and then finishWayPoint runs. In
 * keep-going mode the path has two stages: a catch-up segment first, then the modifyNext values,
 * which finishWayPoint loads as the next segment.
 */
package com.tordetix.core.sprite;

import com.tordetix.core.util.MathUtil;
import com.tordetix.core.world.GameConfig;
import com.tordetix.core.world.GameTime;

public class WayPointInfo {

	/**
	 * Every method reads this, so it must be set before any of them is called.
	 */
	public GameSprite ownerSprite; 
	
	/**
	 * Set by addWayPoint and by stage two in finishWayPoint; cleared when a segment ends with no
	 * stage left.
	 */
	public boolean needHandle;			//需要处理标志
	
	public int startTime;				//开始时间戳
	public int startPosX;  			//开始X点
	public int startPosY;  			//开始Y点
	public int endTime;				//结束时间戳
	public int endPosX;  				//结束X点
	public int endPosY;  				//结束Y点
	// 由于服务器的存在，为了减少服务器的延时，可以把更改speed或者加一个waypoint时，
	// 按照当前的状态计算出最后的位置点ep1，然后再根据服务器传过来的加点信息计算出最后的位置点ep2，
	// 最后把他们当作本轮的开始点和再下一轮的开始点，分别由本机和服务器作决定！！
	// 由于服务器的加点信息一直是已经累计到最后一个点的全部信息，所以，只需要在服务器加点信息中扣除本轮的信息，就
	// 可以得到新一轮的信息，来生成下一轮的路径。
	public int distance;				//路径长度
	
	public int currentSpeed;			//当前速度
	public int correctAngle;			//客户端本地纠正方向
	
	public boolean modifyMode = false;//修改模式（加点或修改速度时候）
	public int modifyNextPosX;			//修改模式的下一个移动目的点的X
	public int modifyNextPosY;			//修改模式的下一个移动目的点的Y
	public int modifyNextSpeed;		//修改模式下一段路径的速度

	public boolean needCorrectDir = false;
	
	/**
	 * 添加一个加点位置
	 */
	public void addWayPoint (int dest_x, int dest_y, int speed) {
		addWayPoint(dest_x, dest_y, false, 0, 0, speed, false, -1);
	}
	
	/**
	 * 添加一个加点位置
	 */
	public void addWayPoint (int dest_x, int dest_y, boolean keepGoing, int angle, int time, int speed, boolean needCorrectDir, int targetPos) {
		if (!ownerSprite.die) {
			// The delay correction applies only when no packed target is given and
			// keepGoingDistance is positive.
			if (keepGoing && targetPos < 0 && GameConfig.keepGoingDistance > 0) {
				// 把服务器加点信息按延时修正到当前时间的位置
				int dest_t_server = GameTime.getTimeStamp() - time;
				int dest_x_server = dest_x;
				int dest_y_server = dest_y;
				int goingDistance = GameConfig.keepGoingDistance;

				// 周期动态加延时，加点位置需要修正的情况
				if (dest_t_server > 0) {
					// Example: delay 200 at speed 300 gives 60 units along the angle. Cos and sin
					// are divided by 10000, and the long cast keeps the product from overflowing.
					int dest_d_server = dest_t_server * speed / 1000;
					dest_x_server += ((long) dest_d_server * MathUtil.cos(angle)) / 10000l;
					dest_y_server += ((long) dest_d_server * MathUtil.sin(angle)) / 10000l;
				}
								
				// 计算加点距离
				int dd = MathUtil.distance(ownerSprite.getX(), ownerSprite.getY(), dest_x_server, dest_y_server);
				// When both speeds are zero, the division at dt below would be by zero, so this
				// case takes the direct path instead.
				if (dd == 0 || Math.max(currentSpeed, speed) == 0) {
					// 重叠，直接生成下一条新路径，角色不需要重新转动! With both speeds zero the gap
					// cannot be closed, and the path is made the same way.
					startPosX = ownerSprite.getX();
					startPosY = ownerSprite.getY();
					endPosX = dest_x_server + (int) (((long) goingDistance * MathUtil.cos(angle)) / 10000l);
					endPosY = dest_y_server + (int) (((long) goingDistance * MathUtil.sin(angle)) / 10000l);
					currentSpeed = speed;
					modifyMode = false;
					}
				else {
					// 计算预期达到目标位置的时间点ep1, 时间差！
					int ds = Math.max(currentSpeed, speed);
					// Example: dd 100 and ds 200 give dt 500, the time to close the gap.
					int dt = dd * 1000 / ds;

					// 计算预期达到目标位置ep1的点的第一次位置生成路径pi1
					int td = speed * dt / 1000;
					int tx = dest_x_server + (int) (((long) td * MathUtil.cos(angle)) / 10000l);
					int ty = dest_y_server + (int) (((long) td * MathUtil.sin(angle)) / 10000l);

					// 计算预期路径和原路径的交点ep改点时的位置
					int md = MathUtil.distance(ownerSprite.getX(), ownerSprite.getY(), tx, ty);
					// ms is the speed needed to reach the projected point in dt. For example, md
					// 250 with dt 500 gives 500.
					int ms = md * 1000 / dt;

					// 生成第一阶段路径
					startPosX = ownerSprite.getX();
					startPosY = ownerSprite.getY();
					endPosX = tx;
					endPosY = ty;
					currentSpeed = ms;

					// 再计算后面的路径！
					modifyNextPosX = dest_x_server + (int) (((long) goingDistance * MathUtil.cos(angle)) / 10000l);
					modifyNextPosY = dest_y_server + (int) (((long) goingDistance * MathUtil.sin(angle)) / 10000l);
					modifyNextSpeed = speed;
					
					modifyMode = true;
					}
				}
			else {
				// 来最后一个点便可	
				startPosX = ownerSprite.getX();
				startPosY = ownerSprite.getY();

				if (targetPos > 0) {
					// The high 16 bits hold x and the low 16 bits hold y, so 0x00640032 gives x
					// 100 and y 50. Zero falls through to dest_x and dest_y.
					endPosX = (targetPos >> 16) & 0xFFFF;
					endPosY = targetPos & 0xFFFF;
					}
				else {
					endPosX = dest_x;
					endPosY = dest_y;
					}
					
				currentSpeed = speed;
				modifyMode = false;
				}

			// The parameter, not the field, is tested here. Angles are folded into 0..359, so -90
			// gives 270 and -360 gives 0.
			if (needCorrectDir)
				this.correctAngle = ((angle < 0 ? angle + ((-angle / 360) + 1) * 360 : angle) % 360);

			// 启动
			needHandle = true;
			// startWayPoint reads the end point and speed, so it must run after they are set.
			int dest_dir = startWayPoint();
			ownerSprite.processAction(dest_dir, true, false);				
			}
   	}
	
	/**
	 * 开始一个加点位置
	 */
	public int startWayPoint() {
		distance = MathUtil.distance(startPosX, startPosY, endPosX, endPosY);
		// The direction is computed even for a zero-length segment, but the times are updated only
		// when the distance is positive.
		int result = MathUtil.calulateDir(startPosX, startPosY, endPosX, endPosY, ownerSprite.dir4);
		if (distance > 0) {
			startTime = GameTime.getTimeStamp();
			endTime   = startTime;
			updateSpeed(currentSpeed);	
			}
		return result;
	}
    
	public void processWayPoint () {
		if ((GameTime.getTimeStamp() > endTime)||(ownerSprite.die)) {	// 超时或已死亡时直接到终点
			// 来到最后一个点便可!
			ownerSprite.setPosition(endPosX, endPosY);
			finishWayPoint(true);
			}
		else if ((ownerSprite.getX() / 5 == endPosX / 5) && (ownerSprite.getY() / 5 == endPosY / 5)) {
			// 来到最后一个点便可!
			ownerSprite.setPosition(endPosX, endPosY);
			// The end counts as reached when both coordinates share its 5-unit bucket; for
			// example, x 102 and an end at 104 both give 20.
			finishWayPoint(true);
			}
		else if (currentSpeed == 0) {
			// 如果速度为0，先更新时间点，至少此次移动错误会小些,可能还是会出错
			startTime = GameTime.getTimeStamp();
			// Restarting from here means that, once the speed becomes nonzero, elapsed time counts
			// from the last zero-speed call.
			startPosX = ownerSprite.getX();
			startPosY = ownerSprite.getY();
			}
		else {
			// The 50 added makes the position lead game time by 50 units.
			int elapse = GameTime.getTimeStamp() - startTime + 50;// 提前50毫秒计算位置，避免动画滞后

			int dx = endPosX - startPosX;
			int dy = endPosY - startPosY;
			// Example: speed 200 and elapse 550 give D 110. With dx 300 and distance 300, x then
			// advances by 110.
			int D  = currentSpeed * elapse / 1000;
			int dest_x;
			int dest_y;
			if (distance == 0) {
				dest_x = endPosX;
				dest_y = endPosY;
				}
			else {
				dest_x = startPosX + D * dx / distance;
				dest_y = startPosY + D * dy / distance;	
				}
			ownerSprite.setPosition(dest_x, dest_y);
			}
	}

	public void updateSpeed(int speed) {
		// Zero speed sets endTime to Integer.MAX_VALUE so the segment never times out. Otherwise
		// the time rounds up: distance 100 at speed 300 gives 100300/300 = 334.
		currentSpeed = speed;
		if (currentSpeed == 0)
			endTime = Integer.MAX_VALUE;
		else
			endTime = startTime + (distance * 1000 + currentSpeed) / currentSpeed;	
	
	}
	
	public void finishWayPoint(boolean setAnimate) {
		// Stage two starts from wherever the sprite now stands, and needHandle stays true.
		if (modifyMode) {
			startPosX = ownerSprite.getX();
			startPosY = ownerSprite.getY();
			endPosX = modifyNextPosX;
			endPosY = modifyNextPosY;
			currentSpeed = modifyNextSpeed;
			modifyMode = false;
			needHandle = true;		
			//处理开始点的方向设置
			int dest_dir = startWayPoint();
			// The animation direction is matched to the movement direction before the new action
			// is processed.
			ownerSprite.setAnimateDir(ownerSprite.getDir());
			ownerSprite.processAction(dest_dir, true, false);	
			}
		else {
			needHandle = false;
			// This is the field, which addWayPoint never sets; it re-applies the current direction
			// to both movement and animation.
			if (needCorrectDir) {
				ownerSprite.setDir(ownerSprite.getDir());
				ownerSprite.setAnimateDir(ownerSprite.getDir());
			}
			if (setAnimate && ownerSprite!=null)
				ownerSprite.processAction(ownerSprite.getDir(), false, false);		
			}
	}
}
