package kip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.KeyEvent;

import com.tordetix.android.MidpTestRunner;
import com.tordetix.core.entry.GameMain;
import com.tordetix.core.mapview.GameView;
import com.tordetix.core.script.EtfBuilder;
import com.tordetix.core.util.GraphicsUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import kip.world.GameWorldEx;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Debug mode and sound in the launched game: the debug key sequence on the
 * activity and the overlay in the frame; a sound effect the world script has the game fetch from
 * the stand-in, played at the script's volumes.
 */
@RunWith(MidpTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HudTest
{
    @Rule
    public LaunchedGame game = new LaunchedGame();

    @After
    public void clearDebugState()
    {
        _MIDlet.log.removeAllElements();
        GameMain.debugTestIndex = 0;
    }

    private void press(int... keyCodes)
    {
        for (int k : keyCodes) {
            game.key(k, true);
            game.key(k, false);
        }
    }

    /** Lit (non-black) pixels of the frame in x 0..299, rows y0..y1-1. */
    private static int lit(Bitmap frame, int y0, int y1)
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
        throws Exception
    {
        EtfBuilder ui = new EtfBuilder();
        ui.fn("init", 0, 0).pushs("hello").sys(0x5000 + 1691, 1).ret();
        ui.entry(0, "init");
        game.launch();
        game.open("ui_log", ui);
        LaunchedGame.waitFor("not logged", () -> _MIDlet.log.contains("hello"));
        int ch = GraphicsUtil.CHAR_HEIGHT, h = GameView.viewHeight;
        assertEquals(0, lit(game.frame(), 0, h));

        // a wrong key restarts the sequence; right, left, down, up, 1, 2 then switches debug mode on
        int r = KeyEvent.KEYCODE_DPAD_RIGHT, l = KeyEvent.KEYCODE_DPAD_LEFT, d = KeyEvent.KEYCODE_DPAD_DOWN,
            u = KeyEvent.KEYCODE_DPAD_UP;
        press(r, l, KeyEvent.KEYCODE_9, r, l, d, u, KeyEvent.KEYCODE_1);
        assertFalse(GameMain.debugMode);
        press(KeyEvent.KEYCODE_2);
        assertTrue(GameMain.debugMode);
        Bitmap frame = game.frame();
        // the log line at the top, then sprite count, paint and cycle times, free memory
        assertTrue(lit(frame, 5, 5 + ch) > 0);
        for (int row = 7; row >= 4; row--) {
            assertTrue("row " + row, lit(frame, h - ch * row, h - ch * (row - 1)) > 0);
        }

        press(KeyEvent.KEYCODE_9, r, l, d, u, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2);
        assertFalse(GameMain.debugMode);
        assertEquals(0, lit(game.frame(), 0, h));
    }

    @Test
    public void soundEffectTheWorldFetchedIsWrittenAndPlayedAtItsVolumes()
        throws Exception
    {
        game.launch();
        AudioManager am = (AudioManager) game.act.getSystemService(Context.AUDIO_SERVICE);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        byte[] sound = { 'O', 'g', 'g', 'S', 1, 2, 3 };
        game.serve("hit.ogg", sound);
        // the world script asks the server for the file; it comes to its RevcFile, which makes
        // "none.ogg", a file the game has not, a sound effect twice and plays it ("missing"), then
        // makes the file a sound effect and plays it at 50, then at 30
        EtfBuilder world = new EtfBuilder();
        LaunchedGame.request(world.fn("init", 0, 0).push(1).sys(0x5000 + 13, 1).op(EtfBuilder.POP), "hit.ogg").ret();
        world.fn("RevcFile", 3, 3).pushs("none.ogg").sys(0x5000 + 6401, 1).op(EtfBuilder.POP).pushs("none.ogg")
            .sys(0x5000 + 6401, 1).op(EtfBuilder.POP).pushs("missing").pushs("none.ogg").push(50)
            .sys(0x5000 + 6402, 2).sys(0x00E, 2).op(EtfBuilder.POP).lload(0).sys(0x5000 + 6401, 1).op(EtfBuilder.POP)
            .lload(0).push(50).sys(0x5000 + 6402, 2).op(EtfBuilder.POP).lload(0).push(30).sys(0x5000 + 6403, 2)
            .op(EtfBuilder.POP).pushs("volume").sys(0x5000 + 2304, 0).sys(0x00E, 2).ret();
        world.entry(0, "init");
        game.world(world);
        game.await("volume", "7");
        game.await("missing", "-1");
        assertFalse(new File(game.act.getFilesDir(), "none.ogg").exists());

        File file = new File(game.act.getFilesDir(), "hit.ogg");
        assertArrayEquals(sound, Files.readAllBytes(file.toPath()));
        Field pool = GameWorldEx.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        List<ShadowSoundPool.Playback> plays = shadowOf((SoundPool) pool.get(null)).getPathPlaybacks(file.getPath());
        assertEquals(2, plays.size());
        assertEquals(0.5f, plays.get(0).leftVolume, 0.001f);
        assertEquals(0.3f, plays.get(1).rightVolume, 0.001f);

        // after a restart the new world's pool loads the file again and plays it
        game.restart();
        game.world(world);
        LaunchedGame.waitFor("not played by the new world", () -> shadowOf((SoundPool) pool.get(null))
            .getPathPlaybacks(file.getPath()).size() == 2);
    }
}
