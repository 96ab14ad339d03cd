// Stand-in for React Native's com.facebook.react.ReactInstanceManagerBuilder (0.47 shape): collects
// the settings of a stand-in ReactInstanceManager. build() checks what the real one checks (an
// application, and a bundle file unless developer support is on).
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.devsupport.interfaces.DevBundleDownloadListener;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Each setter stores one value and returns the builder, so calls can be chained, and a later call
 * replaces the earlier value. build() checks the application first, then the bundle file when
 * developer support is off, then that a module name or bundle file is set, and throws
 * AssertionError at the first failure. An unset lifecycle state becomes BEFORE_CREATE.
 */
public class ReactInstanceManagerBuilder {

    private final List<ReactPackage> mPackages = new ArrayList<>();
    private Application mApplication;
    private String mJSMainModuleName;
    private String mJSBundleFile;
    private boolean mUseDeveloperSupport;
    private LifecycleState mInitialLifecycleState;
    private Activity mCurrentActivity;
    private DefaultHardwareBackBtnHandler mDefaultHardwareBackBtnHandler;
    private NativeModuleCallExceptionHandler mNativeModuleCallExceptionHandler;
    private DevBundleDownloadListener mDevBundleDownloadListener;

    ReactInstanceManagerBuilder() {
    }

    public ReactInstanceManagerBuilder setApplication(Application application) {
        mApplication = application;
        return this;
    }

    public ReactInstanceManagerBuilder setJSMainModuleName(String jsMainModuleName) {
        mJSMainModuleName = jsMainModuleName;
        return this;
    }

    public ReactInstanceManagerBuilder setJSBundleFile(String jsBundleFile) {
        mJSBundleFile = jsBundleFile;
        return this;
    }

    public ReactInstanceManagerBuilder addPackage(ReactPackage reactPackage) {
        mPackages.add(reactPackage);
        return this;
    }

    public ReactInstanceManagerBuilder setUseDeveloperSupport(boolean useDeveloperSupport) {
        mUseDeveloperSupport = useDeveloperSupport;
        return this;
    }

    public ReactInstanceManagerBuilder setInitialLifecycleState(LifecycleState initialLifecycleState) {
        mInitialLifecycleState = initialLifecycleState;
        return this;
    }

    public ReactInstanceManagerBuilder setCurrentActivity(Activity activity) {
        mCurrentActivity = activity;
        return this;
    }

    public ReactInstanceManagerBuilder setDefaultHardwareBackBtnHandler(DefaultHardwareBackBtnHandler handler) {
        mDefaultHardwareBackBtnHandler = handler;
        return this;
    }

    public ReactInstanceManagerBuilder setNativeModuleCallExceptionHandler(NativeModuleCallExceptionHandler handler) {
        mNativeModuleCallExceptionHandler = handler;
        return this;
    }

    public ReactInstanceManagerBuilder setDevBundleDownloadListener(DevBundleDownloadListener listener) {
        mDevBundleDownloadListener = listener;
        return this;
    }

    public ReactInstanceManager build() {
        if (mApplication == null) {
            throw new AssertionError("Application property has not been set with this builder");
        }
        if (!mUseDeveloperSupport && mJSBundleFile == null) {
            throw new AssertionError("JS Bundle File or Asset URL has to be provided when dev support is disabled");
        }
        if (mJSMainModuleName == null && mJSBundleFile == null) {
            throw new AssertionError("Either MainModuleName or JS Bundle File needs to be provided");
        }
        return new ReactInstanceManager(mApplication, mJSMainModuleName, mJSBundleFile, mPackages,
                mUseDeveloperSupport,
                mInitialLifecycleState == null ? LifecycleState.BEFORE_CREATE : mInitialLifecycleState,
                mCurrentActivity, mDefaultHardwareBackBtnHandler, mNativeModuleCallExceptionHandler,
                mDevBundleDownloadListener);
    }
}
