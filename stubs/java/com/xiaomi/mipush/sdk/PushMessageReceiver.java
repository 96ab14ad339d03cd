// Stand-in for MiPush's com.xiaomi.mipush.sdk.PushMessageReceiver: the base of the app's MiPush
// receiver (declared in the manifest). No MiPush service is here, so no broadcast from it ever
// arrives (onReceive does nothing); MiPushClient.deliverRegIdForTest / deliverMessageForTest call
// the callbacks below on the receivers the manifest declares.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
