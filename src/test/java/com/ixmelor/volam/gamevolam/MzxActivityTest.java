/*
 * Drives MzxActivity through Robolectric controllers and the LaunchedGame rule, which launches,
 * restarts, sends keys and taps, and waits on values the game's scripts report. Scripts are
 * assembled in the test with EtfBuilder, opened in the running game with game.open, and answer
 * through named values that game.await polls. Assertions then read static state on GameActivity,
 * GameMIDlet, GLGraphics and GTLManager, shadow records such as broadcasts and started activities,
 * and the view tree under android.R.id.content. The main looper is idled after keys and clicks so
 * that posted UI work, such as dialogs, has run before it is checked.
 */
package com.ixmelor.volam.gamevolam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tordetix.android.GameActivity;
import com.tordetix.android.MidpTestRunner;
import com.tordetix.android.opengl.GLGraphics;
import com.tordetix.core.entry.GameMIDlet;
import com.tordetix.core.gui.GLabel;
import com.tordetix.core.gui.GTextField;
import com.tordetix.core.mapview.GameView;
import com.tordetix.core.script.EtfBuilder;
import com.tordetix.core.script.GTLManager;
import com.tordetix.core.script.VMExcutor;

import java.util.List;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import kip.LaunchedGame;
import kip._MIDlet;
import kip.world.GameWorldEx;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** MzxActivity as the launcher starts it, running kip._MIDlet: splash, launch and quit, shortcut, screen timeout, pause and resume, Back, text form, web view. */
@RunWith(MidpTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MzxActivityTest {

    /** game_init connects to the game server: the stand-in, on loopback. */
    @Rule
    public LaunchedGame game = new LaunchedGame();

    /**
     * This is the same application the rule's activity runs in, so broadcasts and Settings writes
     * made by the game are visible through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void createShowsSplashAndMakesTheMIDletWithoutStartingIt() {
        // Only create() runs, with no start or resume, so the state left before the game loop
        // begins can be checked: statics set, splash shown, MIDlet made but not started.
        ActivityController<MzxActivity> controller = Robolectric.buildActivity(MzxActivity.class).create();
        MzxActivity act = controller.get();
        ViewGroup content = (ViewGroup) act.findViewById(android.R.id.content);
        assertSame(act, GameActivity.DEFAULT_ACTIVITY);
        assertSame(act, MIDlet.DEFAULT_ACTIVITY);
        assertEquals(act.getFilesDir(), GameActivity.baseDir);
        ViewGroup splash = (ViewGroup) content.getChildAt(0);
        assertTrue(splash.getChildAt(0) instanceof ImageView);
        // curDisplay and mainThread are still unset after create alone; in the other tests,
        // game.launch() is what brings up the canvas and the game thread.
        assertNull(act.curDisplay);
        assertTrue(GameMIDlet.inst instanceof _MIDlet);
        assertFalse(GameMIDlet.running);
        assertNull(GameMIDlet.mainThread);
        // This test built its own controller instead of using the rule's, so it tears that
        // controller down itself.
        controller.pause().stop().destroy();
    }

    @Test
    public void shortcutIsMadeOnFirstLaunchOnly() throws Exception {
        // The first launch sends exactly one broadcast, the install-shortcut request, whose extras
        // name the app, its drawable/icon resource and an intent back to MzxActivity.
        game.launch();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        Intent shortcut = sent.get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        assertEquals(app.getString(R.string.app_name), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent.ShortcutIconResource icon = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        assertTrue(icon.resourceName.endsWith("drawable/icon"));
        Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(MzxActivity.class.getName(), target.getComponent().getClassName());

        // The record is cleared, then a restart in the same process must send nothing, so the mark
        // that the shortcut was made outlasts a launch.
        shadowOf(app).clearBroadcastIntents();
        game.restart();
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void screenTimeoutIsAnHourWhileResumedAndRestoredOnPause() throws Exception {
        // A device-like starting value of 30 s, which the first pause must put back.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
        game.launch();
        // 3600000 ms is one hour, in force while the activity is resumed.
        assertEquals(3600000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        game.controller.pause();
        assertEquals(30000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        // the player sets another timeout while the game is in the background
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        // The value the player set in the background (60000) is the one the next pause restores,
        // so each resume must take the current setting afresh and not keep the first one it saw.
        game.controller.resume();
        assertEquals(3600000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        game.controller.pause();
        assertEquals(60000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        game.controller.resume();
    }

    /** Back on game_init asks to quit; Hủy leaves the game running (Ok: the quit test below). */
    @Test
    public void backOnGameInitAsksToQuitAndCancelKeepsPlaying() throws Exception {
        MzxActivity act = game.launch();
        game.key(KeyEvent.KEYCODE_BACK, true);
        // Idling lets the dialog that Back brings up be created and shown before ShadowAlertDialog
        // is asked for it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Xác nhận thoát game?", shadowOf(dialog).getMessage().toString());
        assertEquals("Hủy", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Hủy only dismisses: the activity is not finishing, the game thread lives on and the
        // canvas is still the current display.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(act.isFinishing());
        assertTrue(GameMIDlet.mainThread.isAlive());
        assertSame(GameMIDlet.canvas, act.curDisplay);
    }

    @Test
    public void openWebViewSyscallStartsWebActivityAndUpPayLoadsThere() throws Exception {
        // init passes the first URL to a syscall and reports web as 1; entry 6, the touch event,
        // runs onEvent, which passes the second URL the same way.
        EtfBuilder ui = new EtfBuilder();
        // a touch (event 6) pays in the open web view
        ui.fn("onEvent", 0, 0).pushs("http://127.0.0.1/pay2").sys(0x5000 + 6434, 1).ret();
        ui.fn("init", 0, 0).pushs("http://127.0.0.1/pay").sys(0x5000 + 1912, 1).op(EtfBuilder.POP).push(6).sys(0x100, 1)
                .op(EtfBuilder.POP).pushs("web").push(1).sys(0x00E, 2).ret();
        ui.entry(0, "init").entry(6, "onEvent");
        MzxActivity act = game.launch();
        game.open("ui_web", ui);
        // Once web reads 1, init has run past the URL syscall, so the intent for WebActivity has
        // already been recorded.
        game.await("web", "1");
        Intent started = shadowOf(act).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());

        // Robolectric only records a started activity, so WebActivity is built from the recorded
        // intent to see which URL it loads.
        ActivityController<WebActivity> web = Robolectric.buildActivity(WebActivity.class, started).setup();
        final WebView view = (WebView) ((ViewGroup) web.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://127.0.0.1/pay", shadowOf(view).getLastLoadedUrl());
        // A tap on the game reaches the script's onEvent, and its URL must then appear in the
        // already open web view; each poll idles the main looper so any UI work the load needs can
        // run.
        game.tap(10, 10);
        LaunchedGame.waitFor("no pay2", () -> {
            shadowOf(Looper.getMainLooper()).idle();
            return "http://127.0.0.1/pay2".equals(shadowOf(view).getLastLoadedUrl());
        });
        // Destroying WebActivity clears its static webActivity reference.
        web.pause().stop().destroy();
        assertNull(WebActivity.webActivity);
    }

    @Test
    public void pauseStopsPaintingAndResumeRestartsIt() throws Exception {
        game.launch();
        // A rise in GLGraphics.tick is taken as a painted frame, so the first wait shows that
        // painting has begun.
        final int launched = GLGraphics.tick;
        LaunchedGame.waitFor("no frame painted", () -> GLGraphics.tick > launched);
        game.controller.pause();
        assertFalse(GameMIDlet.canvas.isShown());
        // 300 ms are let pass for any frame already under way, then the counter must not move over
        // a further 300 ms.
        Thread.sleep(300);
        final int paused = GLGraphics.tick;
        Thread.sleep(300);
        assertEquals(paused, GLGraphics.tick);
        // Resume shows the canvas again, and the counter must climb past its paused value.
        game.controller.resume();
        assertTrue(GameMIDlet.canvas.isShown());
        LaunchedGame.waitFor("no frame after resume", () -> GLGraphics.tick > paused);
    }

    @Test
    public void resumeRunsTheGameOnTheCanvasAndQuitEndsIt() throws Exception {
        MzxActivity act = game.launch();

        assertTrue(GameMIDlet.inst instanceof _MIDlet);
        assertTrue(GameMIDlet.running);
        assertTrue(GameMIDlet.mainThread.isAlive());
        assertSame(GameMIDlet.canvas, act.curDisplay);
        ViewGroup content = (ViewGroup) act.findViewById(android.R.id.content);
        // The canvas's view is the first child of the content view, and GameView's size, 800x480,
        // matches the landscape qualifier in @Config.
        assertSame(GameMIDlet.canvas.getView(), content.getChildAt(0));
        assertEquals(800, GameView.viewWidth);
        assertEquals(480, GameView.viewHeight);
        assertTrue(GameMIDlet.inst.getWorld() instanceof GameWorldEx);
        assertNotNull(GTLManager.getVMGame("game_init"));

        // Back on game_init asks to quit; Ok finishes the activity, and its end stops the game loop.
        game.key(KeyEvent.KEYCODE_BACK, true);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Ok finishes the activity; the controller is then taken through the rest of its lifecycle
        // and set to null, as it is already destroyed.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(act.isFinishing());
        game.controller.pause().stop().destroy();
        game.controller = null;
        // join waits up to 5 s for the game thread to end; the asserts then check that it stopped,
        // cleared running and inst, and left no VM games behind.
        GameMIDlet.mainThread.join(5000);
        assertFalse(GameMIDlet.mainThread.isAlive());
        assertFalse(GameMIDlet.running);
        assertNull(GameMIDlet.inst);
        // The game clears what it made, so nothing of this run reaches the next launch.
        assertEquals(0, GTLManager.getVMGames().size());

        // The process lives on: a new launch starts the game afresh and game_init connects again.
        game.restart();
        // After the restart, the last GLabel among game_init's widgets is taken as its status
        // caption, and waitFor polls until it reads connected, which needs the loopback server
        // from the rule.
        GLabel label = null;
        for (Object w : GTLManager.getVMGame("game_init").guiVMAllWidgetsMap.values()) {
            if (w instanceof GLabel) {
                label = (GLabel) w;
            }
        }
        final GLabel caption = label;
        LaunchedGame.waitFor("game_init not connected", () -> "game_init: connected".equals(caption.getCaption()));
    }

    private static EditText edit(MzxActivity act) {
        // The EditText is child 1 of the layout of the TextField that is the first item of the
        // Form on screen; getView builds that layout on its first call.
        return (EditText) ((LinearLayout) ((TextField) ((Form) act.curDisplay).get(0)).getView()).getChildAt(1);
    }

    /** A script's GTextField: its Form's 确认 gives the typed text, cut to the field's length; Back cancels. */
    @Test
    public void textFieldFormReturnsTypedTextAndBackCancels() throws Exception {
        // init makes a field holding hello world, cut to five characters, and opens its form;
        // cycle reports state on each pass and, once input is confirmed, stores the text as typed,
        // sets the state back to inputting and opens the form again.
        EtfBuilder ui = new EtfBuilder();
        // the field's slot 50, its input state, as "state"; a confirmed text as "typed", then the form again
        ui.fn("cycle", 0, 0).gload("a").push(GTextField.GTF_INPUTSTATE).sys(0x006, 2).push(GTextField.INPUTSTATE_INPUT_OK)
                .op(EtfBuilder.EQ).jz("x").pushs("typed").gload("a").sys(0x319, 1).sys(0x00F, 2).op(EtfBuilder.POP)
                .gload("a").push(GTextField.GTF_INPUTSTATE).push(GTextField.INPUTSTATE_INPUTTING).sys(0x007, 3)
                .op(EtfBuilder.POP).gload("a").sys(0x318, 1).op(EtfBuilder.POP).label("x").pushs("state").gload("a")
                .push(GTextField.GTF_INPUTSTATE).sys(0x006, 2).sys(0x00E, 2).ret();
        ui.fn("init", 0, 0).push(66).sys(0x005, 1).gstore("a").gload("a").pushs("tf").push(0).sys(0x309, 3)
                .op(EtfBuilder.POP).gload("a").pushs("hello world").sys(0x31A, 2).op(EtfBuilder.POP).gload("a").push(5)
                .sys(0x31B, 2).op(EtfBuilder.POP).gload("a").sys(0x318, 1).ret();
        ui.entry(0, "init").entry(1, "cycle");
        MzxActivity act = game.launch();
        game.open("ui_name", ui);
        game.await("state", "0");
        // The form's field shows only the first five characters of hello world, because TextField
        // cuts its text to maxSize.
        assertEquals("hello", edit(act).getText().toString());
        // Seven characters come back as abcde: the field's length of 5 also holds for text set
        // after the form is built.
        edit(act).setText("abcdefg");
        ViewGroup root = (ViewGroup) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
        // The command buttons are the root's last child, and 确认 is the first of them.
        ViewGroup commands = (ViewGroup) root.getChildAt(root.getChildCount() - 1);
        assertEquals("确认", ((Button) commands.getChildAt(0)).getText().toString());
        commands.getChildAt(0).performClick();
        game.await("typed", "abcde");

        // The script reopens the form in the inputting state; Back, pressed and then released,
        // cancels it.
        game.await("state", "" + GTextField.INPUTSTATE_INPUTTING);
        edit(act).setText("xyz");
        game.key(KeyEvent.KEYCODE_BACK, true);
        game.key(KeyEvent.KEYCODE_BACK, false);
        game.await("state", "" + GTextField.INPUTSTATE_INPUT_CANCLE);
        // xyz was never confirmed, so typed keeps abcde, and the canvas is the current display
        // again with the activity still running.
        assertEquals("abcde", VMExcutor.getGlobalString("typed"));
        assertSame(GameMIDlet.canvas, act.curDisplay);
        assertFalse(act.isFinishing());
    }
}
