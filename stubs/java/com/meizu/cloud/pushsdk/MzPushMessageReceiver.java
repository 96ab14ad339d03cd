// Stand-in for Meizu push's com.meizu.cloud.pushsdk.MzPushMessageReceiver: the base of the app's
// Meizu push receiver (declared in the manifest). No Meizu push service is here, so no broadcast
// from it ever arrives (onReceive does nothing); PushManager.deliverPushIdForTest /
// deliverMessageForTest call the callbacks below on the receivers the manifest declares.
package com.meizu.cloud.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MzPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void onRegister(Context context, String pushId) {
    }

    public void onMessage(Context context, String message) {
    }
}
