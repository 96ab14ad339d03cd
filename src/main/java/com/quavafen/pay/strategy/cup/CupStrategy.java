/*
 * Runs a UnionPay payment by registering itself as a receiver on the application context and
 * launching CupRequestActivity with the pay content and a fresh UUID token. When the activity
 * broadcasts CUP_RESULT_ACTION, onReceive checks the token, maps the error code onto the stored
 * callback, clears it and unregisters. pay sets both the callback and the token, so each payment
 * needs its own instance.
 */
package com.quavafen.pay.strategy.cup;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.quavafen.pay.PayCallback;
import com.quavafen.pay.PayConstants.PayResultCodes;
import com.quavafen.pay.data.PayInfo;
import com.quavafen.pay.strategy.PayStrategy;
import com.quavafen.utils.AppUtils;

import org.json.JSONObject;

import java.util.UUID;

/**
 * @Desc 中国银联支付实现
 */
public class CupStrategy extends BroadcastReceiver implements PayStrategy {

    private PayCallback callback;

    private String requestToken;

    @Override
    public void pay(PayInfo payInfo, PayCallback callback, Activity activity) {
        if(payInfo == null || activity == null){
            if(callback != null) callback.onFailure();
            return;
        }

        String content = payInfo.getContent();
        JSONObject jsonObject = null;
        try{
            jsonObject = new JSONObject(content);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The content is checked as JSON before the receiver is registered, so an early failure
        // leaves nothing registered.
        if(jsonObject == null){
            if(callback != null) callback.onFailure();
            return;
        }

        this.callback = callback;
        this.requestToken = UUID.randomUUID().toString();

        Context appContext = activity.getApplicationContext();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PayResultCodes.CUP_RESULT_ACTION);
        // Registered on the application context, which outlives the paying activity; onReceive
        // unregisters from the same context.
        appContext.registerReceiver(this, intentFilter);

        // 启动一个Activity，在Activity中启动支付
        Intent intent = new Intent();
        intent.setClass(appContext, CupRequestActivity.class);
        intent.putExtra(CupRequestActivity.EXTRA_PAY_CONTENT, content);
        intent.putExtra(CupRequestActivity.EXTRA_REQUEST_TOKEN, requestToken);
        // Needed because the activity is started from the application context rather than from an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppUtils.startActivitySafely(appContext, intent);
    }

    @Override
    public void onReceive(Context context, Intent data) {
        if(data != null){
            String action = data.getAction();
            if(action != null && action.equals(PayResultCodes.CUP_RESULT_ACTION)){
                String token = data.getStringExtra(CupRequestActivity.EXTRA_REQUEST_TOKEN);
                // A broadcast with another token returns before unregistering, so this receiver
                // keeps waiting for its own result.
                if(requestToken == null || !requestToken.equals(token)){
                    return;
                }
                int errorCode = data.getIntExtra(PayResultCodes.RESULT_ERROR_CODE_KEY, PayResultCodes.RESULT_UNKNOWN);
                if(callback != null){
                    if(errorCode == PayResultCodes.RESULT_SUCCESS){
                        // 成功
                        callback.onSuccess();
                    }else if(errorCode == PayResultCodes.RESULT_UNKNOWN){
                        // 取消
                        callback.onCancel();
                    }else{
                        // 失败
                        callback.onFailure();
                    }

                    // Cleared so that the callback fires only once.
                    callback = null;
                }
            }
        }

        context.getApplicationContext().unregisterReceiver(this);
    }
}
