package kip;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ixmelor.volam.gamevolam.Launcher;
import com.ixmelor.volam.gamevolam.MzxActivity;
import com.tordetix.android.GameActivity;
import com.tordetix.android.opengl.GLGraphics;
import com.tordetix.core.entry.GameMIDlet;
import com.tordetix.core.entry.GameMain;
import com.tordetix.core.gui.GGui;
import com.tordetix.core.io.UAConnector;
import com.tordetix.core.mapview.GameView;
import com.tordetix.core.script.EtfBuilder;
import com.tordetix.core.script.GTLManager;
import com.tordetix.core.script.VMExcutor;
import com.tordetix.core.util.UserAction;
import com.tordetix.core.world.EventManager;
import com.tordetix.core.world.GameSpriteManager;
import com.tordetix.googleplay.IabHelperV3;
import com.tordetix.server.GameServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

import kip.sprite.GameRole;
import kip.sprite.RoleControl;
import kip.world.EquipManager;
import kip.world.GamePanel;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The game as a player runs it, for the tests: the stand-in server on loopback serving a
 * folder, MzxActivity launched (kip._MIDlet runs game_init, which connects), the billing stand-in
 * bound. Scripts are served by the stand-in and fetched by the game; keys and touches go through
 * the activity and the canvas view. after() stops the game and clears the engine's statics.
 */
