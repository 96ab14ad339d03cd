/*
 * Bridges Meizu push's receiver to PushManager2. A non-empty push id starts the client-id service
 * tagged TYPE_FLYME, and a non-empty pass-through message string is passed on unchanged.
 */
package com.quavafen.push.receiver;

import android.content.Context;
import android.text.TextUtils;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.quavafen.push.PlatformUtil;
import com.quavafen.push.PushLogger;
import com.quavafen.push.PushManager2;

/**
 * Meizu push's callbacks: the push id goes to MainService, and each pass-through message (a
 * message JSON) is handed over to be stored.
 */
public class MeizuPushReceiver extends MzPushMessageReceiver {

    @Override
    public void onRegister(Context context, String pushId) {
        PushLogger.log("meizu pushid:" + pushId);
        // An empty push id is logged but never registered.
        if (!TextUtils.isEmpty(pushId)) {
            PushManager2.getInstance(context).startClientIdService(context, pushId, PlatformUtil.TYPE_FLYME);
        }
    }

    @Override
    public void onMessage(Context context, String message) {
        // Null or empty messages are skipped, so only real payloads are handed over.
        if (!TextUtils.isEmpty(message)) {
            PushManager2.getInstance(context).requestMessageData(context, message);
        }
    }
}
