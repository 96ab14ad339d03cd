/*
 * Starts MapActivity from a jump's JSON, passing on a list title and a service type, then reports
 * the jump as handled.
 */
package com.quavafen.jump.action;

import android.content.Context;
import android.content.Intent;

import com.quavafen.carlife.map.activity.MapActivity;

import org.json.JSONObject;

/**
 * @ClassName: MapViewLauncher
 * Opens the nearby-services map on the service type given by launchParams (default 4, gas
 * stations, as MapActivity itself does).
 */
public class MapViewLauncher implements JumpHandler {
    @Override
    public boolean jump(Context context, JSONObject json) {
        Intent intent = new Intent(context, MapActivity.class);
        // Without JSON no extras are set. With JSON, a missing title gives an empty string and a
        // missing type gives 4.
        if (json != null) {
            intent.putExtra(MapActivity.EXTRA_MAP_LIST_NAME, json.optString("title"));
            intent.putExtra(MapActivity.EXTRA_MAP_LIST_VALUE, json.optInt("serviceType", 4));
        }
        // NEW_TASK lets a context that is not an Activity, such as the application, start the
        // screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
