/*
 * A start-only service that logs each start and asks to be restarted; onBind returns null, so
 * nothing can bind to it.
 */
package com.quavafen.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The push SDK's service in the push process. Sticky, so the system restarts it after a kill;
 * MainService also restarts it together with RemoteService.
 */
public class PushSupportService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PushLogger.log("PushSupportService start");
        return START_STICKY;
    }
}
