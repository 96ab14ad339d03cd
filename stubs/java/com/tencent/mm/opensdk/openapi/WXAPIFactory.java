// Stand-in for the WeChat open SDK's factory (com.tencent.mm.opensdk; no WeChat app here). The API
// it makes answers a payment unpaid: as WeChat would, sendReq(PayReq) opens the app's
// <package>.wxapi.WXPayEntryActivity (posted to the main looper) with a result that handleIntent
// hands to the entry activity as a PayResp with errCode -2, the user's cancel, and the request's
// prepayId. Test hook, called only by tests: setNextPayResultForTest makes the next
// payment answer the given errCode (0 for paid) once; after it the answer is the cancel again.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

public final class WXAPIFactory {

    private static final String EXTRA_COMMAND = "_wxapi_command_type";
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String EXTRA_PREPAY_ID = "_wxapi_payresp_prepayid";

    private static Integer sNextPayResult;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInApi(context);
    }

    public static synchronized void setNextPayResultForTest(int errCode) {
        sNextPayResult = errCode;
    }

    private static synchronized int takePayResult() {
        int result = sNextPayResult != null ? sNextPayResult : BaseResp.ErrCode.ERR_USER_CANCEL;
        sNextPayResult = null;
        return result;
    }

    private static final class StandInApi implements IWXAPI {

        private final Context context;

        StandInApi(Context context) {
            this.context = context != null ? context.getApplicationContext() : null;
        }

        @Override
        public boolean registerApp(String appId) {
            // True for any context, unlike WeChat's SDK, which answers false when WeChat isn't
            // installed.
            return context != null;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (context == null || !(req instanceof PayReq) || !req.checkArgs()) {
                return false;
            }
            PayReq payReq = (PayReq) req;
            final Intent intent = new Intent();
            intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(EXTRA_COMMAND, ConstantsAPI.COMMAND_PAY_BY_WX);
            intent.putExtra(EXTRA_ERR_CODE, takePayResult());
            intent.putExtra(EXTRA_PREPAY_ID, payReq.prepayId);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    context.startActivity(intent);
                }
            });
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null
                    || intent.getIntExtra(EXTRA_COMMAND, 0) != ConstantsAPI.COMMAND_PAY_BY_WX) {
                return false;
            }
            PayResp resp = new PayResp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
            resp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
            handler.onResp(resp);
            return true;
        }
    }
}
