package com.ixmelor.volam.gamevolam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tordetix.android.GameActivity;
import com.tordetix.android.MidpTestRunner;
import com.tordetix.core.entry.GameMIDlet;
import com.tordetix.core.entry.GameMain;
import com.tordetix.core.gui.GLabel;
import com.tordetix.core.gui.GTextField;
import com.tordetix.core.io.UAConnector;
import com.tordetix.core.mapview.GameView;
import com.tordetix.core.script.GTLManager;
import com.tordetix.server.GameServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The launch as the launcher starts it: MzxActivity runs kip._MIDlet, and quitting ends it. */
@RunWith(MidpTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class GameLaunchTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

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
        GameMIDlet.running = false;
        if (GameMIDlet.mainThread != null) {
            GameMIDlet.mainThread.join(5000);
        }
        GameMIDlet.inst = null;
        GameMIDlet.canvas = null;
        GameMain.inst = null;
        GTLManager.clear();
        GameActivity.DEFAULT_ACTIVITY = null;
        MIDlet.DEFAULT_ACTIVITY = null;
    }

    private MzxActivity launch() {
        controller = Robolectric.buildActivity(MzxActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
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
        long end = System.currentTimeMillis() + 5000;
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
