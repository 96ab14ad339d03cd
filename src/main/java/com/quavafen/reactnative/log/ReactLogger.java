/*
 * Writes RN page events to the Android info log under the tag ReactLogger.
 */
package com.quavafen.reactnative.log;

import android.util.Log;

/**
 * Log of RN page events.
 */
public class ReactLogger {

    private static final String TAG = "ReactLogger";

    public static void onPagePause(String moduleName) {
        Log.i(TAG, "page paused: " + moduleName);
    }
}
