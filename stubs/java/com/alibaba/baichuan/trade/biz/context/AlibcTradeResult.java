// Stand-in for Alibaba Baichuan's com.alibaba.baichuan.trade.biz.context.AlibcTradeResult: the
// result of a paid trade. Only tests make one (see AlibcTrade.setNextResultForTest).
package com.alibaba.baichuan.trade.biz.context;

public class AlibcTradeResult {

    public AlibcPayResult payResult;
}
