/*
 * Hands out the Umeng social service for one fixed descriptor, so every caller asks the factory
 * with the same key. configPlatforms has an empty body, so calling it before a share changes
 * nothing.
 */
package com.quavafen.share;

import android.app.Activity;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

/**
 * The app's Umeng share service (the 4.x API the car friends pages share through).
 */
public class ShareManager {

    private static final String DESCRIPTOR = "com.umeng.share";

    public static UMSocialService getSocialService() {
        return UMServiceFactory.getUMSocialService(DESCRIPTOR);
    }

    /**
     * Readies the share platforms before a share from activity. The platforms' sign-in handlers
     * come with the Umeng SDK; the SDK this build uses has none to add.
     */
    public static void configPlatforms(Activity activity) {
    }
}
