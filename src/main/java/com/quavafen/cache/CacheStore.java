/*
 * Stores JSON answers in one private SharedPreferences file. Each entry's preference key is
 * derived by entryKey from the screen key and the user's token. saveCache and getCache must be
 * given the same key and token to meet.
 */
package com.quavafen.cache;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the last server answer of a screen, per user: an entry is stored under its key and the
 * user's token, so one user never reads another user's cache. A null token is the signed-out
 * user's cache.
 */
public final class CacheStore {

    private static final String PREFS_NAME = "cache_store";

    private CacheStore() {
    }

    private static String entryKey(String key, String token) {
        // For example, key "home" with token "abc" is stored as "home_abc"; a null or empty token
        // stores plain "home".
        return TextUtils.isEmpty(token) ? key : key + "_" + token;
    }

    public static void saveCache(Context context, String key, JSONObject json, String token) {
        if (context == null || key == null) {
            return;
        }
        // A null json stores null, which removes the entry, so a later getCache returns null.
        // apply writes in the background.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(entryKey(key, token), json != null ? json.toString() : null)
                .apply();
    }

    /**
     * The stored object, or null when nothing (readable) is stored.
     */
    public static JSONObject getCache(Context context, String key, String token) {
        if (context == null || key == null) {
            return null;
        }
        String text = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(entryKey(key, token), null);
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            // A stored text that no longer parses is reported as nothing stored.
            e.printStackTrace();
            return null;
        }
    }
}
