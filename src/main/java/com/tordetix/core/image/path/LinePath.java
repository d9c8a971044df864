package com.tordetix.core.image.path;

import com.tordetix.core.util.MathUtil;
import com.tordetix.core.util.Random;

/**
 * Straight line at an angle. Parameters by index:
 * <ol start="0">
 * <li>speed, 1/100 px per frame;</li>
 * <li>speedRange, 1/100 px per frame: the speed varies by rand.nextInt(r * 2) - r;</li>
 * <li>acceleration, 1/100 px per frame added each frame (the speed never drops below 0);</li>
 * <li>angle, 1/100 degree, 0 = right, 90 = up;</li>
 * <li>angleRange, 1/100 degree: the angle varies by rand.nextInt(r * 2) - r.</li>
 * </ol>
 * Angles are returned in whole degrees, so setParam(3, 4550) then getParam(3) gives 45.
 */
public class LinePath implements PipParticlePath {
    private int speed;
    private int speedRange;
    private int acceleration;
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
            return angle;
        case 4:
            return angleRange;
        }
        return 0;
    }

    public void setParam(int which, int value) {
        switch (which) {
        case 0: speed = value; break;
        case 1: speedRange = value; break;
        case 2: acceleration = value; break;
        // angles are given in hundredths of a degree
        case 3: angle = value / 100; break;
        case 4: angleRange = value / 100; break;
        }
    }

    @Override
    public int[][] makePath(int x, int y, int liveTime, Random rand) {
        int currentSpeed = speed;
        if (speedRange > 0) {
            currentSpeed += rand.nextInt(speedRange * 2) - speedRange;
        }
        int initAngle = angle;
        if (angleRange > 0) {
            initAngle += rand.nextInt(angleRange * 2) - angleRange;
        }
        initAngle %= 360;
        int cos = MathUtil.cos(initAngle);
        int sin = MathUtil.sin(initAngle);

        int[][] ret = new int[liveTime][2];
        // Position is kept in hundredths so small steps add up between whole points.
        int curx = x * 100;
        int cury = y * 100;
        for (int i = 0; i < liveTime; ++i) {
            // A point is recorded before each move, so the first entry is (x, y).
            ret[i][0] = curx / 100;
            ret[i][1] = cury / 100;

            curx += cos * currentSpeed / 10000;
            // y grows downward, so a positive sine moves up.
            cury -= sin * currentSpeed / 10000;
            currentSpeed += acceleration;
            if (currentSpeed < 0) {
                currentSpeed = 0;
            }
        }
        return ret;
    }

    public PipParticlePath dup() {
        LinePath ret = new LinePath();
        ret.speed = speed;
        ret.speedRange = speedRange;
        ret.acceleration = acceleration;
        ret.angle = angle;
        ret.angleRange = angleRange;
        return ret;
    }
}
