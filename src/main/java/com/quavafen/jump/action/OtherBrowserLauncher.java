/*
 * Sends the jump's web address to the device's browser through AppUtils.
 */
package com.quavafen.jump.action;

import android.content.Context;
import android.text.TextUtils;

import com.quavafen.utils.AppUtils;

import org.json.JSONObject;

/**
 * @ClassName: OtherBrowserLauncher
 * Opens launchParams "htmlUrl" in the device's browser.
 */
public class OtherBrowserLauncher implements JumpHandler {
    @Override
    public boolean jump(Context context, JSONObject json) {
        if (json != null) {
            String url = json.optString("htmlUrl");
            // A null JSON or a missing or empty htmlUrl gives false. Otherwise the browser
            // helper's own result is returned.
            if (!TextUtils.isEmpty(url)) {
                return AppUtils.openUrlInBrowser(context, url);
            }
        }
        return false;
    }
}
