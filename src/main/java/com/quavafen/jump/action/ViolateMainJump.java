/*
 * Starts ViolateMainActivity in a new task regardless of the JSON, which may be null, and always
 * returns true.
 */
package com.quavafen.jump.action;

import android.content.Context;
import android.content.Intent;

import com.quavafen.carlife.violate.ViolateMainActivity;

import org.json.JSONObject;

/**
 * @ClassName: ViolateMainJump
 */
public class ViolateMainJump implements JumpHandler {
    @Override
    public boolean jump(Context context, JSONObject json) {
        Intent intent = new Intent(context, ViolateMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
