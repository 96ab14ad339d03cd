/*
 * Bridges the Getui SDK's intent service to PushManager2. A new client id starts the client-id
 * service tagged TYPE_OTHER. A pass-through payload is decoded from bytes and passed on as a
 * message string.
 */
package com.quavafen.push.receiver;

import android.content.Context;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTTransmitMessage;
import com.quavafen.push.PlatformUtil;
import com.quavafen.push.PushLogger;
import com.quavafen.push.PushManager2;

import java.nio.charset.Charset;

/**
 * Getui's callbacks: the client id goes to MainService for platform registration, and each
 * pass-through payload (a message JSON) is handed over to be stored.
 */
public class GetuiIntentService extends GTIntentService {

    @Override
    public void onReceiveClientId(Context context, String clientId) {
        PushLogger.log("getui clientid:" + clientId);
        PushManager2.getInstance(context).startClientIdService(context, clientId, PlatformUtil.TYPE_OTHER);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage message) {
        // A null message or payload is ignored, so an empty push never reaches PushManager2.
        byte[] payload = message != null ? message.getPayload() : null;
        if (payload != null) {
            // The bytes are decoded explicitly as UTF-8 rather than with the platform default
            // charset.
            PushManager2.getInstance(context).requestMessageData(context, new String(payload, Charset.forName("UTF-8")));
        }
    }
}
