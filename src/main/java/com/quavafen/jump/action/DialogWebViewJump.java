/*
 * Opens DialogWebViewActivity for a URL from the JSON. It turns isaddpoint, withHead and usePost
 * into booleans that are true only when the value is 1.
 */
package com.quavafen.jump.action;

import android.content.Context;
import android.content.Intent;

import com.quavafen.webview.DialogWebViewActivity;

import org.json.JSONObject;

/**
 * @ClassName: DialogWebViewJump
 */
public class DialogWebViewJump implements JumpHandler {
    @Override
    public boolean jump(Context context, JSONObject json) {
        boolean haveIntent = false;
        if (json != null) {
            // Because of the null fallback, a missing htmlUrl is passed on as a null extra rather
            // than an empty string.
            String htmlUrl = json.optString("htmlUrl", null);
            int isaddpoint = json.optInt("isaddpoint", 0);

            int withHead = json.optInt("withHead", 1);
            // usePost defaults to 1 here, so POST stays on unless the JSON sends another value.
            int usePost = json.optInt("usePost", 1);

            Intent intent = new Intent(context, DialogWebViewActivity.class);
            intent.putExtra("key_url", htmlUrl);
            intent.putExtra("key_isaddpoint", isaddpoint == 1);
            intent.putExtra("key_with_head", withHead == 1);
            intent.putExtra("key_use_post", usePost == 1);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

            haveIntent = true;
        }
        return haveIntent;
    }
}
