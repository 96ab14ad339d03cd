/*
 * Opens ReviewActivity in a new task, ignoring the jump's JSON, and always returns true.
 */
package com.quavafen.jump.action;

import android.content.Context;
import android.content.Intent;

import com.quavafen.mine.review.ReviewActivity;

import org.json.JSONObject;

/**
 * @ClassName: MyCommentLauncher
 */
public class MyCommentLauncher implements JumpHandler {
    @Override
    public boolean jump(Context context, JSONObject json) {
        Intent intent = new Intent(context, ReviewActivity.class);
        // NEW_TASK lets a context that is not an Activity start the screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
