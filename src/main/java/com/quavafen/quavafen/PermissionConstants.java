/*
 * Lists custom permission names as string constants for download-manager access, push message
 * delivery and a push service. Each name embeds the package name from AppConfig.PACKAGE_NAME as
 * literal text rather than building it at run time, so a package rename means changing every
 * string here by hand.
 */
package com.quavafen.quavafen;

public final class PermissionConstants {

    public static final class PermissionNames {
        public static final String DOWNLOAD_MANAGER_PERMISSION = "com.quavafen.chaweizhang.permission.ACCESS_DOWNLOAD_MANAGER";

        public static final String DOWNLOAD_MANAGER_ADVANCED_PERMISSION = "com.quavafen.chaweizhang.permission.ACCESS_DOWNLOAD_MANAGER_ADVANCED";

        public static final String C2D_MESSAGE_PERMISSION = "com.quavafen.chaweizhang.permission.C2D_MESSAGE";

        public static final String PUSH_MESSAGE_PERMISSION = "com.quavafen.chaweizhang.push.permission.MESSAGE";

        public static final String MIPUSH_RECEIVE_PERMISSION = "com.quavafen.chaweizhang.permission.MIPUSH_RECEIVE";

        public static final String SEND_DOWNLOAD_COMPLETED_PERMISSION = "com.quavafen.chaweizhang.permission.SEND_DOWNLOAD_COMPLETED_INTENTS";

        public static final String GETUI_SERVICE_PERMISSION = "getui.permission.GetuiService.com.quavafen.chaweizhang";
    }
}
