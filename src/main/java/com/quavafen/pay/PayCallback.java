package com.quavafen.pay;

/**
 * @Desc 支付回调
 */
public interface PayCallback {

    /** 充值成功 */
    void onSuccess();

    /** 充值取消 */
    void onCancel();

    /** 充值失败 */
    void onFailure();
}
