/*
 * Opens AssistActivity in a new task, ignoring the jump's JSON, and always returns true.
 */
package com.quavafen.jump.action;

import android.content.Context;
import android.content.Intent;

import com.quavafen.assist.AssistActivity;

import org.json.JSONObject;

/**
 * @ClassName: ProxyHelperLauncher
 * Opens the car owner's assistant.
 */
public class ProxyHelperLauncher implements JumpHandler {
    @Override
    public boolean jump(Context context, JSONObject json) {
        Intent intent = new Intent(context, AssistActivity.class);
        // NEW_TASK lets a context that is not an Activity start the screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
