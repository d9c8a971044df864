package com.tordetix.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tordetix.googleplay.IabHelperV3;
import com.tordetix.googleplay.IabPurchaseListenerV3;

import java.io.File;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletBridge;

/**
 * Android activity that runs a MIDlet and shows its current Displayable. The MIDlet class is named
 * by the activity's manifest meta-data "midlet"; it is created in onCreate, started in onResume,
 * paused in onPause and destroyed in onDestroy.
 */
public abstract class GameActivity extends Activity implements IabPurchaseListenerV3 {

    /**
     * The running activity; the same object as MIDlet.DEFAULT_ACTIVITY.
     */
    public static GameActivity DEFAULT_ACTIVITY = null;

    /**
     * Directory for files copied out of the resources; equals getFilesDir().
     */
    public static File baseDir = null;

    /**
     * View shown before any Displayable is current.
     */
    protected View defaultView;

    /**
     * The Displayable last made current through Display.setCurrent.
     */
    public Displayable curDisplay;

    protected AudioManager audioMgr;

    private MIDlet midlet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        DEFAULT_ACTIVITY = this;
        MIDlet.DEFAULT_ACTIVITY = this;
        baseDir = getFilesDir();
        audioMgr = (AudioManager) getSystemService(AUDIO_SERVICE);
        try {
            midlet = MIDletBridge.create(getPackageManager().getActivityInfo(getComponentName(),
                    PackageManager.GET_META_DATA).metaData);
        } catch (Exception e) {
            throw new RuntimeException("cannot create the MIDlet named in the manifest", e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            MIDletBridge.startApp(midlet);
        } catch (Exception e) {
            Log.e("GameActivity", "startApp", e);
        }
    }

    @Override
    protected void onPause() {
        MIDletBridge.pauseApp(midlet);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        try {
            MIDletBridge.destroyApp(midlet, true);
        } catch (Exception e) {
            Log.e("GameActivity", "destroyApp", e);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!IabHelperV3.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int midpCode = midpKeyCode(keyCode);
        if (midpCode != 0 && curDisplay instanceof Canvas) {
            ((Canvas) curDisplay).dispatchKey(midpCode, true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        int midpCode = midpKeyCode(keyCode);
        if (midpCode != 0 && curDisplay instanceof Canvas) {
            ((Canvas) curDisplay).dispatchKey(midpCode, false);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * The MIDP key code UserAction.keyMapping expects for an Android key, or 0 for keys left to
     * Android (volume, menu and the like).
     */
    static int midpKeyCode(int keyCode) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_UP:
            return 1;
        case KeyEvent.KEYCODE_DPAD_DOWN:
            return 2;
        case KeyEvent.KEYCODE_DPAD_LEFT:
            return 3;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            return 4;
        case KeyEvent.KEYCODE_DPAD_CENTER:
            return 5;
        case KeyEvent.KEYCODE_SOFT_LEFT:
            return 6;
        case KeyEvent.KEYCODE_SOFT_RIGHT:
            return 7;
        case KeyEvent.KEYCODE_STAR:
            return 42;
        case KeyEvent.KEYCODE_POUND:
            return 35;
        default:
            if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
                return '0' + keyCode - KeyEvent.KEYCODE_0;
            }
            return 0;
        }
    }

    protected String getPhoneNumber() {
        try {
            return ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getLine1Number();
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * Runs r on the UI thread.
     */
    public void invoke(Runnable r) {
        runOnUiThread(r);
    }

    /**
     * The id of R.type.name in the class getLayoutClass() returns, e.g. ("layout", "midpform").
     */
    public int getResourceId(String type, String name) {
        try {
            return Class.forName(getLayoutClass().getName() + "$" + type).getField(name).getInt(null);
        } catch (Exception e) {
            throw new RuntimeException("no resource " + type + "/" + name, e);
        }
    }

    /**
     * Returns the bytes of the named game resource, or null.
     */
    public abstract byte[] findResource(String name);

    /**
     * Returns the app's R class, where layouts and ids are looked up by name.
     */
    protected abstract Class<?> getLayoutClass();
}
