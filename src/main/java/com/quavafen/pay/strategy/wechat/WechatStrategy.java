/*
 * Runs a WeChat payment and also acts as the broadcast receiver for its result. pay parses the
 * order JSON, stores the callback, registers this object as a receiver and then calls
 * sendPayRequest. onReceive maps the result code to success, cancel or failure, clears the
 * callback and unregisters. Subclasses replace only sendPayRequest and keep the same receive path.
 * Because the callback field is shared, one object serves one payment at a time: a new pay call
 * replaces any pending callback.
 */
package com.quavafen.pay.strategy.wechat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.quavafen.pay.PayCallback;
import com.quavafen.pay.PayConstants.WechatPayConfig;
import com.quavafen.pay.data.PayInfo;
import com.quavafen.pay.strategy.PayStrategy;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * @Desc 微信支付实现
 *
 * The pay content is the JSON of a WeChat prepay order (appid, partnerid, prepayid, package,
 * noncestr, timestamp, sign). WeChat answers in WXPayEntryActivity, which broadcasts the result
 * code under WechatPayConfig.WECHAT_RESULT_ACTION; this receiver turns it into the callback.
 */
public class WechatStrategy extends BroadcastReceiver implements PayStrategy {

    /**
     * Set on each pay() call and cleared after the first result, so the callback fires at most
     * once.
     */
    private PayCallback callback;

    @Override
    public void pay(PayInfo payInfo, PayCallback callback, Activity activity) {
        // Every early exit reports onFailure to a non-null callback, so a caller always hears back
        // when nothing is started.
        if(payInfo == null || activity == null){
            if(callback != null) callback.onFailure();
            return;
        }

        JSONObject jsonObject = null;
        try{
            // Null or malformed content throws inside the constructor and leaves jsonObject null,
            // which fails the payment below.
            jsonObject = new JSONObject(payInfo.getContent());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(jsonObject == null){
            if(callback != null) callback.onFailure();
            return;
        }

        // Registered on the application context before the request goes out, so the result
        // broadcast always finds the receiver. onReceive unregisters it.
        this.callback = callback;
        Context appContext = activity.getApplicationContext();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WechatPayConfig.WECHAT_RESULT_ACTION);
        appContext.registerReceiver(this, intentFilter);

        if(!sendPayRequest(jsonObject, activity)){
            // Nothing was sent, so no result will come.
            appContext.unregisterReceiver(this);
            // The field is cleared before the caller is told, so the failed attempt leaves no
            // pending callback.
            this.callback = null;
            if(callback != null) callback.onFailure();
        }
    }

    /**
     * 发起微信支付. False when the content lacks what WeChat needs or WeChat refused the request.
     */
    protected boolean sendPayRequest(JSONObject content, Activity activity) {
        // Server fields win; the app id and partner id fall back to the configured values, and
        // package falls back to "Sign=WXPay", when the JSON omits them.
        String appId = content.optString("appid", WechatPayConfig.WECHAT_APP_ID);
        PayReq request = new PayReq();
        request.appId = appId;
        request.partnerId = content.optString("partnerid", WechatPayConfig.WECHAT_PARTNER_ID);
        request.prepayId = content.optString("prepayid");
        request.packageValue = content.optString("package", "Sign=WXPay");
        request.nonceStr = content.optString("noncestr");
        request.timeStamp = content.optString("timestamp");
        request.sign = content.optString("sign");
        // Only prepayid is required here; a missing nonce, timestamp or sign passes through as an
        // empty string.
        if(TextUtils.isEmpty(request.prepayId)){
            return false;
        }

        // The API is created and registered with the same app id that the request carries, and
        // registration precedes sendReq.
        IWXAPI api = WXAPIFactory.createWXAPI(activity.getApplicationContext(), appId);
        api.registerApp(appId);
        // A false return means the request was not sent, which pay turns into a failure.
        return api.sendReq(request);
    }

    @Override
    public void onReceive(Context context, Intent data) {
        if(data != null && WechatPayConfig.WECHAT_RESULT_ACTION.equals(data.getAction())){
            // A missing code reads as unknown, which is reported as a cancel (the result may
            // still be confirmed later), as CupStrategy does.
            int errorCode = data.getIntExtra(WechatPayConfig.WECHAT_ERROR_CODE_KEY, WechatPayConfig.WECHAT_RESULT_UNKNOWN);
            if(callback != null){
                if(errorCode == WechatPayConfig.WECHAT_RESULT_SUCCESS){
                    callback.onSuccess();
                }else if(errorCode == WechatPayConfig.WECHAT_RESULT_UNKNOWN){
                    callback.onCancel();
                }else{
                    callback.onFailure();
                }
                callback = null;
            }
        }

        // Runs after any delivery, so this receiver stays registered for a single broadcast.
        context.getApplicationContext().unregisterReceiver(this);
    }
}
