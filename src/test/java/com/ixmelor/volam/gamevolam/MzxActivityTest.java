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
import com.tordetix.core.entry.GameMIDlet;
import com.tordetix.core.entry.GameMain;
import com.tordetix.core.gui.GLabel;
import com.tordetix.core.gui.GTextField;
import com.tordetix.core.io.UAConnector;
import com.tordetix.core.mapview.GameView;
import com.tordetix.core.script.EtfBuilder;
import com.tordetix.core.script.GTL;
import com.tordetix.core.script.GTLManager;
import com.tordetix.server.GameServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import kip._MIDlet;
import kip.world.GameWorldEx;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** MzxActivity as the launcher starts it, running kip._MIDlet: splash, launch and quit, shortcut, screen timeout, Back, text form, web view. */
@RunWith(MidpTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MzxActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MzxActivity> controller;
    private GameServer server;

    /** game_init connects to the game server: the stand-in, on loopback. */
    @Before
    public void startServer() throws Exception {
        server = new GameServer(0, tmp.newFolder(), new PrintStream(new ByteArrayOutputStream(), true));
        server.start();
        System.setProperty("gamevolam.server", "127.0.0.1:" + server.getPort());
    }

    @After
    public void stopGameAndResetStatics() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        UAConnector.closeConnection();
        server.stop();
        System.clearProperty("gamevolam.server");
        stopGame();
        GTLManager.clear();
        GameActivity.DEFAULT_ACTIVITY = null;
        MIDlet.DEFAULT_ACTIVITY = null;
        WebActivity.webActivity = null;
    }

    private static void stopGame() throws InterruptedException {
        GameMIDlet.running = false;
        if (GameMIDlet.mainThread != null) {
            GameMIDlet.mainThread.join(5000);
        }
        GameMIDlet.mainThread = null;
        GameMIDlet.inst = null;
        GameMIDlet.canvas = null;
        GameMain.inst = null;
    }

    private MzxActivity launch() {
        controller = Robolectric.buildActivity(MzxActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void createShowsSplashAndMakesTheMIDletWithoutStartingIt() {
        controller = Robolectric.buildActivity(MzxActivity.class).create();
        MzxActivity act = controller.get();
        ViewGroup content = (ViewGroup) act.findViewById(android.R.id.content);
        assertSame(act, GameActivity.DEFAULT_ACTIVITY);
        assertSame(act, MIDlet.DEFAULT_ACTIVITY);
        assertEquals(act.getFilesDir(), GameActivity.baseDir);
        ViewGroup splash = (ViewGroup) content.getChildAt(0);
        assertTrue(splash.getChildAt(0) instanceof ImageView);
        assertNull(act.curDisplay);
        assertTrue(GameMIDlet.inst instanceof _MIDlet);
        assertFalse(GameMIDlet.running);
        assertNull(GameMIDlet.mainThread);
    }

    @Test
    public void shortcutIsMadeOnFirstLaunchOnly() throws Exception {
        launch();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        Intent shortcut = sent.get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        assertEquals(app.getString(R.string.app_name), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent.ShortcutIconResource icon = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        assertTrue(icon.resourceName.endsWith("drawable/icon"));
        Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(MzxActivity.class.getName(), target.getComponent().getClassName());

        controller.pause().stop().destroy();
        stopGame();
        shadowOf(app).clearBroadcastIntents();
        // the check is made in onCreate
        controller = Robolectric.buildActivity(MzxActivity.class).create();
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void screenTimeoutIsAnHourWhileResumedAndRestoredOnPause() throws Exception {
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
        launch();
        assertEquals(3600000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        controller.pause();
        assertEquals(30000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        controller.resume();
    }

    /** Back on game_init asks to quit; Hủy leaves the game running (Ok: GameLaunchTest). */
    @Test
    public void backOnGameInitAsksToQuitAndCancelKeepsPlaying() {
        MzxActivity act = launch();
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Xác nhận thoát game?", shadowOf(dialog).getMessage().toString());
        assertEquals("Hủy", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(act.isFinishing());
        assertTrue(GameMIDlet.mainThread.isAlive());
        assertSame(GameMIDlet.canvas, act.curDisplay);
    }

    /** A script's system call with a url, run on a VM of the launched game. */
    private static void sysCall(int id, String url) throws Exception {
        EtfBuilder b = new EtfBuilder();
        b.fn("f", 0, 0).pushs(url).sys(id, 1).ret();
        b.entry(0, "f");
        new GTL("web", b.build(), null, (byte) 0).gtvm.execute(0);
    }

    @Test
    public void openWebViewSyscallStartsWebActivityAndUpPayLoadsThere() throws Exception {
        MzxActivity act = launch();
        sysCall(0x5000 + 1912, "http://127.0.0.1/pay");
        Intent started = shadowOf(act).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<WebActivity> web = Robolectric.buildActivity(WebActivity.class, started).setup();
        WebView view = (WebView) ((ViewGroup) web.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://127.0.0.1/pay", shadowOf(view).getLastLoadedUrl());
        sysCall(0x5000 + 6434, "http://127.0.0.1/pay2");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://127.0.0.1/pay2", shadowOf(view).getLastLoadedUrl());
        web.pause().stop().destroy();
        assertNull(WebActivity.webActivity);
    }

    @Test
    public void resumeRunsTheGameOnTheCanvasAndQuitEndsIt() throws Exception {
        MzxActivity act = launch();

        assertTrue(GameMIDlet.inst instanceof _MIDlet);
        assertTrue(GameMIDlet.running);
        assertTrue(GameMIDlet.mainThread.isAlive());
        assertSame(GameMIDlet.canvas, act.curDisplay);
        ViewGroup content = (ViewGroup) act.findViewById(android.R.id.content);
        assertSame(GameMIDlet.canvas.getView(), content.getChildAt(0));
        assertEquals(800, GameView.viewWidth);
        assertEquals(480, GameView.viewHeight);
        assertTrue(GameMIDlet.inst.getWorld() instanceof GameWorldEx);
        assertNotNull(GTLManager.getVMGame("game_init"));

        // Back on game_init asks to quit; Ok finishes the activity, and its end stops the game loop.
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(act.isFinishing());
        controller.pause().stop().destroy();
        controller = null;
        GameMIDlet.mainThread.join(5000);
        assertFalse(GameMIDlet.mainThread.isAlive());
        assertFalse(GameMIDlet.running);
        assertNull(GameMIDlet.inst);
        // The game clears what it made, so nothing of this run reaches the next launch.
        assertEquals(0, GTLManager.getVMGames().size());

        // The process lives on: a new launch starts the game afresh and game_init connects again.
        launch();
        GLabel label = null;
        for (Object w : GTLManager.getVMGame("game_init").guiVMAllWidgetsMap.values()) {
            if (w instanceof GLabel) {
                label = (GLabel) w;
            }
        }
        long end = System.currentTimeMillis() + 20000;
        while (!"game_init: connected".equals(label.getCaption())) {
            assertTrue(label.getCaption(), System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** GTextField's Form: 确认 returns the typed text, cut to the field's length; Back cancels. */
    @Test
    public void textFieldFormReturnsTypedTextAndBackCancels() {
        MzxActivity act = launch();
        int[] vmData = new int[64];
        GTextField field = new GTextField(null, vmData, "tf", false);
        field.setText("hello world");
        field.setMaxLength(5);
        field.show();
        shadowOf(Looper.getMainLooper()).idle();
        Form form = (Form) act.curDisplay;
        EditText edit = (EditText) ((LinearLayout) ((TextField) form.get(0)).getView()).getChildAt(1);
        assertEquals("hello", edit.getText().toString());
        edit.setText("abcdefg");
        ViewGroup root = (ViewGroup) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup commands = (ViewGroup) root.getChildAt(root.getChildCount() - 1);
        assertEquals("确认", ((Button) commands.getChildAt(0)).getText().toString());
        commands.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("abcde", field.getText());
        assertEquals(GTextField.INPUTSTATE_INPUT_OK, vmData[GTextField.GTF_INPUTSTATE]);
        assertSame(GameMIDlet.canvas, act.curDisplay);

        field.show();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) ((LinearLayout) ((TextField) ((Form) act.curDisplay).get(0)).getView()).getChildAt(1)).setText("xyz");
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("abcde", field.getText());
        assertEquals(GTextField.INPUTSTATE_INPUT_CANCLE, vmData[GTextField.GTF_INPUTSTATE]);
        assertSame(GameMIDlet.canvas, act.curDisplay);
        assertFalse(act.isFinishing());
    }
}
