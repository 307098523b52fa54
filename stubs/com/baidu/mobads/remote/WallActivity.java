// Stands in for the ad network's engine part: the app-wall page.
package com.baidu.mobads.remote;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A page class for the proxy Activity: the wall page of the {@code url} extra, behind a progress
 * dialog until it has loaded.
 */
public class WallActivity {
    static String tag = "WallActivity";
    final Activity hostActivity;
    ProgressDialog progressDialog;

    public WallActivity(Activity activity) {
        this.hostActivity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        progressDialog = new ProgressDialog(hostActivity);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener(new WallDialogKeyListener(this));
        WebView webView = new WebView(hostActivity);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
        hostActivity.setContentView(webView);
        progressDialog.show();
        webView.loadUrl(hostActivity.getIntent().getStringExtra("url"));
    }
}
