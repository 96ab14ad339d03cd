/*
 * Stateless bitmap helpers: each call builds its result from its arguments alone, and a null
 * argument makes it return the input as given instead.
 */
package com.quavafen.utils.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;

/**
 * Bitmap shaping: scaling to a size and cutting a bitmap to the shape of a mask.
 */
public final class BitmapMaskUtil {

    private BitmapMaskUtil() {
    }

    /**
     * A filtered copy of the bitmap at width x height pixels.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        // Width and height must be positive or the platform throws; true turns on bilinear
        // filtering for smoother scaling.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Keeps the bitmap only where the mask, stretched over it, is opaque.
     */
    public static Bitmap applyMask(Bitmap bitmap, Drawable mask) {
        if (bitmap == null || mask == null) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Always ARGB_8888, whatever the source's config, so the result has an alpha channel to
        // hold the cut-out.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Stretches the mask to the bitmap's size; the drawable keeps these bounds after the call,
        // which matters if it is shared.
        mask.setBounds(0, 0, width, height);
        mask.draw(canvas);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // SRC_IN keeps each bitmap pixel only as far as the mask already drawn there is opaque.
        // Where the mask is transparent the result stays transparent, and where it is half opaque
        // the bitmap shows at half alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return result;
    }
}
