// Stand-in for React Native's com.facebook.react.ReactInstanceManager (0.47 shape; the real engine
// needs native libraries and a JavaScript VM). No JavaScript runs. Creating the context (when a
// ReactRootView starts an application, or on recreate) makes a ReactApplicationContext, registers
// the native modules of every added package (ReactPackage.createNativeModules) and hands it the
// exception handler; host lifecycle calls move the current activity in and out of that context.
// The bundle file and main module name given to the builder stay readable (getJSBundleFile,
// getJSMainModuleName). onBackPressed emits "hardwareBackPress" and, with no JavaScript to consume
// it, runs the host's default back handling.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.devsupport.interfaces.DevBundleDownloadListener;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {

    private final Application mApplication;
    private final String mJSMainModuleName;
    private final String mJSBundleFile;
    private final List<ReactPackage> mPackages;
    private final boolean mUseDeveloperSupport;
    private final NativeModuleCallExceptionHandler mNativeModuleCallExceptionHandler;
    private final DevBundleDownloadListener mDevBundleDownloadListener;
    private LifecycleState mLifecycleState;
    private Activity mCurrentActivity;
    private DefaultHardwareBackBtnHandler mDefaultBackButtonImpl;
    private ReactContext mCurrentReactContext;
    private boolean mHasStartedCreatingInitialContext;

    ReactInstanceManager(Application application, String jsMainModuleName, String jsBundleFile,
            List<ReactPackage> packages, boolean useDeveloperSupport, LifecycleState initialLifecycleState,
            Activity currentActivity, DefaultHardwareBackBtnHandler defaultBackButtonImpl,
            NativeModuleCallExceptionHandler nativeModuleCallExceptionHandler,
            DevBundleDownloadListener devBundleDownloadListener) {
        mApplication = application;
        mJSMainModuleName = jsMainModuleName;
        mJSBundleFile = jsBundleFile;
        mPackages = new ArrayList<>(packages);
        mUseDeveloperSupport = useDeveloperSupport;
        mLifecycleState = initialLifecycleState;
        mCurrentActivity = currentActivity;
        mDefaultBackButtonImpl = defaultBackButtonImpl;
        mNativeModuleCallExceptionHandler = nativeModuleCallExceptionHandler;
        mDevBundleDownloadListener = devBundleDownloadListener;
    }

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    public String getJSBundleFile() {
        return mJSBundleFile;
    }

    public String getJSMainModuleName() {
        return mJSMainModuleName;
    }

    public boolean hasStartedCreatingInitialContext() {
        return mHasStartedCreatingInitialContext;
    }

    /**
     * Any number of calls is accepted, while React Native fails a second call and asks for
     * recreateReactContextInBackground instead.
     */
    public void createReactContextInBackground() {
        mHasStartedCreatingInitialContext = true;
        recreateReactContextInBackground();
    }

    /**
     * The context is built at once on the calling thread and no bundle is loaded, while React
     * Native builds it on a background thread and runs the JavaScript bundle.
     */
    public void recreateReactContextInBackground() {
        mHasStartedCreatingInitialContext = true;
        if (mCurrentReactContext != null) {
            mCurrentReactContext.destroy();
            mCurrentReactContext = null;
        }
        ReactApplicationContext reactContext = new ReactApplicationContext(mApplication);
        reactContext.setNativeModuleCallExceptionHandler(mNativeModuleCallExceptionHandler);
        List<NativeModule> modules = new ArrayList<>();
        for (ReactPackage reactPackage : mPackages) {
            modules.addAll(reactPackage.createNativeModules(reactContext));
        }
        reactContext.initializeWithModules(modules);
        mCurrentReactContext = reactContext;
        if (mLifecycleState == LifecycleState.RESUMED) {
            reactContext.onHostResume(mCurrentActivity);
        }
    }

    public ReactContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        mDefaultBackButtonImpl = defaultBackButtonImpl;
        mCurrentActivity = activity;
        mLifecycleState = LifecycleState.RESUMED;
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onHostResume(activity);
        }
    }

    public void onHostPause() {
        mDefaultBackButtonImpl = null;
        mLifecycleState = LifecycleState.BEFORE_RESUME;
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onHostPause();
        }
    }

    /**
     * The activity is ignored, while React Native checks that it is the current activity before
     * pausing.
     */
    public void onHostPause(Activity activity) {
        onHostPause();
    }

    public void onHostDestroy() {
        mCurrentActivity = null;
        mLifecycleState = LifecycleState.BEFORE_CREATE;
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onHostDestroy();
        }
    }

    public void onHostDestroy(Activity activity) {
        if (activity == mCurrentActivity) {
            onHostDestroy();
        }
    }

    public void onBackPressed() {
        if (mCurrentReactContext != null) {
            mCurrentReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("hardwareBackPress", null);
        }
        if (mDefaultBackButtonImpl != null) {
            mDefaultBackButtonImpl.invokeDefaultOnBackPressed();
        }
    }

    /** Developer support (a menu served by the packager) is not part of the stand-in. */
    public void showDevOptionsDialog() {
    }

    public void destroy() {
        if (mCurrentReactContext != null) {
            mCurrentReactContext.destroy();
            mCurrentReactContext = null;
        }
        mHasStartedCreatingInitialContext = false;
        mCurrentActivity = null;
        mLifecycleState = LifecycleState.BEFORE_CREATE;
    }
}
