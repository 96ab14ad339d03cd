// Stand-in for the WeChat open SDK's response base (com.tencent.mm.opensdk; no WeChat app here):
// errCode 0 is success, -1 a failure and -2 the user's cancel.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;

    public abstract int getType();
}
