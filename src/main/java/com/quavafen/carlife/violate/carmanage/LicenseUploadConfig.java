/*
 * Builds the Qiniu upload configuration from a single URL. getUploadUrl chooses the URL, and
 * create strips its scheme and uses the rest as the only fixed up host, with HTTPS on only for
 * https URLs.
 */
package com.quavafen.carlife.violate.carmanage;

import android.text.TextUtils;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.quavafen.base.net.ServerConfig;

/**
 * Where the licence photos are uploaded (Qiniu form uploads). The upload URL is a setting: the
 * system property below, else the "qiniu/upload" path of the backend base URL. Qiniu's own hosts
 * are never used.
 */
public final class LicenseUploadConfig {

    /**
     * System property naming the upload URL, for example "http://127.0.0.1:8123/qiniu/upload".
     */
    public static final String PROPERTY_UPLOAD_URL = "quavafen.upload";

    private static final String UPLOAD_PATH = "qiniu/upload";

    private LicenseUploadConfig() {
    }

    public static String getUploadUrl() {
        String url = System.getProperty(PROPERTY_UPLOAD_URL);
        if (TextUtils.isEmpty(url)) {
            url = ServerConfig.getBaseUrl() + UPLOAD_PATH;
        }
        return url;
    }

    /**
     * An upload configuration whose only up host is the upload URL.
     */
    public static Configuration create() {
        String url = getUploadUrl();
        // startsWith is case-sensitive, so only a lower-case https prefix turns HTTPS on.
        boolean https = url.startsWith("https://");
        String host = url.replaceFirst("^https?://", "");
        return new Configuration.Builder()
                .zone(new FixedZone(new String[]{host}))
                .useHttps(https)
                .build();
    }
}
