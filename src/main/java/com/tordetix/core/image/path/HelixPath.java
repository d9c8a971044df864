/*
 * Moves a particle along a curving path. The heading starts at angle, jittered by angleRange, and
 * each step turns by MathUtil.atan of gravity over the current speed. Speed then changes by
 * acceleration.
 */
package com.tordetix.core.image.path;

import com.tordetix.core.util.MathUtil;
import com.tordetix.core.util.Random;

public class HelixPath implements PipParticlePath {
	private int speed;
	private int acceleration;
	private int gravity;
	private int angle;
	private int angleRange;

	public int getParam(int which) {
		switch (which) {
		case 0:
			return speed;
		case 1:
			return acceleration;
		case 2:
			return gravity;
		case 3:
			return angle;
		case 4:
			return angleRange;
		}
		return 0;
	}

	public void setParam(int which, int value) {
		switch (which) {
		case 0: speed = value; break;
		case 1: acceleration = value; break;
		case 2: gravity = value; break;
		// angles are given in hundredths of a degree
		case 3: angle = value / 100; break;
		// Division truncates, so 4550 stores 45, and getParam then returns 45, not 4550.
		case 4: angleRange = value / 100; break;
		}
	}

	@Override
	public int[][] makePath(int x, int y, int liveTime, Random rand) {
		int currentSpeed = speed;
		int initAngle = angle;

		if (angleRange > 0) {
			initAngle += rand.nextInt(angleRange * 2) - angleRange;
		}
		initAngle %= 360;
		
		int[][] ret = new int[liveTime][2];
		// Positions are kept in hundredths so that small moves add up, and each row stores the
		// truncated whole value.
		int curx = x * 100;
		int cury = y * 100;
		for (int i = 0; i < liveTime; ++i) {
			ret[i][0] = curx / 100;
			ret[i][1] = cury / 100;
			
			// A particle at speed 0 does not turn.
			int angleOff = currentSpeed == 0 ? 0 : MathUtil.atan(gravity * 100 / currentSpeed);
			// Integer division matters here: gravity 2 at speed 400 gives 200/400 = 0, so the atan
			// argument becomes 0.
			initAngle -= angleOff;
			// Java's % keeps the sign, so a start angle of -10 becomes 350 here.
			if (initAngle < 0) {
				initAngle += 360;
			} else if (initAngle >= 360) {
				initAngle -= 360;
			}
			
			curx += MathUtil.cos(initAngle) * currentSpeed / 10000;
			cury -= MathUtil.sin(initAngle) * currentSpeed / 10000;
			currentSpeed += acceleration;
		}
		return ret;
	}

	public PipParticlePath dup() {
		HelixPath ret = new HelixPath();
		ret.speed = speed;
		ret.acceleration = acceleration;
		ret.gravity = gravity;
		ret.angle = angle;
		ret.angleRange = angleRange;
		return ret;
	}
}
