// Stands in for the ad network's engine part: the base of the JavaScript objects given to ad web views.
package com.baidu.mobads.remote;

import android.app.Activity;

import com.baidu.mobads.remote.util.AdWebView;

public class JsInterfaceParent {
    public JsInterfaceParent(Activity activity, AdWebView webView) {
    }
}
