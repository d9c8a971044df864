package javax.microedition.midlet;

import android.app.Activity;
import android.os.Bundle;

import com.tordetix.android.GameActivity;

/**
 * MIDP application base class, run by the Android activity held in DEFAULT_ACTIVITY.
 */
public abstract class MIDlet {

    /**
     * The running activity; the same object as GameActivity.DEFAULT_ACTIVITY.
     */
    public static Activity DEFAULT_ACTIVITY = null;

    /**
     * The activity's manifest meta-data, where the application properties live.
     */
    Bundle appProperties;

    protected MIDlet() {
    }

    protected abstract void startApp() throws MIDletStateChangeException;

    protected abstract void pauseApp();

    protected abstract void destroyApp(boolean unconditional) throws MIDletStateChangeException;

    /**
     * The manifest parser retypes numeric values, so any value is returned as its text; null when absent.
     */
    public String getAppProperty(String key) {
        if (appProperties == null || !appProperties.containsKey(key)) {
            return null;
        }
        return String.valueOf(appProperties.get(key));
    }

    /**
     * Finishes the activity, unless it is finishing already.
     */
    public void notifyDestroyed() {
        final GameActivity act = GameActivity.DEFAULT_ACTIVITY;
        act.invoke(new Runnable() {
            public void run() {
                if (!act.isFinishing()) {
                    act.finish();
                }
            }
        });
    }
}
