/*
 * Formats its arguments into one logcat line under the tag RemoteAd. The first Throwable among
 * them is moved to the end as a stack trace, and every other value, including any later Throwable,
 * is joined with spaces through its string form. log, debug, logValues, logException and
 * logTaggedException write at DEBUG, warn writes at WARN and logError writes at ERROR.
 */
package com.baidu.mobads.remote.util;

import android.util.Log;

/**
 * The component's one logger: every name below writes through {@link #write}.
 */
public class Logger {
    public static final String TAG = "RemoteAd";

    public static void log(Object... values) {
        write(Log.DEBUG, values);
    }

    public static void debug(Object... values) {
        log(values);
    }

    public static void logValues(Object[] values) {
        log(values);
    }

    public static void logException(Throwable e) {
        log(e);
    }

    public static void logTaggedException(String tag, Throwable e) {
        log(tag, e);
    }

    public static void warn(String msg) {
        write(Log.WARN, new Object[] { msg });
    }

    public static void logError(String tag, Throwable e) {
        write(Log.ERROR, new Object[] { tag, e });
    }

    private static void write(int priority, Object[] values) {
        StringBuilder sb = new StringBuilder();
        Throwable error = null;
        for (Object value : values) {
            // Only the first Throwable gets a stack trace. For example, log("x", e1, e2) prints
            // "x", then e2's toString, then e1's trace on the next line.
            if (value instanceof Throwable && error == null) {
                error = (Throwable) value;
            } else {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(value);
            }
        }
        if (error != null) {
            sb.append('\n').append(Log.getStackTraceString(error));
        }
        Log.println(priority, TAG, sb.toString());
    }
}
