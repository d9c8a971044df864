package kip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;

import com.ixmelor.volam.gamevolam.MzxActivity;
import com.tordetix.android.GameActivity;
import com.tordetix.android.MidpTestRunner;
import com.tordetix.android.opengl.GLGraphics;
import com.tordetix.core.entry.GameMIDlet;
import com.tordetix.core.entry.GameMain;
import com.tordetix.core.gui.GGui;
import com.tordetix.core.map.GamePackage;
import com.tordetix.core.map.MapPackageBuilder;
import com.tordetix.core.mapview.GameView;
import com.tordetix.core.script.EtfBuilder;
import com.tordetix.core.script.GTL;
import com.tordetix.core.script.GTLManager;
import com.tordetix.core.script.VM;
import com.tordetix.core.util.GraphicsUtil;
import com.tordetix.core.util.UserAction;
import com.tordetix.core.world.EventManager;
import com.tordetix.core.world.GameSpriteManager;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.microedition.midlet.MIDlet;

import kip.sprite.GameRole;
import kip.world.GamePanel;
import kip.world.GameWorldEx;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * HUD, sound and debug jobs (JOBS.md 19, 20, 24): frames run through GameMain's cycle and paint,
 * keys and touches through its handlers, scripts through GTLManager.
 */
@RunWith(MidpTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HudJobsTest
{
    private static final int RED = 0xFFFF0000;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private _MIDlet midlet;
    private GameMain main;
    private final Bitmap frame = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);

    @Before
    public void setUp()
    {
        // an opaque UI left open would stop layer-0 items from cycling
        GTLManager.clear();
        midlet = new _MIDlet();
        GameActivity.baseDir = tmp.getRoot();
        GameMain.resourceManager.loadResourceInfo();
        main = new GameMain(midlet);
        UserAction.clearKeyStates();
        UserAction.clearTouchStates();
    }

    @After
    public void tearDown()
    {
        if (GameRole.role != null) {
            GameSpriteManager.doDestorySprite(GameRole.role);
            GameRole.role = null;
        }
        GTLManager.clear();
        EventManager.clear();
        new GamePanel().clear();
        GamePanel.keyFunctionId = GamePanel.touchFunctionId = GamePanel.callFunctionId = GamePanel.dragFunctionId = 0;
        GameActivity.baseDir = null;
        GameActivity.DEFAULT_ACTIVITY = null;
        MIDlet.DEFAULT_ACTIVITY = null;
        _MIDlet.log.removeAllElements();
        GameMain.debugMode = false;
        GameMain.debugTestIndex = 0;
        GameMain.inst = null;
        GameMIDlet.inst = null;
        GGui.instance = null;
        GameView.inst = null;
        GameView.viewWidth = GameView.viewHeight = GameView.showWidth = GameView.showHeight = 0;
        GameView.windowWidth = GameView.windowHeight = 0;
        UserAction.clearKeyStates();
        UserAction.clearTouchStates();
    }

    /** Stores a file as a downloaded one is stored (loader action 110) and waits until it is saved. */
    private void store(String name, byte[] data)
        throws InterruptedException
    {
        GameMain.resourceManager.addDataBaseAction(name, data, 1);
        long end = System.currentTimeMillis() + 20000;
        while (GameMain.resourceAsynLoader.getResource(name) != null) {
            assertTrue("not saved", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    /** One game frame: GameMain.cycle (protected) as the game thread runs it. */
    private void cycle()
        throws Exception
    {
        Method m = GameMain.class.getDeclaredMethod("cycle");
        m.setAccessible(true);
        m.invoke(main);
    }

    private void paint()
    {
        frame.eraseColor(0);
        main.paint(new GLGraphics(new android.graphics.Canvas(frame)));
    }

    private void press(int midpCode)
    {
        main.dispatchKey(midpCode, true);
        main.dispatchKey(midpCode, false);
    }

    @Test
    public void worldScriptPanelItemDrawsAndGetsKeyTouchAndTimer()
        throws Exception
    {
        GameWorldEx world = new GameWorldEx();
        midlet.gameWorld = world;

        EtfBuilder b = new EtfBuilder();
        b.fn("onKey", 2, 2).lload(1).gstore("key").push(0).ret();
        b.fn("onTouch", 1, 1).lload(0).gstore("touch").push(0).ret();
        b.fn("onTimer", 1, 1).gload("ticks").push(1).op(EtfBuilder.ADD).gstore("ticks").push(0).ret();
        b.fn("key", 0, 0).gload("key").ret();
        b.fn("touch", 0, 0).gload("touch").ret();
        b.fn("ticks", 0, 0).gload("ticks").ret();
        EtfBuilder.Fn f = b.fn("init", 0, 0);
        // world VM, then the panel callbacks: key, touch, timer, drag
        f.push(1).sys(0x5000 + 13, 1).op(EtfBuilder.POP);
        f.push(b.ref("onKey")).push(b.ref("onTouch")).push(b.ref("onTimer")).push(0).sys(0x5000 + 260, 4)
            .op(EtfBuilder.POP);
        // config {layer 0, touchable}; item 9 at (100,100) 50x40, fire key (index 4), timer every 2
        f.push(5).sys(0x005, 1).gstore("cfg").gload("cfg").push(1).push(1).sys(0x007, 3).op(EtfBuilder.POP);
        f.push(9).gload("cfg").sys(0x5000 + 272, 2).gstore("item");
        f.gload("item").push(100).push(100).push(50).push(40).push(UserAction.FIRE_PRESSED).push(2)
            .sys(0x5000 + 273, 7).op(EtfBuilder.POP);
        // a red filled rect 50x40 (type 6) at the item's origin
        f.push(2).sys(0x005, 1).gstore("r").gload("r").push(0).push(50).sys(0x007, 3).op(EtfBuilder.POP);
        f.gload("r").push(1).push(40).sys(0x007, 3).op(EtfBuilder.POP);
        f.gload("item").gload("r").push(0).push(0).push(6).push(0xFF0000).sys(0x5000 + 275, 6)
            .op(EtfBuilder.POP);
        f.gload("item").sys(0x5000 + 257, 1).op(EtfBuilder.POP).push(0).ret();
        b.entry(0, "init");
        store("game_world.etf", b.gz());
        GTLManager.loadVMGame("game_world", GTL.VM_TYPE_LOGIC);
        GTL gtl = GTLManager.getVMGame("game_world");
        assertEquals(gtl, world.gameWorldGtl);
        short[] cells = new short[50 * 30];
        world.gamePackage = new GamePackage(
            new MapPackageBuilder().add("0.map", MapPackageBuilder.map("m", 16, 50, 30, cells)).build());
        // the map draws around the player's role
        GameRole.createRole(1, "me");
        world.loadMap();
        assertNotNull(world.gameView);

        paint();
        assertEquals(RED, frame.getPixel(101, 101));
        assertEquals(RED, frame.getPixel(149, 139));
        assertFalse(frame.getPixel(151, 120) == RED);

        cycle();
        assertEquals(0, gtl.gtvm.callback("ticks", null));
        cycle();
        assertEquals(1, gtl.gtvm.callback("ticks", null));

        press(5);
        cycle();
        assertEquals(UserAction.FIRE_PRESSED, gtl.gtvm.callback("key", null));

        // a release on the item's border misses; one inside reaches the script
        Method released = GameMain.class.getDeclaredMethod("pointerReleased", int.class, int.class);
        released.setAccessible(true);
        released.invoke(main, 100, 120);
        cycle();
        assertEquals(0, gtl.gtvm.callback("touch", null));
        released.invoke(main, 120, 120);
        cycle();
        assertEquals(9, gtl.gtvm.callback("touch", null));
    }

    /** Lit (non-black) pixels of the frame in x 0..299, rows y0..y1-1. */
    private int lit(int y0, int y1)
    {
        int n = 0;
        for (int y = y0; y < y1; y++) {
            for (int x = 0; x < 300; x++) {
                if (frame.getPixel(x, y) != 0xFF000000) n++;
            }
        }
        return n;
    }

    @Test
    public void debugKeySequenceTogglesDebugModeAndTheOverlayDraws()
    {
        _MIDlet.addLog("hello");
        int ch = GraphicsUtil.CHAR_HEIGHT, h = GameView.viewHeight;
        paint();
        assertEquals(0, lit(0, h));

        // a wrong key restarts the sequence; 4,3,2,1,'1','2' then switches debug mode on
        for (int k : new int[] { 4, 3, 9, 4, 3, 2, 1, '1' }) press(k);
        assertFalse(GameMain.debugMode);
        press('2');
        assertTrue(GameMain.debugMode);
        paint();
        // the log line at the top, then sprite count, paint and cycle times, free memory
        assertTrue(lit(5, 5 + ch) > 0);
        for (int row = 7; row >= 4; row--) {
            assertTrue("row " + row, lit(h - ch * row, h - ch * (row - 1)) > 0);
        }

        for (int k : new int[] { 9, 4, 3, 2, 1, '1', '2' }) press(k);
        assertFalse(GameMain.debugMode);
        paint();
        assertEquals(0, lit(0, h));
    }

    @Test
    public void soundEffectFileIsWrittenAndPlayedAtItsVolume()
        throws Exception
    {
        MzxActivity act = Robolectric.buildActivity(MzxActivity.class).create().get();
        midlet = (_MIDlet) GameMIDlet.inst;
        midlet.gameWorld = new GameWorldEx();
        GameMain.resourceManager.loadResourceInfo();
        byte[] sound = { 'O', 'g', 'g', 'S', 1, 2, 3 };
        store("hit.ogg", sound);
        EtfBuilder b = new EtfBuilder();
        b.fn("sfx", 0, 0).pushs("hit.ogg").sys(0x5000 + 6401, 1).op(EtfBuilder.POP).pushs("hit.ogg").push(50)
            .sys(0x5000 + 6402, 2).ret();
        b.fn("sysVolume", 0, 0).sys(0x5000 + 2304, 0).ret();
        store("game_world.etf", b.gz());
        GTLManager.loadVMGame("game_world", GTL.VM_TYPE_LOGIC);
        VM vm = GTLManager.getVMGame("game_world").gtvm;

        assertTrue(vm.callback("sfx", null) > 0);
        File file = new File(act.getFilesDir(), "hit.ogg");
        assertTrue(Arrays.equals(sound, Files.readAllBytes(file.toPath())));
        Field pool = GameWorldEx.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        List<ShadowSoundPool.Playback> plays = shadowOf((SoundPool) pool.get(null)).getPathPlaybacks(file.getPath());
        assertEquals(1, plays.size());
        assertEquals(0.5f, plays.get(0).leftVolume, 0.001f);

        AudioManager am = (AudioManager) act.getSystemService(Context.AUDIO_SERVICE);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        assertEquals(7, vm.callback("sysVolume", null));
    }
}
