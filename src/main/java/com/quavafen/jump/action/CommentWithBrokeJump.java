/*
 * Opens the same CommentActivity as the plain comment jump, but sets comment_with_broke. It also
 * adds the product id and a service name taken from the JSON title.
 */
package com.quavafen.jump.action;

import android.content.Context;
import android.content.Intent;

import com.quavafen.carlife.comment.CommentActivity;

import org.json.JSONObject;

/**
 * @ClassName: CommentWithBrokeJump
 */
public class CommentWithBrokeJump implements JumpHandler {
    @Override
    public boolean jump(Context context, JSONObject json) {
        // This stays false only for a null JSON; every non-null input starts the activity.
        boolean haveIntent = false;
        if (json != null) {
            String title = json.optString("title");
            int serviceType = json.optInt("serviceType");
            long productId = json.optLong("productId");
            long merchantId = json.optLong("merchantId");

            Intent intent = new Intent(context, CommentActivity.class);
            intent.putExtra("service_type", serviceType);
            intent.putExtra("merchantid", merchantId);
            intent.putExtra("comment_with_broke", true);
            // The extra key is spelled broke_serviec_name, and the receiving screen has to read
            // that exact key.
            intent.putExtra("broke_serviec_name", title);
            intent.putExtra("productid", productId);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

            haveIntent = true;
        }
        return haveIntent;
    }
}
