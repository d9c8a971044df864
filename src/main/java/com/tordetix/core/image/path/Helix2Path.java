package com.tordetix.core.image.path;

import com.tordetix.core.util.MathUtil;
import com.tordetix.core.util.Random;

/**
 * Orbit around a centre that moves in a straight line; with a radius speed the orbit becomes a
 * spiral. Unlike HelixPath (a path that keeps turning), the particle circles its centre.
 * Parameters by index:
 * <ol start="0">
 * <li>speed of the centre, 1/100 px per frame;</li>
 * <li>angle, 1/100 degree, 0 = right, 90 = up: direction of the centre, and the start phase of
 * the orbit (the particle starts ahead of the centre);</li>
 * <li>angleRange, 1/100 degree: the angle varies by rand.nextInt(r * 2) - r;</li>
 * <li>radius at the start, 1/100 px;</li>
 * <li>radiusSpeed, 1/100 px per frame added to the radius (the radius never drops below 0);</li>
 * <li>spin, 1/100 degree per frame; positive turns counter-clockwise on screen.</li>
 * </ol>
 * The centre starts at (x, y). Angles (1, 2) are returned in whole degrees; spin is kept in
 * hundredths.
 */
public class Helix2Path implements PipParticlePath {
    private int speed;
    private int angle;
    private int angleRange;
    private int radius;
    private int radiusSpeed;
    private int spin;

    public int getParam(int which) {
        switch (which) {
        case 0:
            return speed;
        case 1:
            return angle;
        case 2:
            return angleRange;
        case 3:
            return radius;
        case 4:
            return radiusSpeed;
        case 5:
            return spin;
        }
        return 0;
    }

    public void setParam(int which, int value) {
        switch (which) {
        case 0: speed = value; break;
        // angles are given in hundredths of a degree
        case 1: angle = value / 100; break;
        case 2: angleRange = value / 100; break;
        case 3: radius = value; break;
        case 4: radiusSpeed = value; break;
        case 5: spin = value; break;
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

        // Orbit phase in hundredths of a degree, so slow spins still advance.
        int phase = initAngle * 100;
        int currentRadius = radius;

        int[][] ret = new int[liveTime][2];
        int centerx = x * 100;
        int centery = y * 100;
        for (int i = 0; i < liveTime; ++i) {
            int a = phase / 100;
            ret[i][0] = (centerx + currentRadius * MathUtil.cos(a) / 10000) / 100;
            ret[i][1] = (centery - currentRadius * MathUtil.sin(a) / 10000) / 100;

            centerx += cos * speed / 10000;
            centery -= sin * speed / 10000;
            currentRadius += radiusSpeed;
            if (currentRadius < 0) {
                currentRadius = 0;
            }
            // Kept within one turn so it never overflows.
            phase = (phase + spin) % 36000;
        }
        return ret;
    }

    public PipParticlePath dup() {
        Helix2Path ret = new Helix2Path();
        ret.speed = speed;
        ret.angle = angle;
        ret.angleRange = angleRange;
        ret.radius = radius;
        ret.radiusSpeed = radiusSpeed;
        ret.spin = spin;
        return ret;
    }
}
