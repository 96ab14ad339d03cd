/*
 * Holds the shared badge constants: the dispatch code and message what for badge list updates, and
 * the preferences name.
 */
package com.quavafen.carlife.badge;

/**
 * <B>描        述：</B>动态Badge常量类<br>
 */

public interface BadgeConstants {
    interface BadgeMessageCode {
        int MSG_CODE_BADGE_UPDATE = 0x7200;
    }

    interface BadgeMessageWhat {
        int MSG_WHAT_BADGE_UPDATE = 0x72;
    }

    interface BadgeLocalKeys {
        String PREF_KEY_BADGE_LOCAL = "badge_local";
    }
}
