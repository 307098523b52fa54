/*
 * Keeps BrowserActivity's progress bar in step with page loads. The bar is shown when a page
 * starts and hidden when it finishes, and load errors reach the user as a toast.
 */
package com.obvinia.hxz.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvinia.hxz.utils.AppLogger;
import com.obvinia.hxz.utils.ToastUtils;

class BrowserWebViewClient extends WebViewClient {
    final BrowserActivity activity;

    BrowserWebViewClient(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        AppLogger.verbose("BrowserActivity", "onPageFinished:" + url);
        super.onPageFinished(view, url);
        activity.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        AppLogger.verbose("BrowserActivity", "onPageStarted:" + url);
        super.onPageStarted(view, url, favicon);
        // Only a GONE bar is switched to VISIBLE, so a bar that was set INVISIBLE stays invisible.
        if (activity.progressBar.getVisibility() == View.GONE)
            activity.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // This callback gets an error code and a text, and only the text is shown.
        ToastUtils.showToast(activity, description);
    }
}
