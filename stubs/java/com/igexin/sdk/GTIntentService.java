// Stand-in for Getui's com.igexin.sdk.GTIntentService: the base of the app's Getui intent service
// (declared in the manifest, or named to PushManager.registerPushIntentService). No Getui service is
// here, so nothing ever starts it; PushManager.deliverClientIdForTest / deliverMessageForTest create
// it over the application context and call the callbacks below, as Getui would.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTTransmitMessage;

public class GTIntentService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Both callbacks are empty defaults here; in Getui's SDK they are abstract.
     */
    public void onReceiveClientId(Context context, String clientId) {
    }

    public void onReceiveMessageData(Context context, GTTransmitMessage message) {
    }

    final void attachForDelivery(Context base) {
        attachBaseContext(base);
    }
}
