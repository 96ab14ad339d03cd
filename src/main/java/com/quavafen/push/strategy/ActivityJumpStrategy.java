/*
 * Turns push messages of response types 2, 0 and 4 into in-app launches by passing a JSON launch
 * description to LaunchDispatcher.launchFromJson. It is the last link of the chain built by
 * StrategyFactory.getFloatWinChain, after FloatWinStrategy, so it only sees messages that strategy
 * declined. Returning true stops dispatch; returning false ends dispatch with false, since this
 * link has no next link.
 */
package com.quavafen.push.strategy;

import android.content.Context;

import com.quavafen.jump.LaunchDispatcher;
import com.quavafen.mine.collect.CollectActivity;
import com.quavafen.mine.order.OrderActivity;
import com.quavafen.mine.order.detail.OrderDetailActivity;
import com.quavafen.mine.review.ReviewActivity;
import com.quavafen.push.data.MessageInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityJumpStrategy extends BaseMessageHandler {

    private ArrayList<String> whitelist;
    
    public ActivityJumpStrategy(Context context) {
        super(context);
        whitelist = new ArrayList<String>();
        whitelist.add(CollectActivity.class.getName());
        whitelist.add(ReviewActivity.class.getName());
        whitelist.add(OrderActivity.class.getName());
        whitelist.add(OrderDetailActivity.class.getName());
    }

    @Override
    public boolean handle(MessageInfo info) {
        if (info != null) {
            int responseType = info.getResponseType();
            if (responseType == 2) {
                try {
                    String params = info.getResponseParams();
                    
                    // An "intent" member wins over the whole payload: {"intent":"X"} launches X,
                    // while a payload without that key is itself used as the launch JSON. A
                    // payload that is not a JSON object throws here, is caught, and the method
                    // returns false.
                    String intentStr = new JSONObject(params).optString("intent", null);
                    String json = (intentStr == null) ? params : intentStr;
                    
                    LaunchDispatcher.launchFromJson(context, json);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (responseType == 0) {
                try {
                    JSONObject jsonObj = new JSONObject(info.getResponseParams());
                    int operate = jsonObj.optInt("operate", -1);
                    // Only operate 11 launches, using operateParams.launch_param. Even then the
                    // branch falls through to return false, so the message is still reported as
                    // unhandled.
                    if (operate == 11) {
                        JSONObject operateParams = jsonObj.optJSONObject("operateParams");
                        String params = operateParams.optString("launch_param");
                        LaunchDispatcher.launchFromJson(context, params);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (responseType == 4) {
                try {
                    String params = info.getResponseParams();
                    
                    String intentStr = new JSONObject(params).optString("intent", null);
                    String json = (intentStr == null) ? params : intentStr;
                    
                    LaunchDispatcher.launchFromJson(context, json);
                    return true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

}
