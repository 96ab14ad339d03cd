// Stand-in for Alibaba Baichuan's com.alibaba.baichuan.android.trade.model.AlibcTaokeParams: the
// affiliate parameters of AlibcTrade.show (the app passes none).
package com.alibaba.baichuan.android.trade.model;

public class AlibcTaokeParams {
}
