/*
 * Exposes the push platform's app id and key, held as constants, through two static getters.
 */
package com.quavafen.push;

/**
 * The app's keys on the Meizu push platform, which tag subscriptions must name.
 */
public class PushTags {

    private static final String MEIZU_APP_ID = "YOUR_MEIZU_PUSH_APP_ID";
    private static final String MEIZU_APP_KEY = "YOUR_MEIZU_PUSH_APP_KEY";

    public static String getAppId() {
        return MEIZU_APP_ID;
    }

    public static String getAppKey() {
        return MEIZU_APP_KEY;
    }
}
