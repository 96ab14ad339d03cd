/*
 * Loads images from files with subsampling, applies the EXIF rotation, can scale the result to fit
 * a box, and encodes it as JPEG at quality 70. Each compress method delegates to the matching
 * decode method and returns null when decoding yields no bitmap.
 */
package com.quavafen.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quavafen.common.utils.ExifUtils;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

    public static byte[] compressToJpegBytes(String filePath) {
        Bitmap bitmap = decodeSampledBitmap(filePath);

        if (bitmap == null) {
            return null;
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality is 70 out of 100, and the whole encoded image is held in memory.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
        return stream.toByteArray();
    }

    public static byte[] compressToJpegBytes(String filePath, int width, int height) {
        Bitmap bitmap = decodeScaledBitmap(filePath, width, height);

        if (bitmap == null) {
            return null;
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
        return stream.toByteArray();
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        // Images already within the requested size keep a sample size of 1. Otherwise both ratios
        // are rounded and the smaller one wins. For example, a 4000 by 3000 image at 800 by 800
        // gives a height ratio of round(3.75) = 4 and a width ratio of 5. That yields inSampleSize
        // 4, which decodes to about 1000 by 750.
        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio;
            if (inSampleSize >= widthRatio) {
                inSampleSize = widthRatio;
            }
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmap(String filePath) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight without allocating pixels. The real
        // decode happens in the second pass with the computed sample size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, 800, 800);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inPurgeable = true;
        options.inInputShareable = true;

        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);

        // The rotation is read from the file's EXIF data and applied after decoding, so a photo
        // stored sideways comes out upright.
        int rotationDegrees = ExifUtils.getRotationDegrees(filePath);
        if (rotationDegrees != 0) {
            bitmap = ExifUtils.rotateBitmap(rotationDegrees, bitmap);
        }

        return bitmap;
    }

    public static Bitmap decodeScaledBitmap(String filePath, int width, int height) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, width, width);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inPurgeable = true;
        options.inInputShareable = true;

        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);

        int rotationDegrees = ExifUtils.getRotationDegrees(filePath);
        if (rotationDegrees != 0) {
            bitmap = ExifUtils.rotateBitmap(rotationDegrees, bitmap);
        }

        if (bitmap == null) {
            return null;
        }

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        // The box is turned to match the image: landscape images fit width by height, while
        // portrait or square images fit height by width.
        int targetWidth = bitmapWidth > bitmapHeight ? width : height;
        int targetHeight = bitmapWidth > bitmapHeight ? height : width;

        Bitmap scaledBitmap = bitmap;
        if (bitmapWidth > targetWidth || bitmapHeight > targetHeight) {
            float scale;
            // If the image is relatively taller than the box, its height sets the scale; otherwise
            // its width does. For example, 1000 by 750 into 800 by 600 has equal aspect ratios, so
            // scale = 1000 / 800 = 1.25, giving 800 by 600.
            if ((bitmapWidth / (float) bitmapHeight) < (targetWidth / (float) targetHeight)) {
                scale = bitmapHeight / (float) targetHeight;
            } else {
                scale = bitmapWidth / (float) targetWidth;
            }

            int scaledWidth = (int) (bitmapWidth / scale);
            int scaledHeight = (int) (bitmapHeight / scale);

            if (scaledWidth != bitmapWidth || scaledHeight != bitmapHeight) {
                scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, false);
                // The source is recycled only when a new scaled bitmap was created, so the
                // returned bitmap is never one that was recycled.
                bitmap.recycle();
            }
        }

        return scaledBitmap;
    }


}
