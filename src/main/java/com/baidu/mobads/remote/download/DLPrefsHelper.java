package com.baidu.mobads.remote.download;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.mobads.remote.DownloaderTask;
import com.baidu.mobads.remote.util.Logger;

import java.util.Map;

import org.json.JSONObject;

/**
 * The per-package download state that DownloaderTask keeps in the __sdk_remote_dl prefs under "pkgs":
 * {pkg:{dl,is,adid,dlTunnel,name,title,contentLength,url,cancelState,dlCnt,dlWay,...}}.
 */
public class DLPrefsHelper {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(DownloaderTask.PKGS_PREF_DOWNLOAD, Context.MODE_PRIVATE);
    }

    /**
     * Each call returns a fresh parse, so edits to it persist only through a later save.
     * Unreadable data comes back as an empty object.
     */
    public static synchronized JSONObject getAllPkgPref(Context context) {
        try {
            return new JSONObject(prefs(context).getString(DownloaderTask.PKGS_PREF_DOWNLOAD_KEY, "{}"));
        } catch (Exception e) {
            Logger.log("DLPrefsHelper.getAllPkgPref", e);
            return new JSONObject();
        }
    }

    /**
     * Merges the given keys into the package's entry.
     */
    public static synchronized void saveAkey(Context context, String pkg, Map<String, ?> values) {
        try {
            // Read, merge and write happen under the class lock, so two saves in this process keep
            // each other's keys. If the stored JSON cannot be parsed, this starts from an empty
            // object and the other packages are dropped on write.
            JSONObject all = getAllPkgPref(context);
            JSONObject entry = all.optJSONObject(pkg);
            if (entry == null) {
                entry = new JSONObject();
                // all keeps a reference to entry, so the puts below still land in all.
                all.put(pkg, entry);
            }
            for (Map.Entry<String, ?> e : values.entrySet()) {
                entry.put(e.getKey(), e.getValue());
            }
            // commit writes synchronously before returning.
            prefs(context).edit().putString(DownloaderTask.PKGS_PREF_DOWNLOAD_KEY, all.toString()).commit();
        } catch (Exception e) {
            Logger.log("DLPrefsHelper.saveAkey", e);
        }
    }

    public static synchronized void remove(Context context, String pkg) {
        JSONObject all = getAllPkgPref(context);
        all.remove(pkg);
        prefs(context).edit().putString(DownloaderTask.PKGS_PREF_DOWNLOAD_KEY, all.toString()).commit();
    }
}
