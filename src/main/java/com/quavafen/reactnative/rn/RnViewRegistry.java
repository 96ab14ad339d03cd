/*
 * A process-wide registry, locked on every method, that maps task keys to live XmBridge modules
 * and holds the single callback for an opened screen's result. RnPackage adds and removes modules,
 * and hosts read the callback through getCallback.
 */
package com.quavafen.reactnative.rn;

import com.quavafen.reactnative.RnCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * The XmBridge modules of the live RN pages, by task key, and the callback waiting for the result
 * of a screen an RN page opened.
 */
public class RnViewRegistry {

    private static RnViewRegistry instance;

    private final Map<String, NativeAppInterface> modules = new HashMap<>();
    private RnCallback callback;

    public static synchronized RnViewRegistry getInstance() {
        if (instance == null) {
            instance = new RnViewRegistry();
        }
        return instance;
    }

    public synchronized void put(String taskKey, NativeAppInterface module) {
        // Null keys or modules are ignored, so a page without a task key is never listed.
        if (taskKey != null && module != null) {
            modules.put(taskKey, module);
        }
    }

    /**
     * The page of taskKey is gone. Once no page is left, no callback is waiting any more.
     */
    public synchronized void remove(String taskKey) {
        if (taskKey != null) {
            modules.remove(taskKey);
        }
        // For example, with two pages open, removing one keeps the callback. Removing the second
        // clears it, so a later result finds no callback.
        if (modules.isEmpty()) {
            callback = null;
        }
    }

    public synchronized void setCallback(RnCallback callback) {
        this.callback = callback;
    }

    public synchronized RnCallback getCallback() {
        return callback;
    }
}
