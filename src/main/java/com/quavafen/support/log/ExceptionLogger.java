/*
 * Writes a caught exception to logcat at error level under one fixed tag, with the caller's tag as
 * the message.
 */
package com.quavafen.support.log;

import android.util.Log;

/**
 * Logs an exception caught where it cannot be reported to the user, under a tag naming the
 * operation.
 */
public final class ExceptionLogger {

	private static final String TAG = "ExceptionLogger";

	private ExceptionLogger() {
	}

	public static void log(String tag, Throwable e) {
		Log.e(TAG, tag, e);
	}
}
