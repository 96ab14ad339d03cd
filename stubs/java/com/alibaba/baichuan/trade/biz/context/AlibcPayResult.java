// Stand-in for Alibaba Baichuan's pay result: the orders paid in a trade. Only tests fill one (see
// AlibcTrade.setNextResultForTest).
package com.alibaba.baichuan.trade.biz.context;

import java.util.List;

public class AlibcPayResult {

    public List<String> paySuccessOrders;
}
