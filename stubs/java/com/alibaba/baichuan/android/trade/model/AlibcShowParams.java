// Stand-in for Alibaba Baichuan's com.alibaba.baichuan.android.trade.model.AlibcShowParams: how
// AlibcTrade.show opens a page (the stand-in opens none).
package com.alibaba.baichuan.android.trade.model;

public class AlibcShowParams {

    /**
     * Both arguments are dropped, whereas the SDK's AlibcShowParams keeps them.
     */
    public AlibcShowParams(OpenType openType, boolean isClose) {
    }
}
