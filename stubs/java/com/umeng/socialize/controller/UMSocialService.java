// Stand-in for Umeng share 4.x's com.umeng.socialize.controller.UMSocialService: the 4.x share
// controller, obtained from UMServiceFactory (see there for how the stand-in behaves).
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.CallbackConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;

public interface UMSocialService {

    SocializeConfig getConfig();

    void setShareContent(String content);

    void directShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener);

    void postShareMulti(Context context, SocializeListeners.MulStatusListener listener, SHARE_MEDIA... platforms);

    boolean unregisterListener(CallbackConfig.ICallbackListener listener);
}
