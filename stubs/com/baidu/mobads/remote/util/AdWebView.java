// Stands in for the ad network's engine part: the web view that shows ad pages.
package com.baidu.mobads.remote.util;

import android.app.Activity;
import android.graphics.Color;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView for ad pages that stays in the app; the flags turn on JavaScript and a see-through
 * background.
 */
public class AdWebView extends WebView implements BackCallback {
    public AdWebView(Activity activity, boolean javaScript, boolean transparent) {
        super(activity);
        getSettings().setJavaScriptEnabled(javaScript);
        if (transparent) {
            setBackgroundColor(Color.TRANSPARENT);
        }
        setWebViewClient(new WebViewClient());
    }
}
