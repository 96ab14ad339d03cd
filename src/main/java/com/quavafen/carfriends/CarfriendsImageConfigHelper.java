/*
 * Chooses image decoding and display per device memory class. getImageConfig and getImageDisplayer
 * share the same isSmallMemory test, so a device always gets a matching pair.
 */
package com.quavafen.carfriends;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

/**
 * How the car-friends pages decode and show their pictures: a device with a small memory class
 * decodes them as RGB_565 and shows them at once; other devices use ARGB_8888 and fade them in.
 */
public final class CarfriendsImageConfigHelper {

    /** Memory classes up to this (MB) count as small. */
    private static final int SMALL_MEMORY_CLASS = 64;
    private static final int FADE_IN_MILLIS = 300;

    private CarfriendsImageConfigHelper() {
    }

    public static Bitmap.Config getImageConfig(Context context) {
        // RGB_565 takes 2 bytes per pixel against 4 for ARGB_8888; a 1000×1000 picture takes about
        // 2 MB instead of 4 MB.
        return isSmallMemory(context) ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
    }

    public static BitmapDisplayer getImageDisplayer(Context context) {
        return isSmallMemory(context) ? new SimpleBitmapDisplayer() : new FadeInBitmapDisplayer(FADE_IN_MILLIS);
    }

    private static boolean isSmallMemory(Context context) {
        // A null context or a missing ActivityManager counts as not small, so such calls get
        // ARGB_8888 and the fade.
        ActivityManager manager = context == null ? null
                : (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return manager != null && manager.getMemoryClass() <= SMALL_MEMORY_CLASS;
    }
}
