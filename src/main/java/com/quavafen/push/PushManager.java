/*
 * Forwards the older PushManager calls to PushManager2, creating one instance on first use and
 * reusing its context for every forwarded call.
 */
package com.quavafen.push;

import android.content.Context;
import android.os.Handler;

/**
 * The app's older message-store API, kept for the car-friends tab: handlers are added for one
 * message code (61002 the stored messages, 61000 a new one, 62001 after a delete, 63001 after an
 * update) and requestMessages asks for the stored messages. The store is PushManager2's.
 */
public class PushManager {

    private static PushManager instance;

    private final Context context;

    private PushManager(Context context) {
        // Falls back to the given context when getApplicationContext is null. Later getInstance
        // calls ignore their context argument.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PushManager getInstance(Context context) {
        if (instance == null) {
            instance = new PushManager(context);
        }
        return instance;
    }

    public void addHandler(int what, Handler handler) {
        PushManager2.getInstance(context).addHandlerForWhat(what, handler);
    }

    /**
     * The stored messages reach the 61002 handlers, sorted.
     */
    public void requestMessages() {
        PushManager2.getInstance(context).reloadMessages();
    }
}
