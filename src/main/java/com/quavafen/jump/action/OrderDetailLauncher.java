/*
 * Opens the detail page of one order named by the jump's JSON, in a new task.
 */
package com.quavafen.jump.action;

import android.content.Context;
import android.content.Intent;

import com.quavafen.mine.order.detail.OrderDetailActivity;

import org.json.JSONObject;

/**
 * @ClassName: OrderDetailLauncher
 */
public class OrderDetailLauncher implements JumpHandler {
    @Override
    public boolean jump(Context context, JSONObject json) {
        // Without JSON the jump is refused with false. Missing keys still start the page, with
        // order id 0 and service type 0, because the opt readers fall back to zero.
        if (json != null) {
            Intent intent = new Intent(context, OrderDetailActivity.class);
            intent.putExtra("key_order_id", json.optLong("orderid"));
            intent.putExtra("key_order_servicetype", json.optInt("servicetype"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }
        return false;
    }
}
