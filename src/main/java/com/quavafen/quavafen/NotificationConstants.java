/*
 * Holds string constants for notification handling: NotificationStatus lists status values and
 * NotificationPages lists target page names. NOTIFICATION_SPEER_FAIL and
 * NOTIFICATION_SPEER_FAIL_TARGET hold the same text, so a status and a page name can compare
 * equal.
 */
package com.quavafen.quavafen;

/**
 * 消息通知支持操作的角标
 */
public class NotificationConstants {

    public interface NotificationStatus {
        public static final String NOTIFICATION_SPEER = "Notification-speer";
        public static final String PENDING = "pending";
        public static final String NO_PROMPT = "no-prompt";
        public static final String TURN_ON = "turn-on";
        public static final String NOTIFICATION_SPEER_FAIL = "notification-speer-fail";
    }


    public interface NotificationPages {
        public static final String NOTIFICATION_SPEER_TARGET = "notification-speer";
        public static final String NOTIFICATION_SPEER_FAIL_TARGET = "notification-speer-fail";
        public static final String MAIN = "main";
    }
}
