/*
 * Hosts one React Native page in a LinearLayout. bindConfig reads a ReactPageInfo and queues a
 * bundle update with RnUpdateManager. The view is then shown by showReactView, which builds a
 * ReactInstanceManager and ReactRootView and adds the root view to the inflated container. That
 * happens when the update handler gets message 1001 carrying a BundleUpdateInfo, or at once in RN
 * debug mode or on a repeat bind. The owner forwards lifecycle through resumeHost, pauseHost and
 * handleBackPressed, and calls destroyView to tear down, cancel the update and leave EventBus.
 */
package com.quavafen.reactnative.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.debug.log.AppLog;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.devsupport.interfaces.DevBundleDownloadListener;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.shell.MainReactPackage;
import com.quavafen.account.net.AccountManager;
import com.quavafen.ad.request.AdRequestParams;
import com.quavafen.base.net.BaseNetController;
import com.quavafen.event.EventCodeHolder;
import com.quavafen.reactnative.model.ReactPageInfo;
import com.quavafen.reactnative.model.EventPayload;
import com.quavafen.reactnative.model.BundleUpdateInfo;
import com.quavafen.reactnative.report.ErrorUploadController;
import com.quavafen.reactnative.rn.BundleManager;
import com.quavafen.reactnative.rn.RnBundleLoader;
import com.quavafen.reactnative.rn.RnPackage;
import com.quavafen.reactnative.rn.RnViewRegistry;
import com.quavafen.reactnative.task.RnUpdateManager;
import com.quavafen.quavafen.R;
import com.quavafen.quavafen.application.QuavafenApplication;
import com.quavafen.utils.DebugSettings;
import com.quavafen.utils.LogUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReactNativeView extends LinearLayout {
    // callback for view coverage progress
    public interface ProgressListener {
        // update progress
        public void onProgressChanged(float progress);
    }



    private static final String TAG = ReactNativeView.class.toString();

    private FrameLayout container;
    private Activity activity;
    private ReactRootView rootView;
    private ReactInstanceManagerBuilder instanceBuilder;
    private ReactInstanceManager instanceManager;
    private String componentName = null;
    private String bundleName = null;
    private String jsBundleFile;
    private String moduleName = null;
    private String extra = null;
    private RnPackage rnPackage;
    /**
     * Task key from RnUpdateManager; the same key enqueues and cancels the update, is given to
     * RnPackage and is removed from RnViewRegistry on release.
     */
    private String updateKey;
    private final String logTag = "ReactNativeFragment";


    // interface for view finish
    private ReactNativeView.ProgressListener viewFinishListener;


    /**
     * Sets the single receiver of code-2002 progress values; a later call replaces it, and null
     * stops delivery.
     */
    public void setGetViewFinish(ReactNativeView.ProgressListener getViewFinish) {
        this.viewFinishListener = getViewFinish;
    }

    private ReactPageInfo rnConfig;

    private float progress; // view coverage rate

    private Handler updateHandler;
    private ErrorUploadController errorReporter;
    /**
     * Set once createReactInstance has run, so later showReactView calls reuse the existing
     * instance.
     */
    private boolean loaded = false;
    /**
     * Checked before starting the React application; while true the root view is created but
     * nothing is started.
     */
    private boolean paused = false;
    /**
     * Becomes true after the first enqueue, so a second bindConfig skips the update and shows the
     * view directly.
     */
    private boolean updateRequested = false;
    private boolean reactStarted = false;
    /**
     * Off by default, so back presses are not forwarded to React until
     * setBackHandlerEnabled(true).
     */
    private boolean backHandlerEnabled;

    /**
     * Private, so the view cannot be inflated from XML; it is built only through the Activity
     * constructor.
     */
    private ReactNativeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ReactNativeView(Activity activity) {
        this(activity, null);
        this.activity = activity;
        EventBus.getDefault().register(this);
    }

    /*
     * 外界调用该方法更新配置数据
	 *
	 * @param config 页面配置
	 */
    public void bindConfig(ReactPageInfo config) {
        this.rnConfig = config;
        // The layout is inflated once; a repeated bindConfig keeps the existing container and its
        // root view.
        if (container == null) {
            inflate(getContext(), R.layout.react_native_view, this);
            container = (FrameLayout) findViewById(R.id.react_native_container);
        }
        // The handler must exist before startBundleUpdate, which passes it to RnUpdateManager to
        // receive the 1001 message.
        createUpdateHandler();
        startBundleUpdate();
    }

    private void startBundleUpdate() {
        moduleName = rnConfig.getPageName();
        bundleName = rnConfig.getPageUrl();
        componentName = rnConfig.getPageTitle();
        extra = rnConfig.getPageId();

        // this.toString() is the input RnUpdateManager uses to form the task key.
        updateKey = RnUpdateManager.getInstance(getContext()).getTaskKey(this.toString());
        jsBundleFile = RnBundleLoader.getFilePath(getContext(), bundleName +
                ".android.bundle");
        // Debug mode skips the update because the instance is then not loaded from jsBundleFile
        // (see createReactInstance).
        if (updateRequested || DebugSettings.isRnDebugOn()) {
            showReactView();
        } else {
            RnUpdateManager.getInstance(getContext()).enqueueTask(bundleName, updateKey, updateHandler);
            updateRequested = true;
        }
    }


    public void setBackHandlerEnabled(boolean enabled) {
        this.backHandlerEnabled = enabled;
    }
    /**
     * 触发ReactInstanceManager的Resume生命周期
     */
    public void resumeHost(Activity activity, DefaultHardwareBackBtnHandler backBtnHandler) {
        // Calls made before the React instance exists, or with a null activity or handler, are
        // silently ignored.
        if (instanceManager != null && activity != null && backBtnHandler != null) {
            instanceManager.onHostResume(activity, backBtnHandler);
        }
    }

    /**
     * 触发ReactInstanceManager的pause生命周期
     */
    public void pauseHost(Activity activity) {
        if (activity != null && instanceManager != null) {
            instanceManager.onHostPause();
        }
    }

    public void handleBackPressed() {
        if (instanceManager != null && backHandlerEnabled) {
            instanceManager.onBackPressed();
        }
    }

    private void releaseReactView() {
        RnViewRegistry.getInstance().remove(updateKey);
        // onHostDestroy runs before destroy so the instance leaves its host lifecycle before its
        // resources are released.
        if (instanceManager != null) {
            instanceManager.onHostDestroy(activity);
            instanceManager.destroy();
            instanceManager = null;
        }

        if (rootView != null) {
            rootView.unmountReactApplication();
            rootView = null;
        }

        if (instanceBuilder != null) {
            instanceBuilder = null;
        }
    }

    /**
     * 释放React视图，取消更新任务并注销事件监听
     */
    public void destroyView() {
        // This is the only place that unregisters from EventBus and cancels the pending bundle
        // update, so the owner has to call it.
        releaseReactView();
        if (rnPackage != null) {
            rnPackage.release();
        }
        RnUpdateManager.getInstance(getContext()).cancelTask(bundleName, updateKey, updateHandler);
        EventBus.getDefault().unregister(this);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Builds the React instance once per view: the loaded flag makes later calls skip straight to
     * cancelling the update task.
     */
    private void createReactInstance() {
        if (!loaded) {
            rootView = new ReactRootView(getContext());
            rnPackage = new RnPackage(bundleName, updateKey);
            instanceBuilder = ReactInstanceManager.builder()
                    .setApplication(QuavafenApplication.getInstance())
                    .setJSMainModuleName(bundleName +
                            ".android")
                    .addPackage(new MainReactPackage())
                    .addPackage(rnPackage)
                    .setUseDeveloperSupport(DebugSettings.isRnDebugOn())
                    .setInitialLifecycleState(LifecycleState.RESUMED)
                    .setCurrentActivity(activity);

            instanceBuilder.setNativeModuleCallExceptionHandler(new NativeModuleCallExceptionHandler() {
                @Override
                public void handleException(Exception e) {
                    Log.e(TAG, "NativeModule Call Exception" + e.getMessage());
                    handleLoadError(e);
                }
            });

            instanceBuilder.setDevBundleDownloadListener(new DevBundleDownloadListener() {
                @Override
                public void onSuccess() {
                    LogUtils.error(TAG, "onSuccess");
                }

                @Override
                public void onProgress(@javax.annotation.Nullable String status, @javax.annotation.Nullable Integer done,
                        @javax.annotation.Nullable Integer total) {
                    try {
                        LogUtils.error(TAG, "onProgress" + done / total);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(Exception e) {
                    LogUtils.error(TAG, e.getMessage());
                }
            });

            // In debug builds no bundle file is set, so with developer support on, JavaScript is
            // loaded through the dev server under the main module name bundleName + ".android".
            if (!DebugSettings.isRnDebugOn()) {
                instanceBuilder.setJSBundleFile(jsBundleFile);
            }
            instanceManager = instanceBuilder.build();

            // Launch properties for the React component: request headers as JSON, a default ad
            // request, the mobile number when a logged-in user has one, the debug flag, server
            // host, module name, title flag and extra data.
            Bundle rnBaseParamsBundle = new Bundle();
            rnBaseParamsBundle.putString("phead", BaseNetController.getPheadJson().toString());
            rnBaseParamsBundle.putString("fullPhead", AdRequestParams.buildDefaultAdRequest(getContext(), "0", 0, 0).toString());
            if (AccountManager.getInstance().getUserInfo() != null && !TextUtils.isEmpty(
                    AccountManager.getInstance().getUserInfo().getMobileNum())) {
                rnBaseParamsBundle.putString("mobnum", AccountManager.getInstance().getUserInfo().getMobileNum());
            }
            rnBaseParamsBundle.putBoolean("debug", DebugSettings.isRnDebugOn());
            rnBaseParamsBundle.putString("host", BaseNetController.getBaseUrl());
            rnBaseParamsBundle.putString("moduleName", moduleName);
            try {
                rnBaseParamsBundle.putInt("showTitle", 0); // 头部默认不展示
            } catch (NumberFormatException e) {
                Log.e(TAG, e.getMessage());
            }
            rnBaseParamsBundle.putString("extra", extra);

            // 只启动一次，避免二次启动造成的刷新
            if (rootView != null && !paused) {
                try {
                    // A failure to start is only logged; loaded is still set below, so the next
                    // showReactView makes no second attempt.
                    if (!loaded && !reactStarted) {
                        rootView.startReactApplication(instanceManager, componentName, rnBaseParamsBundle);
                        reactStarted = true;
                    }
                } catch (Exception e) {
                    AppLog.e(TAG, e.getMessage());
                }
            }
            loaded = true;
        }
        // Runs on every call, including after the first build, so the update task is cancelled
        // either way.
        RnUpdateManager.getInstance(getContext()).cancelTask(bundleName, updateKey, updateHandler);
    }


    /**
     * Called from the native-module exception handler: it stops the pending update, then uploads
     * the exception with the bundle name and downloaded bundle version, passing 0 as the last
     * argument.
     */
    private void handleLoadError(Exception e) {
        AppLog.e(TAG, e.getMessage());
        if (errorReporter == null) {
            errorReporter = new ErrorUploadController();
        }
        RnUpdateManager.getInstance(getContext()).cancelTask(bundleName, updateKey, updateHandler);
        // 埋点收集信息
        int downloadVersion = BundleManager.getDownloadVersion(activity, bundleName);

        errorReporter.upload(ErrorUploadController.buildErrorInfo(e, bundleName, e.getMessage(),
                downloadVersion, 0));
    }

    private void createUpdateHandler() {
        // The no-argument Handler binds to the calling thread's Looper, so bindConfig must run on
        // a Looper thread for showReactView to run there.
        updateHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                AppLog.e(TAG, "" + msg.what);
                switch (msg.what) {
                    case 1001:
                        // Only a 1001 message carrying a BundleUpdateInfo shows the view; the info
                        // itself is not read, and other codes are logged and ignored.
                        if (msg.obj != null && msg.obj instanceof BundleUpdateInfo) {
                            showReactView();
                        }
                        break;

                    default:
                        break;
                }
            }
        };
    }

    private void showReactView() {
        AppLog.e(TAG, "showReactView");
        createReactInstance();
        // The empty-container check keeps repeated calls from adding the root view twice; with
        // rootView null nothing is added.
        if (rootView != null && container.getChildCount() == 0) {
            AppLog.e(TAG, "添加view到container中");
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            container.addView(rootView, params);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(EventCodeHolder evt) {
        try {
            // The cast runs before the code check, so an event whose data is not an EventPayload
            // throws here and is caught and printed, whatever its code.
            EventPayload carPayload = (EventPayload) evt.getData();
            switch (evt.getCode()) {
                case 2002:
                    // A payload value that is not a Float throws ClassCastException, which is also
                    // caught, and the listener is not called.
                    progress = (Float) carPayload.getValue();
                    if (this.viewFinishListener != null) {
                        viewFinishListener.onProgressChanged(progress);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns null before the view has been shown and after destroyView.
     */
    public ReactInstanceManager getReactInstanceManager() {
        return instanceManager;
    }


}
