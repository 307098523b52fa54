package com.baidu.mobads.remote.download;

import android.content.Context;

import com.baidu.mobads.remote.util.ConfigHelper;
import com.baidu.mobads.remote.util.Logger;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the packages of the __sdk_remote_dl prefs by state.
 */
public class AdListPrefHelper {

    /**
     * spec is {state:max}, e.g. {"DOWNLOADED":3}; the result maps each state to a JSON array of
     * ad-JSON strings {pk, adid, title, name}, at most max of them.
     */
    public static JSONObject getAdList(Context context, String spec) {
        JSONObject result = new JSONObject();
        try {
            JSONObject wanted = new JSONObject(spec);
            JSONObject all = DLPrefsHelper.getAllPkgPref(context);
            Iterator<String> states = wanted.keys();
            while (states.hasNext()) {
                String state = states.next();
                // A missing or non-numeric max gives 0, so that state maps to an empty list.
                int max = wanted.optInt(state);
                JSONArray list = new JSONArray();
                Iterator<String> pkgs = all.keys();
                // Packages are taken in the prefs object's key order, and the scan stops once max
                // of them match.
                while (pkgs.hasNext() && list.length() < max) {
                    String pkg = pkgs.next();
                    if (state.equals(ConfigHelper.getDownloadStatus(context, pkg, pkg, null))) {
                        JSONObject saved = all.getJSONObject(pkg);
                        JSONObject ad = new JSONObject();
                        ad.put("pk", pkg);
                        ad.put("adid", saved.optInt("adid", -1));
                        ad.put("title", saved.optString("title"));
                        ad.put("name", saved.optString("name"));
                        // Each ad, and below it each list, is stored as a JSON string rather than
                        // an object, so callers parse twice.
                        list.put(ad.toString());
                    }
                }
                result.put(state, list.toString());
            }
        } catch (Exception e) {
            Logger.log("AdListPrefHelper.getAdList", e);
        }
        return result;
    }
}
