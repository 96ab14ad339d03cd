/*
 * Reads and writes int values in the app's default SharedPreferences, and names three keys as
 * constants.
 */
package com.quavafen.utils;

import android.content.Context;
import android.preference.PreferenceManager;

public class PreferenceUtils {
    public static final String CREDIT_KEY = "credit";
    public static final String COUPON_KEY = "coupon";
    public static final String WEBVIEW_HEIGHT_KEY = "webview_height";

    public static void saveIntPref(Context context, String key, int value) {
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // read right after this sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }

    public static int getIntPref(Context context, String key, int defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
    }
}
