/*
 * Static helper for releasing cursors; the private constructor keeps it from being instantiated.
 */
package com.quavafen.base.db;

import android.database.Cursor;

public final class CursorUtil {

    private CursorUtil() {
    }

    /**
     * Closes the cursor unless it is null or already closed.
     */
    public static void close(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
