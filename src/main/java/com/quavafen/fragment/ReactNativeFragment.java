/*
 * Hosts a React Native screen inside a fragment. The ServiceItemInfo argument supplies launch
 * params that pick the package, component and title, and a bundle file for that package is either
 * loaded from disk or requested from RnUpdateManager. Update results come back through a
 * main-looper Handler and are filtered by this fragment's taskId, while render and app events
 * arrive through EventBus and are re-emitted to JS as device events. The flags hasLoadError and
 * isRootViewAdded, together with the nullable reactRootView and reactInstanceManager, decide
 * whether a load may start, whether the refresh button may reload, and whether a forced update
 * recreates the context. Every failure path ends in showNoData plus reportError, and onDestroy
 * tears down the instance, cancels the update task and unregisters every listener.
 */
package com.quavafen.fragment;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.xmilecustom.exception.ReactNativeFrameworkException;
import com.facebook.xmilecustom.exception.RnFrameworkCrashManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.quavafen.ad.request.AdRequestParams;
import com.quavafen.account.net.AccountManager;
import com.quavafen.base.net.BaseNetController;
import com.quavafen.carlife.bean.ServiceItemInfo;
import com.quavafen.crypto.FileUtils;
import com.quavafen.net.util.NetworkUtils;
import com.quavafen.util.display.StatusBarUtils;
import com.quavafen.event.EventCodeHolder;
import com.quavafen.headline.HeadlineListener;
import com.quavafen.headline.HeadlineEventBus;
import com.quavafen.reactnative.model.EventPayload;
import com.quavafen.reactnative.model.UpdateInfo2;
import com.quavafen.reactnative.report.ErrorUploadController;
import com.quavafen.reactnative.log.ReactLogger;
import com.quavafen.reactnative.rn.BundleManager;
import com.quavafen.reactnative.rn.RnBundleLoader;
import com.quavafen.reactnative.rn.RnPackage;
import com.quavafen.reactnative.rn.RnViewRegistry;
import com.quavafen.reactnative.task.RnUpdateManager;
import com.quavafen.reactnative.utils.ReactBundleLoader;
import com.quavafen.quavafen.R;
import com.quavafen.quavafen.application.QuavafenApplication;
import com.quavafen.theme.ThemeManager;
import com.quavafen.utils.DebugSettings;
import com.quavafen.utils.LogUtils;
import com.quavafen.view.component.CarNoDataView;
import com.quavafen.view.component.CarProgressbar;
import com.quavafen.webview.appinterface.WebAppInterface;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DefaultHardwareBackBtnHandler so React can return back presses that JS does not
 * consume. Implements HeadlineListener so headline values can be pushed to JS as handleMessage
 * events.
 */
public class ReactNativeFragment extends BaseFragment implements DefaultHardwareBackBtnHandler, HeadlineListener
{
    private static String TAG = ReactNativeFragment.class.getSimpleName();
    /**
     * Argument keys written by newInstance and read back in parseArguments.
     */
    static final String EXTRA_SERVICE2 = "extra_service";
    static final String EXTRA_POSITION2 = "extra_position";
    static final String IS_FRAGMENT = "is_fragment";
    /**
     * Filled from the launchParams JSON in parseArguments. They stay null when the service
     * argument is missing or its JSON has no launchParams object, and are empty strings when a
     * single key is absent.
     */
    private String componentName = null;
    private String packageName = null;
    private String moduleName = null;
    private String title2 = null;
    private String extra = null;
    /**
     * Local bundle file path for packageName, computed once in parseArguments. It is checked for
     * existence and size before the root view is attached in release mode.
     */
    private String bundlePath;
    /**
     * Created on the first onPageShow only and removed from RnFrameworkCrashManager in onDestroy.
     */
    private RnFrameworkCrashManager.onPageExceptionListener pageExceptionListener;
    /**
     * bundle是否加载失败
     */
    private boolean hasLoadError = false;
    /**
     * True once the root view is attached to reactRootLayout. startReactLoad refuses to start
     * while it is true, a forced update is applied only while it is true, and showNoData and
     * reloadBundle reset it.
     */
    private boolean isRootViewAdded = false;
    /**
     * Created lazily by the first reportError call and reused afterwards.
     */
    private ErrorUploadController errorReporter;

