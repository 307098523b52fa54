/*
 * Hosts an ad view built from another class that is reached only by reflection. The constructor
 * loads that class through the context's class loader, passes it the loader and the statically
 * stored sid and sec, then builds the view and fills this layout with it. Later, setListener hands
 * that view a Handler.Callback, and dispatch maps each message's what code to an AdViewListener
 * call. A failure while building is kept in failReason and reported on the next setListener call,
 * not thrown. The static setters must run before a view is constructed, because the constructor
 * copies the values only once.
 */
package com.baidu.mobads;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;

/**
 * The app's ad view. It hosts the ad component's view, which it reaches by name through the class
 * loader, and turns that view's messages into {@link AdViewListener} calls.
 */
public class AdView extends RelativeLayout {
    private static final String REMOTE_AD_VIEW = "com.baidu.mobads.remote.AdView";
    private static final String TAG = "AdView";
    /**
     * Shared by every AdView and read only in the constructor, so a later change does not reach
     * views already built.
     */
    private static String appSid = "";
    private static String appSec = "";

    /**
     * Null when construction failed; setListener checks this before any reflective call.
     */
    private View remoteView;
    private String failReason;

    public static void setAppSid(Context context, String sid) {
        appSid = sid;
    }

    public static void setAppSec(Context context, String sec) {
        appSec = sec;
    }

    public AdView(Context context) {
        super(context);
        try {
            ClassLoader loader = context.getClassLoader();
            // Passing true runs the class's static initializer before its static setters are
            // invoked.
            Class<?> remote = Class.forName(REMOTE_AD_VIEW, true, loader);
            remote.getMethod("setProxyLoader", ClassLoader.class).invoke(null, loader);
            remote.getMethod("setAppSid", String.class).invoke(null, appSid);
            remote.getMethod("setAppSec", String.class).invoke(null, appSec);
            // The AttributeSet is null because this view is built in code, not inflated from XML.
            remoteView = (View) remote.getConstructor(Context.class, AttributeSet.class, boolean.class, int.class)
                    .newInstance(context, null, true, 0);
            addView(remoteView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } catch (Throwable e) {
            // Reflection wraps what the loaded code throws in InvocationTargetException, so it is
            // unwrapped to log the real error; catching Throwable also covers a class that is
            // missing or fails to link.
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            failReason = "ad component unavailable: " + cause;
            remoteView = null;
            Log.w(TAG, failReason, cause);
        }
    }

    public void setListener(final AdViewListener listener) {
        // The listener must not be null. Without a remote view it hears the stored failure at
        // once, and nothing is registered.
        if (remoteView == null) {
            listener.onAdFailed(failReason);
            return;
        }
        Handler.Callback callback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The return value tells the remote side whether the message was handled.
                return dispatch(listener, msg);
            }
        };
        try {
            remoteView.getClass().getMethod("setListener", Handler.Callback.class).invoke(remoteView, callback);
        } catch (Exception e) {
            Log.w(TAG, "setListener", e);
            listener.onAdFailed("ad component unavailable: " + e);
        }
    }

    /**
     * Returns false for codes it does not know. For show and click, msg.obj is expected to be a
     * JSONObject or null.
     */
    private boolean dispatch(AdViewListener listener, Message msg) {
        switch (msg.what) {
        case com.baidu.mobads.remote.AdViewListener.AD_READY:
            listener.onAdReady(this);
            return true;
        case com.baidu.mobads.remote.AdViewListener.AD_SHOW:
            listener.onAdShow((JSONObject) msg.obj);
            return true;
        case com.baidu.mobads.remote.AdViewListener.AD_CLICK:
            listener.onAdClick((JSONObject) msg.obj);
            return true;
        case com.baidu.mobads.remote.AdViewListener.AD_FAILED:
            // String.valueOf turns a null obj into the text "null" rather than passing null on.
            listener.onAdFailed(String.valueOf(msg.obj));
            return true;
        case com.baidu.mobads.remote.AdViewListener.VIDEO_FINISH:
            listener.onVideoFinish();
            return true;
        default:
            return false;
        }
    }
}
