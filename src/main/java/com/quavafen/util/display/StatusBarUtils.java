/*
 * Two independent helpers: one reads the framework's status bar dimension, and the other sets the
 * window flag.
 */
package com.quavafen.util.display;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.view.WindowManager;

/**
 * Status bar helpers for screens that draw their own bar area under a translucent status bar.
 */
public final class StatusBarUtils {

    private StatusBarUtils() {
    }

    /**
     * The system status bar height in pixels, 0 when the system defines none.
     */
    public static int getStatusBarHeight(Resources resources) {
        // Looks the dimension up by name in the framework package; an id of 0 means it is not
        // defined.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Makes the status bar translucent so the activity's content starts at the top of the screen.
     */
    public static void setStatusBar(Activity activity) {
        // The flag exists only from KitKat on, so older systems and a null activity are left
        // unchanged.
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
