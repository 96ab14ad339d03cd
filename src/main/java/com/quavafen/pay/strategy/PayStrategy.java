package com.quavafen.pay.strategy;

import android.app.Activity;

import com.quavafen.pay.PayCallback;
import com.quavafen.pay.data.PayInfo;

/**
 * @Desc 支付策略接口
 */
public interface PayStrategy {

    /**
     * 支付
     */
    public void pay(PayInfo payInfo, PayCallback callback, Activity activity);
}
