package javax.microedition.lcdui;

/**
 * MIDP font; the size given to getFont is a pixel size.
 */
public class Font {

    private final int face;
    private final int style;
    private final int size;

    private Font(int face, int style, int size) {
        this.face = face;
        this.style = style;
        this.size = size;
    }

    public static Font getFont(int face, int style, int size) {
        throw new UnsupportedOperationException("written by issue #3 (Platform)");
    }

    public int stringWidth(String str) {
        throw new UnsupportedOperationException("written by issue #3 (Platform)");
    }

    public int getHeight() {
        throw new UnsupportedOperationException("written by issue #3 (Platform)");
    }

    public int getFace() {
        return face;
    }

    public int getStyle() {
        return style;
    }
}
