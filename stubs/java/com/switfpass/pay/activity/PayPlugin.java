// Stand-in for the WFT (SwiftPass) pay SDK's entry (com.switfpass.pay; its pay service can't be had).
// As the SDK does for a WeChat app payment, unifiedAppPay hands the trade to WeChat: a PayReq with
// the token as prepay id, sent through the WeChat open SDK (here its stand-in), so the result comes
// back to the app's WXPayEntryActivity, unpaid (the user's cancel) unless a test set the next
// WeChat result with WXAPIFactory.setNextPayResultForTest. A request without token or of another
// trade type is dropped, as the SDK shows its own error and sends nothing.
package com.switfpass.pay.activity;

import android.app.Activity;
import android.text.TextUtils;

import com.switfpass.pay.MainApplication;
import com.switfpass.pay.bean.RequestMsg;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class PayPlugin {

    public static void unifiedAppPay(Activity activity, RequestMsg msg) {
        if (activity == null || msg == null || TextUtils.isEmpty(msg.getTokenId())
                || !MainApplication.WX_APP_TYPE.equals(msg.getTradeType())) {
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(activity, msg.getAppId());
        api.registerApp(msg.getAppId());
        PayReq req = new PayReq();
        req.appId = msg.getAppId();
        req.prepayId = msg.getTokenId();
        req.packageValue = "Sign=WXPay";
        api.sendReq(req);
    }
}
