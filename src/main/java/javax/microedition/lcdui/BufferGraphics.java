package javax.microedition.lcdui;

import android.graphics.Bitmap;

/**
 * Graphics that draws into an offscreen bitmap the size of its target; apply draws that bitmap
 * onto another Graphics.
 */
public class BufferGraphics extends Graphics {

    private final Bitmap buffer;

    public BufferGraphics(Graphics target) {
        this(Bitmap.createBitmap(target.canvas.getWidth(), target.canvas.getHeight(), Bitmap.Config.ARGB_8888));
    }

    private BufferGraphics(Bitmap buffer) {
        super(new android.graphics.Canvas(buffer));
        this.buffer = buffer;
    }

    public void apply(Graphics g, int x, int y) {
        g.begin();
        g.canvas.drawBitmap(buffer, x, y, g.bitmapPaint);
        g.canvas.restore();
    }
}
