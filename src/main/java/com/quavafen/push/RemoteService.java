/*
 * Keeps the main and push processes alive through a mutual binding, and starts the heartbeat alarm
 * on each creation. onCreate builds the binder and the connection and fires the first alarm at the
 * current time. Each onStartCommand binds MainService. MainServiceConnection logs the peer's name
 * on connect and, on disconnect, starts and rebinds MainService. onDestroy drops the binding.
 */
package com.quavafen.push;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.aidl.IProcessService;
import com.quavafen.quavafen.MainService;
import com.quavafen.utils.AlarmUtil;
import com.quavafen.utils.HeartBeatReceiver;

/**
 * The push process's service. It and MainService bind each other, so whichever is killed is
 * restarted by the other; it also arms the heartbeat alarm that keeps reporting the app alive.
 */
public class RemoteService extends Service {
    private static final String TAG = "RemoteService";
    private RemoteServiceBinder serviceBinder;
    private MainServiceConnection mainConnection;

    /**
     * MainService sees only this service's name through the binder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return serviceBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both are created in onCreate, which the platform always runs before onStartCommand or
        // onBind, so neither is null when used.
        serviceBinder = new RemoteServiceBinder();
        mainConnection = new MainServiceConnection();
        // HeartBeatReceiver schedules each next beat itself.
        AlarmUtil.scheduleAlarm(this, System.currentTimeMillis(), HeartBeatReceiver.REQUEST_CODE,
                new Intent(HeartBeatReceiver.ACTION));
    }

    /**
     * Each start binds MainService again; sticky, so the system restarts this service after a kill.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // BIND_IMPORTANT asks the system to treat MainService as important to this client while
        // bound, which makes it less likely to be killed.
        bindService(new Intent(this, MainService.class), mainConnection, Context.BIND_IMPORTANT);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        try {
            // unbindService throws IllegalArgumentException when the connection was never bound,
            // for example if the service is destroyed before any start; the catch keeps onDestroy
            // going.
            unbindService(mainConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    class RemoteServiceBinder extends IProcessService.Stub {
        @Override
        public String getServiceName() throws RemoteException {
            // Returns "RemoteService", the same tag this class logs under.
            return TAG;
        }
    }

    /**
     * When MainService dies it is restarted and rebound through the same connection. Exceptions
     * are only printed, so the callback never throws.
     */
    class MainServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                IProcessService process = IProcessService.Stub.asInterface(service);
                Log.e(TAG, "connected to main process service -------- " + (process != null ? process.getServiceName() : null));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            try {
                Log.e(TAG, "MainService killed--------");
                Intent mainService = new Intent(RemoteService.this, MainService.class);
                // Starting before binding keeps MainService alive beyond this binding, and
                // rebinding through mainConnection lets the next death reach this callback again.
                startService(mainService);
                bindService(mainService, mainConnection, Context.BIND_IMPORTANT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
