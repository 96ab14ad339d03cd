package com.quavafen.jump.action;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

/**
 * @ClassName: MyCollectLauncher
 */
public class MyCollectLauncher implements JumpHandler {
    @Override
    public boolean jump(Context context, JSONObject json) {
        Intent intent = new Intent();
        intent.setClassName(context, "com.quavafen.mine.collect.CollectActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
