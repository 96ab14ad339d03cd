/*
 * Opens the car-life list screen for a given service type, titled from the JSON and always in list
 * style 2. A null JSON returns false.
 */
package com.quavafen.jump.action;

import android.content.Context;
import android.content.Intent;

import com.quavafen.carlife.list.CarlifeListActivity;

import org.json.JSONObject;

/**
 * @ClassName: CarlifeListJump
 */
public class CarlifeListJump implements JumpHandler {
    @Override
    public boolean jump(Context context, JSONObject json) {
        if (json != null) {
            // optString gives an empty string, not null, when title is missing.
            String title = json.optString("title");
            int serviceType = json.optInt("serviceType");

            Intent intent = new Intent(context, CarlifeListActivity.class);
            intent.putExtra("service_name", title);
            // The list style is fixed here and is never read from the JSON.
            intent.putExtra("list_style", 2);
            intent.putExtra("service_type", serviceType);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }
        return false;
    }
}
