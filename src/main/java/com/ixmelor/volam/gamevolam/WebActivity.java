package com.ixmelor.volam.gamevolam;

import android.app.Activity;

/**
 * Activity showing a web page, the URL given in the intent extra "url".
 */
public class WebActivity extends Activity {

    /**
     * The live instance, or null.
     */
    public static WebActivity webActivity = null;

    /**
     * Loads url in the web view; may be called from any thread.
     */
    public void upPay(String url) {
        throw new UnsupportedOperationException("written by issue #3 (Platform)");
    }
}
