package kip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.tordetix.core.mapview.GameView;
import com.tordetix.core.script.EtfBuilder;
import com.tordetix.core.script.GTL;
import com.tordetix.core.script.GTLManager;
import com.tordetix.core.script.VM;
import com.tordetix.core.util.GraphicsUtil;
import com.tordetix.core.util.UserAction;
import com.tordetix.core.world.EventManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.microedition.midlet.MIDlet;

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
 * Sound and debug jobs (JOBS.md 20, 24): frames painted through GameMain's paint, keys through its
 * handlers, scripts through GTLManager.
 */
@RunWith(MidpTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HudJobsTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private _MIDlet midlet;
    private GameMain main;
    private final Bitmap frame = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);

    @Before
    public void setUp()
    {
        // GTLs left open by earlier tests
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
        GTLManager.clear();
        EventManager.clear();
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
