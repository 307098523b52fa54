// Stands in for the ad network's engine part: the base of the JavaScript objects given to ad web views.
package com.baidu.mobads.remote;

import android.app.Activity;

import com.baidu.mobads.remote.util.AdWebView;

public class JsInterfaceParent {
    protected final Activity hostActivity;
    protected final AdWebView hostWebView;

    public JsInterfaceParent(Activity activity, AdWebView webView) {
        this.hostActivity = activity;
        this.hostWebView = webView;
    }
}
