/*
 * Turns the presence of a non-empty bundle file into an UpdateInfo2 that asks for no download.
 */
package com.quavafen.reactnative.utils;

import com.quavafen.crypto.FileUtils;
import com.quavafen.reactnative.model.UpdateInfo2;

import java.io.File;

/**
 * Reads what is known of a bundle already on the device.
 */
public class ReactBundleLoader {

    /**
     * Info of the local bundle at bundlePath: a bundle that needs no download (update type 0).
     * Null when there is no bundle there, or it is empty.
     */
    public static UpdateInfo2 loadBundleInfo(String bundlePath) {
        // A null path, or any file size of zero or below, counts as no bundle.
        if (bundlePath == null || FileUtils.getFileSize(new File(bundlePath)) <= 0) {
            return null;
        }
        UpdateInfo2 info = new UpdateInfo2();
        info.setUpdateType(0);
        return info;
    }
}
