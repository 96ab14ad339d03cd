/*
 * Opens MineInfoActivity in a new task, ignoring the jump's JSON, and always returns true.
 */
package com.quavafen.jump.action;

import android.content.Context;
import android.content.Intent;

import com.quavafen.mine.MineInfoActivity;

import org.json.JSONObject;

/**
 * @ClassName: MineInfoLauncher
 */
public class MineInfoLauncher implements JumpHandler {
    @Override
    public boolean jump(Context context, JSONObject json) {
        Intent intent = new Intent(context, MineInfoActivity.class);
        // NEW_TASK is needed when the context is not an Activity, for example the application.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
