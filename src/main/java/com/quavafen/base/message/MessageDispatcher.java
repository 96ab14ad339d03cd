/*
 * Keeps two registries under this object's lock: a list of handlers that see every message, and a
 * map from each key to its handlers. Registering and removing are synchronized. dispatch copies
 * the receivers under the lock and sends outside it, so a handler added or removed mid-dispatch
 * affects only later dispatches.
 */
package com.quavafen.base.message;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Fans messages out to registered Handlers. A handler registered without a key, or under the key
 * Integer.MIN_VALUE, receives every message; one registered for another key receives only messages
 * dispatched under that key. Each
 * handler gets its own copy of the message, delivered on the handler's own thread.
 */
public class MessageDispatcher {

    private final List<Handler> allHandlers = new ArrayList<Handler>();
    private final HashMap<Integer, List<Handler>> keyedHandlers = new HashMap<Integer, List<Handler>>();

    public MessageDispatcher() {
    }

    public synchronized void addHandler(Handler handler) {
        // Duplicates are ignored, so a handler registered twice still gets one copy per dispatch.
        if (handler != null && !allHandlers.contains(handler)) {
            allHandlers.add(handler);
        }
    }

    public synchronized void addHandler(int what, Handler handler) {
        // Integer.MIN_VALUE is the every-message key and goes to the all list, never into the map.
        if (what == Integer.MIN_VALUE) {
            addHandler(handler);
            return;
        }
        if (handler == null) {
            return;
        }
        List<Handler> handlers = keyedHandlers.get(what);
        if (handlers == null) {
            handlers = new ArrayList<Handler>();
            keyedHandlers.put(what, handlers);
        }
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    /**
     * Removes the handler everywhere: from the all-messages list and from every key.
     */
    public synchronized void removeHandler(Handler handler) {
        if (handler == null) {
            return;
        }
        allHandlers.remove(handler);
        for (List<Handler> handlers : keyedHandlers.values()) {
            handlers.remove(handler);
        }
    }

    public synchronized void removeHandler(int what, Handler handler) {
        if (what == Integer.MIN_VALUE) {
            // A MIN_VALUE removal takes the handler off the all list. The map lookup below then
            // finds nothing, since addHandler never stores that key.
            allHandlers.remove(handler);
        }
        List<Handler> handlers = keyedHandlers.get(what);
        if (handlers != null) {
            handlers.remove(handler);
            if (handlers.isEmpty()) {
                // Empty lists are dropped, so the map holds only keys that have receivers.
                keyedHandlers.remove(what);
            }
        }
    }

    /**
     * Sends a copy of msg to every handler of key what and to every all-messages handler. The
     * key decides who receives it; the copy keeps msg's own what, args and obj.
     */
    public void dispatch(int what, Message msg) {
        if (msg == null) {
            return;
        }
        List<Handler> receivers = new ArrayList<Handler>();
        synchronized (this) {
            List<Handler> handlers = keyedHandlers.get(what);
            if (handlers != null) {
                receivers.addAll(handlers);
            }
            for (Handler handler : allHandlers) {
                // A handler registered both for the key and for all messages gets one copy, not
                // two.
                if (!receivers.contains(handler)) {
                    receivers.add(handler);
                }
            }
        }
        for (Handler handler : receivers) {
            // Message.obtain(msg) copies what, args and obj. Each handler needs its own message,
            // since a sent message belongs to its target's queue, and msg itself stays with the
            // caller.
            Message copy = Message.obtain(msg);
            handler.sendMessage(copy);
        }
    }

    public synchronized void clear() {
        allHandlers.clear();
        keyedHandlers.clear();
    }
}
