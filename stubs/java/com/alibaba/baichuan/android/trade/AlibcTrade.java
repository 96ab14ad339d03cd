// Stand-in for Alibaba Baichuan's com.alibaba.baichuan.android.trade.AlibcTrade (no Taobao trade
// service here). show opens no page and answers unpaid: onFailure(806, ...), the code the app reads
// as "cancelled", posted to the main looper. Test hook, called only by tests: setNextResultForTest
// makes the next show answer onTradeSuccess with the given result once; after it the answer is the
// cancel again.
package com.alibaba.baichuan.android.trade;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.AlibcTaokeParams;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;

import java.util.Map;

public class AlibcTrade {

    private static final int CODE_CANCELLED = 806;

    private static AlibcTradeResult sNextResult;

    /**
     * Every argument but the callback is ignored, whereas the SDK's show opens the given page in
     * the activity.
     */
    public static int show(Activity activity, AlibcBasePage page, AlibcShowParams showParams,
            AlibcTaokeParams taokeParams, Map<String, String> exParams, final AlibcTradeCallback callback) {
        final AlibcTradeResult result;
        synchronized (AlibcTrade.class) {
            result = sNextResult;
            sNextResult = null;
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (result != null) {
                        callback.onTradeSuccess(result);
                    } else {
                        callback.onFailure(CODE_CANCELLED, "trade cancelled");
                    }
                }
            });
        }
        return 0;
    }

    public static synchronized void setNextResultForTest(AlibcTradeResult result) {
        sNextResult = result;
    }
}
