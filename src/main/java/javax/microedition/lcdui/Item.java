package javax.microedition.lcdui;

import android.view.View;

/**
 * MIDP form item, shown through an Android View.
 */
public abstract class Item {

    Item() {
    }

    /**
     * Not MIDP: the Android View that shows this item.
     */
    public abstract View getView();
}
