// Stand-in for Alibaba Baichuan's com.alibaba.baichuan.android.trade.page.AlibcBasePage: a trade
// page to show.
package com.alibaba.baichuan.android.trade.page;

public abstract class AlibcBasePage {
}
