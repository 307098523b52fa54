/*
 * Static helpers for the ad component: two ids set by the host and read back; checks that throw
 * SecurityException when the platform is too old or INTERNET is not granted; and queries for
 * package, device id, brand, network type and screen metrics. It also launches other apps and
 * starts the package installer on a downloaded APK. With autoOpen it first registers the package
 * with InstallReceiver, which opens the app when the install broadcast arrives. The ids are plain
 * static fields shared by every caller, and their getters ignore the Context argument.
 */
package com.baidu.mobads.remote;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.baidu.mobads.remote.util.Logger;

import java.io.File;

/**
 * The ids the host passes on and the device facts the component asks about.
 */
public class AdManager {
    /**
     * Empty until setAppId is called.
     */
    private static String appId = "";
    private static String appSec = "";

    public static void setAppId(String id) {
        appId = id;
    }

    public static void setAppSec(String sec) {
        appSec = sec;
    }

    public static String getAppId(Context context) {
        return appId;
    }

    public static String getAppSec(Context context) {
        return appSec;
    }

    /**
     * The component needs Android 1.6 (API 4) or later.
     */
    public static void checkSdk(Context context) {
        // DONUT is API 4. On anything older this throws instead of returning false, so callers
        // must catch it or fail with it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.DONUT) {
            throw new SecurityException("Android " + Build.VERSION.SDK_INT + " is too old for ads");
        }
    }

    /**
     * Ads cannot load without the INTERNET permission.
     */
    public static void checkPermissions(Context context) {
        // The check is made against this app's own package name.
        if (context.getPackageManager().checkPermission(Manifest.permission.INTERNET,
                context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Cannot request an ad without INTERNET permission!");
        }
    }

    public static String getAppPackage(Context context) {
        return context.getPackageName();
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can be missing; returning an empty string spares callers a null check.
        return id == null ? "" : id;
    }

    public static String getPhoneOSBrand() {
        return Build.BRAND;
    }

    /**
     * "wifi" on Wi-Fi, the lower-case type name of another network, "none" without one.
     */
    public static String getActiveType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // No active network, or one that is not connected yet, counts as "none".
            if (info == null || !info.isConnected()) {
                return "none";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            }
            // String.valueOf turns a null type name into "null". For example, a network whose type
            // name is MOBILE gives "mobile".
            return String.valueOf(info.getTypeName()).toLowerCase();
        } catch (Exception e) {
            // Any failure, such as a null service, gives "none" instead of throwing.
            Logger.log("AdManager.getActiveType", e);
            return "none";
        }
    }

    /**
     * Fills a fresh DisplayMetrics on each call, so the width, height and density getters below
     * each query the display again.
     */
    public static DisplayMetrics getMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    public static int getWindowWidth(Context context) {
        return getMetrics(context).widthPixels;
    }

    public static int getWindowHeight(Context context) {
        return getMetrics(context).heightPixels;
    }

    public static float getWindowDensity(Context context) {
        return getMetrics(context).density;
    }

    public static void openApp(Context context, String pkg) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        // No launch intent means the package is not installed or has no launcher activity; the
        // call then only logs.
        if (intent == null) {
            Logger.log("AdManager.openApp no launcher for " + pkg);
            return;
        }
        // NEW_TASK allows starting from a non-Activity context such as the one InstallReceiver
        // passes in.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens the package installer on the APK; with autoOpen the app is opened once installed.
     */
    public static void installApp(Context context, String pkg, File apk, boolean autoOpen) {
        if (autoOpen) {
            // The package is registered before the installer starts, so it is already in the set
            // when its install broadcast arrives.
            InstallReceiver.getInstance(context).addPackMap(pkg);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
