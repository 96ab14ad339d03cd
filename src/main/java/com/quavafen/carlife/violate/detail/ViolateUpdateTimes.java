/*
 * Stores and reads one long per plate in app-private SharedPreferences, under KEY_PREFIX plus the
 * plate number. saveUpdateTime and getUpdateTime form the write/read pair. loadUpdateTimes applies
 * stored values to a list of CarInfo, and clearErrorInfos drops each car's error. Every method is
 * static, and a null context or plate stores nothing and reads as 0.
 */
package com.quavafen.carlife.violate.detail;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavafen.carlife.violate.data.CarInfo;
import com.quavafen.carlife.violate.data.ErrorInfo;

import java.util.ArrayList;

/**
 * When each plate's violations were last fetched, kept in the violation preferences under the
 * plate number. The time travels with a CarInfo in its violate_update_time field.
 */
public class ViolateUpdateTimes {

    private static final String PREFS_FILE_NAME = "sharedpreferences_violate_file_name";
    private static final String KEY_PREFIX = "key_violate_update_time_";

    public static void saveUpdateTime(Context context, String carNum, long time) {
        if (context == null || carNum == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following getUpdateTime already sees the new value.
        sp.edit().putLong(KEY_PREFIX + carNum, time).apply();
    }

    /**
     * 0 when the plate was never fetched.
     */
    public static long getUpdateTime(Context context, String carNum) {
        if (context == null || carNum == null) {
            return 0;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        // A missing key yields the default 0.
        return sp.getLong(KEY_PREFIX + carNum, 0);
    }

    /**
     * Sets each car's update time from the stored one. A car never fetched on this device keeps
     * the time it came with.
     */
    public static void loadUpdateTimes(Context context, ArrayList<CarInfo> cars) {
        if (cars == null) {
            return;
        }
        for (CarInfo car : cars) {
            // Null entries in the list are skipped.
            if (car != null) {
                long time = getUpdateTime(context, car.getCarNum());
                // Only a positive stored value overwrites the car's time. For example, a stored 0
                // or an absent key leaves the car's own value in place.
                if (time > 0) {
                    car.setCreateTime(time);
                }
            }
        }
    }

    public static void clearErrorInfos(ArrayList<CarInfo> cars) {
        if (cars == null) {
            return;
        }
        for (CarInfo car : cars) {
            if (car != null) {
                // The cast picks the ErrorInfo parameter type for the null argument.
                car.setError((ErrorInfo) null);
            }
        }
    }
}
