/*
 * Thin wrapper that sends ad request errors to Android's error log.
 */
package com.quavafen.ad.request;

import android.util.Log;

/**
 * The ad request's log.
 */
public class AdLogger {

	public static void error(String tag, String message, Throwable e) {
		Log.e(tag, message, e);
	}
}
