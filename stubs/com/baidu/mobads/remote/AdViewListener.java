// Stands in for the ad network's engine part: the ad view's internal listener and its message codes.
package com.baidu.mobads.remote;

import org.json.JSONObject;

/**
 * The engine's listener. Each call becomes a Message for the host's Handler.Callback: what is one
 * of the codes below, obj the payload (JSONObject for show and click, String for failed).
 */
public interface AdViewListener {
    int AD_READY = 1;
    int AD_SHOW = 2;
    int AD_CLICK = 3;
    int AD_FAILED = 4;
    int VIDEO_FINISH = 7;

    void onAdReady();

    void onAdShow(JSONObject info);

    void onAdClick(JSONObject info);

    void onAdFailed(String reason);

    void onVideoFinish();
}
