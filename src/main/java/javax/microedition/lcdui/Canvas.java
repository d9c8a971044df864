package javax.microedition.lcdui;

/**
 * MIDP low-level drawing surface with key and pointer callbacks, plus a second-pointer variant of
 * the pointer callbacks.
 */
public abstract class Canvas extends Displayable {

    /**
     * True when the game draws through the GL-named graphics classes.
     */
    public static boolean openglMode = false;

    /**
     * Written by the activity, never read.
     */
    public static boolean forceOpenGL = false;

    protected Canvas() {
    }

    protected abstract void paint(Graphics g);

    public final void repaint() {
        throw new UnsupportedOperationException("written by issue #3 (Platform)");
    }

    public final void serviceRepaints() {
        throw new UnsupportedOperationException("written by issue #3 (Platform)");
    }

    public void setFullScreenMode(boolean mode) {
        throw new UnsupportedOperationException("written by issue #3 (Platform)");
    }

    public void onPause() {
        throw new UnsupportedOperationException("written by issue #3 (Platform)");
    }

    public void onResume() {
        throw new UnsupportedOperationException("written by issue #3 (Platform)");
    }

    /** Hands a MIDP key code to keyPressed or keyReleased. */
    public void dispatchKey(int midpCode, boolean pressed) {
        throw new UnsupportedOperationException("written by issue #3 (Platform)");
    }

    protected void keyPressed(int keyCode) {
    }

    protected void keyReleased(int keyCode) {
    }

    protected void pointerPressed(int x, int y) {
    }

    protected void pointerReleased(int x, int y) {
    }

    protected void pointerDragged(int x, int y) {
    }

    protected void pointerPressed1(int x, int y) {
    }

    protected void pointerReleased1(int x, int y) {
    }

    protected void pointerDragged1(int x, int y) {
    }
}
