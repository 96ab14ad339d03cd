/*
 * Keeps one lazily created UserManager that stores a given device id in private shared
 * preferences, where it outlives the process.
 */
package com.quavafen.quavafen;

import android.content.Context;

import com.quavafen.quavafen.application.QuavafenApplication;

/**
 * Keeps facts about the signed-in user's device. After a login the device id of the anti-fraud
 * SDK is stored here.
 */
public class UserManager {

    private static final String PREFS_NAME = "user_manager";
    private static final String KEY_DEVICE_ID = "device_id";

    private static UserManager instance;

    private UserManager() {
    }

    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    public void setDeviceId(String deviceId) {
        Context context = QuavafenApplication.getContext();
        // The context is null until the application attaches its base context, and the id is then
        // dropped without any error. apply() writes asynchronously, and a null id removes the
        // stored key.
        if (context != null) {
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                    .edit()
                    .putString(KEY_DEVICE_ID, deviceId)
                    .apply();
        }
    }
}
