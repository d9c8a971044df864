package com.tordetix.android;

import android.app.Activity;
import android.media.AudioManager;
import android.view.View;

import com.tordetix.googleplay.IabPurchaseListenerV3;

import java.io.File;

import javax.microedition.lcdui.Displayable;

/**
 * Android activity that runs a MIDlet and shows its current Displayable.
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

    protected String getPhoneNumber() {
        throw new UnsupportedOperationException("written by issue #3 (Platform)");
    }

    /**
     * Runs r on the UI thread.
     */
    public void invoke(Runnable r) {
        throw new UnsupportedOperationException("written by issue #3 (Platform)");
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
