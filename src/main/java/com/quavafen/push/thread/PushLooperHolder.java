/*
 * Lazily creates one started HandlerThread and hands out its Looper. Every handler built on that
 * looper runs in one queue on the same background thread.
 */
package com.quavafen.push.thread;

import android.os.HandlerThread;
import android.os.Looper;

/**
 * One background looper shared by every handler that listens to PushManager2, so message
 * filtering runs off the main thread. The thread starts on first use and lives with the process.
 */
public class PushLooperHolder {

    private static PushLooperHolder instance;

    private final HandlerThread thread;

    private PushLooperHolder() {
        thread = new HandlerThread("PushLooper");
        thread.start();
    }

    /**
     * Synchronized so two first callers cannot create and start two threads.
     */
    public synchronized static PushLooperHolder getInstance() {
        if (instance == null) {
            instance = new PushLooperHolder();
        }
        return instance;
    }

    public Looper getLooper() {
        // HandlerThread.getLooper waits until the started thread has prepared its looper, so the
        // result is not null here.
        return thread.getLooper();
    }
}
