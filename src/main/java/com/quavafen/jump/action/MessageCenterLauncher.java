/*
 * Opens the message centre in a new task with show type 1, ignoring the jump's JSON, and always
 * reports the jump as handled.
 */
package com.quavafen.jump.action;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

/**
 * @ClassName: MessageCenterLauncher
 * Opens the message centre as the mine tab does (show type 1).
 */
public class MessageCenterLauncher implements JumpHandler {
    @Override
    public boolean jump(Context context, JSONObject json) {
        Intent intent = new Intent();
        // The activity is found at run time by class name within the context's package.
        intent.setClassName(context, "com.quavafen.push.center.PushCenterActivity");
        intent.putExtra("key_message_showtype", 1);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