public class LaunchedGame
    extends TemporaryFolder
{
    public MzxActivity act;

    public GameServer server;

    /** The stand-in's folder. */
    public File files;

    private final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();

    /** The launched activity's controller; null after a test destroyed it itself. */
    public ActivityController<MzxActivity> controller;

    /** Global names the test's scripts set, cleared after the test. */
    private final Vector globals = new Vector();

    public MzxActivity launch()
        throws Exception
    {
        files = newFolder("server");
        server = new GameServer(0, files, new PrintStream(serverLog, true));
        server.start();
        return start();
    }

    /** The game stopped (the activity destroyed, statics cleared) and launched again on its files. */
    public MzxActivity restart()
        throws Exception
    {
        stop();
        return start();
    }

    private MzxActivity start()
    {
        System.setProperty("gamevolam.server", "127.0.0.1:" + server.getPort());
        Launcher.bindBillingStandIn();
        controller = Robolectric.buildActivity(MzxActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        act = controller.get();
        return act;
    }

    /** Puts a file in the stand-in's folder. */
    public void serve(String name, byte[] data)
        throws Exception
    {
        Files.write(new File(files, name).toPath(), data);
    }

    /** Serves a script as the stand-in serves ETF images: x.etf from x_Android.etf.gz. */
    public void serve(String name, EtfBuilder b)
        throws Exception
    {
        serve(name + "_Android.etf.gz", b.gz());
    }

    /**
     * Serves the script and opens it as a UI once the running game has connected (a request
     * made before that is dropped: UAConnector.sendRequest); the game thread fetches it (100/101).
     */
    public void open(String name, EtfBuilder b)
        throws Exception
    {
        serve(name, b);
        waitFor("connected", () -> UAConnector.connection != null);
        GTLManager.openUI(name, null);
    }

    /** Opens a UI as open does and waits until its entry 0 has run. */
    public void openAndWait(final String name, EtfBuilder b)
        throws Exception
    {
        open(name, b);
        waitFor(name + " not open", () -> GTLManager.getVMGame(name) != null);
    }

    /**
     * Serves the world script "game_world" and opens a start UI that loads it as a logic script
     * (LOADVMGAME type 0), then closes game_init and itself, as a login screen hands over to the
     * world; waits until the world script has made itself the world's (0x5000+13).
     */
    public void world(EtfBuilder world)
        throws Exception
    {
        serve("game_world", world);
        EtfBuilder start = new EtfBuilder();
        start.fn("init", 0, 0).pushs("game_world").push(0).sys(0x200, 2).op(EtfBuilder.POP)
            .pushs("game_init").sys(0x202, 1).op(EtfBuilder.POP).pushs("ui_start").sys(0x202, 1).ret();
        start.entry(0, "init");
        open("ui_start", start);
        waitFor("no world script", () -> GameMIDlet.inst.getWorld().gameWorldGtl != null
            && GTLManager.getVMGame("ui_start") == null && GTLManager.getVMGame("game_init") == null);
    }

    /**
     * Adds to f the script code that asks the server for a file (100, as the world script does);
     * a file of no engine type comes back to the world script as RevcFile(name, version, data).
     */
    public static EtfBuilder.Fn request(EtfBuilder.Fn f, String file)
    {
        return f.push(100).sys(0x410, 1).op(EtfBuilder.DUP).op(EtfBuilder.DUP).pushs("varUIModel").sys(0x00D, 1)
            .sys(0x414, 2).op(EtfBuilder.POP).pushs(file).sys(0x414, 2).op(EtfBuilder.POP).sys(0x417, 1);
    }

    /** Waits (20 s at most) until done is true. */
    public static void waitFor(String what, Callable<Boolean> done)
        throws Exception
    {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue(what, System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /**
     * Waits for a script on the game thread to set a system global, running the UI thread's queue
     * meanwhile, as a device's UI thread runs beside the game thread.
     */
    public void await(final String global, final String value)
        throws Exception
    {
        if (!globals.contains(global)) {
            globals.addElement(global);
        }
        waitFor(global + " not " + value, () -> {
            shadowOf(Looper.getMainLooper()).idle();
            return VMExcutor.getGlobalString(global).equals(value);
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** How many times the stand-in logged what (e.g. "recv type=1638 "). */
    public int received(String what)
    {
        synchronized (serverLog) {
            return serverLog.toString().split(what, -1).length - 1;
        }
    }

    /** A key pressed (down) or released (up) on the activity, as the device sends it. */
    public void key(int keyCode, boolean down)
    {
        act.dispatchKeyEvent(new KeyEvent(down ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, keyCode));
    }

    /** A tap on the game canvas at (x, y). */
    public void tap(int x, int y)
    {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /**
     * A touch event on the game canvas with a point (x, y, ...) for each pointer down, pointer i
     * with id i; e.g. ACTION_POINTER_DOWN | 1 << ACTION_POINTER_INDEX_SHIFT for a second finger.
     */
    public void touch(int action, int... xy)
    {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        GameMIDlet.canvas.getView().dispatchTouchEvent(e);
        e.recycle();
    }

    /** The canvas view drawn after the game has painted two more frames. */
    public Bitmap frame()
        throws Exception
    {
        final int tick = GLGraphics.tick;
        waitFor("no frame painted", () -> GLGraphics.tick >= tick + 2);
        Bitmap frame = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
        GameMIDlet.canvas.getView().draw(new android.graphics.Canvas(frame));
        return frame;
    }

    @Override
    protected void after()
    {
        try {
            stop();
            if (server != null) {
                server.stop();
            }
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
        for (int i = 0; i < globals.size(); i++) {
            VMExcutor.setGlobalValue((String) globals.elementAt(i), (Object) null);
        }
        super.after();
    }

    private void stop()
        throws Exception
    {
        if (controller != null) {
            controller.pause().stop().destroy();
            UAConnector.closeConnection();
            // the game thread ends (its GameMain.clear done) before the statics are cleared and
            // a next launch begins; the UI thread's queue runs meanwhile
            final Thread game = GameMIDlet.mainThread;
            waitFor("the game thread did not end", () -> {
                shadowOf(Looper.getMainLooper()).idle();
                return !game.isAlive();
            });
        }
        GameMIDlet.mainThread = null;
        System.clearProperty("gamevolam.server");
        IabHelperV3.dispose();
        GameMIDlet.canvas = null;
        GameActivity.DEFAULT_ACTIVITY = null;
        MIDlet.DEFAULT_ACTIVITY = null;
        GameMIDlet.display = null;
        Canvas.openglMode = Canvas.forceOpenGL = false;
        GTLManager.clear();
        EventManager.clear();
        UserAction.clearKeyStates();
        GameSpriteManager.clear();
        new GamePanel().clear();
        GameRole.role = null;
        EquipManager.cacheMax = 100;
        RoleControl.instance.sprite = null;
        GameMIDlet.inst = null;
        GameMain.inst = null;
        GameActivity.baseDir = null;
        GGui.instance = null;
        GameView.inst = null;
        GameView.viewX = GameView.viewY = GameView.viewWidth = GameView.viewHeight = 0;
    }
}
