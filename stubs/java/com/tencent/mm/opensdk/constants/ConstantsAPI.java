// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk; no WeChat app here): the command type
// of a payment, which BaseResp.getType() answers for a pay result.
package com.tencent.mm.opensdk.constants;

public final class ConstantsAPI {

    public static final int COMMAND_PAY_BY_WX = 5;

    private ConstantsAPI() {
    }
}
