/*
 * Replaces WechatStrategy's request step with a WFT plugin call and inherits its JSON parsing,
 * receiver registration and result mapping.
 */
package com.quavafen.pay.strategy.wft;

import android.app.Activity;
import android.text.TextUtils;

import com.quavafen.pay.PayConstants.WechatPayConfig;
import com.quavafen.pay.strategy.wechat.WechatStrategy;
import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;

import org.json.JSONObject;

/**
 * @Desc 威富通支付实现
 *
 * The pay content is the JSON of a WFT trade (token_id, appid). WFT pays through WeChat, so the
 * result comes back as a WeChat pay result and is received as WechatStrategy does.
 */
public class WftStrategy extends WechatStrategy {

    @Override
    protected boolean sendPayRequest(JSONObject content, Activity activity) {
        String tokenId = content.optString("token_id");
        String appId = content.optString("appid", WechatPayConfig.WECHAT_APP_ID);
        // appid is tested after its fallback, so it fails this check only when the configured id
        // is empty as well.
        if(TextUtils.isEmpty(tokenId) || TextUtils.isEmpty(appId)){
            return false;
        }

        RequestMsg msg = new RequestMsg();
        msg.setTokenId(tokenId);
        msg.setTradeType(MainApplication.WX_APP_TYPE);
        msg.setAppId(appId);
        PayPlugin.unifiedAppPay(activity, msg);
        // The plugin call's outcome is not returned here, so true means only that the call was
        // made; the result arrives later as the WeChat result broadcast.
        return true;
    }
}
