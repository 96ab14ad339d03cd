/*
 * Sends the trackers of server-side ads and opens those ads on click. Both reportImpressions and
 * performAdClick pass one of the ad's tracker lists to report. For each tracker, report picks
 * between the two ServiceRequestHelper calls. Opening the ad itself is left to AdManager.
 */
package com.quavafen.ad.click;

import android.content.Context;
import android.text.TextUtils;

import com.quavafen.ad.AdInfo;
import com.quavafen.ad.request.AdManager;
import com.quavafen.carlife.net.ServiceRequestHelper;
import com.quavafen.quavafen.application.QuavafenApplication;

import java.util.ArrayList;

/**
 * Trackers and clicks of the app's own server ads (ad_source 2). A tracker with withphead 1 goes
 * to the backend with the common params; the others are plain GETs. A click opens the ad the same
 * way as a DSP ad.
 */
public class AdClickManager {

    private static AdClickManager instance;

    public static synchronized AdClickManager getInstance() {
        if (instance == null) {
            instance = new AdClickManager();
        }
        return instance;
    }

    private AdClickManager() {
    }

    public void reportImpressions(AdInfo adInfo) {
        if (adInfo != null) {
            report(adInfo.getImprmodel());
        }
    }

    /**
     * urlTracked: the click trackers were sent already (an earlier click), so only the ad opens.
     */
    public void performAdClick(boolean urlTracked, AdInfo adInfo) {
        if (adInfo == null) {
            return;
        }
        if (!urlTracked) {
            report(adInfo.getClickmodel());
        }
        Context context = QuavafenApplication.getContext();
        if (context != null) {
            // true tells AdManager the click trackers are handled, since this class sends its own
            // clickmodel above. No tap point is passed: all four coordinates are 0.
            AdManager.getInstance(context).performAdClick(true, adInfo, 0, 0, 0, 0);
        }
    }

    private void report(ArrayList<AdInfo.StatisticsModel> models) {
        for (AdInfo.StatisticsModel model : models) {
            // A null model, or one whose URL is null or empty, is skipped, so one bad entry does
            // not stop the rest of the list.
            if (model == null || TextUtils.isEmpty(model.getUrl())) {
                continue;
            }
            if (model.getWithphead() == 1) {
                ServiceRequestHelper.getInstance().requestUrl(model.getUrl());
            } else {
                ServiceRequestHelper.getInstance().requestText(model.getUrl());
            }
        }
    }
}
