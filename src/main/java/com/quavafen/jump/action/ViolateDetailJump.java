/*
 * Parses a car record from the JSON and opens its violation detail screen. When parsing yields no
 * car, it shows a fixed toast instead.
 */
package com.quavafen.jump.action;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.quavafen.carlife.violate.data.CarInfo;
import com.quavafen.carlife.violate.data.ViolateDataConverter;
import com.quavafen.carlife.violate.detail.ViolateDetailActivity;

import org.json.JSONObject;

/**
 * @ClassName: ViolateDetailJump
 */
public class ViolateDetailJump implements JumpHandler {
    @Override
    public boolean jump(Context context, JSONObject json) {
        boolean haveIntent = false;
        if (json != null) {
            // parseCar receives the whole JSON object, not a nested field.
            CarInfo car = ViolateDataConverter.parseCar(json);
            if (car != null) {
                Intent intent = new Intent(context, ViolateDetailActivity.class);
                intent.putExtra("key_carinfo_data", car);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                Toast.makeText(context, "车辆信息有误", Toast.LENGTH_SHORT).show();
            }
            // True is returned both when the screen opens and when the toast shows, so only a null
            // JSON reports the jump as unhandled.
            haveIntent = true;
        }
        return haveIntent;
    }
}
