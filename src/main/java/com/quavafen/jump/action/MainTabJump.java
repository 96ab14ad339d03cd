/*
 * Brings up MainActivity on a tab and sub-tab chosen by the JSON, with an optional extra string.
 */
package com.quavafen.jump.action;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quavafen.quavafen.MainActivity;

import org.json.JSONObject;

/**
 * @ClassName: MainTabJump
 */
public class MainTabJump implements JumpHandler {
    @Override
    public boolean jump(Context context, JSONObject json) {
        boolean haveIntent = false;
        if (json != null) {
            // A missing key or secondary_key becomes 0, and that 0 is passed on as the tab index.
            int key = json.optInt("key");
            int secondaryKey = json.optInt("secondary_key");
            String extra = json.optString("extra");

            Intent intent = new Intent();
            intent.setClass(context, MainActivity.class);
            intent.putExtra("main_current_tab", key);
            intent.putExtra("main_secondary_current_tab", secondaryKey);
            // An empty extra is left out, so the receiver sees no main_tab_extra_info rather than
            // an empty one.
            if (!TextUtils.isEmpty(extra)) {
                intent.putExtra("main_tab_extra_info", extra);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            haveIntent = true;
        }
        return haveIntent;
    }
}
