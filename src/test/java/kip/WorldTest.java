package kip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.tordetix.android.MidpTestRunner;
import com.tordetix.core.entry.GameMIDlet;
import com.tordetix.core.map.MapPackageBuilder;
import com.tordetix.core.mapview.GameView;
import com.tordetix.core.script.EtfBuilder;
import com.tordetix.core.script.VMExcutor;
import com.tordetix.core.util.UserAction;
import com.tordetix.core.world.GameConfig;
import com.tordetix.core.world.GameSpriteManager;

import kip.sprite.GameRole;
import kip.world.GamePanelItem;
import kip.world.GameWorldEx;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The world in the launched game: the world script "game_world", served by
 * the stand-in and fetched by the game, creates its role (0x5000+197), shows it and gives it a
 * speed (0x514, 0x515), adds a panel item and loads a map package served by the stand-in
 * (0x5000+149). It shows the units the server creates (GameCommand 10005), walks the role to a
 * tapped point (event 7, 0x5000+127 and 1692) and keeps the GameCommand codes it gets in
 * system globals "c" + code.
 */
@RunWith(MidpTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorldTest
{
    @Rule
    public LaunchedGame game = new LaunchedGame();

    /**
     * Launches the game and starts the world on map 2 of package 1: 50 x 30 tiles of 32 px whose
     * 16-pixel path cells are all walkable but column 30 (x 480-495) above row 20 (y 320); the
     * role enters at (400, 200). Panel item 9 is a red 50 x 40 rect at (100, 100) that takes the
     * fire key and touches and calls its timer every 2 frames; waits for the map and the timer.
     */
    private GameRole startWorld()
        throws Exception
    {
        byte[] mc = new byte[100 * 60];
        for (int i = 0; i < mc.length; i++) {
            mc[i] = (byte) (i % 100 == 30 && i / 100 < 20 ? 0 : 7);
        }
        byte[] pkg = new MapPackageBuilder().add("2.map", MapPackageBuilder.map("town", 32, 50, 30, new short[1500]))
            .add("2.mc", mc).build();

        EtfBuilder w = new EtfBuilder();
        EtfBuilder.Fn gc = w.fn("GameCommand", 3, 3);
        gc.lload(1).push(10005).op(EtfBuilder.EQ).jz("new").lload(0).push(1).sys(0x514, 2).op(EtfBuilder.POP)
            .label("new");
        for (int code : new int[] { 10100, 10120, 10122 }) {
            String c = "c" + code;
            gc.lload(1).push(code).op(EtfBuilder.EQ).jz(c).gload(c).push(1).op(EtfBuilder.ADD).gstore(c)
                .pushs(c).gload(c).sys(0x00E, 2).op(EtfBuilder.POP).label(c);
        }
        gc.lload(1).push(10120).op(EtfBuilder.EQ).jz("end").pushs("arrived").lload(2).push(0).sys(0x006, 2)
            .sys(0x00E, 2).op(EtfBuilder.POP).label("end").push(0).ret();
        // a tap (event 7, param x << 16 | y on the screen) walks the role there, callback {77}
        w.fn("onEvent", 0, 2).sys(0x102, 0).push(7).op(EtfBuilder.EQ).jz("x").sys(0x103, 0).lstore(0)
            .sys(0x5000 + 127, 0).lstore(1).push(0)
            .lload(0).push(16).op(EtfBuilder.SHR).lload(1).push(0).sys(0x006, 2).op(EtfBuilder.ADD)
            .lload(0).push(0xFFFF).op(EtfBuilder.AND).lload(1).push(1).sys(0x006, 2).op(EtfBuilder.ADD)
            .push(-1).gload("cb").push(0).sys(0x5000 + 1692, 6).op(EtfBuilder.POP).label("x").push(0).ret();
        for (String cb : new String[] { "key", "touch", "timer" }) {
            int n = cb.equals("key") ? 2 : 1;
            w.fn(cb, n, n).pushs(cb).lload(n - 1).sys(0x00E, 2).ret();
        }
        w.fn("drag", 3, 3).pushs("drag").lload(0).sys(0x00E, 2).ret();
        EtfBuilder.Fn f = w.fn("init", 0, 0).push(1).sys(0x5000 + 13, 1).op(EtfBuilder.POP);
        f.push(7).sys(0x100, 1).op(EtfBuilder.POP);
        f.push(1).sys(0x005, 1).gstore("cb").gload("cb").push(0).push(77).sys(0x007, 3).op(EtfBuilder.POP);
        // role 1 "me", shown, at speed 200
        f.push(1).pushs("me").sys(0x5000 + 197, 2).gstore("role");
        f.gload("role").push(1).sys(0x514, 2).op(EtfBuilder.POP);
        f.gload("role").push(200).sys(0x515, 2).op(EtfBuilder.POP);
        f.push(w.ref("key")).push(w.ref("touch")).push(w.ref("timer")).push(w.ref("drag")).sys(0x5000 + 260, 4)
            .op(EtfBuilder.POP);
        // config {layer 100 (the HUD's, cycled before the role, which takes the fire key), touchable};
        // a filled rect (type 6) of size {50, 40}
        f.push(5).sys(0x005, 1).gstore("cfg").gload("cfg").push(0).push(100).sys(0x007, 3).op(EtfBuilder.POP);
        f.gload("cfg").push(1).push(1).sys(0x007, 3).op(EtfBuilder.POP);
        f.push(9).gload("cfg").sys(0x5000 + 272, 2).gstore("item");
        f.gload("item").push(100).push(100).push(50).push(40).push(UserAction.FIRE_PRESSED).push(2)
            .sys(0x5000 + 273, 7).op(EtfBuilder.POP);
        f.push(2).sys(0x005, 1).gstore("r").gload("r").push(0).push(50).sys(0x007, 3).op(EtfBuilder.POP);
        f.gload("r").push(1).push(40).sys(0x007, 3).op(EtfBuilder.POP);
        f.gload("item").gload("r").push(0).push(0).push(6).push(0xFF0000).sys(0x5000 + 275, 6).op(EtfBuilder.POP);
        f.gload("item").sys(0x5000 + 257, 1).op(EtfBuilder.POP);
        f.push(0x12).push(0).push(400).push(200).push(pkg.length).sys(0x5000 + 149, 5).ret();
        w.entry(0, "init").entry(6, "onEvent");

        game.launch();
        game.serve(GameConfig.scale >= 1 ? "1_l.pkg" : "1.pkg", pkg);
        game.world(w);
        game.await("c10122", "1");
        game.await("timer", "9");
        return GameRole.role;
    }

    @Test
    public void roleWalksWithKeysStopsAtAWallAndWalksAroundItToATap()
        throws Exception
    {
        final GameRole role = startWorld();
        assertEquals(400, role.getX());
        game.key(KeyEvent.KEYCODE_DPAD_RIGHT, true);
        LaunchedGame.waitFor("not stopped at the wall", () -> role.getX() == 479);
        game.frame();
        assertEquals(479, role.getX());
        game.key(KeyEvent.KEYCODE_DPAD_RIGHT, false);
        game.key(KeyEvent.KEYCODE_DPAD_LEFT, true);
        LaunchedGame.waitFor("not back from the wall", () -> role.getX() < 479);
        game.key(KeyEvent.KEYCODE_DPAD_LEFT, false);
        game.frame();
        int x = role.getX();
        game.frame();
        assertEquals(x, role.getX());
        assertEquals(200, role.getY());

        // a tap behind the wall: the role goes round its end (y 320) and reports where it is
        int reports = game.received("recv type=1638 ");
        final int[] maxY = { 0 };
        game.tap(568 - GameView.viewX, 200 - GameView.viewY);
        LaunchedGame.waitFor("not arrived", () -> {
            maxY[0] = Math.max(maxY[0], role.getY());
            return VMExcutor.getGlobalString("arrived").equals("77");
        });
        game.await("c10120", "1");
        game.await("arrived", "77");
        assertTrue("y " + maxY[0], maxY[0] >= 320);
        assertEquals(568, role.getX());
        assertEquals(200, role.getY());
        LaunchedGame.waitFor("no 1638", () -> game.received("recv type=1638 ") > reports);
    }

    @Test
    public void walkingNearASelectableUnitMakesItTheTarget()
        throws Exception
    {
        GameRole role = startWorld();
        // NPC 9 of faction 1 (mask bit 13) behind the wall at (560, 200), halved as the server sends it
        game.server.command("send 1643 i:9 b:2 s:280 s:100 b:0 b:0 i:0 s:0 b:0 i:8192 b:1");
        LaunchedGame.waitFor("no unit", () -> GameSpriteManager.getSprite(9) != null
            && GameSpriteManager.getSprite(9).getShow());
        assertNull(role.target);
        game.key(KeyEvent.KEYCODE_DPAD_RIGHT, true);
        game.await("c10100", "1");
        game.key(KeyEvent.KEYCODE_DPAD_RIGHT, false);
        assertSame(GameSpriteManager.getSprite(9), role.target);
    }

    @Test
    public void panelItemIsDrawnAndItsKeyAndTouchReachTheWorldScript()
        throws Exception
    {
        startWorld();
        Bitmap frame = game.frame();
        assertEquals(0xFFFF0000, frame.getPixel(101, 101));
        assertEquals(0xFFFF0000, frame.getPixel(149, 139));
        assertTrue(frame.getPixel(151, 120) != 0xFFFF0000);
        game.key(KeyEvent.KEYCODE_DPAD_CENTER, true);
        game.key(KeyEvent.KEYCODE_DPAD_CENTER, false);
        game.await("key", "" + UserAction.FIRE_PRESSED);
        game.tap(120, 120);
        game.await("touch", "9");
    }

    @Test
    public void aTapListenerThatUnregistersItselfLeavesTheOthersOneRunPerTap()
        throws Exception
    {
        // ui_once drops its event 7 listener on its first tap; ui_count, listening twice after
        // it, counts its runs in "n"
        EtfBuilder once = new EtfBuilder();
        once.fn("init", 0, 0).push(7).sys(0x100, 1).ret();
        once.fn("onEvent", 0, 0).push(7).sys(0x101, 1).ret();
        once.entry(0, "init").entry(6, "onEvent");
        EtfBuilder count = new EtfBuilder();
        count.fn("init", 0, 0).push(7).sys(0x100, 1).op(EtfBuilder.POP).push(7).sys(0x100, 1).ret();
        count.fn("onEvent", 0, 0).gload("n").push(1).op(EtfBuilder.ADD).gstore("n").pushs("n").gload("n")
            .sys(0x00E, 2).ret();
        count.entry(0, "init").entry(6, "onEvent");
        game.launch();
        game.openAndWait("ui_once", once);
        game.openAndWait("ui_count", count);
        game.tap(400, 300);
        game.await("n", "2");
        game.tap(400, 300);
        game.await("n", "4");
    }

    @Test
    public void panelItemEntriesTakeEachTrackWholeAndADragPassesAnItemThatCannotBeDragged()
        throws Exception
    {
        startWorld();
        // a UI adds items 11 (drag flag 1) and 10 over it (drag flag 0) at (300, 100), and item 12
        // at (600, 50) whose two entries move (cycle data); a pushed 5000 gives 12 a track (0x5000+280)
        EtfBuilder ui = new EtfBuilder();
        EtfBuilder.Fn f = ui.fn("init", 0, 0);
        for (int id : new int[] { 11, 10, 12 }) {
            f.push(6).sys(0x005, 1).gstore("c").gload("c").push(0).push(100).sys(0x007, 3).op(EtfBuilder.POP)
                .gload("c").push(5).push(id == 11 ? 1 : 0).sys(0x007, 3).op(EtfBuilder.POP).push(id).gload("c")
                .sys(0x5000 + 272, 2).gstore("i").gload("i").push(id == 12 ? 600 : 300).push(id == 12 ? 50 : 100)
                .push(50).push(40).push(-1).push(-1).sys(0x5000 + 273, 7).op(EtfBuilder.POP).gload("i")
                .sys(0x5000 + 257, 1).op(EtfBuilder.POP);
        }
        // two empty rects
        f.push(2).sys(0x005, 1).gstore("r");
        for (int k = 0; k < 2; k++) {
            f.gload("i").gload("r").push(0).push(0).push(6).push(0x00FF00).sys(0x5000 + 275, 6).op(EtfBuilder.POP)
                .gload("i").push(k).push(1).sys(0x5000 + 1716, 3).op(EtfBuilder.POP);
        }
        f.gload("i").push(1).sys(0x5000 + 1714, 2).op(EtfBuilder.POP).pushs("panel").push(1).sys(0x00E, 2).ret();
        ui.fn("packet", 0, 0).sys(0x420, 0).gstore("s").gload("s").sys(0x421, 1).push(5000).op(EtfBuilder.EQ)
            .jz("end").gload("s").sys(0x429, 1).op(EtfBuilder.POP).push(12).sys(0x5000 + 259, 1).push(-1).push(0)
            .gload("s").sys(0x427, 1).sys(0x5000 + 280, 4).op(EtfBuilder.POP).label("end").push(0).ret();
        ui.entry(0, "init").entry(2, "packet");
        game.open("ui_panel", ui);
        game.await("panel", "1");

        game.touch(MotionEvent.ACTION_DOWN, 320, 120);
        LaunchedGame.waitFor("no drag", () -> {
            game.touch(MotionEvent.ACTION_MOVE, 320, 120);
            return !VMExcutor.getGlobalString("drag").isEmpty();
        });
        game.touch(MotionEvent.ACTION_UP, 320, 120);
        game.await("drag", "11");

        // track (0, -10), (0, -20): each entry 30 down; then a new track (0, -5): 5 more
        final GamePanelItem item = ((GameWorldEx) GameMIDlet.inst.getWorld()).gamePanel.getItem(12);
        game.server.command("send 5000 i:4 b:0 b:-10 b:0 b:-20");
        LaunchedGame.waitFor("not 30 down", () -> item.getDataXY(0)[1] == 30 && item.getDataXY(1)[1] == 30);
        game.server.command("send 5000 i:2 b:0 b:-5");
        LaunchedGame.waitFor("not 35 down", () -> item.getDataXY(0)[1] == 35 && item.getDataXY(1)[1] == 35);
    }
}
