/*
 * Static wrappers that pass tag and message straight to android.util.Log at verbose, debug, info
 * or error level.
 */
package com.obvinia.hxz.utils;

import android.util.Log;

/**
 * Static logging helpers over android.util.Log.
 */
public class AppLogger {

    public static void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * Writes at the same Log.d level as debug.
     */
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
