/*
 * Chrome client for BrowserActivity's WebView. Load progress is only written to the log, and
 * JavaScript alerts are shown in a native dialog instead of the WebView's default handling.
 */
package com.obvinia.hxz.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.obvinia.hxz.utils.AppLogger;

class BrowserChromeClient extends WebChromeClient {
    final BrowserActivity activity;

    BrowserChromeClient(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        AppLogger.info("BrowserActivity", "progress:" + newProgress);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        // The alert is shown as a dialog; its button confirms it, so the page's script goes on.
        new AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                }).show();
        // Returning true tells the WebView that this code handles the alert and will settle the
        // JsResult itself. With setCancelable(false), the OK button is the only way to close the
        // dialog.
        return true;
    }
}
