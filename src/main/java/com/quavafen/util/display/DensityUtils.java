/*
 * Converts dp and sp to whole pixels using the system-wide display metrics. Screen size and
 * density are exposed both as fields read at class load and as methods that read the metrics on
 * each call.
 */
package com.quavafen.util.display;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * dp/sp to pixel conversion and screen size, from the display metrics of the device.
 */
public final class DensityUtils {

    /**
     * Screen size in pixels, read once when the class loads.
     */
    public static int screenWidth = metrics().widthPixels;
    public static int screenHeight = metrics().heightPixels;

    /**
     * Pixels per dp.
     */
    public static float density = metrics().density;

    private DensityUtils() {
    }

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    /**
     * Rounds to the nearest pixel, so 0.5 dp at density 1 gives 1 px.
     */
    public static int dip2px(float dp) {
        // Reads the metrics on each call instead of using the density field. For example, 10 dp at
        // density 2.75 gives (int)(27.5 + 0.5) = 28.
        return (int) (dp * metrics().density + 0.5f);
    }

    public static int spToPx(float sp) {
        // Uses scaledDensity, so the user's font size setting changes the result.
        return (int) (sp * metrics().scaledDensity + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getStatusBarHeight() {
        return StatusBarUtils.getStatusBarHeight(Resources.getSystem());
    }
}
