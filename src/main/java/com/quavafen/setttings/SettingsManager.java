/*
 * Keeps the app's SettingsState in memory, loaded lazily from SharedPreferences, and persists
 * changes on a dedicated HandlerThread. Readers always get a copy, never the cached object. A save
 * is posted to the worker, which writes the preferences and updates the cache under the
 * SettingsState class lock. It then dispatches saveStart and saveDone through a MessageDispatcher
 * to registered handlers. The singleton keeps the context from its first getInstance call.
 */
package com.quavafen.setttings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.quavafen.base.message.MessageDispatcher;
import com.quavafen.setttings.model.SettingsState;

/**
 * 设置类，管理设置页面状态
 */
public class SettingsManager {

    /**
     * 设置实例
     */
    private static SettingsManager instance = null;
    
    private Context context = null;

    private MessageDispatcher dispatcher = null;
    private HandlerThread workerThread = null;
    private Handler workerHandler = null;

    /**
     * Null until the first getSettings or successful save. Reads and writes happen under the lock
     * on SettingsState.class.
     */
    private SettingsState settings = null;

    private SettingsManager(Context context) {
        this.context = context;
        dispatcher = new MessageDispatcher();

        workerThread = new HandlerThread("SettingsManager");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
    }

    public static synchronized SettingsManager getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsManager(context);
        }

        return instance;
    }

    /**
     * Returns a copy, so callers may change it without touching the cache. With a null context,
     * loadSettings returns null and the copy gets the SettingsState defaults. settings then stays
     * null, so the next call tries to load again.
     */
    public SettingsState getSettings() {
        synchronized (SettingsState.class) {
            if (settings == null) {
                settings = loadSettings();
            }

            return new SettingsState(settings);
        }
    }

    /**
     * Runs later on the worker thread unless it is already on that thread. The snapshot object is
     * read when the task runs, so caller changes made before then are what get saved. A null
     * snapshot does nothing and sends no messages.
     */
    public void saveSettings(SettingsState settingsSnapshot) {
        final SettingsState settingsState = settingsSnapshot;
        this.post(new Runnable() {

            @Override
            public void run() {
                synchronized (SettingsState.class) {
                    if (settingsState != null) {
                        sendEmptyMessage(SettingsConstants.MessageCodes.saveStart);

                        boolean saved = persistSettings(settingsState);

                        if (saved) {
                            // When persisting failed, the cache is left unchanged, yet saveDone is
                            // still sent with the current state.
                            if (settings == null) {
                                settings = new SettingsState(settingsState);
                            } else {
                                settings.copyFrom(settingsState);
                            }
                        }

                        // A fresh copy is sent so that handlers cannot modify the cache.
                        SettingsState settingsSnapshot = new SettingsState(settings);

                        Message msg = new Message();
                        msg.what = SettingsConstants.MessageCodes.saveDone;
                        msg.obj = settingsSnapshot;
                        sendMessage(msg);
                    }
                }
            }
        });
    }

    private SettingsState loadSettings() {
        SettingsState localSettings = null;
        if (this.context != null) {
            localSettings = new SettingsState();

            SharedPreferences sp = this.context.getSharedPreferences(
                    SettingsConstants.PreferenceKeys.settingsFileName, Context.MODE_PRIVATE);

            // flow save
            {
                // A missing key reads as false for both flags. A fresh install therefore loads
                // autoDownOfflineMap as false, even though a new SettingsState defaults it to
                // true.
                boolean flowSave = sp.getBoolean(SettingsConstants.PreferenceKeys.keyFlowSave,
                        false);
                localSettings.setFlowSave(flowSave);
            }

            // auto download offline map store
            {
                boolean autodownStore = sp.getBoolean(
                        SettingsConstants.PreferenceKeys.keyAutodownOfflineMap, false);
                localSettings.setAutoDownOfflineMap(autodownStore);
            }

        }
        return localSettings;
    }

    private boolean persistSettings(SettingsState settingsState) {
        boolean saved = false;

        if (this.context != null) {
            SharedPreferences.Editor spEditor = this.context.getSharedPreferences(
                    SettingsConstants.PreferenceKeys.settingsFileName, Context.MODE_PRIVATE).edit();

            // flow save
            spEditor.putBoolean(SettingsConstants.PreferenceKeys.keyFlowSave,
                    settingsState.getFlowSave());

            // auto download offline map store
            spEditor.putBoolean(SettingsConstants.PreferenceKeys.keyAutodownOfflineMap,
                    settingsState.getAutoDownOfflineMap());

            // commit writes synchronously, which runs on the worker thread when called from
            // saveSettings. saved reflects only that context was non-null, not commit's return
            // value.
            spEditor.commit();

            saved = true;
        }

        return saved;
    }

    /**
     * Running the task inline on the worker thread avoids queuing it behind the task that posted
     * it. If workerHandler is null, the task is dropped.
     */
    public void post(Runnable task) {
        if (this.workerHandler != null) {
            if (Looper.myLooper() == this.workerHandler.getLooper()) {
                task.run();
            } else {
                this.workerHandler.post(task);
            }
        }
    }

    public void registerHandler(Handler handler) {
        if (handler != null && this.dispatcher != null) {
            this.dispatcher.addHandler(handler);
        }
    }

    public void registerHandlerFor(int what, Handler handler) {
        if (handler != null && this.dispatcher != null) {
            this.dispatcher.addHandler(what, handler);
        }
    }

    public void unregisterHandlerFor(int what, Handler handler) {
        if (handler != null && this.dispatcher != null) {
            this.dispatcher.removeHandler(what, handler);
        }
    }

    public void unregisterHandler(Handler handler) {
        if (handler != null && this.dispatcher != null) {
            this.dispatcher.removeHandler(handler);
        }
    }

    /**
     * Builds a Message with only what set and dispatches it under that code on the caller's
     * thread. For save messages, that is the worker thread.
     */
    public void sendEmptyMessage(int what) {
        if (this.dispatcher != null) {
            Message m = new Message();
            m.what = what;
            this.dispatcher.dispatch(what, m);
        }
    }

    public void sendMessage(Message msg) {
        if (msg != null && this.dispatcher != null) {
            this.dispatcher.dispatch(msg.what, msg);
        }
    }
}
