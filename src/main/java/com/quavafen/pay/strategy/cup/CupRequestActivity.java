/*
 * Hosts the UnionPay SDK call for CupStrategy, which launches this activity in a new task. It
 * reads the pay content JSON and a request token from its launch intent, starts UPPayAssistEx with
 * spId, sysProvider, orderInfo and mode (default 01), and gets the result in onActivityResult. On
 * the early failure path and on the result path alike, it broadcasts CUP_RESULT_ACTION to its own
 * package with an error code and the same token echoed back. It then finishes.
 */
package com.quavafen.pay.strategy.cup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quavafen.pay.PayConstants.PayResultCodes;
import com.quavafen.quavafen.R;
import com.unionpay.UPPayAssistEx;

import org.json.JSONObject;

/**
 * @Desc 中国银联支付激活Activity
 */
public class CupRequestActivity extends Activity {

    /**
     * Extra keys shared with CupStrategy. The token is echoed unchanged so the receiver can tell
     * its own result from others.
     */
    public static final String EXTRA_PAY_CONTENT = "key_pay_content";
    public static final String EXTRA_REQUEST_TOKEN = "key_request_token";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cup_pay_result);

        startPay();
    }

    // 支付
    private void startPay(){
        // 读取数据，支付
        Intent intent = getIntent();
        String content = null;
        if(intent != null) {
            content = intent.getStringExtra(EXTRA_PAY_CONTENT);
        }

        JSONObject jsonObject = null;
        try{
            // Null or malformed content throws here and is caught, leaving jsonObject null for the
            // failure branch below.
            jsonObject = new JSONObject(content);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // optString with a null fallback separates an absent orderInfo from an empty one; only an
        // absent one fails here.
        if(jsonObject == null || jsonObject.optString("orderInfo", null) == null){
            // 提交失败
            Context appContext = getApplicationContext();
            Intent resIntent = new Intent(PayResultCodes.CUP_RESULT_ACTION);
            resIntent.setPackage(getPackageName());
            resIntent.putExtra(PayResultCodes.RESULT_ERROR_CODE_KEY, PayResultCodes.RESULT_FAIL);
            resIntent.putExtra(EXTRA_REQUEST_TOKEN, intent != null ? intent.getStringExtra(EXTRA_REQUEST_TOKEN) : null);
            appContext.sendBroadcast(resIntent);

            finish();
        }else{
            /**
            * 中国银联支付
            * 参数说明：
            * Context context : 应用Activity context
            * String spId : 支付SP ID
            * String sysProvider : 支付渠道商
            * String orderInfo ：订单信息
            * String mode ：接入环境（缺省为01）
             */
            UPPayAssistEx.startPay(this, jsonObject.optString("spId", null), jsonObject.optString("sysProvider", null), jsonObject.optString("orderInfo", null), jsonObject.optString("mode", "01"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Maps pay_result without regard to case, so SUCCESS gives RESULT_SUCCESS. A null data
        // gives an empty string and so RESULT_UNKNOWN, as does any unlisted value.
        String resultStatus = data != null ? data.getExtras().getString("pay_result") : "";
        int errorCode = PayResultCodes.RESULT_UNKNOWN;
        if (resultStatus.equalsIgnoreCase("success")) {
            errorCode = PayResultCodes.RESULT_SUCCESS;
        } else if (resultStatus.equalsIgnoreCase("fail")) {
            errorCode = PayResultCodes.RESULT_FAIL;
        } else if (resultStatus.equalsIgnoreCase("cancel")) {
            errorCode = PayResultCodes.RESULT_CANCEL;
        }

        // 发送广播
        Context appContext = getApplicationContext();
        Intent resIntent = new Intent();
        resIntent.setAction(PayResultCodes.CUP_RESULT_ACTION);
        resIntent.setPackage(getPackageName());
        resIntent.putExtra(PayResultCodes.RESULT_ERROR_CODE_KEY, errorCode);
        Intent startIntent = getIntent();
        resIntent.putExtra(EXTRA_REQUEST_TOKEN, startIntent != null ? startIntent.getStringExtra(EXTRA_REQUEST_TOKEN) : null);
        appContext.sendBroadcast(resIntent);

        finish();
    }
}
