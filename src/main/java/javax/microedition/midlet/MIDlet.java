package javax.microedition.midlet;

import android.app.Activity;

/**
 * MIDP application base class, run by the Android activity held in DEFAULT_ACTIVITY.
 */
public abstract class MIDlet {

    /**
     * The running activity; the same object as GameActivity.DEFAULT_ACTIVITY.
     */
    public static Activity DEFAULT_ACTIVITY = null;

    protected MIDlet() {
    }

    protected abstract void startApp() throws MIDletStateChangeException;

    protected abstract void pauseApp();

    protected abstract void destroyApp(boolean unconditional) throws MIDletStateChangeException;

    public String getAppProperty(String key) {
        throw new UnsupportedOperationException("written by issue #3 (Platform)");
    }

    public void notifyDestroyed() {
        throw new UnsupportedOperationException("written by issue #3 (Platform)");
    }
}
