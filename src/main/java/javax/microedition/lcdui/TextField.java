package javax.microedition.lcdui;

import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordetix.android.GameActivity;

/**
 * MIDP editable text item; its view is a LinearLayout whose child 0 is the label and child 1 the
 * EditText. Once the view exists, the text lives in the EditText.
 */
public class TextField extends Item {

    private final String label;
    private String text;
    private int maxSize;

    private LinearLayout view;
    private EditText editText;

    public TextField(String label, String text, int maxSize, int constraints) {
        this.label = label;
        this.text = text;
        this.maxSize = maxSize;
    }

    public void setString(String text) {
        this.text = text == null ? "" : truncate(text);
        if (editText != null) {
            editText.setText(this.text);
        }
    }

    public String getString() {
        return editText != null ? editText.getText().toString() : text;
    }

    /**
     * Sets the longest text allowed, cutting the present text to it; returns the new maximum.
     */
    public int setMaxSize(int maxSize) {
        this.maxSize = maxSize;
        setString(getString());
        if (editText != null) {
            editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxSize) });
        }
        return maxSize;
    }

    private String truncate(String s) {
        return s.length() > maxSize ? s.substring(0, maxSize) : s;
    }

    /**
     * Built once, by whichever thread asks first (the UI thread attaching the form, or the game
     * thread); it is handed out only when whole, so no thread adds to it once it is attached.
     */
    public synchronized View getView() {
        if (view == null) {
            GameActivity act = GameActivity.DEFAULT_ACTIVITY;
            LinearLayout layout = new LinearLayout(act);
            layout.setOrientation(LinearLayout.VERTICAL);
            TextView labelView = new TextView(act);
            labelView.setText(label);
            layout.addView(labelView);
            EditText edit = new EditText(act);
            edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxSize) });
            edit.setText(text);
            layout.addView(edit);
            editText = edit;
            view = layout;
        }
        return view;
    }
}
