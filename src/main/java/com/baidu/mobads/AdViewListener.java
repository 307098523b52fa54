package com.baidu.mobads;

import org.json.JSONObject;

/**
 * What the app hears from its banner: {@link AdView} turns the ad component's messages into these
 * calls.
 */
public interface AdViewListener {
    /**
     * AdView's dispatch calls only onAdReady, onAdShow, onAdClick, onAdFailed and onVideoFinish.
     */
    void onAdReady(AdView adView);

    void onAdSwitch();

    void onAdShow(JSONObject info);

    void onAdClick(JSONObject info);

    void onAdFailed(String reason);

    void onVideoStart();

    void onVideoFinish();

    void onVideoClickAd();

    void onVideoClickClose();

    void onVideoClickReplay();

    void onVideoError();
}
