package javax.microedition.lcdui;

import javax.microedition.midlet.MIDlet;

/**
 * MIDP display manager: shows the current Displayable in the running activity.
 */
public class Display {

    private Display() {
    }

    public static Display getDisplay(MIDlet m) {
        throw new UnsupportedOperationException("written by issue #3 (Platform)");
    }

    public void setCurrent(Displayable nextDisplayable) {
        throw new UnsupportedOperationException("written by issue #3 (Platform)");
    }
}
