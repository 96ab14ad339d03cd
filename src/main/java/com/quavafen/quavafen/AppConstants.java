/*
 * Groups keys shared across the app: mode types, intent action and category names, result codes
 * and bottom-tab identifiers. MainService routes start requests by matching
 * CategoryNames.CATEGORY_MAIN and then the ActionNames values against the incoming intent.
 */
package com.quavafen.quavafen;

import java.util.ArrayList;

public interface AppConstants {

    public interface ModeConstants {
        public static final int TYPE_DEFAULT = 0;
        public static final int TYPE_ALTERNATE = 1;
    }

    interface ActionNames {
        String ACTION_APPLICATION_CREATE = "action_application_create";

        String ACTION_MAIN_ACTIVITY_CREATE = "action_main_activity_create";

        String ACTION_ALARM_CHECK_IN = "action_alarm_check_in";
    }

    interface CategoryNames {
        public static final String CATEGORY_MAIN = "category_main";
    }

    interface ResultCodes {
        int CODE_FIRST = 110000;
        int CODE_SECOND = 110001;
        int CODE_THIRD = 110002;
    }

    interface TabNames {
        String CARLIFE = "carlife";
        String WORTHBUY = "worthbuy";
        String CHECK_VIOLATION = "checkviolation";
        String MY = "my";
        String WEB = "web";
        String REACT_NATIVE = "reactNative";
        String SECONDARY_TAB = "secondarytab";
        String HEADLINE = "headline";

        /**
         * Filled by double-brace initialization, an anonymous ArrayList subclass, in declaration
         * order. The list is a shared mutable field, so any add or remove is seen by every reader.
         */
        ArrayList<String> TAB_NAMES = new ArrayList<String>() {{
            add(CARLIFE);
            add(WORTHBUY);
            add(CHECK_VIOLATION);
            add(MY);
            add(WEB);
            add(REACT_NATIVE);
            add(SECONDARY_TAB);
            add(HEADLINE);
        }};
    }
}
