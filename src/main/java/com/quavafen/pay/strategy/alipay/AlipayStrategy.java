/*
 * Runs an Alipay payment by passing the PayInfo content string to the SDK's PayTask and mapping
 * the returned resultStatus onto the callback. The SDK call blocks the calling thread until it
 * returns a result.
 */
package com.quavafen.pay.strategy.alipay;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.quavafen.pay.PayCallback;
import com.quavafen.pay.data.PayInfo;
import com.quavafen.pay.strategy.PayStrategy;

/**
 * @Desc 支付宝支付实现
 *
 */
public class AlipayStrategy implements PayStrategy {

    private final boolean debug = false;
    private final String logTag = "ZhifubaoStrategy";

    @Override
    public void pay(final PayInfo payInfo, PayCallback callback, Activity activity) {
        // Missing input reports onFailure at once, without touching the SDK.
        if(payInfo == null || activity == null){
            if(callback != null) callback.onFailure();
            return;
        }

        PayTask alipay = new PayTask(activity);
        String result = null;

        try {
            result = alipay.pay(payInfo.getContent(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An exception from the SDK leaves result null and ends in onFailure.
        if(result == null) {
            if (callback != null) callback.onFailure();
            return;
        }

        AlipayResult payResult = new AlipayResult(result);
        payResult.parseResult();

        String resultStatus = payResult.getResultStatus();
        // Status 9000 reports onSuccess and 8000 reports onCancel. Any other value, including
        // null, reports onFailure.
        if (TextUtils.equals(resultStatus, "9000")) {
            if(callback != null) callback.onSuccess();
        } else {
            if (TextUtils.equals(resultStatus, "8000")) {
                if(callback != null) callback.onCancel();
            } else {
                if(callback != null) callback.onFailure();
            }
        }
    }
}
