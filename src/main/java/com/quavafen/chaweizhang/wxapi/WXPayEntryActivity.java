/*
 * Receives WeChat's callback after a payment and turns it into a broadcast inside the app. Both
 * onCreate and onNewIntent hand the intent to the SDK, which calls onResp for a response. The
 * activity finishes after forwarding a payment result, or straight away when the intent is not a
 * WeChat callback.
 */
package com.quavafen.chaweizhang.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quavafen.pay.PayConstants.WechatPayConfig;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Screen WeChat opens with a payment's result (the SDK requires <applicationId>.wxapi). It passes
 * the result code on as a broadcast inside the app, which the waiting WechatStrategy (or
 * WftStrategy) receives, and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Created in onCreate and reused by onNewIntent, which relies on onCreate having run first.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WechatPayConfig.WECHAT_APP_ID);
        // handleIntent gives false for an intent the SDK cannot handle; the screen has no content
        // of its own, so it closes instead of staying open.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see the new callback.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only payment responses are forwarded; any other response type just closes the screen.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent result = new Intent(WechatPayConfig.WECHAT_RESULT_ACTION);
            // Limits delivery to this app's own package, so only receivers inside the app get the
            // result code.
            result.setPackage(getPackageName());
            // errCode is passed on unchanged for the receiver to interpret.
            result.putExtra(WechatPayConfig.WECHAT_ERROR_CODE_KEY, resp.errCode);
            getApplicationContext().sendBroadcast(result);
        }
        finish();
    }
}
