/*
 * Shows DialogActivity with a title, content, action string and numeric type read from the JSON.
 * It returns true whenever the JSON is non-null and false otherwise.
 */
package com.quavafen.jump.action;

import android.content.Context;
import android.content.Intent;

import com.quavafen.carlife.violate.DialogActivity;

import org.json.JSONObject;

/**
 * @ClassName: DialogJump
 */
public class DialogJump implements JumpHandler {
    @Override
    public boolean jump(Context context, JSONObject json) {
        boolean haveIntent = false;
        if (json != null) {
            String title = json.optString("title");
            String content = json.optString("content");
            String action = json.optString("action");
            // A missing type becomes 0, and missing strings become empty strings rather than null,
            // so every extra is always present.
            int type = json.optInt("type");

            Intent intent = new Intent(context, DialogActivity.class);
            intent.putExtra("key_title", title);
            intent.putExtra("key_content", content);
            intent.putExtra("key_action", action);
            intent.putExtra("key_type", type);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            haveIntent = true;
        }
        return haveIntent;
    }
}
