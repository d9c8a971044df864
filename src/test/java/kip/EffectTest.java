package kip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.tordetix.android.MidpTestRunner;
import com.tordetix.core.entry.GameMain;
import com.tordetix.core.script.EtfBuilder;
import com.tordetix.core.sprite.GameSeparateAnimate;

import kip.sprite.SpriteTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Animations and particle effects in the launched game: the world script gets its
 * players from the engine (0x516, 0x517, 0x603) for files the stand-in serves, and flies a track,
 * plays a standalone animation and particle effects that draw in the frame.
 */
@RunWith(MidpTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectTest
{
    @Rule
    public LaunchedGame game = new LaunchedGame();

    /**
     * The world script's init: makes it the world's (0x5000+13) and creates the role (0x5000+197),
     * without which MoveInfo takes no unit the stand-in pushes.
     */
    private static EtfBuilder.Fn init(EtfBuilder w)
    {
        return w.fn("init", 0, 0).push(1).sys(0x5000 + 13, 1).op(EtfBuilder.POP).push(1).pushs("me")
            .sys(0x5000 + 197, 2).op(EtfBuilder.POP);
    }

    /** Launches the game, serves the image "a.pip" (4x4 blue) and the files, starts the world. */
    private void start(EtfBuilder w, Object... files)
        throws Exception
    {
        w.entry(0, "init");
        game.launch();
        game.serve("a.pip", SpriteTest.png(4, 4, 4, Color.BLUE));
        for (int i = 0; i < files.length; i += 2) {
            game.serve((String) files[i], (byte[]) files[i + 1]);
        }
        game.world(w);
    }

    /** Leftmost x of a blue pixel in row y, -1 when none. */
    private static int blueAt(Bitmap frame, int y)
    {
        for (int x = 0; x < frame.getWidth(); x++) {
            if (frame.getPixel(x, y) == Color.BLUE) {
                return x;
            }
        }
        return -1;
    }

    @Test
    public void trackOfAUnitsBodyFliesToAnotherUnitAndCallsTheScriptBack()
        throws Exception
    {
        EtfBuilder w = new EtfBuilder();
        w.fn("arrived", 1, 1).pushs("arrived").lload(0).sys(0x00E, 2).ret();
        w.fn("slow", 1, 1).pushs("slow").lload(0).sys(0x00E, 2).ret();
        // once a body is ready (10020), a track of its set's animations 0-3 flies from its unit to
        // unit 6 at 30 px a frame and calls arrived(55); another flies to unit 7, on the diagonal,
        // at 1 px a frame and calls slow(55)
        w.fn("GameCommand", 3, 5).lload(1).push(10020).op(EtfBuilder.EQ).jz("end")
            .lload(0).sys(0x502, 1).lstore(3).push(1).sys(0x005, 1).lstore(4)
            .lload(4).push(0).push(55).sys(0x007, 3).op(EtfBuilder.POP)
            .push(6).sys(0x5000 + 172, 1).lload(3).push(0).sys(0x006, 2).lload(3).push(1).sys(0x006, 2)
            .push(0).push(30).lload(0).pushs("body").sys(0x516, 2).sys(0x5000 + 21, 1)
            .push(w.ref("arrived")).lload(4).push(0).sys(0x5000 + 517, 9).op(EtfBuilder.POP)
            .push(7).sys(0x5000 + 172, 1).lload(3).push(0).sys(0x006, 2).lload(3).push(1).sys(0x006, 2)
            .push(0).push(1).lload(0).pushs("body").sys(0x516, 2).sys(0x5000 + 21, 1)
            .push(w.ref("slow")).lload(4).push(0).sys(0x5000 + 517, 9).op(EtfBuilder.POP)
            .label("end").push(0).ret();
        init(w).push(0).ret();
        start(w, "7.ctn", SpriteTest.pieceCtn(4, new int[] { 1 }));
        game.server.command("create 5 20 30");
        game.server.command("create 6 150 30");
        game.server.command("create 7 40 50");
        // unit 5's body is the animation file 7.ctn (update bit 16)
        game.server.command("send 1646 i:5 i:65536 i:7");

        game.await("arrived", "55");
        game.await("slow", "55");
        assertNull(GameMain.systemError);
    }

    @Test
    public void standaloneAnimationOfAServedFilePlaysAtItsPointDrawsAndEnds()
        throws Exception
    {
        EtfBuilder w = new EtfBuilder();
        // animation 0 of fx.ctn, 60 ticks long, once at (200, 200)
        init(w).pushs("fx.ctn").push(0).sys(0x517, 2).push(200).push(200).push(1).push(0).push(0)
            .sys(0x504, 6).op(EtfBuilder.POP).pushs("played").push(1).sys(0x00E, 2).ret();
        start(w, "fx.ctn", SpriteTest.pieceCtn(1, new int[] { 15, 15, 15, 15 }));

        game.await("played", "1");
        assertEquals(200, blueAt(game.frame(), 202));
        LaunchedGame.waitFor("animation not ended", () -> GameSeparateAnimate.animates.isEmpty());
        assertEquals(-1, blueAt(game.frame(), 202));
    }

    @Test
    public void standaloneAnimationLongerThan127TicksPlays()
        throws Exception
    {
        EtfBuilder w = new EtfBuilder();
        // animation 0 of fx.ctn, nine entries of 15 ticks (135), once at (200, 200)
        init(w).pushs("fx.ctn").push(0).sys(0x517, 2).push(200).push(200).push(1).push(0).push(0)
            .sys(0x504, 6).op(EtfBuilder.POP).pushs("played").push(1).sys(0x00E, 2).ret();
        start(w, "fx.ctn", SpriteTest.pieceCtn(1, new int[] { 15, 15, 15, 15, 15, 15, 15, 15, 15 }));

        game.await("played", "1");
        assertEquals(200, blueAt(game.frame(), 202));
    }

    @Test
    public void particleEffectsOfAServedPecMoveAlongTheirPathsAndDraw()
        throws Exception
    {
        EtfBuilder w = new EtfBuilder();
        // PLAY at (100, 100); once loaded, a player of effect 0 played standalone at (100, 300)
        init(w).pushs("e.pec").sys(0x600, 1).op(EtfBuilder.POP).pushs("e.pec").push(0).push(100).push(100)
            .sys(0x601, 4).ret();
        w.fn("cycle", 0, 0).gload("fx").jnz("end").pushs("e.pec").push(0).sys(0x603, 2).gstore("fx")
            .gload("fx").jz("end").gload("fx").push(100).push(300).push(0).push(0).push(0).sys(0x504, 6)
            .op(EtfBuilder.POP).pushs("played").push(1).sys(0x00E, 2).label("end").push(0).ret();
        w.entry(1, "cycle");
        // one particle living 150 frames, 2 px a frame to the right
        start(w, "e.pec", SpriteTest.pec(150, 200), "p.ctn", SpriteTest.pieceCtn(1, new int[] { 1 }));

        game.await("played", "1");
        final int[] first = { -1, -1 };
        final int[] rows = { 101, 301 };
        LaunchedGame.waitFor("particles not moving", () -> {
            Bitmap frame = game.frame();
            boolean moved = true;
            for (int i = 0; i < 2; i++) {
                int x = blueAt(frame, rows[i]);
                assertTrue("off its path: " + x, x == -1 || x >= 100 && (x - 100) % 2 == 0);
                if (first[i] == -1) {
                    first[i] = x;
                }
                moved &= first[i] != -1 && x > first[i];
            }
            return moved;
        });
    }

    @Test
    public void particleEffectsLoopAndReplayFromTheirFirstParticle()
        throws Exception
    {
        EtfBuilder w = new EtfBuilder();
        // PLAY (looping) at (100, 100); once loaded, a player of effect 0 played once at (100, 300)
        // (0x505), and again 110 cycles later, at its frame 55
        init(w).pushs("e.pec").sys(0x600, 1).op(EtfBuilder.POP).pushs("e.pec").push(0).push(100).push(100)
            .sys(0x601, 4).ret();
        w.fn("play", 0, 0).gload("fx").push(100).push(300).push(0).push(1).push(0).push(0).push(0).sys(0x505, 8)
            .ret();
        w.fn("cycle", 0, 0).gload("fx").jnz("run").pushs("e.pec").push(0).sys(0x603, 2).gstore("fx")
            .gload("fx").jz("end").call("play", 0).op(EtfBuilder.POP).jmp("end")
            .label("run").gload("n").push(1).op(EtfBuilder.ADD).op(EtfBuilder.DUP).gstore("n").push(110)
            .op(EtfBuilder.EQ).jz("end").call("play", 0).op(EtfBuilder.POP).pushs("replayed").push(1)
            .sys(0x00E, 2).label("end").push(0).ret();
        w.entry(1, "cycle");
        // a particle living frames 0-39, then one 20 px below living frames 50-59
        start(w, "e.pec", SpriteTest.pec("LinePath", 200, new int[] { 0, 40 }, new int[] { 50, 10 }), "p.ctn",
            SpriteTest.pieceCtn(1, new int[] { 1 }));

        game.await("replayed", "1");
        LaunchedGame.waitFor("replay without its first particle", () -> blueAt(game.frame(), 301) != -1);
        LaunchedGame.waitFor("no second particle", () -> blueAt(game.frame(), 121) != -1);
        LaunchedGame.waitFor("loop without its first particle", () -> blueAt(game.frame(), 101) != -1);
    }

    @Test
    public void particleEffectStoppedBeforeItsFileArrivesDoesNotStart()
        throws Exception
    {
        EtfBuilder w = new EtfBuilder();
        // PLAY at (100, 100) stopped at once (0x602), then PLAY at (100, 300)
        init(w).pushs("e.pec").sys(0x600, 1).op(EtfBuilder.POP).pushs("e.pec").push(0).push(100).push(100)
            .sys(0x601, 4).sys(0x602, 1).op(EtfBuilder.POP).pushs("e.pec").push(0).push(100).push(300)
            .sys(0x601, 4).ret();
        start(w, "e.pec", SpriteTest.pec(150, 200), "p.ctn", SpriteTest.pieceCtn(1, new int[] { 1 }));

        final Bitmap[] frame = new Bitmap[1];
        LaunchedGame.waitFor("effect not drawn", () -> blueAt(frame[0] = game.frame(), 301) != -1);
        assertEquals(-1, blueAt(frame[0], 101));
    }

    @Test
    public void particleOnAHelixPathOfSpeedZeroStaysAndDraws()
        throws Exception
    {
        EtfBuilder w = new EtfBuilder();
        init(w).pushs("h.pec").sys(0x600, 1).op(EtfBuilder.POP).pushs("h.pec").push(0).push(100).push(100)
            .sys(0x601, 4).ret();
        start(w, "h.pec", SpriteTest.pec("HelixPath", 0, new int[] { 0, 150 }), "p.ctn",
            SpriteTest.pieceCtn(1, new int[] { 1 }));

        LaunchedGame.waitFor("particle not drawn", () -> blueAt(game.frame(), 101) == 100);
    }
}
