// Stand-in for Alibaba Baichuan's com.alibaba.baichuan.android.trade.page.AlibcPage: a Taobao page
// by URL.
package com.alibaba.baichuan.android.trade.page;

public class AlibcPage extends AlibcBasePage {

    public AlibcPage(String url) {
    }
}
