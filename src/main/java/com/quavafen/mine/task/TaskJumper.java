/*
 * Routes a mine-tab action string to one of two launchers by its prefix, through a single lazily
 * created instance that holds no state.
 */
package com.quavafen.mine.task;

import android.content.Context;
import android.text.TextUtils;

import com.quavafen.jump.LaunchDispatcher;
import com.quavafen.utils.AppUtils;

/**
 * Runs the action of a mine-tab task: a web address ("http..."), opened in the in-app browser,
 * or launch JSON, handed to LaunchDispatcher.
 */
public class TaskJumper {

    private static TaskJumper instance;

    private TaskJumper() {
    }

    public static synchronized TaskJumper getInstance() {
        if (instance == null) {
            instance = new TaskJumper();
        }
        return instance;
    }

    /**
     * A null context or an empty action does nothing.
     */
    public void jump(Context context, String action) {
        if (context == null || TextUtils.isEmpty(action)) {
            return;
        }
        // Trimming first lets an action with leading or trailing spaces still match the prefix
        // test, and the trimmed text is what either launcher receives.
        String trimmed = action.trim();
        // The prefix test is case-sensitive, so an upper-case scheme is not treated as a web
        // address and goes to LaunchDispatcher as launch JSON.
        if (trimmed.startsWith("http://") || trimmed.startsWith("https://")) {
            AppUtils.openWebView(context, trimmed, null);
        } else {
            LaunchDispatcher.dispatchJson(context, trimmed);
        }
    }
}
