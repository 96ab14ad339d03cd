// Stand-in for Alibaba Baichuan's com.alibaba.baichuan.android.trade.page.AlibcDetailPage: the
// detail page of a Taobao item.
package com.alibaba.baichuan.android.trade.page;

public class AlibcDetailPage extends AlibcBasePage {

    public AlibcDetailPage(String itemId) {
    }
}
