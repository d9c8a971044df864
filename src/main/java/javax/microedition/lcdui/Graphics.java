package javax.microedition.lcdui;

/**
 * MIDP 2D drawing context, with a scaled drawImage added.
 */
public class Graphics {

    public static final int HCENTER = 1;
    public static final int VCENTER = 2;
    public static final int LEFT = 4;
    public static final int RIGHT = 8;
    public static final int TOP = 16;
    public static final int BOTTOM = 32;

    private Font font;

    protected Graphics() {
    }

    public void setColor(int rgb) {
        throw new UnsupportedOperationException("written by issue #3 (Platform)");
    }

    public void fillRect(int x, int y, int width, int height) {
        throw new UnsupportedOperationException("written by issue #3 (Platform)");
    }

    public void drawRect(int x, int y, int width, int height) {
        throw new UnsupportedOperationException("written by issue #3 (Platform)");
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        throw new UnsupportedOperationException("written by issue #3 (Platform)");
    }

    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        throw new UnsupportedOperationException("written by issue #3 (Platform)");
    }

    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        throw new UnsupportedOperationException("written by issue #3 (Platform)");
    }

    public void setClip(int x, int y, int width, int height) {
        throw new UnsupportedOperationException("written by issue #3 (Platform)");
    }

    public void clipRect(int x, int y, int width, int height) {
        throw new UnsupportedOperationException("written by issue #3 (Platform)");
    }

    public int getClipX() {
        throw new UnsupportedOperationException("written by issue #3 (Platform)");
    }

    public int getClipY() {
        throw new UnsupportedOperationException("written by issue #3 (Platform)");
    }

    public int getClipWidth() {
        throw new UnsupportedOperationException("written by issue #3 (Platform)");
    }

    public int getClipHeight() {
        throw new UnsupportedOperationException("written by issue #3 (Platform)");
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public void drawImage(Image img, int x, int y, int anchor) {
        throw new UnsupportedOperationException("written by issue #3 (Platform)");
    }

    /**
     * Not MIDP: draws img scaled by scale.
     */
    public void drawImage(Image img, int x, int y, int anchor, float scale) {
        throw new UnsupportedOperationException("written by issue #3 (Platform)");
    }
}
