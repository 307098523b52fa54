// Stands in for the ad network's engine part: the landing-page browser page.
package com.baidu.mobads.remote;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A page class for the proxy Activity: a WebView showing the {@code curl} extra, full screen when
 * {@code isFullScreen} says so.
 */
public class App2Activity {
    final Activity hostActivity;
    WebView webView;

    public App2Activity(Activity activity) {
        this.hostActivity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (hostActivity.getIntent().getBooleanExtra("isFullScreen", false)) {
            hostActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);
            hostActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        webView = new WebView(hostActivity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        hostActivity.setContentView(webView);
        webView.loadUrl(hostActivity.getIntent().getStringExtra("curl"));
    }
}
