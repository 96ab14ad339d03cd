/*
 * Opens the car-life add-info screen for the service type in the JSON. A null JSON opens nothing
 * and returns false.
 */
package com.quavafen.jump.action;

import android.content.Context;
import android.content.Intent;

import com.quavafen.carlife.edit.AddInfoActivity;

import org.json.JSONObject;

/**
 * @ClassName: CarlifeAddInfoJump
 */
public class CarlifeAddInfoJump implements JumpHandler {
    @Override
    public boolean jump(Context context, JSONObject json) {
        if (json != null) {
            // optInt yields 0 when serviceType is missing or not numeric, and that 0 is still
            // passed on as service_type.
            int serviceType = json.optInt("serviceType");
            Intent intent = new Intent();
            intent.setClass(context, AddInfoActivity.class);
            intent.putExtra("service_type", serviceType);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }
        return false;
    }
}
