/*
 * Every process gets the static application reference and the image loader. Only the main process
 * goes on to choose the web view, set up the map and image SDKs, the account and settings handlers
 * and push, and start its services.
 */
package com.quavafen.quavafen.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.mapapi.SDKInitializer;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.quavafen.cache.ImageCacheFactory;
import com.quavafen.push.PushSupportService;
import com.quavafen.push.RemoteService;
import com.quavafen.push.receiver.GetuiIntentService;
import com.quavafen.quavafen.AppConstants;
import com.quavafen.quavafen.MainService;
import com.quavafen.account.handler.AccountHandler;
import com.quavafen.setttings.network.SettingsChangeGlobalHandler;
import com.quavafen.utils.AppUtils;
import com.quavafen.utils.DebugSettings;
import com.tencent.smtt.sdk.QbSdk;

/**
 * The application. Its context is kept from attachBaseContext on, before any eager singleton
 * (ThemeManager, MainTabManager, UpdateManager...) can read it. The start-up work runs in the main
 * process; the push process only needs the context.
 */
public class QuavafenApplication extends Application {

    private static QuavafenApplication instance;

    public static QuavafenApplication getInstance() {
        return instance;
    }

    /**
     * Returns the application object itself, which lives as long as the process, and null before
     * attachBaseContext.
     */
    public static Context getContext() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Reassigns the same object already stored in attachBaseContext.
        instance = this;

        initImageLoader();
        if (!isMainProcess()) {
            return;
        }

        // The settings screen's switch leaves a flag file when the system WebView is chosen over X5.
        if (DebugSettings.hasFlagFile()) {
            // The flag file is read only here, so a changed choice takes effect on the next
            // process start.
            QbSdk.forceSysWebView();
        }
        SDKInitializer.initialize(this);
        Fresco.initialize(this);
        // The return values are unused; only the calls matter here.
        SettingsChangeGlobalHandler.getInstance(this);
        AccountHandler.getInstance(this);

        PushManager.getInstance().registerPushIntentService(this, GetuiIntentService.class);
        startService(new Intent(this, RemoteService.class));
        startService(new Intent(this, PushSupportService.class));

        Intent mainIntent = new Intent(this, MainService.class);
        mainIntent.addCategory(AppConstants.CategoryNames.CATEGORY_MAIN);
        mainIntent.setAction(AppConstants.ActionNames.ACTION_APPLICATION_CREATE);
        startService(mainIntent);
    }

    private void initImageLoader() {
        // Every display caches in memory and on disk unless a call passes its own options.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).build();
        // Loader threads run at priority 3 (NORM_PRIORITY 5 minus 2) so they stay behind the UI
        // thread. LIFO serves the newest request first, and only one size per image is kept in
        // memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCache(ImageCacheFactory.getDiskCache())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(options)
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * The push services run in a process of their own; an unknown process name counts as the main
     * process.
     */
    private boolean isMainProcess() {
        // In the main process the name equals the package name. Any other name, such as one
        // declared with a ':' suffix, makes onCreate return right after the image loader is set
        // up.
        String processName = AppUtils.getCurrentProcessName(this);
        return TextUtils.isEmpty(processName) || TextUtils.equals(processName, getPackageName());
    }
}
