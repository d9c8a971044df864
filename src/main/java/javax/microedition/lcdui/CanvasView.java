/*
 * Shows the last frame the Canvas painted and turns Android touch events into its pointer
 * callbacks. onDraw runs on the UI thread and takes the same frame lock that serviceRepaints holds
 * while painting, so a half-painted frame is never drawn.
 */
package javax.microedition.lcdui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * The Android view of a Canvas: shows its frame and hands pointer 0 to pointerPressed, Dragged and
 * Released, pointer 1 to pointerPressed1, Dragged1 and Released1, in view pixels.
 */
class CanvasView extends View {

    private final Canvas owner;

    CanvasView(Context context, Canvas owner) {
        super(context);
        this.owner = owner;
    }

    @Override
    protected void onDraw(android.graphics.Canvas c) {
        synchronized (owner.frame) {
            c.drawBitmap(owner.frame, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // These are pointer 0's coordinates, used for DOWN, UP and MOVE.
        int x = (int) e.getX(0);
        int y = (int) e.getY(0);
        switch (e.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            owner.pointerPressed(x, y);
            break;
        case MotionEvent.ACTION_UP:
            owner.pointerReleased(x, y);
            break;
        case MotionEvent.ACTION_MOVE:
            owner.pointerDragged(x, y);
            // One MOVE event carries every pointer, so pointer 1's position is reported from the
            // same event.
            if (e.getPointerCount() > 1) owner.pointerDragged1((int) e.getX(1), (int) e.getY(1));
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            // Only a finger at index 1 is reported; third fingers are ignored.
            if (e.getActionIndex() == 1) owner.pointerPressed1((int) e.getX(1), (int) e.getY(1));
            break;
        case MotionEvent.ACTION_POINTER_UP:
            if (e.getActionIndex() == 1) owner.pointerReleased1((int) e.getX(1), (int) e.getY(1));
            break;
        }
        // Returning true for DOWN keeps the rest of the gesture coming to this view.
        return true;
    }
}
