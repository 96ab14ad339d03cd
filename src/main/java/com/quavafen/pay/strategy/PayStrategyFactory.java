/*
 * Maps a PayType code to a newly built PayStrategy: 1 to AlipayStrategy, 2 to WechatStrategy, 3 to
 * CupStrategy and 5 to WftStrategy.
 */
package com.quavafen.pay.strategy;

import com.quavafen.pay.PayConstants;
import com.quavafen.pay.strategy.alipay.AlipayStrategy;
import com.quavafen.pay.strategy.cup.CupStrategy;
import com.quavafen.pay.strategy.wechat.WechatStrategy;
import com.quavafen.pay.strategy.wft.WftStrategy;

/**
 * @Desc 支付策略工厂
 */
public class PayStrategyFactory {

    /**
     * 创建策略
     */
    public static PayStrategy create(int type){
        PayStrategy strategy = null;
        // Each call builds a fresh instance, which matters because CupStrategy keeps a per-payment
        // callback and token. Any other code, such as 0 from a missing type, falls through and
        // returns null, which both PayManager entry points report as MSG_PAY_FAILURE.
        switch (type){
            /** 支付宝支付 */
            case PayConstants.PayType.PAY_TYPE_ALIPAY:
                strategy = new AlipayStrategy();
                break;

            /** 微信支付 */
            case PayConstants.PayType.PAY_TYPE_WECHAT:
                strategy = new WechatStrategy();
                break;

            /** 银联支付 */
            case PayConstants.PayType.PAY_TYPE_CUP:
                strategy = new CupStrategy();
                break;

            /** 威富通支付*/
            case PayConstants.PayType.PAY_TYPE_WFT:
                strategy = new WftStrategy();
                break;
        }

        return strategy;
    }
}
