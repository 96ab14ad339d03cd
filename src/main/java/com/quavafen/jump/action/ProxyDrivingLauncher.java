/*
 * Opens the proxy list for one fixed service type in a new task and always returns true.
 */
package com.quavafen.jump.action;

import android.content.Context;
import android.content.Intent;

import com.quavafen.assist.phonebook.ProxyActivity;

import org.json.JSONObject;

/**
 * @ClassName: ProxyDrivingLauncher
 * Opens the driver proxy list (service type 12).
 */
public class ProxyDrivingLauncher implements JumpHandler {
    @Override
    public boolean jump(Context context, JSONObject json) {
        Intent intent = new Intent(context, ProxyActivity.class);
        // The type is fixed; the jump's JSON is never read.
        intent.putExtra(ProxyActivity.EXTRA_SERVICE_TYPE, 12);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
