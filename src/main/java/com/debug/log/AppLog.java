/*
 * Each level method maps to the matching Log call, and only e lets the caller choose the tag.
 * Arguments go through String.valueOf, so null prints as "null". With the flag off nothing is
 * done, not even that conversion.
 */
package com.debug.log;

import android.util.Log;

import com.quavafen.quavafen.AppConfig;

/**
 * The app's debug log. Everything goes to android.util.Log under one tag, and only while
 * AppConfig.DEBUG_LOGGING is on.
 */
public final class AppLog {

    private static final String TAG = "AppLog";

    private AppLog() {
    }

    public static void log(Object obj) {
        if (AppConfig.DEBUG_LOGGING) {
            Log.d(TAG, String.valueOf(obj));
        }
    }

    public static void info(Object obj) {
        if (AppConfig.DEBUG_LOGGING) {
            Log.i(TAG, String.valueOf(obj));
        }
    }

    public static void error(Object obj) {
        if (AppConfig.DEBUG_LOGGING) {
            Log.e(TAG, String.valueOf(obj));
        }
    }

    public static void e(String tag, String msg) {
        if (AppConfig.DEBUG_LOGGING) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    /**
     * Logs the caller's stack, to show how a code path was reached.
     */
    public static void logTrace() {
        if (AppConfig.DEBUG_LOGGING) {
            // The Throwable is never thrown; it only captures the current stack, whose top frame
            // is logTrace itself.
            Log.d(TAG, Log.getStackTraceString(new Throwable("trace")));
        }
    }
}
