package javax.microedition.lcdui;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * MIDP 2D drawing context on an android.graphics.Canvas, with a scaled drawImage added. A user
 * point p lands on the canvas at t + p * scale; the clip is kept in canvas pixels and applied,
 * with that transform, around each draw.
 */
public class Graphics {

    public static final int HCENTER = 1;
    public static final int VCENTER = 2;
    public static final int LEFT = 4;
    public static final int RIGHT = 8;
    public static final int TOP = 16;
    public static final int BOTTOM = 32;
    public static final int BASELINE = 64;

    protected android.graphics.Canvas canvas;
    protected float tx;
    protected float ty;
    protected float scale = 1;
    protected final RectF clip = new RectF();
    protected final Paint paint = new Paint();
    protected final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private int color;
    private Font font = Font.getFont(0, 0, 0);

    protected Graphics(android.graphics.Canvas canvas) {
        this.canvas = canvas;
        clip.set(0, 0, canvas.getWidth(), canvas.getHeight());
        paint.setColor(0xFF000000);
    }

    /**
     * Saves the canvas and applies the clip and the user transform; canvas.restore() undoes it.
     */
    protected void begin() {
        canvas.save();
        canvas.clipRect(clip);
        canvas.translate(tx, ty);
        canvas.scale(scale, scale);
    }

    /**
     * True when clips are given in user space; GLGraphics gives them in canvas pixels unless
     * newClipMode.
     */
    protected boolean userSpaceClip() {
        return true;
    }

    /**
     * Maps a w x h area at the origin through the MIDP Sprite transform trans (0..7) onto the
     * origin; transforms 4 and above swap width and height.
     */
    protected static Matrix transformMatrix(int trans, float w, float h) {
        float[] v;
        switch (trans) {
        case 1: v = new float[] {1, 0, 0, 0, -1, h}; break;      // mirror + rot180
        case 2: v = new float[] {-1, 0, w, 0, 1, 0}; break;      // mirror
        case 3: v = new float[] {-1, 0, w, 0, -1, h}; break;     // rot180
        case 4: v = new float[] {0, 1, 0, 1, 0, 0}; break;       // mirror + rot270
        case 5: v = new float[] {0, -1, h, 1, 0, 0}; break;      // rot90
        case 6: v = new float[] {0, 1, 0, -1, 0, w}; break;      // rot270
        case 7: v = new float[] {0, -1, h, -1, 0, w}; break;     // mirror + rot90
        default: v = new float[] {1, 0, 0, 0, 1, 0}; break;
        }
        Matrix m = new Matrix();
        m.setValues(new float[] {v[0], v[1], v[2], v[3], v[4], v[5], 0, 0, 1});
        return m;
    }

    /**
     * Opaque unless rgb carries an alpha byte (0x88000000 is translucent black).
     */
    public void setColor(int rgb) {
        color = rgb;
        paint.setColor((rgb >>> 24) == 0 ? rgb | 0xFF000000 : rgb);
    }

    public int getColor() {
        return color;
    }

    public void fillRect(int x, int y, int width, int height) {
        paint.setStyle(Paint.Style.FILL);
        begin();
        canvas.drawRect(x, y, x + width, y + height, paint);
        canvas.restore();
    }

    /**
     * Outlines the pixels x..x+width and y..y+height, as MIDP does.
     */
    public void drawRect(int x, int y, int width, int height) {
        paint.setStyle(Paint.Style.STROKE);
        begin();
        canvas.drawRect(x + 0.5f, y + 0.5f, x + width + 0.5f, y + height + 0.5f, paint);
        canvas.restore();
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        paint.setStyle(Paint.Style.STROKE);
        begin();
        canvas.drawLine(x1 + 0.5f, y1 + 0.5f, x2 + 0.5f, y2 + 0.5f, paint);
        canvas.restore();
    }

    /**
     * MIDP angles run counter-clockwise from 3 o'clock, Android ones clockwise.
     */
    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        paint.setStyle(Paint.Style.STROKE);
        begin();
        canvas.drawArc(new RectF(x, y, x + width, y + height), -startAngle, -arcAngle, false, paint);
        canvas.restore();
    }

    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        paint.setStyle(Paint.Style.FILL);
        begin();
        canvas.drawArc(new RectF(x, y, x + width, y + height), -startAngle, -arcAngle, true, paint);
        canvas.restore();
    }

    private RectF toCanvas(int x, int y, int width, int height) {
        if (!userSpaceClip()) return new RectF(x, y, x + width, y + height);
        return new RectF(tx + x * scale, ty + y * scale, tx + (x + width) * scale, ty + (y + height) * scale);
    }

    public void setClip(int x, int y, int width, int height) {
        clip.set(toCanvas(x, y, width, height));
    }

    public void clipRect(int x, int y, int width, int height) {
        if (!clip.intersect(toCanvas(x, y, width, height))) clip.setEmpty();
    }

    public int getClipX() {
        return userSpaceClip() ? Math.round((clip.left - tx) / scale) : (int) clip.left;
    }

    public int getClipY() {
        return userSpaceClip() ? Math.round((clip.top - ty) / scale) : (int) clip.top;
    }

    public int getClipWidth() {
        return userSpaceClip() ? Math.round(clip.width() / scale) : (int) clip.width();
    }

    public int getClipHeight() {
        return userSpaceClip() ? Math.round(clip.height() / scale) : (int) clip.height();
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public void drawImage(Image img, int x, int y, int anchor) {
        drawImage(img, x, y, anchor, 1);
    }

    /**
     * Not MIDP: draws img scaled by scale about the anchor point x, y.
     */
    public void drawImage(Image img, int x, int y, int anchor, float scale) {
        int w = img.getWidth();
        int h = img.getHeight();
        begin();
        canvas.translate(x, y);
        canvas.scale(scale, scale);
        canvas.drawBitmap(img.getBitmap(), (anchor & HCENTER) != 0 ? -w / 2 : (anchor & RIGHT) != 0 ? -w : 0,
                (anchor & VCENTER) != 0 ? -h / 2 : (anchor & BOTTOM) != 0 ? -h : 0, bitmapPaint);
        canvas.restore();
    }

    /**
     * Draws str with the current font and colour; anchor 0 is TOP | LEFT.
     */
    public void drawString(String str, int x, int y, int anchor) {
        Paint p = font.paint;
        p.setColor(paint.getColor());
        float w = p.measureText(str);
        float dx = (anchor & HCENTER) != 0 ? -w / 2 : (anchor & RIGHT) != 0 ? -w : 0;
        int base = font.getBaselinePosition();
        int dy = (anchor & BASELINE) != 0 ? 0 : (anchor & BOTTOM) != 0 ? base - font.getHeight()
                : (anchor & VCENTER) != 0 ? base - font.getHeight() / 2 : base;
        begin();
        canvas.drawText(str, x + dx, y + dy, p);
        canvas.restore();
    }
}
