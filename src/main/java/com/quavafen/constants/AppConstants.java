/*
 * Builds the app's folder paths on external storage from one root folder name, so every path below
 * shares APP_ROOT_DIR_NAME.
 */
package com.quavafen.constants;

import android.os.Environment;

import java.io.File;

/**
 * Storage locations of the app on external storage.
 */
public interface AppConstants {

    interface StoragePaths {
        /**
         * Folder names under the external storage root.
         */
        String APP_ROOT_DIR_NAME = "quavafen";
        /**
         * Kept relative so that DOWNLOADS_DIR and FileDirs.DOWNLOAD_DIR name the same folder, one
         * as an absolute path and one relative to the storage root.
         */
        String DOWNLOADS_DIR_NAME = APP_ROOT_DIR_NAME + File.separator + "download";

        /**
         * Not a compile-time constant: it is read from Environment once, when StoragePaths is
         * first used, and then stays fixed for the process.
         */
        String EXTERNAL_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();

        /**
         * Downloads also resolve into this folder, since DOWNLOADS_DIR_NAME starts with the same
         * name; only IMAGES_SCAN_DIR lies outside it, under the public pictures folder.
         */
        String APP_ROOT_DIR = EXTERNAL_ROOT + File.separator + APP_ROOT_DIR_NAME;
        /**
         * Downloads (APKs, data packages); the system DownloadManager writes here through
         * DOWNLOADS_DIR_NAME.
         */
        String DOWNLOADS_DIR = EXTERNAL_ROOT + File.separator + DOWNLOADS_DIR_NAME;
        /**
         * Cached images, such as badge pop-up pictures.
         */
        String IMAGES_DIR = APP_ROOT_DIR + File.separator + "images";
        /**
         * Pictures the user saves; the media scanner adds them to the gallery.
         */
        String IMAGES_SCAN_DIR = EXTERNAL_ROOT + File.separator + Environment.DIRECTORY_PICTURES
                + File.separator + APP_ROOT_DIR_NAME;
        /**
         * Photos taken with the camera for avatars and reports.
         */
        String CAMERA_IMAGES_DIR = APP_ROOT_DIR + File.separator + "camera";
        String LOG_DIR = APP_ROOT_DIR + File.separator + "log";

        /**
         * Flag files: their existence switches a debug option on.
         */
        String TEST_FILE_PATH = APP_ROOT_DIR + File.separator + "test_server";
        String RN_FILE_PATH = APP_ROOT_DIR + File.separator + "rn_debug";
        String TENCENT_KERNEL_FILE_PATH = APP_ROOT_DIR + File.separator + "tencent_kernel";
    }

    interface FileDirs {
        /**
         * Download folder relative to the external storage root.
         */
        String DOWNLOAD_DIR = StoragePaths.DOWNLOADS_DIR_NAME;
    }
}
