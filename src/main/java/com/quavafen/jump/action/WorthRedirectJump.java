/*
 * Opens WorthRedirectActivity with a URL and title from the JSON. A null JSON returns false and
 * opens nothing.
 */
package com.quavafen.jump.action;

import android.content.Context;
import android.content.Intent;

import com.quavafen.worth.redirect.WorthRedirectActivity;

import org.json.JSONObject;

/**
 * @ClassName: WorthRedirectJump
 */
public class WorthRedirectJump implements JumpHandler {
    @Override
    public boolean jump(Context context, JSONObject json) {
        if (json != null) {
            // Because of the null fallbacks, missing keys reach the activity as null extras
            // instead of empty strings.
            String htmlUrl = json.optString("htmlUrl", null);
            String title = json.optString("title", null);

            Intent intent = new Intent();
            intent.setClass(context, WorthRedirectActivity.class);
            intent.putExtra("key_url", htmlUrl);
            intent.putExtra("key_title", title);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }
        return false;
    }
}
