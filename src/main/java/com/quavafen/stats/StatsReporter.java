/*
 * Maps each app event onto one statistics record and hands it to the CommonStatisticsController
 * singleton. Each public method is a fixed choice of log type, page, module, position and content.
 * Two methods may therefore differ only in page, as the two banner methods do.
 */
package com.quavafen.stats;

import android.content.Context;

import com.quavafen.quavafen.CommonStatisticsController;

/**
 * Named statistics events. Each one is sent through the network core to utils_service (funid 24)
 * as log_type / page / ck_module / position / contentid; sending is fire-and-forget.
 */
public final class StatsReporter {

    /**
     * Taps are sent as click; things that were only displayed, such as a notification or a dialog,
     * are sent as view.
     */
    private static final String TYPE_CLICK = "click";
    private static final String TYPE_VIEW = "view";

    /**
     * Page values. One page groups several modules; for example, checkin holds notify, checkin,
     * remind_on and remind_off.
     */
    private static final String PAGE_APP = "app";
    private static final String PAGE_MAIN = "main";
    private static final String PAGE_GIFT = "gift";
    private static final String PAGE_SHARE = "share";
    private static final String PAGE_WORTH = "worth";
    private static final String PAGE_CHECKIN = "checkin";
    private static final String PAGE_LOCATION = "location";
    private static final String PAGE_MAP = "map";
    private static final String PAGE_VIOLATION = "violation";

    private StatsReporter() {
    }

    public static void reportEvent(Context context, String eventId) {
        send(TYPE_CLICK, PAGE_APP, eventId, 0, null);
    }

    /**
     * value goes in the position slot: reportEvent(context, "open", 3) sends click, app, open and
     * 3, with no content.
     */
    public static void reportEvent(Context context, String eventId, int value) {
        send(TYPE_CLICK, PAGE_APP, eventId, value, null);
    }

    /**
     * Sends the same record as reportBannerClick except for the page, which is gift here and main
     * there; position is sent as given.
     */
    public static void logBannerClick(Context context, int position) {
        send(TYPE_CLICK, PAGE_GIFT, "banner", position, null);
    }

    public static void reportBannerClick(Context context, int position) {
        send(TYPE_CLICK, PAGE_MAIN, "banner", position, null);
    }

    /**
     * platform is the share target (a SHARE_MEDIA value); title is the shared content's title.
     */
    public static void reportShare(Context context, Object platform, String title) {
        // String.valueOf names the platform by its toString, and a null platform is sent as the
        // text "null".
        send(TYPE_CLICK, PAGE_SHARE, String.valueOf(platform), 0, title);
    }

    public static void onWorthTagShow(Context context, long tagId) {
        // The tag id travels as content text, not as position, which stays 0.
        send(TYPE_VIEW, PAGE_WORTH, "tag", 0, String.valueOf(tagId));
    }

    public static void reportCheckinNotify(Context context) {
        send(TYPE_VIEW, PAGE_CHECKIN, "notify", 0, null);
    }

    public static void reportCheckinClick(Context context) {
        send(TYPE_CLICK, PAGE_CHECKIN, "checkin", 0, null);
    }

    public static void reportRemindOn(Context context) {
        send(TYPE_CLICK, PAGE_CHECKIN, "remind_on", 0, null);
    }

    public static void reportRemindOff(Context context) {
        send(TYPE_CLICK, PAGE_CHECKIN, "remind_off", 0, null);
    }

    /**
     * A location result: code names the kind of result, text describes it.
     */
    public static void report(Context context, String code, String text) {
        // The caller's code becomes the module, so each kind of location result is counted under
        // its own module.
        send(TYPE_VIEW, PAGE_LOCATION, code, 0, text);
    }

    public static void reportDialogShown(Context context, String url) {
        send(TYPE_VIEW, PAGE_MAIN, "dialog", 0, url);
    }

    public static void reportNotifyClick(Context context) {
        send(TYPE_CLICK, PAGE_MAIN, "notify", 0, null);
    }

    public static void reportNavigation(Context context) {
        send(TYPE_CLICK, PAGE_MAP, "navigation", 0, null);
    }

    public static void onCommitClick(Context context, String carNum) {
        // The entered car number is sent as content.
        send(TYPE_CLICK, PAGE_VIOLATION, "commit", 0, carNum);
    }

    public static void statAddCarClick(Context context) {
        send(TYPE_CLICK, PAGE_VIOLATION, "add_car", 0, null);
    }

    private static void send(String logType, String page, String module, int position, String content) {
        // Every event is sent with "" as the fifth argument and the caller's content, often null,
        // as the sixth.
        CommonStatisticsController.getInstance().logEvent(logType, page, module, position, "", content);
    }
}
