// Stand-in for Umeng share 4.x's com.umeng.socialize.controller.UMServiceFactory (no Umeng share
// SDK and no Weibo/WeChat apps here): hands out one UMSocialService per descriptor. That service
// never shares: directShare and postShareMulti report onStart, then onComplete with the 4.x cancel
// code 40000 on the main looper (for postShareMulti, 40000 for every platform). It has no SSO
// handler waiting and registers no listener, so unregisterListener finds none.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.CallbackConfig;
import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.HashMap;
import java.util.Map;

public class UMServiceFactory {

    private static final int ST_CODE_ERROR_CANCEL = 40000;

    private static final Map<String, UMSocialService> SERVICES = new HashMap<>();

    public static synchronized UMSocialService getUMSocialService(String descriptor) {
        UMSocialService service = SERVICES.get(descriptor);
        if (service == null) {
            service = new CancellingSocialService();
            SERVICES.put(descriptor, service);
        }
        return service;
    }

    private static final class CancellingSocialService implements UMSocialService {

        private final SocializeConfig mConfig = new SocializeConfig();
        private final SocializeEntity mEntity = new SocializeEntity();

        @Override
        public SocializeConfig getConfig() {
            return mConfig;
        }

        /**
         * Empty in this stub, so the text is dropped; the Umeng 4.x service keeps it as the
         * content of the next share.
         */
        @Override
        public void setShareContent(String content) {
        }

        @Override
        public void directShare(Context context, final SHARE_MEDIA platform,
                final SocializeListeners.SnsPostListener listener) {
            if (listener == null) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onStart();
                    listener.onComplete(platform, ST_CODE_ERROR_CANCEL, mEntity);
                }
            });
        }

        @Override
        public void postShareMulti(Context context, final SocializeListeners.MulStatusListener listener,
                SHARE_MEDIA... platforms) {
            if (listener == null) {
                return;
            }
            Map<SHARE_MEDIA, Integer> codes = new HashMap<>();
            for (SHARE_MEDIA platform : platforms) {
                codes.put(platform, ST_CODE_ERROR_CANCEL);
            }
            final MultiStatus status = new MultiStatus(ST_CODE_ERROR_CANCEL, codes);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onStart();
                    listener.onComplete(status, ST_CODE_ERROR_CANCEL, mEntity);
                }
            });
        }

        @Override
        public boolean unregisterListener(CallbackConfig.ICallbackListener listener) {
            return false;
        }
    }
}
