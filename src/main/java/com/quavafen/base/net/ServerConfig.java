/*
 * Resolves the backend base URL afresh on every getBaseUrl call, so a changed property or
 * preference takes effect on the next request. The order is system property, then the stored
 * preference, then the local default. A trailing slash is added last.
 */
package com.quavafen.base.net;

import android.content.Context;
import android.text.TextUtils;

import com.quavafen.quavafen.application.QuavafenApplication;

/**
 * Where the backend lives. The base URL always ends with "/", and service paths are appended to
 * it directly.
 */
public final class ServerConfig {

    /**
     * System property naming the backend base URL, for example "http://127.0.0.1:8123/". It wins
     * over every other setting.
     */
    public static final String PROPERTY_SERVER = "quavafen.server";

    /**
     * SharedPreferences file and key read when the system property is not set.
     */
    public static final String PREFS_NAME = "server_config";
    public static final String KEY_BASE_URL = "base_url";

    /**
     * Used when nothing is set: this machine, so an unconfigured run reaches no outside host.
     */
    private static final String LOCAL_BASE_URL = "http://127.0.0.1:8080/";

    private ServerConfig() {
    }

    public static String getBaseUrl() {
        String url = System.getProperty(PROPERTY_SERVER);
        if (TextUtils.isEmpty(url)) {
            // Without an application context the preference step is skipped and the local default
            // is used.
            Context context = QuavafenApplication.getContext();
            if (context != null) {
                url = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                        .getString(KEY_BASE_URL, null);
            }
        }
        // TextUtils.isEmpty also treats a stored empty string as unset.
        if (TextUtils.isEmpty(url)) {
            url = LOCAL_BASE_URL;
        }
        // A value without a trailing slash gains one, so an appended service path such as "api/x"
        // never runs into the host or port.
        return url.endsWith("/") ? url : url + "/";
    }
}
