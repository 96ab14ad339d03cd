/*
 * Shows a floating message window for response-type-1 pushes. It converts the payload into
 * FloatWinParamsInfo and launches MessageFloatActivity with it as an extra. It heads the chain
 * from StrategyFactory.getFloatWinChain, so messages it declines fall through to
 * ActivityJumpStrategy.
 */
package com.quavafen.push.strategy;

import android.content.Context;
import android.content.Intent;

import com.quavafen.jump.LaunchDispatcher;
import com.quavafen.push.data.FloatWinParamsInfo;
import com.quavafen.push.data.MessageConverter;
import com.quavafen.push.data.MessageInfo;
import com.quavafen.push.floatwind.MessageFloatActivity;

import org.json.JSONObject;

public class FloatWinStrategy extends BaseMessageHandler {

    public FloatWinStrategy(Context context) {
        super(context);
    }

    @Override
    public boolean handle(MessageInfo info) {
        if (info != null && info.getResponseType() == 1) {
            try {
                String params = info.getResponseParams();
                JSONObject jsonObject;
                FloatWinParamsInfo paramsInfo;
                jsonObject = new JSONObject(params);
                paramsInfo = MessageConverter.floatWinParamsFromJson(jsonObject);
                Intent intent = new Intent();
                intent.setClass(context, MessageFloatActivity.class);
                intent.putExtra("key_floatwinparams_info", paramsInfo);
                // The context may not be an Activity, and starting an activity from a non-Activity
                // context requires FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                LaunchDispatcher.launchIntent(context, intent);
                return true;
            } catch (Exception e) {
                // Any parse or launch failure returns false, which passes the message on.
                e.printStackTrace();
            }
        }
        return false;
    }

}
