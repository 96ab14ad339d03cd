/*
 * Wraps startActivityForResult so callers get a boolean instead of an exception when the screen is
 * closing or no activity handles the intent.
 */
package com.quavafen.navigation;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

/**
 * Starts screens from a screen, for a result.
 */
public final class ActivityLauncher {

    private ActivityLauncher() {
    }

    /**
     * Starts the intent for requestCode; false when the activity is finishing or no screen takes
     * the intent.
     */
    public static boolean startForResult(Activity activity, Intent intent, int requestCode) {
        // Checked before starting, so a null argument or a closing screen never launches anything.
        if (activity == null || intent == null || activity.isFinishing()) {
            return false;
        }
        try {
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }
}