    /**
     * The isFragment flag selects the page chrome in initViews: the status-bar spacer and fragment
     * title bar when true, the activity title bar with its back button when false.
     */
    public static ReactNativeFragment newInstance(ServiceItemInfo serviceItemInfo, int position, boolean isFragment)
    {
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_SERVICE2, serviceItemInfo);
        bundle.putInt(EXTRA_POSITION2, position);
        bundle.putBoolean(IS_FRAGMENT, isFragment);
        ReactNativeFragment fragment = new ReactNativeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Title bar with a back button. It is hidden once the render-complete event 2000 arrives for
     * this task, and shown again by the crash listener so the user can still leave the page.
     */
    private View activityLayout;
    private CarNoDataView noDataView;
    private CarProgressbar progressBar;
    private ReactRootView reactRootView;
    private LinearLayout reactRootLayout;
    private ReactInstanceManager reactInstanceManager;
    /**
     * Created in startReactApp and given the bundle file by prepareBundle before build() is
     * called. destroyReact clears it so the next start builds a fresh one.
     */
    private ReactInstanceManagerBuilder instanceManagerBuilder;
    private ViewGroup contentView;
    /**
     * Key obtained from RnUpdateManager for this fragment instance. It tags update tasks, filters
     * Handler messages and render events, and keys the RnViewRegistry entry.
     */
    private String taskId;
    private Handler updateHandler;
    /**
     * Null means no bundle info is known yet. It is set from local disk in loadContent or from an
     * update result in the Handler, and reloadBundle clears it.
     */
    private UpdateInfo2 bundleInfo;
    private AlertDialog updateDialog;
    /**
     * optInt default 0 when the key is missing; 0 makes the fragment title bar visible in
     * initViews.
     */
    private int showTitle2;

    /**
     * Created per start with packageName and taskId. It is released on reload and on destroy.
     */
    private RnPackage reactPackage;
    /**
     * Stays true only when loadContent started from a local bundle without asking for an update.
     * The first render-complete event then enqueues exactly one update check; requestBundleUpdate
     * sets it to false so the check is never repeated.
     */
    private boolean shouldLoadOnRender = true;

    /**
     * Overwritten from the IS_FRAGMENT argument in parseArguments, so the initializer only matters
     * before that call.
     */
    private boolean isFragment = true;// 是否是以fragment的形式展示

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        contentView = (ViewGroup) inflater.inflate(R.layout.fragment_react_native, container, false);
        taskId = RnUpdateManager.getInstance(getContext()).getTaskKey(ReactNativeFragment.this.toString());

        // Order matters here. The Handler must exist before loadContent may pass it to
        // requestBundleUpdate, parseArguments must run before initViews reads isFragment and
        // showTitle2, and loadContent needs bundlePath from parseArguments.
        initUpdateHandler();
        parseArguments();
        initViews();
        loadContent();
        // Runs after parseArguments so setupTitle sees the parsed title.
        onLaunchParamsChanged();

