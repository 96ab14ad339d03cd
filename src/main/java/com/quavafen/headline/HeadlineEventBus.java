/*
 * Process-wide event bus keyed by strings: listeners register under a key, and dispatch calls
 * onValueChanged with a string value on every listener of that key. One lazily created instance is
 * shared. The listener table is guarded by its own lock, and release drops the instance so the
 * next getInstance starts with no listeners.
 */
package com.quavafen.headline;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class HeadlineEventBus {
    
    /**
     * Maps each key to its listeners in registration order; one listener may sit under several
     * keys, or more than once under the same key.
     */
    private final Hashtable<String, List<HeadlineListener>> listeners = new Hashtable<String, List<HeadlineListener>>();
    
    private static HeadlineEventBus instance;
    
    private HeadlineEventBus() {
    }
    
    public static HeadlineEventBus getInstance() {
        synchronized (HeadlineEventBus.class) {
            if (instance == null) {
                instance = new HeadlineEventBus();
            }
        }
        
        return instance;
    }
    
    public void unregister(HeadlineListener listener) {
        synchronized (listeners) {
            for (Map.Entry<String, List<HeadlineListener>> entry : listeners.entrySet()) {
                for (HeadlineListener valEntry : entry.getValue()) {
                    // Only the first matching entry per key is removed, and the break also ends
                    // that inner loop right after the list is changed.
                    if (valEntry.equals(listener)) {
                        entry.getValue().remove(valEntry);
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * 注册某个key的监听
     */
    public void register(String key, HeadlineListener listener) {
        synchronized (listeners) {
            // Null or empty keys are ignored, so nothing is ever stored under them.
            if (!TextUtils.isEmpty(key)) {
                if (listeners.get(key) == null) {
                    listeners.put(key, new ArrayList<HeadlineListener>());
                }
                listeners.get(key).add(listener);
            }
        }
    }
    
    public void dispatch(final String key, final String val) {
        if (!TextUtils.isEmpty(key)) {
            List<HeadlineListener> snapshot;
            synchronized (listeners) {
                // The list is copied under the lock and the listeners are called outside it. A
                // listener may therefore register or unregister during dispatch without breaking
                // the loop, and such changes only apply from the next dispatch.
                snapshot = listeners.get(key) == null ? null : new ArrayList<HeadlineListener>(listeners.get(key));
            }
            if (snapshot != null) {
            	for (HeadlineListener listener : snapshot) {
                    if (listener != null) {
                        listener.onValueChanged(key, val);
                    }
                }
            }
        }
    }
    
    /**
     * 清空监听事件
     */
    private void clearListeners() {
        listeners.clear();
    }
    
    /**
     * 清空Bus数据
     */
    public static synchronized void release() {
        if (instance != null) {
            instance.clearListeners();
            instance = null;
        }
    }
}
