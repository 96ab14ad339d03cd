/*
 * Launches ReactNativeActivity and copies the component, package, module, title and extra strings
 * from the JSON unchanged. It returns false only for a null JSON. The clearTop value is passed
 * through as an int and also chooses the launch flags.
 */
package com.quavafen.jump.action;

import android.content.Context;
import android.content.Intent;

import com.quavafen.reactnative.ReactNativeActivity;

import org.json.JSONObject;

/**
 * @ClassName: ReactNativeJump
 */
public class ReactNativeJump implements JumpHandler {
    @Override
    public boolean jump(Context context, JSONObject json) {
        boolean haveIntent = false;
        if (json != null) {
            String component = json.optString("component");
            String pkgName = json.optString("pkgName");
            String extra = json.optString("extra");
            String moduleName = json.optString("moduleName");
            String title = json.optString("title");
            int clearTop = json.optInt("clearTop", 0);
            // showTitle is read and passed on as a string here, not as a 0/1 flag.
            String showTitle = json.optString("showTitle");
            // Only a value of exactly 1 makes this true; a missing key gives 0 and therefore
            // false.
            boolean isTakeOverBackPressed = json.optInt("takeOverBackPressed") == 1;

            Intent intent = new Intent(context, ReactNativeActivity.class);
            intent.putExtra("component", component);
            intent.putExtra("pkgName", pkgName);
            intent.putExtra("extra", extra);
            intent.putExtra("moduleName", moduleName);
            intent.putExtra("title", title);
            intent.putExtra("clearTop", clearTop);
            intent.putExtra("showTitle", showTitle);
            intent.putExtra("takeOverBackPressed", isTakeOverBackPressed);

            // With 1, CLEAR_TOP is added. An existing instance in the task is then brought forward
            // and the activities above it are closed.
            if (clearTop == 1) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            haveIntent = true;
        }
        return haveIntent;
    }
}
