/*
 * Helps show camera and gallery photos upright. It reads a file's EXIF orientation as degrees,
 * which are then fed to rotateBitmap, and resolves a picked image's Uri to the file path that the
 * EXIF reader needs. Every method reports failure by its result (0, the input bitmap or null)
 * rather than by throwing.
 */
package com.quavafen.common.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;

/**
 * Photo helpers: the EXIF rotation of an image file, rotating a bitmap upright, and the file path
 * behind a picked image's Uri.
 */
public final class ExifUtils {

    /**
     * Static helpers only; no instances are made.
     */
    private ExifUtils() {
    }

    /**
     * Clockwise rotation in degrees (0, 90, 180 or 270) recorded in the file's EXIF data; 0 when
     * there is none or the file cannot be read.
     */
    public static int getRotationDegrees(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // A missing tag reads as ORIENTATION_NORMAL; mirrored and transposed orientations also
            // fall through to the default and give 0.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * The bitmap turned clockwise by degrees; the input itself when there is nothing to do.
     */
    public static Bitmap rotateBitmap(int degrees, Bitmap bitmap) {
        // Multiples of 360, such as 360 or -360, leave the picture unchanged, so the same object
        // comes back and no copy is made.
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Builds a new bitmap over the full width and height with filtering on; for 90 or 270 the
        // sides swap, e.g. 400x300 becomes 300x400.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * The file path of a file:// or media content:// Uri, or null when it has none.
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A Uri with no scheme is taken as a bare file path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = null;
            try {
                // Asks only for the DATA column, which holds the file path for media store rows; a
                // provider that returns no row or no such column ends in null.
                cursor = context.getContentResolver().query(uri,
                        new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index >= 0) {
                        return cursor.getString(index);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The cursor is closed on every path, including the early return inside the try.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }
}
