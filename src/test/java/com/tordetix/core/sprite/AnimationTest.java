/*
 * Drives animation players built from .ctn data that ctn writes in memory: a standalone animation
 * started through GameSpriteVM and advanced by GameSeparateAnimate.cycle, looping and holding
 * players advanced directly, and a set that carries HEAD and EDGE extension segments. Playback
 * time is the static GameMain.tick, which each test raises by hand before every cycle. tearDown
 * sets the tick back to 0 and empties the standalone animation map, so no player or time leaks
 * into the next test.
 */
package com.tordetix.core.sprite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tordetix.core.animate.AnimatePlayer;
import com.tordetix.core.animate.IAnimateCallback;
import com.tordetix.core.entry.GameMain;
import com.tordetix.core.image.EdgeExtension;
import com.tordetix.core.image.HeadExtension;
import com.tordetix.core.image.ImageSet;
import com.tordetix.core.image.PipAnimateSet;
import com.tordetix.core.util.Const;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Animation players: a standalone animation (script playStandalone2) plays once, calls back and
 * leaves GameSeparateAnimate; HEAD/EDGE segments load with their set, a bad one without harm.
 */
@RunWith(RobolectricTestRunner.class)
public class AnimationTest {

    /** Version-0 .ctn: one empty frame, n animations of the given delays, one image. */
    public static byte[] ctn(int n, int[] delays, byte[][] ext) throws IOException {
        // Written in order: a short 1, a byte 0, the animation count, then for each animation its
        // delay count and delays as ints, an image count of 1 with the name a.pip, and, only when
        // ext is given, the segments.
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(bo);
        o.writeShort(1);
        o.writeByte(0);
        o.writeByte(n);
        for (int a = 0; a < n; a++) {
            o.writeByte(delays.length);
            for (int i = 0; i < delays.length; i++) {
                o.writeInt(delays[i]);
            }
        }
        o.writeByte(1);
        o.writeUTF("a.pip");
        if (ext != null) {
            // ext alternates name and body, so half its length is the segment count; each body is
            // preceded by its length as a short, e.g. five shorts give a length of 10.
            o.writeByte(ext.length / 2);
            for (int i = 0; i < ext.length; i += 2) {
                o.write(ext[i]);
                o.writeShort(ext[i + 1].length);
                o.write(ext[i + 1]);
            }
        }
        return bo.toByteArray();
    }

    @After
    public void tearDown() {
        GameSeparateAnimate.animates.clear();
        GameMain.tick = 0;
    }

    @Test
    public void standaloneAnimationPlaysOnceCallsBackAndEnds() throws IOException {
        // One animation with delays 2 and 3, 5 ticks in all; the ImageSet array has a single null
        // slot.
        PipAnimateSet set = new PipAnimateSet(new ImageSet[1], ctn(1, new int[] { 2, 3 }, null));
        final Vector calls = new Vector();
        AnimatePlayer ap = new AnimatePlayer("fx", set);
        // The player is placed at 10,20 and plays once; 7 is handed back as callFunc, and the
        // returned key names the player in GameSeparateAnimate.animates.
        int key = GameSpriteVM.playStandalone2(ap, 10, 20, 0, Const.ANIMATE_PLAY_TYPE_ONCE, 7,
                new IAnimateCallback() {
                    public void callback(int callFunc, int animateKey, Object data) {
                        calls.addElement(new int[] { callFunc, animateKey });
                    }
                }, "d");
        // 5 ticks of animation, one tick every frame2cycle (2) frames
        for (int i = 0; i < 8; i++) {
            GameMain.tick++;
            GameSeparateAnimate.cycle();
        }
        // After 8 raised ticks the player is still in the map and has not called back.
        assertTrue(GameSeparateAnimate.animates.containsKey(new Integer(key)));
        assertEquals(0, calls.size());
        GameMain.tick++;
        GameSeparateAnimate.cycle();
        // The ninth cycle ends it: the player leaves the map and calls back exactly once with 7
        // and its own key.
        assertFalse(GameSeparateAnimate.animates.containsKey(new Integer(key)));
        assertEquals(1, calls.size());
        assertEquals(7, ((int[]) calls.elementAt(0))[0]);
        assertEquals(key, ((int[]) calls.elementAt(0))[1]);
    }

    @Test
    public void alwaysLoopsAndHoldStaysOnItsLastTick() throws IOException {
        PipAnimateSet set = new PipAnimateSet(new ImageSet[1], ctn(1, new int[] { 2 }, null));
        AnimatePlayer loop = new AnimatePlayer("a", set);
        AnimatePlayer hold = new AnimatePlayer("b", set);
        // Both run animation 0, whose only delay is 2, over 6 ticks; both end up on frame 1, and
        // hold still does not report the end.
        loop.setAnimate(0, Const.ANIMATE_PLAY_TYPE_ALWAYS, -1, null, null);
        hold.setAnimate(0, Const.ANIMATE_PLAY_TYPE_HOLD, -1, null, null);
        for (int i = 0; i < 6; i++) {
            GameMain.tick++;
            loop.cycle();
            hold.cycle();
        }
        assertEquals(1, loop.frame);
        assertEquals(1, hold.frame);
        assertFalse(hold.playEnd());
    }

    @Test
    public void headAndEdgeSegmentsLoadAndABadOneDoesNotBreakTheSet() throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(bo);
        // The HEAD body is five shorts; the assertions check the first (3), the third (-60) and
        // the fifth (20).
        o.writeShort(3);
        o.writeShort(-12);
        o.writeShort(-60);
        o.writeShort(24);
        o.writeShort(20);
        byte[] head = bo.toByteArray();
        // A two-byte EDGE body leaves that extension with zero edges but does not stop the set
        // from loading its one animation.
        byte[] badEdge = new byte[] { 2, 0 };
        PipAnimateSet set = new PipAnimateSet(ctn(1, new int[] { 1 },
                new byte[][] { "HEAD".getBytes(), head, "EDGE".getBytes(), badEdge }));
        HeadExtension he = (HeadExtension) set.findExtension("HEAD");
        assertEquals(3, he.headAnimateIndex);
        assertEquals(-60, he.headY);
        assertEquals(20, he.headHeight);
        assertEquals(0, ((EdgeExtension) set.findExtension("EDGE")).edges.length);
        assertEquals(1, set.getAnimateCount());
    }
}
