/*
 * Keeps one floating button for the whole app. attach hands it the hosting activity and its
 * SwingView, and the two setters store what the tab delivered. refresh shows the picture and wires
 * a tap to LaunchDispatcher. Reminders are a single Runnable on a main-looper Handler that swings
 * the view and then reposts itself. onBackground cancels it and onForeground restarts it, and
 * every path first checks that the weakly held view still exists.
 */
package com.quavafen.window.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavafen.jump.LaunchDispatcher;
import com.quavafen.newuserRedPicket.SwingView;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * The mine tab's floating button. The tab's data gives it a picture and a launch (FloatWindowData)
 * and how often it swings to remind the user (RemindData); a tap runs the launch. Reminders run
 * only while the app is in front.
 */
public class FloatWindowManager {

    /**
     * The floating button: its picture ("img") and the launch JSON run on a tap ("launch").
     */
    public static class FloatWindowData {
        private String imageUrl;
        private String launch;

        public static FloatWindowData fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }
            FloatWindowData data = new FloatWindowData();
            // An absent key yields null here rather than an empty string; refresh treats both as
            // no picture.
            data.imageUrl = json.optString("img", null);
            data.launch = json.optString("launch", null);
            return data;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getLaunch() {
            return launch;
        }
    }

    /**
     * How often the button swings: every "interval" seconds; 0 never.
     */
    public static class RemindData {
        private int interval;

        public static RemindData fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }
            RemindData data = new RemindData();
            // A missing key gives 0, which scheduleRemind reads as no reminders at all.
            data.interval = json.optInt("interval");
            return data;
        }

        public int getInterval() {
            return interval;
        }
    }

    private static FloatWindowManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();
    /**
     * Weak references let the activity and view be collected while this singleton lives on, so
     * every use goes through get and handles null.
     */
    private WeakReference<Activity> activityRef;
    private WeakReference<SwingView> viewRef;
    private FloatWindowData floatWindowData;
    private RemindData remindData;
    /**
     * Starts true, so reminders can run before the first onForeground call.
     */
    private boolean front = true;

    private final Runnable remindTask = new Runnable() {
        @Override
        public void run() {
            SwingView view = getView();
            if (view != null) {
                view.swing();
            }
            // Reposting from inside the task makes the reminder repeat; it stops as soon as
            // scheduleRemind finds one of its conditions unmet.
            scheduleRemind();
        }
    };

    private FloatWindowManager() {
    }

    public static synchronized FloatWindowManager getInstance() {
        if (instance == null) {
            instance = new FloatWindowManager();
        }
        return instance;
    }

    /**
     * The button lives in this activity's view; what is already known is shown at once.
     */
    public void attach(Activity activity, SwingView view) {
        activityRef = new WeakReference<Activity>(activity);
        viewRef = new WeakReference<SwingView>(view);
        refresh();
    }

    public void setFloatWindowData(FloatWindowData data) {
        floatWindowData = data;
    }

    public void setRemindData(RemindData data) {
        remindData = data;
        scheduleRemind();
    }

    /**
     * Shows the button with its picture when there is one, and hides it otherwise.
     */
    public void refresh() {
        final SwingView view = getView();
        if (view == null) {
            return;
        }
        // Copied into a final local so the click listener keeps the data of this refresh, even if
        // setFloatWindowData replaces the field later.
        final FloatWindowData data = floatWindowData;
        if (data == null || TextUtils.isEmpty(data.getImageUrl())) {
            view.stopSwing();
            view.setVisibility(View.GONE);
            // Without a picture the old click listener is removed too, so a hidden button keeps no
            // earlier launch.
            view.setOnClickListener(null);
            return;
        }
        view.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().displayImage(data.getImageUrl(), view, imageOptions);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = activityRef != null ? activityRef.get() : null;
                if (!TextUtils.isEmpty(data.getLaunch())) {
                    // Falls back to the view's context when the attached activity has been
                    // collected; an empty launch does nothing.
                    LaunchDispatcher.dispatchJson(activity != null ? activity : v.getContext(), data.getLaunch());
                }
            }
        });
        // Called after the visibility change, because scheduleRemind only queues the task while
        // the view is VISIBLE.
        scheduleRemind();
    }

    public void onForeground() {
        front = true;
        scheduleRemind();
    }

    public void onBackground() {
        front = false;
        handler.removeCallbacks(remindTask);
        SwingView view = getView();
        if (view != null) {
            view.stopSwing();
        }
    }

    private void scheduleRemind() {
        // Every call cancels the pending task first, so at most one is queued, and a failed
        // condition below also ends the cycle.
        handler.removeCallbacks(remindTask);
        SwingView view = getView();
        if (front && view != null && view.getVisibility() == View.VISIBLE
                && remindData != null && remindData.getInterval() > 0) {
            // The interval is in seconds: for 30 the delay is 30 * 1000L = 30000 ms, computed in
            // long arithmetic.
            handler.postDelayed(remindTask, remindData.getInterval() * 1000L);
        }
    }

    private SwingView getView() {
        return viewRef != null ? viewRef.get() : null;
    }
}
