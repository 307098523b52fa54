// Stand-in for the JPush Android client (cn.jpush.android.api.JPushInterface), which is not on Maven Central.
package cn.jpush.android.api;

import android.content.Context;

/**
 * Push service entry points the app calls from its activities. No push service is reached.
 */
public class JPushInterface {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
