// Stand-in for the WeChat open SDK's request base (com.tencent.mm.opensdk; no WeChat app here).
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {

    public abstract int getType();

    public abstract boolean checkArgs();
}
