/*
 * Stand-in for Fresco's FLog: logs through android.util.Log.
 */
package com.facebook.common.logging;

import android.util.Log;

public class FLog {
	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
