package javax.microedition.lcdui;

/**
 * MIDP base of everything that can be made current on the Display.
 */
public abstract class Displayable {

    CommandListener commandListener;

    Displayable() {
    }

    public void addCommand(Command cmd) {
        throw new UnsupportedOperationException("written by issue #3 (Platform)");
    }

    public void setCommandListener(CommandListener l) {
        commandListener = l;
    }

    public boolean isShown() {
        throw new UnsupportedOperationException("written by issue #3 (Platform)");
    }

    public int getWidth() {
        throw new UnsupportedOperationException("written by issue #3 (Platform)");
    }

    public int getHeight() {
        throw new UnsupportedOperationException("written by issue #3 (Platform)");
    }

    /** The Android view that shows this Displayable; made on the UI thread. */
    public android.view.View getView() {
        throw new UnsupportedOperationException("written by issue #3 (Platform)");
    }
}
