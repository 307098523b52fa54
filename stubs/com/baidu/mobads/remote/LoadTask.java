// Stands in for the ad network's engine part: the background fetch of an ad page.
package com.baidu.mobads.remote;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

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
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            if (conn.getResponseCode() == 200) {
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                in.close();
                page = out.toString("UTF-8");
            } else {
                error = "HTTP " + conn.getResponseCode();
            }
            conn.disconnect();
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
