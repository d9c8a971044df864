package javax.microedition.lcdui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;

import com.tordetix.android.GameActivity;
import com.tordetix.android.opengl.GLGraphics;

/**
 * MIDP low-level drawing surface with key and pointer callbacks, plus a second-pointer variant of
 * the pointer callbacks. serviceRepaints paints into a frame Bitmap the size of the display, which
 * the Canvas's view shows.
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

    /**
     * The last painted frame; also the lock between painting and showing it.
     */
    final Bitmap frame;
    private volatile CanvasView view;
    private volatile boolean paused;

    protected Canvas() {
        // GameMain asks for the size in its constructor, before any view exists.
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        frame = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
    }

    protected abstract void paint(Graphics g);

    public int getWidth() {
        return frame.getWidth();
    }

    public int getHeight() {
        return frame.getHeight();
    }

    /**
     * Painting happens in serviceRepaints.
     */
    public final void repaint() {
    }

    /**
     * Paints a frame on the calling (game) thread and has the view show it.
     */
    public final void serviceRepaints() {
        synchronized (frame) {
            GLGraphics g = new GLGraphics(new android.graphics.Canvas(frame));
            GLGraphics.tick++;
            paint(g);
        }
        if (view != null) view.postInvalidate();
    }

    /**
     * The frame always covers the whole display.
     */
    public void setFullScreenMode(boolean mode) {
    }

    /**
     * True while this Canvas is the activity's current Displayable and not paused.
     */
    public boolean isShown() {
        return super.isShown() && !paused;
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }

    /**
     * The view that shows the frame and hands touches to the pointer callbacks; made on the UI
     * thread on first call.
     */
    public View getView() {
        if (view == null) view = new CanvasView(GameActivity.DEFAULT_ACTIVITY, this);
        return view;
    }

    /** Hands a MIDP key code to keyPressed or keyReleased. */
    public void dispatchKey(int midpCode, boolean pressed) {
        if (pressed) keyPressed(midpCode);
        else keyReleased(midpCode);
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
