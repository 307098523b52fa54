// Stands in for the ad network's engine part: the background fetch of an ad page.
package com.baidu.mobads.remote;

import android.os.Handler;
import android.os.Looper;

/**
 * GETs the url and hands the page to the AdView's container on the main thread.
 */
class LoadTask implements Runnable {
    final AdView adView;
    final String url;

    LoadTask(AdView adView, String url) {
        this.adView = adView;
        this.url = url;
    }

    public void run() {
        String page = null;
        String error = null;
        try {
            page = new String(AdContainer.get(url), "UTF-8");
        } catch (Exception e) {
            error = String.valueOf(e);
        }
        final String html = page;
        final String reason = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (html != null) {
                    adView.getAdContainer().showPage(url, html);
                } else {
                    adView.getAdContainer().loadFailed(url + ": " + reason);
                }
            }
        });
    }
}
