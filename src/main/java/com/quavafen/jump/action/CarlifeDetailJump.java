/*
 * Opens a car-life detail screen. It copies serviceType, productId and merchantId from the JSON
 * into the extras detail_type, detail_id and group_merchantid. When the JSON is null it opens
 * nothing and returns false.
 */
package com.quavafen.jump.action;

import android.content.Context;
import android.content.Intent;

import com.quavafen.carlife.detail.CarlifeDetailActivity;

import org.json.JSONObject;

/**
 * @ClassName: CarlifeDetailJump
 */
public class CarlifeDetailJump implements JumpHandler {
    @Override
    public boolean jump(Context context, JSONObject json) {
        if (json != null) {
            // Missing keys default to 0 through optInt and optLong, so the detail screen receives
            // 0 rather than an absent extra.
            int serviceType = json.optInt("serviceType");
            long productId = json.optLong("productId");
            long merchantId = json.optLong("merchantId");

            Intent intent = new Intent();
            intent.setClass(context, CarlifeDetailActivity.class);
            intent.putExtra("detail_type", serviceType);
            intent.putExtra("detail_id", productId);
            intent.putExtra("group_merchantid", merchantId);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }
        return false;
    }
}
