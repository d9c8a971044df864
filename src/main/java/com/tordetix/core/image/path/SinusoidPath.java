package com.tordetix.core.image.path;

import com.tordetix.core.util.MathUtil;
import com.tordetix.core.util.Random;

/**
 * Straight line at an angle with a sideways sine wobble. Parameters by index:
 * <ol start="0">
 * <li>speed along the line, 1/100 px per frame;</li>
 * <li>angle of the line, 1/100 degree, 0 = right, 90 = up;</li>
 * <li>angleRange, 1/100 degree: the angle varies by rand.nextInt(r * 2) - r;</li>
 * <li>amplitude of the wobble, 1/100 px, measured to the left of the direction of travel;</li>
 * <li>period of the wobble, frames per full wave (0 or less: no wobble).</li>
 * </ol>
 * The wobble starts at phase 0, so the first point is (x, y). Angles are returned in whole
 * degrees.
 */
public class SinusoidPath implements PipParticlePath {
    private int speed;
    private int angle;
    private int angleRange;
    private int amplitude;
    private int period;

    public int getParam(int which) {
        switch (which) {
        case 0:
            return speed;
        case 1:
            return angle;
        case 2:
            return angleRange;
        case 3:
            return amplitude;
        case 4:
            return period;
        }
        return 0;
    }

    public void setParam(int which, int value) {
        switch (which) {
        case 0: speed = value; break;
        // angles are given in hundredths of a degree
        case 1: angle = value / 100; break;
        case 2: angleRange = value / 100; break;
        case 3: amplitude = value; break;
        case 4: period = value; break;
        }
    }

    @Override
    public int[][] makePath(int x, int y, int liveTime, Random rand) {
        int initAngle = angle;
        if (angleRange > 0) {
            initAngle += rand.nextInt(angleRange * 2) - angleRange;
        }
        initAngle %= 360;
        int cos = MathUtil.cos(initAngle);
        int sin = MathUtil.sin(initAngle);
        // Unit vector to the left of the direction of travel (angle + 90), on screen axes.
        int sideCos = MathUtil.cos(initAngle + 90);
        int sideSin = MathUtil.sin(initAngle + 90);

        int[][] ret = new int[liveTime][2];
        // The point on the line is kept in hundredths; the wobble is added on output.
        int basex = x * 100;
        int basey = y * 100;
        for (int i = 0; i < liveTime; ++i) {
            int side = 0;
            if (period > 0) {
                // Phase in whole degrees; the long product keeps i * 360 from overflowing.
                int phase = (int) ((long) i * 360 / period % 360);
                side = amplitude * MathUtil.sin(phase) / 10000;
            }
            ret[i][0] = (basex + side * sideCos / 10000) / 100;
            ret[i][1] = (basey - side * sideSin / 10000) / 100;

            basex += cos * speed / 10000;
            basey -= sin * speed / 10000;
        }
        return ret;
    }

    public PipParticlePath dup() {
        SinusoidPath ret = new SinusoidPath();
        ret.speed = speed;
        ret.angle = angle;
        ret.angleRange = angleRange;
        ret.amplitude = amplitude;
        ret.period = period;
        return ret;
    }
}
