// Stand-in for Umeng share 4.x's com.umeng.socialize.bean.CallbackConfig: only the common type of
// the 4.x listeners, which UMSocialService.unregisterListener takes.
package com.umeng.socialize.bean;

public class CallbackConfig {

    public interface ICallbackListener {
    }
}
