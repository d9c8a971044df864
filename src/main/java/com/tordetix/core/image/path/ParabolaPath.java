/*
 * Launches a particle in a straight line with gravity. A start speed and angle, each jittered, are
 * split once into x and y velocities in hundredths. Then each step moves the particle, rescales
 * the velocity to its length plus acceleration (never below zero), and adds gravity to y.
 */
package com.tordetix.core.image.path;

import com.tordetix.core.util.MathUtil;
import com.tordetix.core.util.Random;

public class ParabolaPath implements PipParticlePath {
	private int speed;
	private int speedRange;
	private int acceleration;
	private int gravity;
	private int angle;
	private int angleRange;

	public int getParam(int which) {
		switch (which) {
		case 0:
			return speed;
		case 1:
			return speedRange;
		case 2:
			return acceleration;
		case 3:
			return gravity;
		case 4:
			return angle;
		case 5:
			return angleRange;
		}
		return 0;
	}

	public void setParam(int which, int value) {
		switch (which) {
		case 0: speed = value; break;
		case 1: speedRange = value; break;
		case 2: acceleration = value; break;
		case 3: gravity = value; break;
		// angles are given in hundredths of a degree
		case 4: angle = value / 100; break;
		case 5: angleRange = value / 100; break;
		}
	}

	@Override
	public int[][] makePath(int x, int y, int liveTime, Random rand) {
		int currentSpeed = speed;

		if (currentSpeed > 0) {
			// Jitter is only applied to a positive speed. A draw of 0 with speedRange 40 gives
			// (0-50)*40/100 = -20.
			currentSpeed += (rand.nextInt(100) - 50) * speedRange / 100;
		}
		int initAngle = angle;
		if (angleRange > 0) {
			initAngle += rand.nextInt(angleRange * 2) - angleRange;
		}
		initAngle %= 360;

		int xspeed = MathUtil.cos(initAngle) * currentSpeed / 10000;
		int yspeed = -currentSpeed * MathUtil.sin(initAngle) / 10000;
		
		int[][] ret = new int[liveTime][2];
		int curx = x * 100;
		int cury = y * 100;
		for (int i = 0; i < liveTime; ++i) {
			// Each recorded point is offset by one from the tracked position.
			ret[i][0] = curx / 100 + 1;
			ret[i][1] = cury / 100 + 1;
			
			curx += xspeed;
			cury += yspeed;
			
			// Casting to long keeps the squared components from overflowing int.
			currentSpeed = (int) MathUtil.sqrt((long)xspeed * xspeed + (long)yspeed * yspeed);
			int newSpeed = currentSpeed + acceleration;
			if (newSpeed < 0) {
				newSpeed = 0;
			}
			// A stopped particle skips the division, but gravity below still pulls it.
			if (currentSpeed == 0) {
				xspeed = 0;
				yspeed = 0;
			} else {
				// Example: (30, -40) has length 50, and acceleration -10 gives 40, so the
				// components become (24, -32). Gravity 5 then makes y -27.
				xspeed = xspeed * newSpeed / currentSpeed;
				yspeed = yspeed * newSpeed / currentSpeed;
			}
			yspeed += gravity;
		}
		
		return ret;
	}

	public PipParticlePath dup() {
		ParabolaPath ret = new ParabolaPath();
		ret.speed = speed;
		ret.speedRange = speedRange;
		ret.acceleration = acceleration;
		ret.gravity = gravity;
		ret.angle = angle;
		ret.angleRange = angleRange;
		return ret;
	}
}
