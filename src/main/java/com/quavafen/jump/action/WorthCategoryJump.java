/*
 * Starts WorthCategoryActivity in a new task without reading the JSON, so null is accepted, and
 * always returns true.
 */
package com.quavafen.jump.action;

import android.content.Context;
import android.content.Intent;

import com.quavafen.worth.category.WorthCategoryActivity;

import org.json.JSONObject;

/**
 * @ClassName: WorthCategoryJump
 */
public class WorthCategoryJump implements JumpHandler {
    @Override
    public boolean jump(Context context, JSONObject json) {
        Intent intent = new Intent(context, WorthCategoryActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
