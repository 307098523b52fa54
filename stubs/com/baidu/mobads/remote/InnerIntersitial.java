// Stands in for the ad network's engine part: the in-app interstitial.
package com.baidu.mobads.remote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.WindowManager;

import org.json.JSONArray;
import org.json.JSONObject;

import com.baidu.mobads.remote.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the interstitial ads of each activity (by its task id and hash) and shows them as a list.
 */
public class InnerIntersitial {
    private static InnerIntersitial instance;
    final Map<String, JSONArray> ads = new HashMap<String, JSONArray>();

    public static synchronized InnerIntersitial getInstance(Context context) {
        if (instance == null) {
            instance = new InnerIntersitial();
        }
        return instance;
    }

    static String key(Activity activity) {
        return activity.getTaskId() + "&" + activity.hashCode();
    }

    public void updateAds(Activity activity, String json) {
        try {
            JSONArray list = new JSONObject(json).optJSONArray("ad");
            ads.put(key(activity), list == null ? new JSONArray() : list);
        } catch (Exception e) {
            Logger.log("InnerIntersitial.updateAds", e);
        }
    }

    public void removeInterStruct(String activityKey) {
        ads.remove(activityKey);
    }

    public void showAds(Activity activity, boolean fullScreen) {
        JSONArray list = ads.get(key(activity));
        if (list == null || list.length() == 0) {
            Logger.log("InnerIntersitial.showAds: no ads");
            return;
        }
        String[] titles = new String[list.length()];
        for (int i = 0; i < list.length(); i++) {
            JSONObject ad = list.optJSONObject(i);
            titles[i] = ad == null ? "" : ad.optString("tit", ad.optString("title", ""));
        }
        AlertDialog dialog = new AlertDialog.Builder(activity).setItems(titles, null).create();
        if (fullScreen) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        dialog.show();
    }
}
