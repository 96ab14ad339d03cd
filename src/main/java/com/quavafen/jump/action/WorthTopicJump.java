/*
 * Opens WorthTabTopicActivity with a title and URL from the JSON. A null JSON returns false and
 * opens nothing.
 */
package com.quavafen.jump.action;

import android.content.Context;
import android.content.Intent;

import com.quavafen.worth.topic.WorthTabTopicActivity;

import org.json.JSONObject;

/**
 * @ClassName: WorthTopicJump
 */
public class WorthTopicJump implements JumpHandler {
    @Override
    public boolean jump(Context context, JSONObject json) {
        if (json != null) {
            // Both fields use a null fallback, so a missing title or htmlUrl is passed on as null.
            String title = json.optString("title", null);
            String htmlUrl = json.optString("htmlUrl", null);
            Intent intent = new Intent();
            intent.setClass(context, WorthTabTopicActivity.class);
            intent.putExtra("key_title", title);
            intent.putExtra("key_url", htmlUrl);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }
        return false;
    }
}
