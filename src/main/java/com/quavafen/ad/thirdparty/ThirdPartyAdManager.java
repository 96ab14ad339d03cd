/*
 * Routes impressions and clicks of third-party ads to AdManager, so they share its tracker and
 * click handling. Both methods need an application context and a non-null ad, and do nothing
 * otherwise.
 */
package com.quavafen.ad.thirdparty;

import android.content.Context;

import com.quavafen.ad.AdInfo;
import com.quavafen.ad.request.AdManager;
import com.quavafen.quavafen.application.QuavafenApplication;

/**
 * Trackers and clicks of ads a third-party network serves through the app's lists (ad_source 4).
 * They follow the DSP ad rules: plain pings, and the tap point put into the click trackers.
 */
public class ThirdPartyAdManager {

    private static ThirdPartyAdManager instance;

    public static synchronized ThirdPartyAdManager getInstance() {
        if (instance == null) {
            instance = new ThirdPartyAdManager();
        }
        return instance;
    }

    private ThirdPartyAdManager() {
    }

    public void reportImpressions(AdInfo adInfo) {
        Context context = QuavafenApplication.getContext();
        if (adInfo != null && context != null) {
            AdManager.getInstance(context).reportImpressions(adInfo);
        }
    }

    /**
     * width and height are the ad view's size; (x0, y0) and (x1, y1) the points where the tap went
     * down and up.
     */
    public void performAdClick(AdInfo adInfo, int width, int height, int x0, int y0, int x1, int y1) {
        Context context = QuavafenApplication.getContext();
        if (adInfo != null && context != null) {
            // The ad's own clicked flag decides whether the click trackers still need sending, so
            // a repeat click only opens the ad. The down and up points go to AdManager in that
            // order.
            AdManager.getInstance(context).performAdClick(adInfo.isAdClicked(), adInfo, x0, y0, x1, y1);
        }
    }
}
