package javax.microedition.lcdui;

import com.tordetix.android.GameActivity;

import java.util.Vector;

/**
 * MIDP base of everything that can be made current on the Display.
 */
public abstract class Displayable {

    CommandListener commandListener;

    final Vector<Command> commands = new Vector<Command>();

    Displayable() {
    }

    public void addCommand(Command cmd) {
        commands.addElement(cmd);
    }

    public void setCommandListener(CommandListener l) {
        commandListener = l;
    }

    public boolean isShown() {
        return GameActivity.DEFAULT_ACTIVITY != null && GameActivity.DEFAULT_ACTIVITY.curDisplay == this;
    }

    /** The Android view that shows this Displayable; made on the UI thread. None for an Alert. */
    public android.view.View getView() {
        return null;
    }
}
