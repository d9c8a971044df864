package javax.microedition.lcdui;

import android.view.View;

/**
 * MIDP editable text item; its view is a LinearLayout whose child 1 is the EditText.
 */
public class TextField extends Item {

    private final String label;
    private String text;
    private int maxSize;
    private final int constraints;

    public TextField(String label, String text, int maxSize, int constraints) {
        this.label = label;
        this.text = text;
        this.maxSize = maxSize;
        this.constraints = constraints;
    }

    public void setString(String text) {
        throw new UnsupportedOperationException("written by issue #3 (Platform)");
    }

    public String getString() {
        throw new UnsupportedOperationException("written by issue #3 (Platform)");
    }

    public int setMaxSize(int maxSize) {
        throw new UnsupportedOperationException("written by issue #3 (Platform)");
    }

    public View getView() {
        throw new UnsupportedOperationException("written by issue #3 (Platform)");
    }
}
