// Stand-in for Umeng share 4.x's com.umeng.socialize.controller.listener.SocializeListeners: the
// listeners of a 4.x share. The stand-in UMSocialService reports onStart, then onComplete with the
// 4.x cancel code 40000 (never 200, success).
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.CallbackConfig;
import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public class SocializeListeners {

    public interface SnsPostListener extends CallbackConfig.ICallbackListener {

        void onStart();

        void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity);
    }

    public interface MulStatusListener extends CallbackConfig.ICallbackListener {

        void onStart();

        void onComplete(MultiStatus multiStatus, int stCode, SocializeEntity entity);
    }
}
