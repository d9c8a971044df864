package com.ixmelor.volam.gamevolam;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Activity showing a web page, the URL given in the intent extra "url".
 */
public class WebActivity extends Activity {

    /**
     * The live instance, or null.
     */
    public static WebActivity webActivity = null;

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this view, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
        webActivity = this;
    }

    @Override
    protected void onDestroy() {
        if (webActivity == this) {
            webActivity = null;
        }
        super.onDestroy();
    }

    /**
     * Loads url in the web view; may be called from any thread.
     */
    public void upPay(final String url) {
        runOnUiThread(new Runnable() {
            public void run() {
                webView.loadUrl(url);
            }
        });
    }
}
