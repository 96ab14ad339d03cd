/*
 * Bridges MiPush's receiver to PushManager2. Only a successful register command yields a reg id,
 * which starts the client-id service tagged TYPE_MIUI. Each pass-through message's content string
 * is passed on as it is.
 */
package com.quavafen.push.receiver;

import android.content.Context;

import com.quavafen.push.PlatformUtil;
import com.quavafen.push.PushLogger;
import com.quavafen.push.PushManager2;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

/**
 * MiPush's callbacks: a successful registration hands its reg id to MainService, and each
 * pass-through message (a message JSON) is handed over to be stored.
 */
public class MiPushReceiver extends PushMessageReceiver {

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        // Results of other commands and any non-zero result code are ignored, so a failed
        // registration sends nothing on. A result code of 0 means success.
        if (message == null || !MiPushClient.COMMAND_REGISTER.equals(message.getCommand())
                || message.getResultCode() != 0) {
            return;
        }
        List<String> arguments = message.getCommandArguments();
        // The reg id is the first command argument. A null or empty argument list gives null,
        // which is logged and then skipped.
        String regId = arguments != null && !arguments.isEmpty() ? arguments.get(0) : null;
        PushLogger.log("mipush regid:" + regId);
        if (regId != null) {
            PushManager2.getInstance(context).startClientIdService(context, regId, PlatformUtil.TYPE_MIUI);
        }
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        // Only the content is read, and a message with null content is skipped.
        if (message != null && message.getContent() != null) {
            PushManager2.getInstance(context).requestMessageData(context, message.getContent());
        }
    }
}
