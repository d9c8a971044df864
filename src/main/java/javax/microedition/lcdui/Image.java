package javax.microedition.lcdui;

import android.graphics.Bitmap;

/**
 * MIDP image backed by an Android Bitmap.
 */
public class Image {

    private final Bitmap bitmap;

    private Image(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static Image createImage(byte[] imageData, int imageOffset, int imageLength) {
        throw new UnsupportedOperationException("written by issue #3 (Platform)");
    }

    public static Image createImage(int width, int height) {
        throw new UnsupportedOperationException("written by issue #3 (Platform)");
    }

    public static Image createImage(Image image, int x, int y, int width, int height, int transform) {
        throw new UnsupportedOperationException("written by issue #3 (Platform)");
    }

    public static Image createRGBImage(int[] rgb, int width, int height, boolean processAlpha) {
        throw new UnsupportedOperationException("written by issue #3 (Platform)");
    }

    public int getWidth() {
        throw new UnsupportedOperationException("written by issue #3 (Platform)");
    }

    public int getHeight() {
        throw new UnsupportedOperationException("written by issue #3 (Platform)");
    }

    public Graphics getGraphics() {
        throw new UnsupportedOperationException("written by issue #3 (Platform)");
    }

    public void getRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height) {
        throw new UnsupportedOperationException("written by issue #3 (Platform)");
    }

    /**
     * Not MIDP: the Bitmap behind this image.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
