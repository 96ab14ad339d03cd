// Small working replacement of the mozillaonline DownloadProvider client
// (com.mozillaonline.providers.DownloadManager, an embedded copy of the AOSP download provider that
// is not served here). It hands the downloads to the system android.app.DownloadManager, which
// sends the same android.intent.action.DOWNLOAD_COMPLETE broadcast with extra_download_id.
package com.mozillaonline.providers;

import android.app.ActivityThread;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class DownloadManager {

    private final android.app.DownloadManager systemManager;

    /**
     * The resolver and package name address the provider of the embedded copy; the system
     * manager needs a Context instead, so the application's is taken.
     */
    public DownloadManager(ContentResolver resolver, String packageName) {
        Context context = ActivityThread.currentApplication();
        systemManager = (android.app.DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /** Enqueues the download and returns its id (the id the completion broadcast carries). */
    public long enqueue(Request request) {
        return systemManager.enqueue(request.request);
    }

    /** The system manager the downloads went to (used by DownloadPathResolver to look a download up). */
    public android.app.DownloadManager getSystemManager() {
        return systemManager;
    }

    public static class Request {

        final android.app.DownloadManager.Request request;

        public Request(Uri uri) {
            request = new android.app.DownloadManager.Request(uri);
        }

        /**
         * Saves the file as subPath in the folder dirType under the external storage root, made if
         * missing. Any folder name is taken, as the embedded provider did (the system manager's own
         * method takes the standard folders only).
         */
        public Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            File dir = Environment.getExternalStoragePublicDirectory(dirType);
            // The result of mkdirs is not checked here, unlike the download provider's own method,
            // which throws IllegalStateException when the folder can't be made or isn't a
            // directory.
            dir.mkdirs();
            request.setDestinationUri(Uri.fromFile(new File(dir, subPath)));
            return this;
        }

        /** Whether a notification shows while the download runs. */
        @SuppressWarnings("deprecation")
        public Request setShowRunningNotification(boolean show) {
            request.setShowRunningNotification(show);
            return this;
        }
    }
}
