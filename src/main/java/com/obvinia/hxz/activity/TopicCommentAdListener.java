/*
 * Handles ad SDK callbacks for TopicCommentActivity's banner. Unlike the other screens, the
 * last-click time is kept in the activity's adPreference. onAdClick stores the current time and
 * hides the ad view. onAdReady shows adContainer when no time is stored or when
 * isMoreThanSixHoursApart returns true for it and now, and hides it otherwise. The video callbacks
 * only log.
 */
package com.obvinia.hxz.activity;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.obvinia.hxz.utils.CommonUtils;

import org.json.JSONObject;

class TopicCommentAdListener implements AdViewListener {
    final TopicCommentActivity activity;
    /**
     * This view is hidden by onAdClick and onAdFailed; inside onAdReady the parameter of the same
     * name shadows it.
     */
    private final AdView adView;

    TopicCommentAdListener(TopicCommentActivity activity, AdView adView) {
        this.activity = activity;
        this.adView = adView;
    }

    @Override
    public void onAdReady(AdView adView) {
        Log.w("", "onAdReady " + adView);

        // A null or empty stored time means no click is recorded, so the container is shown at
        // once.
        if (TextUtils.isEmpty(activity.adPreference.getLastAdTime())) {
            activity.adContainer.setVisibility(View.VISIBLE);
        } else {
            try {
                if (CommonUtils.isMoreThanSixHoursApart(activity.adPreference.getLastAdTime(), CommonUtils.getCurrentTime())) {
                    activity.adContainer.setVisibility(View.VISIBLE);
                } else {
                    activity.adContainer.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // When the comparison throws, the exception is only printed and adContainer's
                // visibility does not change.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAdSwitch() {
        Log.w("", "onAdSwitch");
    }

    @Override
    public void onAdShow(JSONObject info) {
        Log.w("", "onAdShow " + info.toString());
    }


    @Override
    public void onAdClick(JSONObject info) {
        Log.w("", "onAdClick " + info.toString());
        activity.adPreference.setLastAdTime(CommonUtils.getCurrentTime());
        // Hiding the ad view leaves adContainer untouched until the next onAdReady reads the new
        // time.
        adView.setVisibility(View.GONE);
    }

    @Override
    public void onAdFailed(String reason) {
        Log.w("", "onAdFailed " + reason);
        // No time is recorded on failure, so it does not delay the next ad.
        adView.setVisibility(View.GONE);
    }

    @Override
    public void onVideoFinish() {
        Log.w("", "onVideoFinish");


    }

    @Override
    public void onVideoStart() {
        Log.w("", "onVideoStart");

    }


    @Override
    public void onVideoClickAd() {
        Log.w("", "onVideoFinish");

    }


    @Override
    public void onVideoClickClose() {
        Log.w("", "onVideoFinish");

    }

    @Override
    public void onVideoClickReplay() {
        Log.w("", "onVideoFinish");

    }

    @Override
    public void onVideoError() {
        Log.w("", "onVideoFinish");

    }
}
