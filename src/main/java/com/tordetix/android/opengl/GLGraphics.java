package com.tordetix.android.opengl;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;

import javax.microedition.lcdui.Graphics;

/**
 * Graphics with an absolute scale, float translation, texture drawing and recorded batches, all
 * on android.graphics. A recording GLGraphics draws into a Picture that drawBatch replays under
 * the target's current transform.
 */
public class GLGraphics extends Graphics {

    /**
     * When true, clips are given in user space.
     */
    public static boolean newClipMode = false;

    public static boolean rectShrinkMode = false;

    /**
     * Frame counter.
     */
    public static int tick = 0;

    /**
     * Bounds of a recording; batches hold content at non-negative coordinates below this.
     */
    private static final int RECORD_SIZE = 1 << 15;

    public boolean permanent = false;

    private Picture picture;
    private boolean recording;

    /**
     * Draws on canvas, starting at scale 1, no translation and the whole canvas as clip.
     */
    public GLGraphics(android.graphics.Canvas canvas) {
        super(canvas);
    }

    /**
     * A recording GLGraphics, replayed with drawBatch.
     */
    public GLGraphics() {
        this(new Picture());
    }

    /**
     * A recording GLGraphics made while drawing on parent; it records in its own user space.
     */
    public GLGraphics(GLGraphics parent) {
        this(new Picture());
    }

    private GLGraphics(Picture picture) {
        super(picture.beginRecording(RECORD_SIZE, RECORD_SIZE));
        this.picture = picture;
        recording = true;
    }

    @Override
    protected boolean userSpaceClip() {
        return newClipMode;
    }

    public float getScale() {
        return scale;
    }

    /**
     * Absolute: replaces the scale, keeping the translation.
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * Moves the origin by dx, dy at the scale current now.
     */
    public void translate(float dx, float dy) {
        tx += dx * scale;
        ty += dy * scale;
    }

    /**
     * Draws area of tex at x, y into w x h with the MIDP transform trans (4 and above cover h x w);
     * nothing when tex is null.
     */
    public void drawTexture(GLTextureWrapper tex, int area, int trans, int x, int y, int w, int h) {
        if (tex != null) drawArea(tex, area, trans, x, y, w, h, bitmapPaint);
    }

    private void drawArea(GLTextureWrapper tex, int area, int trans, int x, int y, int w, int h, Paint p) {
        Bitmap b = tex.texture.bitmap;
        int[] a = tex.areas.get(area);
        begin();
        canvas.translate(x, y);
        canvas.concat(transformMatrix(trans, w, h));
        canvas.drawBitmap(b, new Rect(a[0], a[1], a[0] + a[2], a[1] + a[3]), new RectF(0, 0, w, h), p);
        canvas.restore();
    }

    public void drawBatch(GLGraphics batch) {
        drawBatch2(batch, 0, 0);
    }

    /**
     * Draws the quads of paint at their own size, tinted by argb (white glyphs take its colour).
     */
    public void drawBatch(GLPaint.AtomicPaint paint, int argb) {
        Paint p = new Paint(bitmapPaint);
        p.setColorFilter(new PorterDuffColorFilter(argb, PorterDuff.Mode.MULTIPLY));
        for (int[] d : paint.draws) {
            int[] a = paint.texture.areas.get(d[0]);
            drawArea(paint.texture, d[0], d[1], d[2], d[3], a[2], a[3], p);
        }
    }

    /**
     * Replays batch under this Graphics' transform and clip, moved by dx, dy; the first replay
     * ends its recording.
     */
    public void drawBatch2(GLGraphics batch, int dx, int dy) {
        if (batch.picture == null) return;
        if (batch.recording) {
            batch.picture.endRecording();
            batch.recording = false;
        }
        begin();
        canvas.translate(dx, dy);
        canvas.drawPicture(batch.picture);
        canvas.restore();
    }

    /**
     * Drops what a recording holds; it then replays as nothing.
     */
    public void destroy() {
        if (recording) picture.endRecording();
        recording = false;
        picture = null;
    }
}
