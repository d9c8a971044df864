package com.tordetix.core.image.path;

import com.tordetix.core.util.Random;

/**
 * Rising flame: the particle goes straight up, slows down, and jitters sideways every frame.
 * Parameters by index:
 * <ol start="0">
 * <li>speed upward, 1/100 px per frame;</li>
 * <li>speedRange, 1/100 px per frame: the speed varies by rand.nextInt(r * 2) - r;</li>
 * <li>deceleration, 1/100 px per frame taken off the speed each frame (it stops at 0);</li>
 * <li>jitter, 1/100 px: each frame moves sideways by rand.nextInt(r * 2) - r;</li>
 * <li>spread, 1/100 px: the start point moves sideways by rand.nextInt(r * 2) - r.</li>
 * </ol>
 */
public class FirePath implements PipParticlePath {
    private int speed;
    private int speedRange;
    private int deceleration;
    private int jitter;
    private int spread;

    public int getParam(int which) {
        switch (which) {
        case 0:
            return speed;
        case 1:
            return speedRange;
        case 2:
            return deceleration;
        case 3:
            return jitter;
        case 4:
            return spread;
        }
        return 0;
    }

    public void setParam(int which, int value) {
        switch (which) {
        case 0: speed = value; break;
        case 1: speedRange = value; break;
        case 2: deceleration = value; break;
        case 3: jitter = value; break;
        case 4: spread = value; break;
        }
    }

    @Override
    public int[][] makePath(int x, int y, int liveTime, Random rand) {
        int currentSpeed = speed;
        if (speedRange > 0) {
            currentSpeed += rand.nextInt(speedRange * 2) - speedRange;
        }
        if (currentSpeed < 0) {
            currentSpeed = 0;
        }

        int[][] ret = new int[liveTime][2];
        int curx = x * 100;
        int cury = y * 100;
        if (spread > 0) {
            curx += rand.nextInt(spread * 2) - spread;
        }
        for (int i = 0; i < liveTime; ++i) {
            ret[i][0] = curx / 100;
            ret[i][1] = cury / 100;

            // y grows downward, so rising lowers cury.
            cury -= currentSpeed;
            if (jitter > 0) {
                curx += rand.nextInt(jitter * 2) - jitter;
            }
            currentSpeed -= deceleration;
            if (currentSpeed < 0) {
                currentSpeed = 0;
            }
        }
        return ret;
    }

    public PipParticlePath dup() {
        FirePath ret = new FirePath();
        ret.speed = speed;
        ret.speedRange = speedRange;
        ret.deceleration = deceleration;
        ret.jitter = jitter;
        ret.spread = spread;
        return ret;
    }
}
