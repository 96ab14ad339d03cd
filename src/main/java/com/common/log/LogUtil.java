/*
 * Writes each message at error level under the fixed tag; a null message is logged as the text
 * "null".
 */
package com.common.log;

import android.util.Log;

/**
 * Error log of the JS bridge, through android.util.Log.
 */
public final class LogUtil {

    private static final String TAG = "LogUtil";

    private LogUtil() {
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
