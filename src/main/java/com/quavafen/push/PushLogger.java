/*
 * Funnels push-related log lines through LogUtils.info under one fixed tag, so they can be
 * filtered together.
 */
package com.quavafen.push;

import com.quavafen.utils.LogUtils;

/**
 * Log of the push path (client ids, payloads, handler steps), under one tag. Like LogUtils, it
 * writes only in builds with the debug tools.
 */
public class PushLogger {

    private static final String TAG = "PushLogger";

    public static void log(String message) {
        LogUtils.info(TAG, message);
    }
}
