/*
 * Opens WorthBuyActivity in a new task through AppUtils.startActivitySafely and ignores the JSON.
 * It always returns true, whatever the helper does.
 */
package com.quavafen.jump.action;

import android.content.Context;
import android.content.Intent;

import com.quavafen.utils.AppUtils;
import com.quavafen.worth.activity.WorthBuyActivity;

import org.json.JSONObject;

/**
 * @ClassName: WorthBuyJump
 */
public class WorthBuyJump implements JumpHandler {
    @Override
    public boolean jump(Context context, JSONObject json) {
        Intent intent = new Intent(context, WorthBuyActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppUtils.startActivitySafely(context, intent);
        return true;
    }
}
