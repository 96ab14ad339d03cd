// Stand-in for the WeChat open SDK's payment request (com.tencent.mm.opensdk; no WeChat app here).
package com.tencent.mm.opensdk.modelpay;

import android.text.TextUtils;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;

    @Override
    public int getType() {
        return ConstantsAPI.COMMAND_PAY_BY_WX;
    }

    /** As the SDK: a request without app id, prepay id or package is refused. */
    @Override
    public boolean checkArgs() {
        // Only three fields are checked here; WeChat's own checkArgs also refuses an empty
        // partnerId, nonceStr, timeStamp or sign.
        return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(prepayId) && !TextUtils.isEmpty(packageValue);
    }
}
