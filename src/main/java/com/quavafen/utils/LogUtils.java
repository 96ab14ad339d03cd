/*
 * Wraps android.util.Log so messages are written only when test-server support is on and both tag
 * and message are non-empty. The one-argument overloads use the tag LogUtils.
 */
package com.quavafen.utils;

import android.text.TextUtils;
import android.util.Log;

public class LogUtils {
    /**
     * Read once at class load, so a later change to the debug setting does not switch logging on
     * or off.
     */
    public final static boolean enabled = DebugSettings.isTestServerSupported();
    private static final String tag = LogUtils.class.getSimpleName();

    public static void debug(String message) {
        debug(tag, message);
    }

    public static void debug(String tag, String message) {
        if (enabled && !isInvalid(tag, message)) {
            Log.d(tag, message);
        }
    }

    public static void error(String message) {
        error(tag, message);
    }

    public static void error(String tag, String message) {
        if (enabled && !isInvalid(tag, message)) {
            Log.e(tag, message);
        }
    }

    public static void info(String message) {
        info(tag, message);
    }

    public static void info(String tag, String message) {
        if (enabled && !isInvalid(tag, message)) {
            Log.i(tag, message);
        }
    }

    public static void verbose(String message) {
        verbose(tag, message);
    }

    public static void verbose(String tag, String message) {
        if (enabled && !isInvalid(tag, message)) {
            Log.v(tag, message);
        }
    }

    public static void warn(String message) {
        warn(tag, message);
    }

    public static void warn(String tag, String message) {
        if (enabled && !isInvalid(tag, message)) {
            Log.w(tag, message);
        }
    }

    public static boolean isInvalid(String tag, String message) {
        // Null counts as empty, so a null tag or message is dropped rather than passed to Log.
        return TextUtils.isEmpty(tag) || TextUtils.isEmpty(message);
    }
}
