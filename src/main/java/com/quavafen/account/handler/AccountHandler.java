/*
 * Turns account events into push actions. The constructor builds an Android Handler and registers
 * it with AccountManager under Integer.MIN_VALUE, so handleMessage receives the messages
 * AccountManager sends to that registration. Message 11025 triggers PushManager2 platform
 * registration, and 11022, 11001 or 11010 trigger a message reload. getInstance keeps one instance
 * bound to the first Context it is given. destroyInstance calls release, which clears the context
 * and unregisters the handler, so a later getInstance builds a fresh instance and registers again.
 */
package com.quavafen.account.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.quavafen.account.net.AccountManager;
import com.quavafen.push.PushManager2;

public class AccountHandler {
    private Context context;

    private static AccountHandler instance;

    private Handler handler;

    private final boolean enabled = false;

    private final String tag = "AccountHandler";

    private AccountHandler(Context context){
        this.context = context;
        initHandler();
    }

    /**
     * Later calls ignore their context argument and return the existing instance.
     */
    public static synchronized AccountHandler getInstance(Context context){
        if (instance == null){
            instance = new AccountHandler(context);
        }
        return instance;
    }

    private void initHandler() {

        // Built with no Looper argument, so the handler runs on the thread that first called
        // getInstance.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int what = msg.what;
                // release sets context to null, so a message already queued when release runs does
                // nothing.
                if (context != null) {
                    if (what == 11025){
                        String info = null;
                        if (msg.obj != null) {
                            info = String.valueOf(msg.obj);
                        }
                        if (enabled) {
                            if (info == null) {
                            }
                        }

                        PushManager2.getInstance(context).registerPlatform(1);
                    }
                    if (what == 11022
                            || what == 11001
                            || what == 11010) {

                        PushManager2.getInstance(context)
                                .reloadMessages(true);
                    }
                }
            }
        };

        AccountManager.getInstance().registerHandlerForType(
                Integer.MIN_VALUE, handler);
    }

    public void release() {
        context = null;
        // Unregisters before the handler field is cleared, because unregisterHandler needs the
        // same Handler object that was registered.
        AccountManager.getInstance().unregisterHandler(handler);
        handler = null;
    }

    public synchronized static void destroyInstance() {
        if (instance != null) {
            instance.release();
            instance = null;
        }
    }
}
