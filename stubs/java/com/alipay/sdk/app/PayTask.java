// Stand-in for Alipay's com.alipay.sdk.app.PayTask (the real SDK cannot finish a payment without
// the Alipay app or its web flow). pay answers at once, unpaid: the SDK's own result string for a
// payment the user cancelled, resultStatus 6001. Test hook, called only by tests:
// setNextResultForTest makes the next pay answer the given result string (for example
// "resultStatus={9000};memo={};result={...}") once; after it the answer is the cancel again.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static final String CANCELLED = "resultStatus={6001};memo={用户中途取消};result={}";

    private static String sNextResult;

    public PayTask(Activity activity) {
    }

    /**
     * Neither argument is read, whereas the SDK's pay sends orderInfo to Alipay and waits for the
     * user.
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        synchronized (PayTask.class) {
            String result = sNextResult != null ? sNextResult : CANCELLED;
            sNextResult = null;
            return result;
        }
    }

    public static synchronized void setNextResultForTest(String result) {
        sNextResult = result;
    }
}
