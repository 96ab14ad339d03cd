// Stand-in for the WFT (SwiftPass) pay SDK's constants (com.switfpass.pay; its pay service can't be
// had): the trade type of a WeChat app payment.
package com.switfpass.pay;

public class MainApplication {

    public static final String WX_APP_TYPE = "pay.weixin.app";
}
