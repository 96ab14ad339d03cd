/*
 * Keeps per-ad show and click tallies in the private "ad_status" preferences. Both public calls go
 * through record, which raises a counter and stamps the time under a key built from the ad's
 * source, id and event. The singleton holds no state of its own; everything lives in preferences,
 * written with apply.
 */
package com.quavafen.ad;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavafen.quavafen.application.QuavafenApplication;

/**
 * Counts how often each listed ad was shown and clicked, with the time of the last one. The
 * counts are kept in preferences, by ad source and id.
 */
public class AdStatusManager {

    private static final String PREFS_NAME = "ad_status";

    private static AdStatusManager instance;

    public static synchronized AdStatusManager getInstance() {
        if (instance == null) {
            instance = new AdStatusManager();
        }
        return instance;
    }

    private AdStatusManager() {
    }

    public void recordAdShow(AdInfo adInfo) {
        record(adInfo, "show");
    }

    public void recordAdClick(AdInfo adInfo) {
        record(adInfo, "click");
    }

    private void record(AdInfo adInfo, String event) {
        Context context = QuavafenApplication.getContext();
        if (adInfo == null || context == null) {
            return;
        }
        // For ad source 2, id 15 and a show, the keys are 2_15_show_count and 2_15_show_time. A
        // first show reads the default 0 and stores 1.
        String key = adInfo.getAd_source() + "_" + adInfo.getId() + "_" + event;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit()
                .putInt(key + "_count", prefs.getInt(key + "_count", 0) + 1)
                .putLong(key + "_time", System.currentTimeMillis())
                .apply();
    }
}
