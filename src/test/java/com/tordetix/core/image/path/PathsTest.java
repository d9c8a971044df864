package com.tordetix.core.image.path;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tordetix.core.util.Random;

import org.junit.Test;

/**
 * Checks that LinePath, SinusoidPath, Helix2Path and FirePath give liveTime points that move as
 * their parameters say. Ranges are left at 0 unless a test is about randomness.
 */
public class PathsTest {

    private static void assertPoint(int[][] path, int i, int x, int y) {
        assertEquals("x of point " + i, x, path[i][0]);
        assertEquals("y of point " + i, y, path[i][1]);
    }

    @Test
    public void lineMovesAtItsAngleAndAccelerates() {
        LinePath p = new LinePath();
        p.setParam(0, 300);    // 3 px per frame
        p.setParam(3, 0);      // to the right
        int[][] path = p.makePath(10, 20, 5, new Random(1));
        assertEquals(5, path.length);
        for (int i = 0; i < 5; i++) {
            assertPoint(path, i, 10 + 3 * i, 20);
        }

        p.setParam(0, 100);    // 1 px per frame
        p.setParam(2, 100);    // +1 px per frame each frame
        p.setParam(3, 9000);   // up
        assertEquals(90, p.getParam(3));
        path = p.makePath(0, 0, 4, new Random(1));
        assertPoint(path, 0, 0, 0);
        assertPoint(path, 1, 0, -1);
        assertPoint(path, 2, 0, -3);
        assertPoint(path, 3, 0, -6);

        // dup copies every parameter
        int[][] copy = p.dup().makePath(0, 0, 4, new Random(1));
        for (int i = 0; i < 4; i++) {
            assertPoint(copy, i, path[i][0], path[i][1]);
        }
    }

    @Test
    public void sinusoidWobblesAcrossItsLine() {
        SinusoidPath p = new SinusoidPath();
        p.setParam(0, 200);    // 2 px per frame along the line
        p.setParam(1, 0);      // to the right
        p.setParam(3, 1000);   // 10 px amplitude
        p.setParam(4, 4);      // one wave every 4 frames
        int[][] path = p.makePath(0, 0, 9, new Random(1));
        assertEquals(9, path.length);
        for (int i = 0; i < 9; i++) {
            // Along the line: steady progress to the right.
            assertEquals(2 * i, path[i][0]);
        }
        // Across the line: 0, left of travel (up), 0, right (down), 0, ...
        int[] expectedY = {0, -10, 0, 10, 0, -10, 0, 10, 0};
        for (int i = 0; i < 9; i++) {
            assertEquals("y of point " + i, expectedY[i], path[i][1]);
        }
    }

    @Test
    public void helix2OrbitsAMovingCentre() {
        Helix2Path p = new Helix2Path();
        p.setParam(0, 0);      // centre stays put
        p.setParam(1, 0);      // orbit starts to the right
        p.setParam(3, 1000);   // 10 px radius
        p.setParam(5, 9000);   // quarter turn per frame, counter-clockwise
        int[][] path = p.makePath(50, 50, 5, new Random(1));
        assertEquals(5, path.length);
        assertPoint(path, 0, 60, 50);
        assertPoint(path, 1, 50, 40);
        assertPoint(path, 2, 40, 50);
        assertPoint(path, 3, 50, 60);
        assertPoint(path, 4, 60, 50);

        // A moving centre and a growing radius: same phase a full turn later, further right.
        p.setParam(0, 100);    // centre 1 px per frame to the right
        p.setParam(4, 100);    // radius +1 px per frame
        path = p.makePath(50, 50, 5, new Random(1));
        assertPoint(path, 0, 60, 50);
        assertPoint(path, 4, 50 + 4 + 14, 50);
    }

    @Test
    public void fireRisesSlowsAndJittersSideways() {
        FirePath p = new FirePath();
        p.setParam(0, 400);    // 4 px per frame upward
        p.setParam(2, 100);    // loses 1 px per frame each frame
        int[][] path = p.makePath(30, 100, 7, new Random(1));
        assertEquals(7, path.length);
        int[] expectedY = {100, 96, 93, 91, 90, 90, 90};
        for (int i = 0; i < 7; i++) {
            assertPoint(path, i, 30, expectedY[i]);
        }

        p.setParam(3, 100);    // up to 1 px sideways per frame
        path = p.makePath(30, 100, 50, new Random(7));
        assertEquals(50, path.length);
        boolean moved = false;
        for (int i = 1; i < 50; i++) {
            assertTrue("never falls", path[i][1] <= path[i - 1][1]);
            assertTrue("jitter stays within 1 px per frame", Math.abs(path[i][0] - 30) <= i);
            moved |= path[i][0] != 30;
        }
        assertTrue("jitters sideways", moved);
    }
}
