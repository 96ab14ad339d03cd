/*
 * Finds and rearranges bundle files in the app's jsbundle folder. The methods fit an update in
 * this order: backupBundle copies the current release bundle aside, a download is saved under the
 * .download name, mergeBundle turns it into the release bundle, and restoreBundle brings the
 * backup back. Every path method also rewrites the static bundleDirPath as a side effect.
 */
package com.quavafen.reactnative.rn;

import android.content.Context;

import com.quavafen.crypto.FileUtils;
import com.quavafen.quavafen.application.QuavafenApplication;
import com.quavafen.reactnative.exception.BundleUpdateException;
import com.quavafen.reactnative.utils.ZipUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Where RN bundles live: the folder "jsbundle" of the app's files. For a bundle key "carlife" the
 * release bundle is "carlife.android.bundle", a download is saved as "carlife.download" and the
 * backup of the release bundle is "carlife.android.bundle.bk".
 */
public class RnBundleLoader {

    private static final String BUNDLE_DIR = "jsbundle";
    private static final String BUNDLE_SUFFIX = ".android.bundle";
    private static final String DOWNLOAD_SUFFIX = ".download";
    private static final String BACKUP_SUFFIX = ".bk";

    /**
     * The bundle folder of the context seen last (the application's at first).
     */
    public static String bundleDirPath = getBundleDir();

    /**
     * The static initializer runs this too, so before any application context exists it returns
     * null, the field's default.
     */
    public static String getBundleDir() {
        Context context = QuavafenApplication.getContext();
        if (context != null) {
            bundleDirPath = context.getFilesDir().getAbsolutePath() + File.separator + BUNDLE_DIR;
        }
        return bundleDirPath;
    }

    /**
     * Overwrites the shared field on every call, so the folder of the last context passed in wins.
     */
    private static String getBundleDir(Context context) {
        bundleDirPath = context.getFilesDir().getAbsolutePath() + File.separator + BUNDLE_DIR;
        return bundleDirPath;
    }

    /**
     * The path of the file named fileName in the bundle folder.
     */
    public static String getFilePath(Context context, String fileName) {
        return getBundleDir(context) + File.separator + fileName;
    }

    /**
     * The path of the release bundle of bundleId, the one the pages load.
     */
    public static String getReleaseBundlePath(String bundleId, Context context) {
        return getFilePath(context, bundleId + BUNDLE_SUFFIX);
    }

    /**
     * Copies the release bundle of bundleId to its backup; false when there is no bundle to keep.
     */
    public static boolean backupBundle(Context context, String bundleId) {
        String bundlePath = getReleaseBundlePath(bundleId, context);
        // The copy runs only when a release bundle exists, so a first install has no backup and
        // returns false. For key carlife the backup is carlife.android.bundle.bk.
        return FileUtils.fileExists(bundlePath) && FileUtils.copyFile(bundlePath, bundlePath + BACKUP_SUFFIX);
    }

    /**
     * Makes the saved download of bundleId its release bundle: a zip download is extracted into
     * it, any other download is the bundle itself. The download is removed afterwards. False when
     * there is no download.
     */
    public static boolean mergeBundle(Context context, String bundleId) throws BundleUpdateException {
        // For the bundle key carlife this is jsbundle/carlife.download.
        File download = new File(getFilePath(context, bundleId + DOWNLOAD_SUFFIX));
        if (!download.exists()) {
            return false;
        }
        File bundle = new File(getReleaseBundlePath(bundleId, context));
        // The old release bundle is deleted first so the rename has no target in its way. As a
        // result, a failed merge leaves no release bundle at all.
        if (bundle.exists()) {
            bundle.delete();
        }
        boolean merged;
        // Whether the download is a zip is judged by its first bytes, not by its name.
        if (isZip(download)) {
            merged = ZipUtils.unzip(download.getAbsolutePath(), bundle.getAbsolutePath());
        } else {
            // A rename is tried first, and the file is copied when the rename fails.
            merged = download.renameTo(bundle) || FileUtils.copyFile(download.getAbsolutePath(), bundle.getAbsolutePath());
        }
        // Deleted whether or not the merge worked, so a later call returns false instead of trying
        // the same file again.
        download.delete();
        if (!merged) {
            // The release bundle is already gone when code 10 is thrown, so only restoreBundle
            // brings a bundle back.
            throw new BundleUpdateException(10);
        }
        return true;
    }

    /**
     * Puts the backup of bundleId back in place of its release bundle. Without a backup the
     * release bundle is removed, so a bad one is not loaded, and false is returned.
     */
    public static boolean restoreBundle(Context context, String bundleId) {
        String bundlePath = getReleaseBundlePath(bundleId, context);
        String backupPath = bundlePath + BACKUP_SUFFIX;
        // The backup is copied, not moved, so it stays in place for a later restore.
        if (FileUtils.fileExists(backupPath) && FileUtils.copyFile(backupPath, bundlePath)) {
            return true;
        }
        new File(bundlePath).delete();
        return false;
    }

    private static boolean isZip(File file) {
        byte[] head = new byte[4];
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // PK followed by the bytes 3 and 4 is the local file header signature of the zip
            // format. A file shorter than four bytes is not taken as a zip.
            return in.read(head) == 4 && head[0] == 'P' && head[1] == 'K' && head[2] == 3 && head[3] == 4;
        } catch (IOException e) {
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
