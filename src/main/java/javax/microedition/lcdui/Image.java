/*
 * Each factory wraps one Bitmap, made by BitmapFactory or Bitmap.createBitmap, and the Image keeps
 * it for its whole life. getGraphics draws through a new Canvas over that same bitmap, so drawing
 * through it changes this image. Graphics.drawImage reads the pixels through getBitmap. The
 * transform variant of createImage reuses Graphics.transformMatrix, so images and drawing share
 * one rule for Sprite transforms.
 */
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * MIDP image backed by an Android Bitmap: immutable when decoded, mutable from
 * createImage(width, height).
 */
public class Image {

    private final Bitmap bitmap;

    private Image(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static Image createImage(byte[] imageData, int imageOffset, int imageLength) {
        return new Image(BitmapFactory.decodeByteArray(imageData, imageOffset, imageLength));
    }

    /**
     * A mutable image, white as in MIDP.
     */
    public static Image createImage(int width, int height) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFFFFFFFF);
        return new Image(b);
    }

    public static Image createImage(Image image, int x, int y, int width, int height, int transform) {
        // The matrix is built from the region's width and height and applied to just that region,
        // so transforms 4 to 7 give a height x width result.
        return new Image(Bitmap.createBitmap(image.bitmap, x, y, width, height,
                Graphics.transformMatrix(transform, width, height), false));
    }

    public static Image createRGBImage(int[] rgb, int width, int height, boolean processAlpha) {
        if (!processAlpha) {
            // The caller's array is copied before its alpha bytes are forced to 0xFF, so the
            // caller's pixels stay as passed; 0x00112233 is drawn as 0xFF112233.
            rgb = rgb.clone();
            for (int i = 0; i < rgb.length; i++) rgb[i] |= 0xFF000000;
        }
        return new Image(Bitmap.createBitmap(rgb, width, height, Bitmap.Config.ARGB_8888));
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }

    public Graphics getGraphics() {
        // Each call returns a fresh Graphics with the whole bitmap as its clip, black colour and
        // the default font.
        return new Graphics(new android.graphics.Canvas(bitmap));
    }

    public void getRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height) {
        bitmap.getPixels(rgbData, offset, scanlength, x, y, width, height);
    }

    /**
     * Not MIDP: the Bitmap behind this image.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
