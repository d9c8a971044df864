/*
 * Runs the game as a MIDlet. The first startApp creates the GameMain canvas, shows it and starts a
 * thread running it, with entry hooks called before and after that start; later startApp and
 * pauseApp calls only resume or pause the canvas. Static fields expose the single instance, its
 * canvas, display and thread to other code. Every GameEntry hook here is empty and every factory
 * returns null.
 */
package com.tordetix.core.entry;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.tordetix.android.GameActivity;
import com.tordetix.core.io.UAConnector;
import com.tordetix.core.io.UASegment;
import com.tordetix.core.map.GameMap;
import com.tordetix.core.mapview.GameView;
import com.tordetix.core.mapview.MiniMap;
import com.tordetix.core.resource.ResourceManager;
import com.tordetix.core.script.VMExcutor;
import com.tordetix.core.sprite.GameSprite;
import com.tordetix.core.sprite.WayPointInfo;
import com.tordetix.core.world.GameWorld;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMIDlet extends MIDlet implements GameEntry {
    public static final Vector log = new Vector();

    /**
     * Keeps at most six entries: once there are six, the oldest is dropped before adding, so the
     * size stays at six.
     */
    public static void addLog(String str) {
        if (log.size() > 5)
            log.removeElementAt(0);
        log.addElement(str);
    }

    public static GameMain canvas;
    public static Display display;

    /**
     * Set on first start and cleared by destroyApp; it stops a repeated startApp from building a
     * second canvas and thread.
     */
    public static boolean running = false;

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        running = false;
        UAConnector.closeConnection();
    }

    protected void pauseApp() {
        if (canvas != null)
            canvas.onPause();
    }

    protected void startApp() throws MIDletStateChangeException {
        // On first start canvas is still null, so resume only reaches a canvas built by an earlier
        // start.
        if (canvas != null)
            canvas.onResume();
        if (!running) {
            running = true;
            canvas = new GameMain(this);

            gameThreadStartBefore();
            // The device ID comes from the Android telephony service of
            // GameActivity.DEFAULT_ACTIVITY.
            TelephonyManager tm = (TelephonyManager) GameActivity.DEFAULT_ACTIVITY.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = "";
            try {
                imei = tm.getDeviceId();
            } catch (Exception e) {
            } //获取失败时设备号保持为空
            // getDeviceId can return null, and an empty ID is not stored, so varClientSerial is
            // left unset here in both cases.
            if (imei != null && imei.length() > 0) {
                VMExcutor.setGlobalValue("varClientSerial", imei);
            }

            display = Display.getDisplay(this);
            display.setCurrent(canvas);
            // The canvas runs on its own thread; gameThreadStartAfter is called after start
            // returns, so it may run alongside that thread.
            mainThread = new Thread(canvas);
            mainThread.start();
            gameThreadStartAfter();
        }
    }

    public GameMain getCanvas() {
        return canvas;
    }

    public static GameMIDlet inst;
    public static Thread mainThread;

    public GameMIDlet() {
        // Records the instance for the static exit method.
        inst = this;
    }

    public static void exit() {
        // Closes the connection through destroyApp, tells the platform the MIDlet is finished and
        // drops the static reference; any exception is printed, not rethrown.
        try {
            inst.destroyApp(true);
            inst.notifyDestroyed();
            inst = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void init() {
    }

    public VMExcutor createVMExcutor(Object provider) {
        return null;
    }

    public WayPointInfo createWayPointInfo() {
        return null;
    }

    public MiniMap createMiniMap() {
        return null;
    }

    @Override
    public void gameThreadStartBefore() {
    }

    @Override
    public void gameThreadStartAfter() {
    }

    @Override
    public void cycle() {
    }

    @Override
    public void paint(Graphics g) {
    }

    @Override
    public void pointPressed(int x, int y) {
    }

    @Override
    public void pointReleased(int x, int y) {
    }

    @Override
    public void pointDragged(int x, int y) {
    }

    @Override
    public void segmentHandle(UASegment segment) {
    }

    @Override
    public GameView createGameView(GameMap map) {
        return null;
    }

    @Override
    public void paintDebugInfo(Graphics g) {
    }

    @Override
    public ResourceManager createResourceManager() {
        return null;
    }

    @Override
    public void pointPressed2(int x, int y) {
    }

    @Override
    public void pointReleased2(int x, int y) {
    }

    @Override
    public void pointDragged2(int x, int y) {
    }

    @Override
    public GameWorld getWorld() {
        return null;
    }

    @Override
    public GameSprite getRole() {
        return null;
    }
}
