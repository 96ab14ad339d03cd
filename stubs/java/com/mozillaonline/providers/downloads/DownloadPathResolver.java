// Small working replacement of the mozillaonline download helper (not served here): getLocalUri(id)
// resolves a finished download to its local file URI through the system
// android.app.DownloadManager that com.mozillaonline.providers.DownloadManager uses.
package com.mozillaonline.providers.downloads;

import android.database.Cursor;

import com.mozillaonline.providers.DownloadManager;

public class DownloadPathResolver {

    private final DownloadManager downloadManager;

    public DownloadPathResolver(DownloadManager downloadManager) {
        this.downloadManager = downloadManager;
    }

    /** The local URI of the download (e.g. file:///...), or null when it is unknown. */
    public String getLocalUri(long id) {
        android.app.DownloadManager.Query query = new android.app.DownloadManager.Query().setFilterById(id);
        Cursor cursor = downloadManager.getSystemManager().query(query);
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(android.app.DownloadManager.COLUMN_LOCAL_URI);
                return column >= 0 ? cursor.getString(column) : null;
            }
            return null;
        } finally {
            cursor.close();
        }
    }
}
