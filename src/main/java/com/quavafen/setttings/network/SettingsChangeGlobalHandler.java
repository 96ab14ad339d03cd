/*
 * Switches network image loading for ImageLoader and web views on or off, based on the flow-save
 * setting and the current network. The single instance subscribes a Handler to SettingsManager for
 * settings messages and a BroadcastReceiver for connectivity changes; both routes end in
 * applyImageBlocking. destroy undoes both registrations and sets a flag that turns late messages
 * into no-ops. clearInstance runs destroy and drops the instance, so the next getInstance
 * registers again.
 */
package com.quavafen.setttings.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavafen.net.util.NetworkUtils;
import com.quavafen.setttings.SettingsManager;
import com.quavafen.setttings.model.SettingsState;
import com.quavafen.webview.appinterface.WebViewInterfaceUtils;

/**
 * 根据设置数据来改变全局的一些配置项，比如省流情况下的图片加载
 */
public class SettingsChangeGlobalHandler {
    private static SettingsChangeGlobalHandler instance;
    /**
     * Kept from the first getInstance call and used for all registrations; whatever context was
     * passed stays held until destroy.
     */
    private Context context;
    private BroadcastReceiver connectivityReceiver;
    private Handler handler;
    private final boolean enabled = false;
    private final String tag = "SettingsChangeGlobalHandler";
    /**
     * Set by destroy; once true, messages still queued on the handler are dropped.
     */
    private boolean destroyed = false;

    private SettingsChangeGlobalHandler(Context context) {
        this.context = context;
        // The handler is created and registered first. Handler() binds to the calling thread's
        // Looper, so the first getInstance must run on a thread that has one.
        createHandler();
        registerConnectivityReceiver();
    }

    private void registerConnectivityReceiver() {
        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver's context parameter shadows the field. Settings are read fresh from
                // SettingsManager on every connectivity change rather than from a cached state.
                if (intent != null) {
                    String action = intent.getAction();
                    if (action != null && action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                        // 在网路改变的时候然后执行加载图片过滤
                        SettingsManager manager = SettingsManager.getInstance(context.getApplicationContext());
                        applyImageBlocking(manager.getSettings());
                    }
                }
            }
        };
        // 接受网络改变广播
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(connectivityReceiver, mFilter);
    }

    /**
     * Later calls ignore their context argument and return the instance built with the first one.
     */
    public static synchronized SettingsChangeGlobalHandler getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsChangeGlobalHandler(context);
        }
        return instance;
    }

    /**
     * 创建一个handler用来接受指令执行相应的操作
     */
    private void createHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (destroyed) {
                    return;
                }
                switch (msg.what) {
                    // Only a message with what 90001 carrying a SettingsState is acted on; other
                    // codes, other payloads, and messages arriving after the context is cleared
                    // are ignored.
                    case 90001:
                        if (msg != null && msg.obj != null && msg.obj instanceof SettingsState) {
                            if (context == null) {
                                return;
                            }
                            SettingsState settings = (SettingsState) msg.obj;
                            applyImageBlocking(settings);
                        }
                        break;
                }
            }
        };
        // 注册订阅这些改变状态的消息
        SettingsManager manager = SettingsManager.getInstance(context);
        manager.registerHandler(handler);
    }

    private void applyImageBlocking(SettingsState settings) {
        if (settings != null) {
            ImageLoader loader = ImageLoader.getInstance();
            // Blocking applies only when flow-save is on and the device is off Wi-Fi: flow-save on
            // mobile data denies downloads and blocks web images, while flow-save on Wi-Fi, or
            // flow-save off, allows both. Null settings change nothing.
            if (settings.getFlowSave() && !NetworkUtils.isWifi(context.getApplicationContext())) {
                loader.denyNetworkDownloads(true);
                WebViewInterfaceUtils.setWebViewBlockNetworkImage(true);
            } else {
                loader.denyNetworkDownloads(false);
                WebViewInterfaceUtils.setWebViewBlockNetworkImage(false);
            }
        }
    }

    public void destroy() {
        // Set first, so messages still in the queue return early instead of using a context that
        // is about to be nulled.
        destroyed = true;

        // 注销网络状态变化的广播
        context.unregisterReceiver(connectivityReceiver);
        // 注销设置的后台状态更改
        SettingsManager manager = SettingsManager.getInstance(context);
        manager.unregisterHandler(handler);
        // Calling destroy directly leaves the dead instance in the static field, and getInstance
        // keeps returning it; clearInstance avoids that by also dropping the reference.
        handler = null;
        context = null;
    }

    public static synchronized void clearInstance() {
        if (instance != null) {
            instance.destroy();
            instance = null;
        }
    }
}