        return contentView;
    }

    @Override
    public void onPageHide()
    {
        // Pauses the React host, then tells JS through an onPause device event. The event is
        // emitted only once a React context exists.
        super.onPageHide();
        if (reactInstanceManager != null)
        {
            if (getActivity() != null)
            {
                reactInstanceManager.onHostPause(getActivity());
            }
            if (reactInstanceManager.getCurrentReactContext() != null && reactInstanceManager.getCurrentReactContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class) != null)
            {
                reactInstanceManager.getCurrentReactContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("onPause", null);
            }

        }
        if(reactInstanceManager != null)
            reactInstanceManager.onHostPause(getActivity());
        // Logged with moduleName, which is null if the launch params failed to parse.
        ReactLogger.onPagePause(moduleName);
    }

    @Override
    public void onPageShow()
    {
        // Re-evaluates the debug button, resumes the host with this fragment as back handler, and
        // emits onResume to JS. The crash listener is registered only on the first show, because
        // registerCrashListener checks for null.
        super.onPageShow();
        initDevMenu();
        if (reactInstanceManager != null)
        {
            if (getActivity() != null)
            {
                reactInstanceManager.onHostResume(getActivity(), this);
            }
            if (reactInstanceManager.getCurrentReactContext() != null && reactInstanceManager.getCurrentReactContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class) != null)
            {
                reactInstanceManager.getCurrentReactContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("onResume", null);
            }
        }
        registerCrashListener();
    }

    /**
     * 展示rn调试按钮
     */
    private void initDevMenu()
    {
        View rnDev = contentView.findViewById(R.id.rn_dev);
        if (DebugSettings.isRnDebugOn())
        {
            rnDev.setVisibility(View.VISIBLE);
            rnDev.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    v.setVisibility(View.VISIBLE);
                    if (reactInstanceManager != null)
                    {
                        reactInstanceManager.showDevOptionsDialog();
                    }
                }
            });
            rnDev.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    v.setVisibility(View.INVISIBLE);
                    return false;
                }
            });
        } else
        {
            rnDev.setVisibility(View.GONE);
        }
    }

    private void initViews()
    {
        // Both title bars live in the same layout; only one is made visible below, depending on
        // isFragment.
        View fragmentLayout = contentView.findViewById(R.id.fragment_layout);
        activityLayout = contentView.findViewById(R.id.activity_layout);
        noDataView = (CarNoDataView) contentView.findViewById(R.id.react_native_fragment_carnodataview);
        progressBar = (CarProgressbar) contentView.findViewById(R.id.react_native_fragment_progress);
        // The activity-style back button finishes the host activity and does nothing when the
        // fragment is detached.
        activityLayout.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (getActivity() != null)
                {
                    getActivity().finish();
                }
            }
        });

        if (isFragment)
        {
            View statusBarView = contentView.findViewById(R.id.status_bar);
            // The spacer is sized to the real status-bar height so fragment content starts below
            // it.
            statusBarView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, StatusBarUtils.getStatusBarHeight(getResources())));
            statusBarView.setVisibility(View.VISIBLE);

            fragmentLayout.setVisibility(showTitle2 == 0 ? View.VISIBLE : View.GONE);
            activityLayout.setVisibility(View.GONE);
        } else
        {
            fragmentLayout.setVisibility(View.GONE);
            activityLayout.setVisibility(View.VISIBLE);
        }

        reactRootLayout = (LinearLayout) contentView.findViewById(R.id.react_root_layout);
        // The refresh button toasts a network error while offline. Otherwise it calls
        // reloadBundle, which does nothing unless a previous load failed.
        noDataView.setRefrshBtClickListner(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (!NetworkUtils.isNetworkAvailable(getContext()))
                {
                    Toast.makeText(getContext(), R.string.carlife_net_error, Toast.LENGTH_SHORT).show();
                } else
                {
                    reloadBundle();
                }
            }
        });

        // Starts with the no-data view visible when offline; a successful attach later hides it
        // through hideNoData.
        if (!NetworkUtils.isNetworkAvailable(getContext()))
        {
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    private void reloadBundle()
    {
        // Resetting these fields reopens the guard in startReactLoad, which needs reactRootView
        // null and isRootViewAdded false. Clearing bundleInfo makes loadContent read the disk
        // again instead of reusing stale info.
        if (hasLoadError)//加载失败之后重新进行加载操作
        {
            bundleInfo = null;
            hasLoadError = false;
            isRootViewAdded = false;
            if (reactInstanceManager != null)
            {
                reactInstanceManager.onHostDestroy(getActivity());
                reactInstanceManager.destroy();
                reactInstanceManager = null;
            }
            if (reactPackage != null)
            {
                reactPackage.release();
                reactPackage = null;
            }
            reactRootView = null;
            loadContent();
        }
    }

    private void loadContent()
    {
        // Debug mode loads from the development server, so it skips the local bundle check.
        if (DebugSettings.isRnDebugOn())
        {
            startReactLoad();
        } else
        {
            // A non-null result starts the load at once. A null result enqueues an update task
            // whose success message, 1001, starts the load later from the Handler.
            bundleInfo = ReactBundleLoader.loadBundleInfo(bundlePath);//加载本地存在的bundle
            if (bundleInfo != null)
            {
                startReactLoad();
            } else
            {
                requestBundleUpdate();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registered before onCreateView so render events for this task are not missed. It is
        // unregistered in onDestroy.
        EventBus.getDefault().register(this);
    }

    private void parseArguments()
    {
        // The service value must be a JSON string holding a launchParams object. For example,
        // {"launchParams":{"pkgName":"x","component":"Main"}} gives packageName "x", component
        // "Main", showTitle 0 and a bundle named x.android.bundle. A missing launchParams object
        // throws JSONException, which is only printed, so every field stays null.
        ServiceItemInfo service = (ServiceItemInfo) getArguments().get(EXTRA_SERVICE2);
        isFragment = getArguments().getBoolean(IS_FRAGMENT);
        if (service != null)
        {
            try
            {
                JSONObject value = new JSONObject(service.getValue());
                JSONObject args = value.getJSONObject("launchParams");
                title2 = args.optString("title");
                moduleName = args.optString("moduleName");
                packageName = args.optString("pkgName");
                componentName = args.optString("component");
                showTitle2 = args.optInt("showTitle");
                extra = args.optString("extra");// 带入rn的参数信息
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        // Computed even when the service argument is missing, using whatever packageName holds.
        bundlePath = RnBundleLoader.getFilePath(getContext(), packageName + ".android.bundle");
    }

    @Override
    public boolean isFullscreen()
    {
        // Used as the back-press hook. With an instance, the press goes to React, which calls
        // invokeDefaultOnBackPressed when JS does not consume it; without one, the base handling
        // runs. Both branches return false.
        if (reactInstanceManager != null)
        {
            reactInstanceManager.onBackPressed();
        } else
        {
            super.isFullscreen();
        }
        return false;
    }

    @Override
    public void onDestroy()
    {
        // The React instance is torn down before the package is released. The update task is
        // cancelled so the Handler gets no further result for this fragment.
        destroyReact();
        hideLoading3();
        if (reactPackage != null)
            reactPackage.release();
        RnUpdateManager.getInstance(getContext()).cancelTask(packageName, taskId, updateHandler);
        super.onDestroy();
        // Unregister the event bus
        EventBus.getDefault().unregister(this);
        RnFrameworkCrashManager.getInstance().removeListener(pageExceptionListener);
        HeadlineEventBus.getInstance().unregister(this);
    }

    @Override
    public void invokeDefaultOnBackPressed()
    {
        // Called by React after JS declines a back press; it falls through to the base class
        // handling.
        super.isFullscreen();
    }

    private void startReactApp()
    {
        LogUtils.error(TAG, "开始进行加载和渲染" + System.currentTimeMillis());
        // The builder is configured only when no root view is attached and an activity exists.
        // setCurrentActivity and the back handler both need that activity.
        if (!isRootViewAdded)
        {
            if (getActivity() != null)
            {
                reactRootView = new ReactRootView(getContext());
                reactPackage = new RnPackage(packageName, taskId);
                instanceManagerBuilder = ReactInstanceManager.builder()
                        .setApplication(QuavafenApplication.getInstance())
                        .setJSMainModuleName(packageName + ".android")
                        .addPackage(new MainReactPackage())
                        .addPackage(reactPackage)
                        .setUseDeveloperSupport(DebugSettings.isRnDebugOn())
                        .setInitialLifecycleState(LifecycleState.RESUMED)
                        .setDefaultHardwareBackBtnHandler(this)
                        .setCurrentActivity(getActivity());
                // Native-module exceptions are only reported. The page keeps showing, unlike
                // onBundleUpdateError, which also switches to the no-data view.
                instanceManagerBuilder.setNativeModuleCallExceptionHandler(new NativeModuleCallExceptionHandler()
                {
                    /**
                     * 捕捉react提供的方法内主动throw出来的异常进行上报，或者因为传递参数错误引起的异常上报
                     */
                    @Override
                    public void handleException(Exception e)
                    {
                        LogUtils.error(TAG, "NativeModule Call Exception" + e.getMessage());
                        reportError(e);
                    }
                });
            }
        }

        // prepareBundle either sets the local bundle file on the builder or decides the page
        // cannot load yet. Only a true result builds the instance.
        if (prepareBundle(bundlePath))
        {
            reactInstanceManager = instanceManagerBuilder.build();
            // Initial props reach the JS component registered as componentName. They carry request
            // header JSON, default ad request params, the mobile number when a logged-in user has
            // one, the debug flag, the base host, and the parsed launch params.
            Bundle initialProps = new Bundle();//初始化需要传递给RN的参数
            initialProps.putString("phead", BaseNetController.getPheadJson().toString());
            initialProps.putString("fullPhead", AdRequestParams.buildDefaultAdRequest(getContext(), "0", 0, 0).toString());
            if (AccountManager.getInstance().getUserInfo() != null && !TextUtils.isEmpty(AccountManager.getInstance().getUserInfo().getMobileNum()))
            {
                initialProps.putString("mobnum", AccountManager.getInstance().getUserInfo().getMobileNum());
            }
            initialProps.putBoolean("debug", DebugSettings.isRnDebugOn());
            initialProps.putString("host", BaseNetController.getBaseUrl());
            initialProps.putString("moduleName", moduleName);
            initialProps.putString("title", title2);
            try
            {
                initialProps.putInt("showTitle", showTitle2);
            } catch (NumberFormatException e)
            {
                LogUtils.error(TAG, e.getMessage());
            }
            initialProps.putString("extra", extra);
            // An exception from startReactApplication is routed to onBundleUpdateError, which
            // shows the no-data view, sets hasLoadError so the refresh button can reload, and
            // reports the error.
            if (reactRootView != null && !hasLoadError)//启动ReactRootView，将JS端渲染的组件插入此view
            {
                try
                {
                    reactRootView.startReactApplication(reactInstanceManager, componentName, initialProps);//componentName 为JS端注册到AppRegistry的组件名
                } catch (Exception e) {
                    onBundleUpdateError(e);
                }
            }
        } else
        {
            // No bundle was usable, so the attach state is cleared and a later update result or
            // reload can try again.
            isRootViewAdded = false;
        }
    }

    private void initUpdateHandler()
    {
        // Bound to the main looper so the UI calls below run on the UI thread. Messages may carry
        // a taskId in their data; one that names another fragment's task is ignored, while one
        // with no taskId is handled.
        updateHandler = new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                String taskId = null;
                if (msg.getData() != null)
                {
                    taskId = msg.getData().getString("taskId");
                }

                switch (msg.what)
                {
                    case 1000:
                        if (taskId != null && !taskId.equals(ReactNativeFragment.this.taskId))
                            break;
                        break;

                    // Update failure: only an Exception in msg.obj is acted on, and it moves the
                    // page to the error state.
                    case 1002:
                        if (taskId != null && !taskId.equals(ReactNativeFragment.this.taskId))
                            break;
                        if (msg.obj != null)
                        {
                            if (msg.obj instanceof Exception)
                            {
                                onBundleUpdateError((Exception) msg.obj);
                            }
                        }
                        break;

                    // Update success: the task is cancelled first so no further results arrive for
                    // it.
                    case 1001:
                        if (taskId != null && !taskId.equals(ReactNativeFragment.this.taskId))
                            break;
                        RnUpdateManager.getInstance(getContext()).cancelTask(packageName, ReactNativeFragment.this.taskId, updateHandler);
                        if (msg.obj != null && msg.obj instanceof UpdateInfo2)
                        {
                            UpdateInfo2 updateInfo2 = (UpdateInfo2) msg.obj;
                            // No bundle was known before, so the new info is stored and the first
                            // load starts now.
                            if (bundleInfo == null)
                            {
                                bundleInfo = updateInfo2;
                                //没有下载到RN的代码
                                startReactLoad();
                            } else
                            {
                                // A bundle is already running. Only a forced update that arrives
                                // while the root view is attached swaps the bundle, by recreating
                                // the React context in the background. A non-forced update leaves
                                // the current context running.
                                if (reactRootView != null && isRootViewAdded)
                                {
                                    if (updateInfo2.isForce())//强制更新
                                    {
                                        bundleInfo = updateInfo2;
                                        reactInstanceManager.recreateReactContextInBackground();
                                    }
                                }
                            }
                        }
                        break;
                }

            }
        };
    }

    private void setupTitle()
    {
        // Shows the text title unless titleUrl is set. With a URL, the image is loaded with memory
        // and disk caching, and the text stays visible only until a bitmap is present.
        final TextView titleView = (TextView) contentView.findViewById(cn.udesk.R.id.title);
        final ImageView titleImage = (ImageView) contentView.findViewById(R.id.title_image);
        if (TextUtils.isEmpty(titleUrl))
        {
            titleView.setText(title2);
            titleView.setVisibility(View.VISIBLE);
            titleImage.setVisibility(View.GONE);
        } else
        {
            titleView.setVisibility(titleImage.getDrawable() == null ? View.VISIBLE : View.GONE);
            titleImage.setVisibility(View.VISIBLE);

            // The loading listener hides the text title once the image has loaded, so it does not
            // show over the image.
            ImageLoader.getInstance().displayImage(titleUrl, titleImage, new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build(), new SimpleImageLoadingListener()
            {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    titleView.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    void onLaunchParamsChanged()
    {
        // Re-applies the title and shows the divider only while the theme background is unset.
        super.onLaunchParamsChanged();
        setupTitle();

        View divider = contentView.findViewById(R.id.divider);
        divider.setVisibility(ThemeManager.getInstance().isBackgroundUnset(getContext()) ? View.VISIBLE : View.GONE);
    }

    /**
     * Reached from Handler message 1002 and from a failed startReactApplication. Setting
     * hasLoadError is what lets the refresh button reload afterwards.
     */
    public void onBundleUpdateError(Exception e)
    {
        LogUtils.error(TAG, "onBundleUpdateError-----" + e.getMessage());
        hasLoadError = true;
        showNoData();
        reportError(e);
    }

    private void reportError(Exception e)
    {
        if (errorReporter == null)
        {
            errorReporter = new ErrorUploadController();
        }
        // The report is tagged with the downloaded bundle version for this package. Crash-manager
        // errors, which arrive as ReactNativeFrameworkException, use the framework subtype; all
        // other errors use moduleName.
        int versionCode = BundleManager.getDownloadVersion(getActivity(), packageName);
        String subType = (e instanceof ReactNativeFrameworkException) ? ErrorUploadController.FRAMEWORK_ERROR : moduleName;
        errorReporter.upload(ErrorUploadController.buildErrorInfo(e, subType, e.getMessage(), versionCode, 0));
    }

    private void addRootViewToLayout()
    {
        // In release mode the view is attached only when it has no parent and the bundle file
        // exists with a nonzero size. In debug mode it is attached without file checks, since the
        // bundle comes from the development server. Both paths set isRootViewAdded, which stops a
        // second start and allows a forced update to apply.
        if (reactRootView != null && reactRootView.getParent() == null &&
                FileUtils.exists(bundlePath) &&
                FileUtils.getFileSize(new File(bundlePath)) > 0 && !DebugSettings.isRnDebugOn())
        {
            hideNoData();
            reactRootLayout.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            reactRootLayout.addView(reactRootView, params);
            isRootViewAdded = true;
            LogUtils.error(TAG, "load view success");
        } else if (DebugSettings.isRnDebugOn())
        {
            hideNoData();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            reactRootLayout.addView(reactRootView, params);
            isRootViewAdded = true;
        }

    }

    /**
     * Always true in debug mode, because the builder then loads from the development server. In
     * release mode it is true only when the file exists, and it sets that file on the builder.
     */
    private boolean prepareBundle(String bundlePath)
    {
        boolean result = true;
        if (!DebugSettings.isRnDebugOn())
        {
            if (FileUtils.exists(bundlePath))
                instanceManagerBuilder.setJSBundleFile(bundlePath);
            else if (!FileUtils.exists(bundlePath) && BundleManager.getDownloadVersion(getActivity(), packageName) == 0 &&
                    (bundleInfo != null && bundleInfo.getUpdateType() == 0))
            {
                //直接展示更新弹窗
                hideLoading3();
                showNoData();
                showUpdateDialog();
                result = false;
            } else
            {
                //下载的时候不做处理 处理会在更新返回之后重新加载
                result = false;
            }
        }

        return result;
    }

    private void showUpdateDialog()
    {
        // The dialog is built once and reused, so repeated failures only show it again. The close
        // and cancel buttons dismiss it with a toast saying the feature is unusable without the
        // download.
        if (getActivity() != null && updateDialog == null)
        {
            View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_update_app, null);
            updateDialog = new AlertDialog.Builder(getActivity()).setView(contentView).create();
            contentView.findViewById(R.id.iv_update_app_close).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    updateDialog.dismiss();
                    Toast.makeText(getActivity(), R.string.if_dont_download_cant_use_this_feture, Toast.LENGTH_SHORT).show();
                }
            });
            contentView.findViewById(R.id.btn_update_app_cancel).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    updateDialog.dismiss();
                    Toast.makeText(getActivity(), R.string.if_dont_download_cant_use_this_feture, Toast.LENGTH_SHORT).show();
                }
            });
            // The download button dismisses the dialog, starts the app package download through
            // WebAppInterface and shows a downloading toast.
            contentView.findViewById(R.id.btn_update_app_download).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    updateDialog.dismiss();
                    WebAppInterface interface2 = new WebAppInterface(getActivity());
                    interface2.downloadFile(getResources().getString(R.string.app_name), "https://release.example/android/yunying/1023/app.apk", "com.quavafen.quavafen");
                    Toast.makeText(getActivity(), R.string.map_offline_downstate_downloading, Toast.LENGTH_SHORT).show();
                }
            });
        }
        // show() is called only when the dialog is not already showing, so repeated calls do not
        // stack it.
        if (updateDialog != null && !updateDialog.isShowing())
        {
            updateDialog.show();
        }

    }

    /**
     * Reached through event 2010, whose payload value is the action string. It subscribes this
     * fragment to that action with HeadlineEventBus.
     */
    @Override
    public void onValueCleared(String action)
    {
        HeadlineEventBus.getInstance().register(action, this);
    }

    /**
     * Wraps the action and raw body into a JSON string and emits it to JS as handleMessage. Values
     * that arrive before a React context exists are dropped.
     */
    @Override
    public void onValueChanged(String action, String rawResult)
    {
        if (getReactContext() != null)
        {
            try
            {
                JSONObject params = new JSONObject();
                params.put("action", action);
                params.put("body", rawResult);
                getReactContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("handleMessage", params.toString());
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    /*
     * 销毁React实例和根视图
     */
    private void destroyReact()
    {
        // Removes the view registered under taskId, destroys the instance and unmounts the root
        // view. Clearing the builder forces the next start to build a fresh one.
        RnViewRegistry.getInstance().remove(taskId);
        if (reactInstanceManager != null)
        {
            reactInstanceManager.onHostDestroy(getActivity());
            reactInstanceManager.destroy();
            reactInstanceManager = null;
        }
        if (reactRootView != null)
        {
            reactRootView.unmountReactApplication();
            reactRootView = null;
        }
        if (instanceManagerBuilder != null)
        {
            instanceManagerBuilder = null;
        }
    }

    /*
     * 隐藏加载失败ui
     */
    private void hideNoData()
    {
        // Posts to the UI thread and does nothing while the fragment is detached.
        if (noDataView != null)
        {
            LogUtils.error(TAG, "隐藏nodataView");
            if (getActivity() != null)
            {
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        noDataView.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /*
     * 显示加载失败ui
     */
    private void showNoData()
    {
        // Clears the attach flag and removes the root view before showing the error view. The view
        // is updated only if it is not already visible, and only while attached to an activity.
        isRootViewAdded = false;
        hideLoading3();
        removeRootView();
        if (noDataView != null && noDataView.getVisibility() != View.VISIBLE)
        {
            if(getActivity() != null){
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        noDataView.setVisibility(View.VISIBLE);
                        noDataView.setNoDataType(2);
                    }
                });
            }

        }
    }

    /*
     * 显示加载中状态
     */
    public void showLoading()
    {
        hideNoData();
        removeRootView();
        if(getActivity() != null){
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    progressBar.setVisibility(View.VISIBLE);
                }
            });
        }

    }

    private void hideLoading3()
    {
        // Skipped when detached, so the progress bar can stay visible if the activity is gone.
        if(getActivity() != null){
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    private void startReactLoad()
    {
        // The guard below stops a second start while a root view exists or is attached.
        // Activity.runOnUiThread runs at once when already on the UI thread, so loads begun from
        // onCreateView or the Handler happen synchronously.
        hideNoData();
        if (reactRootView == null && !isRootViewAdded)
        {
            //开始渲染就把rootView添加到容器
            if(getActivity() != null){
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        startReactApp();
                        // hasLoadError is read after startReactApp because a failing
                        // startReactApplication sets it through onBundleUpdateError.
                        if (!hasLoadError)
                        {
                            LogUtils.error(TAG, "addReactRootView");
                            addRootViewToLayout();
                        } else
                        {
                            LogUtils.error(TAG, "load bundle no dataview");
                            showNoData();
                        }
                    }
                });
            }

        }
    }

    // EventBus事件在主线程回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(EventCodeHolder eventCode)
    {
        if (eventCode != null)
        {
            String eventPayloadName = null;
            EventPayload payload = null;
            if ((eventCode.getData() != null && eventCode.getData() instanceof EventPayload))
            {
                payload = (EventPayload) eventCode.getData();
                eventPayloadName = payload.getName();
            }
            switch (eventCode.getCode())
            {
                case 2001:
                case 2004:
                case 2005:
                    break;

                case 2000://界面渲染完成
                    LogUtils.error(TAG, "渲染完毕进行展示" + System.currentTimeMillis());
                    // Matches only a render event whose payload name is this fragment's taskId, so
                    // renders from other RN pages are ignored. The custom title bar is dropped in
                    // favour of the one rendered by JS.
                    if (taskId.equals(eventPayloadName))
                    {
                        activityLayout.setVisibility(View.GONE);//界面渲染完成之后移除自定义标题栏，使用rn提供的标题
                        //渲染完成之后移除,加载结束统一去除
                        hideLoading3();
                        if (shouldLoadOnRender)//首次渲染完成后请求RN更新
                            requestBundleUpdate();
                    }
                    break;
                case 2006:
                    // Forwards a WritableMap payload to JS as RNTORN after merging it into a newly
                    // created map. It needs a React context, otherwise the event is dropped.
                    if (payload != null && reactInstanceManager != null && reactInstanceManager.getCurrentReactContext() != null && payload.getValue() != null && payload.getValue() instanceof WritableMap)
                    {
                        WritableMap readyToSend2 = Arguments.createMap();
                        readyToSend2.merge((WritableMap) payload.getValue());
                        reactInstanceManager.getCurrentReactContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit("RNTORN", readyToSend2);
                    }

                    break;

                case 2003:// 登录状态变化
                    notifyLoginStatusChanged();
                    break;
                // Car add, edit and delete events are each re-emitted to JS under their own event
                // name, and only once a React context exists.
                case 2007:// 汽车中心添加汽车
                    if (reactInstanceManager != null)
                    {
                        if (reactInstanceManager.getCurrentReactContext() != null && reactInstanceManager.getCurrentReactContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class) != null)
                        {
                            reactInstanceManager.getCurrentReactContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                    .emit("onCarInfoADD", null);
                        }
                    }
                    break;
                case 2008:// 汽车中心修改汽车
                    if (reactInstanceManager != null)
                    {
                        if (reactInstanceManager.getCurrentReactContext() != null && reactInstanceManager.getCurrentReactContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class) != null)
                        {
                            reactInstanceManager.getCurrentReactContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                    .emit("onCarInfoEdit", null);
                        }
                    }
                    break;
                case 2009:// 汽车中心删除汽车
                    if (reactInstanceManager != null)
                    {
                        if (reactInstanceManager.getCurrentReactContext() != null && reactInstanceManager.getCurrentReactContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class) != null)
                        {
                            reactInstanceManager.getCurrentReactContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                    .emit("onCarInfoDelete", null);
                        }
                    }
                    break;
                case 2010:
                    // Expects the data to be an EventPayload with a non-null value; its string
                    // form is the action to subscribe to.
                    onValueCleared(((EventPayload) eventCode.getData()).getValue().toString());
                    break;
            }
        }

    }

    /**
     * Public so other code can push a login change. Nothing is emitted before the React context is
     * ready.
     */
    public void notifyLoginStatusChanged()
    {
        if (reactInstanceManager != null)
        {
            if (reactInstanceManager.getCurrentReactContext() != null && reactInstanceManager.getCurrentReactContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class) != null)
            {
                reactInstanceManager.getCurrentReactContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("onLoginStatusChanged", null);
            }
        }
    }

    private void registerCrashListener()
    {
        // Registered once per fragment. The listener compares the crashed context with this
        // fragment's own context, so crashes in other React pages are ignored.
        if (pageExceptionListener == null)
        {
            pageExceptionListener = new RnFrameworkCrashManager.onPageExceptionListener()
            {
                @Override
                public void onPageException(ReactContext reactContext, String error)
                {
                    if (reactContext == null || reactContext != getReactContext())
                        return;
                    removeRootView();
                    showNoData();
                    if (activityLayout != null)
                    {
                        // The activity title bar is shown again so its back button is available on
                        // the error page.
                        activityLayout.setVisibility(View.VISIBLE);
                    }
                    // Set after showNoData so the refresh button can rebuild the instance. The
                    // error is reported as a framework exception.
                    hasLoadError = true;
                    reportError(new ReactNativeFrameworkException(error));
                }
            };
            RnFrameworkCrashManager.getInstance().addOnPageExceptionListener(pageExceptionListener);
        }
    }

    private void removeRootView()
    {
        // Detaches and unmounts the React view and hides its container. Any pending update task is
        // also cancelled, so a later Handler result for it does not arrive.
        if (reactRootLayout != null && reactRootView != null)
        {
            reactRootLayout.removeView(reactRootView);
            reactRootView.unmountReactApplication();
            reactRootLayout.setVisibility(View.GONE);
            RnUpdateManager.getInstance(getContext()).cancelTask(packageName, taskId, updateHandler);
        }
    }

    /**
     * Null until an instance exists and its context has been created.
     */
    private ReactContext getReactContext()
    {
        if (reactInstanceManager != null && reactInstanceManager.getCurrentReactContext() != null)
            return reactInstanceManager.getCurrentReactContext();
        return null;
    }

    private void requestBundleUpdate()
    {
        // Cleared first so the render-complete event does not enqueue a second task. The result
        // returns through updateHandler as message 1001 or 1002.
        shouldLoadOnRender = false;
        RnUpdateManager.getInstance(getContext()).enqueueTask(packageName, taskId, updateHandler);
    }
}
