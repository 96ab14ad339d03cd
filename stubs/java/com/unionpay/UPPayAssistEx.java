// Stand-in for UnionPay's com.unionpay.UPPayAssistEx (no UnionPay payment app here). startPay
// answers unpaid: as the UnionPay app would, it hands the calling activity an activity result with
// request code 10 and the extra "pay_result" = "cancel" (posted to the main looper, so it arrives
// after the caller's current step). Test hook, called only by tests: setNextResultForTest makes the
// next startPay answer the given pay_result (for example "success") once; after it the answer is
// "cancel" again.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class UPPayAssistEx {

    private static final int REQUEST_CODE = 10;

    private static String sNextResult;

    public static int startPay(final Activity activity, String spId, String sysProvider, String orderInfo,
            String mode) {
        final String payResult;
        synchronized (UPPayAssistEx.class) {
            payResult = sNextResult != null ? sNextResult : "cancel";
            sNextResult = null;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent data = new Intent();
                data.putExtra("pay_result", payResult);
                try {
                    Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult",
                            int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    // Called straight on this activity object by reflection instead of being
                    // routed by Android as an activity result, so it reaches this instance even if
                    // it has finished or been recreated in the meantime.
                    onActivityResult.invoke(activity, REQUEST_CODE, Activity.RESULT_OK, data);
                } catch (Exception e) {
                    throw new IllegalStateException("cannot hand the UnionPay result to " + activity, e);
                }
            }
        });
        return 0;
    }

    public static synchronized void setNextResultForTest(String payResult) {
        sNextResult = payResult;
    }
}
