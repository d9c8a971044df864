package javax.microedition.lcdui;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * MIDP font as a Paint with typeface and text size; the size given to getFont is a pixel size
 * (0, MIDP's SIZE_MEDIUM, gives the default size).
 */
public class Font {

    private static final int DEFAULT_SIZE = 16;

    private final int face;
    private final int style;

    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int height;
    private final int baseline;

    private Font(int face, int style, int size) {
        this.face = face;
        this.style = style;
        // MIDP FACE_MONOSPACE is 32; STYLE_BOLD 1 and STYLE_ITALIC 2 are Typeface's own values.
        paint.setTypeface(Typeface.create(face == 32 ? Typeface.MONOSPACE : Typeface.DEFAULT, style & 3));
        paint.setUnderlineText((style & 4) != 0);
        paint.setTextSize(size > 0 ? size : DEFAULT_SIZE);
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        height = metrics.bottom - metrics.top;
        baseline = -metrics.top;
    }

    public static Font getFont(int face, int style, int size) {
        return new Font(face, style, size);
    }

    public int stringWidth(String str) {
        return Math.round(paint.measureText(str));
    }

    public int getHeight() {
        return height;
    }

    /**
     * Distance from the top of a line to the baseline.
     */
    public int getBaselinePosition() {
        return baseline;
    }

    public int getFace() {
        return face;
    }

    public int getStyle() {
        return style;
    }
}
