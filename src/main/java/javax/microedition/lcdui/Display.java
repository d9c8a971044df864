package javax.microedition.lcdui;

import com.tordetix.android.GameActivity;

import javax.microedition.midlet.MIDlet;

/**
 * MIDP display manager: shows the current Displayable in the running activity. An Alert shows as a
 * dialog over the current view and does not become current.
 */
public class Display {

    private static final Display display = new Display();

    private Display() {
    }

    public static Display getDisplay(MIDlet m) {
        return display;
    }

    public void setCurrent(final Displayable nextDisplayable) {
        final GameActivity act = GameActivity.DEFAULT_ACTIVITY;
        if (nextDisplayable instanceof Alert) {
            act.invoke(new Runnable() {
                public void run() {
                    ((Alert) nextDisplayable).show(act);
                }
            });
            return;
        }
        act.curDisplay = nextDisplayable;
        act.invoke(new Runnable() {
            public void run() {
                act.setContentView(nextDisplayable.getView());
            }
        });
    }
}
