/*
 * Opens the comment screen for a merchant and service type taken from the JSON. It returns false
 * only when the JSON is null.
 */
package com.quavafen.jump.action;

import android.content.Context;
import android.content.Intent;

import com.quavafen.carlife.comment.CommentActivity;

import org.json.JSONObject;

/**
 * @ClassName: CommentJump
 */
public class CommentJump implements JumpHandler {
    @Override
    public boolean jump(Context context, JSONObject json) {
        if (json != null) {
            int serviceType = json.optInt("serviceType");
            // A missing merchantId becomes 0 via optLong and is passed on unchanged.
            long merchantId = json.optLong("merchantId");

            Intent intent = new Intent(context, CommentActivity.class);
            intent.putExtra("service_type", serviceType);
            intent.putExtra("merchantid", merchantId);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }
        return false;
    }
}
