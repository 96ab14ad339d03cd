/*
 * Registers one static ActivityLifecycleCallbacks on the Application the first time a controller
 * is built, then counts started activities in a weak map. When the count falls to zero the state
 * flips to background, and the next start flips it back to front. Each flip calls notifyState,
 * which copies the weakly held controllers under their lock and calls every listener that is set.
 * All state is static, so controllers differ only in their listener.
 */
package com.quavafen.window.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.quavafen.quavafen.application.QuavafenApplication;
import com.quavafen.window.base.OnStateChangeListener;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Watches the app's activities and tells its listener when the app comes to the front (an
 * activity starts while none was started) or goes to the background (the last started activity
 * stops). The app counts as in front when the first controller is made. One watch serves every
 * controller; a controller no longer used is dropped with its listener.
 */
public class FloatWindowController {

    /**
     * Weak keys let a controller, and with it its listener, be collected once nothing else refers
     * to it; the lock on this map also guards registration.
     */
    private static final Map<FloatWindowController, Boolean> controllers = new WeakHashMap<FloatWindowController, Boolean>();
    private static boolean registered = false;
    private static int startedCount = 0;
    /**
     * Counting by map membership keeps a repeated start of the same activity from adding twice,
     * and weak keys keep the map from holding activities alive.
     */
    private static final Map<Activity, Boolean> startedActivities = new WeakHashMap<Activity, Boolean>();
    private static boolean front = true;

    private static final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // put returns null only for an activity not already in the map.
            if (startedActivities.put(activity, Boolean.TRUE) == null) {
                startedCount++;
            }
            if (!front) {
                front = true;
                notifyState();
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Activities started before the watch began were never counted.
            if (startedActivities.remove(activity) != null) {
                // With two activities started, stopping one leaves 1 and keeps the app in front;
                // stopping the second reaches 0 and reports background once.
                startedCount = Math.max(0, startedCount - 1);
            }
            if (startedCount == 0 && front) {
                front = false;
                notifyState();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    private OnStateChangeListener listener;

    public FloatWindowController() {
        synchronized (controllers) {
            controllers.put(this, Boolean.TRUE);
            if (!registered) {
                // If the application context is not yet available, registration is left for the
                // next controller built to try.
                Context context = QuavafenApplication.getContext();
                Context app = context != null ? context.getApplicationContext() : null;
                if (app instanceof Application) {
                    ((Application) app).registerActivityLifecycleCallbacks(callbacks);
                    registered = true;
                }
            }
        }
    }

    /**
     * Replaces the listener; null stops the reports.
     */
    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    private static void notifyState() {
        ArrayList<FloatWindowController> all;
        synchronized (controllers) {
            all = new ArrayList<FloatWindowController>(controllers.keySet());
        }
        for (FloatWindowController controller : all) {
            // Listeners are read after the lock is released, so a listener set to null in between
            // is skipped.
            if (controller != null && controller.listener != null) {
                controller.listener.onStateChanged(front);
            }
        }
    }
}
