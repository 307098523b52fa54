// Stands in for the ad network's engine part: the container that loads an ad from the ad server and shows it.
package com.baidu.mobads.remote;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;

import com.baidu.mobads.remote.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks the ad server named by the system property {@code mobads.server} for an ad
 * (GET /ad?category=&appsid=), shows its title and image, and reports ready, show, click and
 * failed as Messages to the host's Handler.Callback on the main looper. A page handed over by
 * LoadTask is shown in a WebView. Logs are POSTed to /log while reporting is enabled.
 */
public class AdContainer extends RelativeLayout {
    final boolean autoLoad;
    final String category;
    final AdView owner;
    final JsInterface jsInterface;
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AdViewListener listener = new CallbackListener();
    private Handler callbackHandler;
    private boolean loaded = false;
    private boolean reportEnabled = false;
    private WebView pageView;

    public AdContainer(Context context, boolean autoLoad, String category, AdView owner) {
        super(context);
        this.autoLoad = autoLoad;
        this.category = category == null ? "" : category;
        this.owner = owner;
        this.jsInterface = new JsInterface(context);
        if (autoLoad) {
            requestAd();
        }
    }

    static String server() {
        // In this stub the ad server comes from a system property, and when it is unset requestAd
        // reports failure; the real engine asks the ad network's own server.
        String server = System.getProperty("mobads.server", "");
        return server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
    }

    private void requestAd() {
        final String server = server();
        final String appSid = AdManager.getAppId(getContext());
        new Thread(new Runnable() {
            public void run() {
                try {
                    if (server.length() == 0) {
                        throw new IOException("no ad server set (mobads.server)");
                    }
                    String query = "category=" + URLEncoder.encode(category, "UTF-8") + "&appsid="
                            + URLEncoder.encode(appSid, "UTF-8");
                    final JSONObject json = new JSONObject(new String(get(server + "/ad?" + query), "UTF-8"));
                    Bitmap image = null;
                    String imageUrl = json.optString("image", "");
                    if (imageUrl.length() > 0) {
                        try {
                            byte[] bytes = get(new URL(new URL(server + "/"), imageUrl).toString());
                            image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        } catch (IOException e) {
                            Logger.log("AdContainer image", e);
                        }
                    }
                    final Bitmap bitmap = image;
                    mainHandler.post(new Runnable() {
                        public void run() {
                            showAd(json, bitmap);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        public void run() {
                            listener.onAdFailed(String.valueOf(e.getMessage()));
                        }
                    });
                }
            }
        }).start();
    }

    static byte[] get(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(20000);
        try {
            if (conn.getResponseCode() != 200) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } finally {
            conn.disconnect();
        }
    }

    private void showAd(final JSONObject json, Bitmap image) {
        loaded = true;
        if (pageView == null) {
            LinearLayout content = new LinearLayout(getContext());
            content.setOrientation(LinearLayout.HORIZONTAL);
            if (image != null) {
                ImageView imageView = new ImageView(getContext());
                imageView.setImageBitmap(image);
                imageView.setAdjustViewBounds(true);
                content.addView(imageView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            TextView title = new TextView(getContext());
            title.setText(json.optString("title", ""));
            title.setGravity(Gravity.CENTER_VERTICAL);
            content.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2));
            content.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    listener.onAdClick(json);
                }
            });
            removeAllViews();
            addView(content, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        owner.setVisibility(View.VISIBLE);
        listener.onAdReady();
        listener.onAdShow(json);
    }

    /**
     * Shows a page that LoadTask fetched.
     */
    void showPage(String url, String html) {
        pageView = new WebView(getContext());
        pageView.getSettings().setJavaScriptEnabled(true);
        pageView.setWebViewClient(new WebViewClient());
        pageView.loadDataWithBaseURL(url, html, "text/html", "UTF-8", url);
        removeAllViews();
        addView(pageView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        loaded = true;
        owner.setVisibility(View.VISIBLE);
        listener.onAdReady();
    }

    void loadFailed(String reason) {
        listener.onAdFailed(reason);
    }

    public JsInterface getController() {
        return jsInterface;
    }

    public JsInterface getJsInterface() {
        return jsInterface;
    }

    public AdViewListener getListener() {
        return listener;
    }

    public void setListener(Handler.Callback callback) {
        callbackHandler = new Handler(Looper.getMainLooper(), callback);
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Proxied when the host's own AdView holds this one.
     */
    public boolean isProxied() {
        return owner.getParent() != null
                && owner.getParent().getClass().getName().equals(AdView.getProxyPackName() + ".AdView");
    }

    /**
     * Forgets the ad and, when loading by itself, asks for a new one.
     */
    public void reset() {
        loaded = false;
        pageView = null;
        removeAllViews();
        if (autoLoad) {
            requestAd();
        }
    }

    public void onDetached() {
        mainHandler.removeCallbacksAndMessages(null);
    }

    public void onShown() {
        jsInterface.dispatcher.fireEvent("visibility", "{\"visible\":true}");
    }

    public void onHidden() {
        jsInterface.dispatcher.fireEvent("visibility", "{\"visible\":false}");
    }

    public void onLPFinish(String url) {
        jsInterface.dispatcher.fireEvent("lpFinish", JSONObject.quote(url));
    }

    public void onVideoPlayEnd(String url) {
        listener.onVideoFinish();
    }

    public void setReportEnabled(boolean enabled) {
        reportEnabled = enabled;
    }

    /**
     * POSTs the log to the ad server's /log while reporting is enabled.
     */
    public void sendLog(final String json) {
        final String server = server();
        if (!reportEnabled || server.length() == 0) {
            Logger.log("AdContainer.sendLog skipped", json);
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(server + "/log").openConnection();
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(json.getBytes("UTF-8"));
                    out.close();
                    Logger.log("AdContainer.sendLog", conn.getResponseCode());
                    conn.disconnect();
                } catch (IOException e) {
                    Logger.log("AdContainer.sendLog", e);
                }
            }
        }).start();
    }

    private void send(int what, Object obj) {
        if (callbackHandler != null) {
            callbackHandler.obtainMessage(what, obj).sendToTarget();
        }
    }

    /**
     * Turns the engine's listener calls into Messages for the host.
     */
    private class CallbackListener implements AdViewListener {
        public void onAdReady() {
            send(AD_READY, null);
        }

        public void onAdShow(JSONObject info) {
            send(AD_SHOW, info);
        }

        public void onAdClick(JSONObject info) {
            send(AD_CLICK, info);
        }

        public void onAdFailed(String reason) {
            send(AD_FAILED, reason);
        }

        public void onVideoFinish() {
            send(VIDEO_FINISH, null);
        }
    }
}
