/*
 * Wraps the private SharedPreferences file named by PREFS_NAME. saveSession writes five login
 * values, and the getters read the token and user id back with empty-string defaults. The last ad
 * time and the image and topics flags live under separate keys, and both flags default to true.
 * Every write uses commit, so it finishes synchronously before the method returns.
 */
package com.obvinia.hxz.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The login session and the app's settings, kept in SharedPreferences.
 */
public class SessionPrefs {

    /**
     * Renaming this file name or any key below means values stored under the old names are no
     * longer found.
     */
    private static final String PREFS_NAME = "session";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_EXPIRES_IN = "expires_in";
    private static final String KEY_CREATE = "create";
    private static final String KEY_USER_ID = "douban_user_id";
    private static final String KEY_LAST_AD_TIME = "last_ad_time";
    private static final String KEY_IMAGE_ON = "image_on";
    private static final String KEY_TOPICS_ENABLED = "topics_enabled";

    private final SharedPreferences prefs;

    public SessionPrefs(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void saveSession(String accessToken, String refreshToken, int expiresIn, long create,
            String userId) {
        // One editor and one commit, so the five values land together rather than key by key.
        prefs.edit()
                .putString(KEY_ACCESS_TOKEN, accessToken)
                .putString(KEY_REFRESH_TOKEN, refreshToken)
                .putInt(KEY_EXPIRES_IN, expiresIn)
                .putLong(KEY_CREATE, create)
                .putString(KEY_USER_ID, userId)
                .commit();
    }

    /** Logging out removes what saveSession stored; the settings stay. */
    public void clearSession() {
        prefs.edit()
                .remove(KEY_ACCESS_TOKEN)
                .remove(KEY_REFRESH_TOKEN)
                .remove(KEY_EXPIRES_IN)
                .remove(KEY_CREATE)
                .remove(KEY_USER_ID)
                .commit();
    }

    /**
     * Gives an empty string rather than null when no token is stored.
     */
    public String getAccessToken() {
        return prefs.getString(KEY_ACCESS_TOKEN, "");
    }

    public String getUserId() {
        return prefs.getString(KEY_USER_ID, "");
    }

    public String getLastAdTime() {
        return prefs.getString(KEY_LAST_AD_TIME, "");
    }

    public void setLastAdTime(String time) {
        prefs.edit().putString(KEY_LAST_AD_TIME, time).commit();
    }

    /**
     * Defaults to true, so images stay on until setImageOn(false) has been stored.
     */
    public boolean isImageOn() {
        return prefs.getBoolean(KEY_IMAGE_ON, true);
    }

    public void setImageOn(boolean on) {
        prefs.edit().putBoolean(KEY_IMAGE_ON, on).commit();
    }

    /**
     * Also defaults to true when never set.
     */
    public boolean isTopicsEnabled() {
        return prefs.getBoolean(KEY_TOPICS_ENABLED, true);
    }

    public void setTopicsEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_TOPICS_ENABLED, enabled).commit();
    }
}
