/*
 * Builds a BundleUpdateInfo from the JSON answer of the update query, treating missing fields as
 * defaults rather than errors.
 */
package com.quavafen.reactnative.model;

import com.quavafen.reactnative.exception.BundleUpdateException;

import org.json.JSONObject;

/**
 * Bundle update info as the update query returns it (RnUpdateTask, ReactNativeFragment).
 */
public class UpdateInfo2 extends BundleUpdateInfo {

    /**
     * Reads the answer of the update query. A missing answer has no update info (code 2).
     */
    public static UpdateInfo2 fromJson(JSONObject json) throws BundleUpdateException {
        // Only a null answer fails. An answer with missing fields still gives an object.
        if (json == null) {
            throw new BundleUpdateException(2);
        }
        UpdateInfo2 info = new UpdateInfo2();
        // optInt and optBoolean turn missing or unreadable fields into 0 and false, so an empty {}
        // reads as updateType 0, meaning no download.
        info.setUpdateType(json.optInt("updateType"));
        info.setMaxVersion(json.optInt("maxVersion"));
        info.setForce(json.optBoolean("force"));
        // The null fallback keeps a missing URL or MD5 as null rather than the empty string.
        info.setDownloadUrl(json.optString("downloadUrl", null));
        info.setBuzMd5(json.optString("buzMd5", null));
        return info;
    }
}
