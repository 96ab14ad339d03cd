/*
 * Exposes native Android actions to JavaScript as a React Native module named XmBridge, covering
 * sharing, login, payment, downloads, image picking and preview, clipboard, analytics and screen
 * navigation. Most methods parse a JSON string sent from script, call an app singleton or a
 * platform service, and answer through a one-shot bridge Callback whose argument is built by
 * getArrayFromArgs or getArrayFromBoolean. Work that touches views or UI-bound services goes
 * through runInMainThread or UiThreadUtil so it runs on the main looper. Page events go to the
 * default EventBus through sendEvent, tagged with the package name and task ID that the host sets
 * through setPkgName and setTaskId. After destory clears the context, methods that check mContext
 * do nothing.
 */
package com.quavafen.reactnative.rn;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.module.annotations.ReactModule;
import com.quavafen.account.net.AccountManager;
import com.quavafen.account.pointwall.PointWallManager;
import com.quavafen.base.net.BaseNetController;
import com.quavafen.constants.config.AppStartConfig;
import com.quavafen.carlife.util.SettingsPrefs;
import com.quavafen.download.DownloadManager2;
import com.quavafen.event.EventCodeHolder;
import com.quavafen.stats.StatsReporter;
import com.quavafen.gallery.CompFullScreenViewActivity;
import com.quavafen.headline.HeadlineEventBus;
import com.quavafen.imagechoose.ImageChooser;
import com.quavafen.jump.LaunchDispatcher;
import com.quavafen.mine.MineInfoActivity;
import com.quavafen.pay.PayManager;
import com.quavafen.pay.data.PayInfo;
import com.quavafen.pay.data.PayInfoParser;
import com.quavafen.reactnative.RnCallback;
import com.quavafen.reactnative.model.EventPayload;
import com.quavafen.reactnative.report.ErrorUploadController;
import com.quavafen.setttings.SettingsActivity;
import com.quavafen.quavafen.R;
import com.quavafen.quavafen.application.QuavafenApplication;
import com.quavafen.utils.AppUtils;
import com.quavafen.utils.LogUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * One instance serves one React application context, so handler state left by one call, such as
 * mHandler, is seen by later calls on the same module.
 */
@ReactModule(name = "XmBridge") public class NativeAppInterface extends
        ReactContextBaseJavaModule {
    /**
     * Application context taken in the constructor, so it is not tied to any one screen; destory
     * sets it to null.
     */
    private Context mContext;
    private String mPkgName;// 任务包名
    /**
     * Status strings that both share methods send as the single callback value, for success, error
     * and cancel in that order.
     */
    private final String SUCCESS_STATUS = "1";
    private final String ERRER_STATUS = "0";
    private final String CANCEL_STATUS = "-1";
    /**
     * Class.toString yields "class " followed by the fully qualified name, so log lines carry that
     * whole string as their tag.
     */
    private String TAG = NativeAppInterface.class.toString();
    private String mTaskId;// 任务ID

    /**
     * Created lazily by nativeDownloadFile on first use and reused afterward.
     */
    private DownloadManager mDownloadManager;

    /**
     * Non-null only while a gotoLoginDirectly request is waiting for its result. A call made while
     * it is set sends no request and never invokes its own callback.
     */
    private Handler mHandler;// 登陆结果通知成功handler

    /**
     * Numeric results passed to the gotoPay callback for message codes 70001, 70002 and 70004
     * respectively.
     */
    private int PAY_SUCCESS = 1;

    private int PAY_FAIL = 2;

    private int PAY_WAIT_CONFIRM = 3;

    /**
     * Holds each gotoPay handler from registration until its result arrives, alongside the
     * reference PayManager keeps; each handler removes itself on a result.
     */
    private HashSet<Handler> mHandlers = new HashSet<Handler>();

    /**
     * Used only by gotoPay handlers, to report exceptions thrown while delivering a payment
     * result.
     */
    ErrorUploadController mErrorUploadNetController;

    /**
     * Stores the application context rather than the React context, and creates one error uploader
     * per module instance.
     */
    public NativeAppInterface(ReactApplicationContext reactApplicationContext) {
        super(reactApplicationContext);
        mContext = reactApplicationContext.getApplicationContext();
        mErrorUploadNetController = new ErrorUploadController();
    }

    /**
     * Logs the raw JSON at error level, then hands it to LaunchDispatcher together with the
     * application instance, so it needs no current activity.
     */
    @ReactMethod public void launch(String json) {
        LogUtils.error(TAG, json);
        LaunchDispatcher.dispatchJson(QuavafenApplication.getInstance(), json);
    }

    /**
     * Passthroughs that let script write to logcat at error or info level under a tag of its own
     * choosing.
     */
    @ReactMethod public void e(String tag, String s) {
        Log.e(tag, s);
    }

    @ReactMethod public void i(String tag, String s) {
        Log.i(tag, s);
    }

    /**
     * Shares a web link card built from media, title, targetUrl, iconUrl and content. It returns
     * without calling back if json or callback is null, if there is no activity or context, or if
     * media is outside 1 to 5. Otherwise the callback gets exactly one of the three status
     * strings; onStart reports nothing.
     */
    @ReactMethod public void shareDirectly(String json,
            final com.facebook.react.bridge.Callback callback) {
        if (json == null || callback == null) {
            return;
        }
        // media: WECHAT_TIMELINE = 1, WECHAT = 2, SINA_WEIBO = 3, QZONE = 4,
        // QQ_FRIENDS = 5
        JSONObject jsonObject = JSON.parseObject(json);
        // fastjson's getIntValue yields 0 when media is absent, and 0 falls to the default case,
        // which ends the call below.
        int mediaType = jsonObject.getIntValue("media");
        final String title = jsonObject.getString("title");
        final String targetUrl = jsonObject.getString("targetUrl");
        final String iconUrl = jsonObject.getString("iconUrl");
        final String content = jsonObject.getString("content");
        // The activity is captured here on the bridge thread, and the posted share runs against
        // this same instance even if the current activity changes first.
        final Activity activity = getActivity();
        if (activity == null || mContext == null) {
            return;
        }
        // Each code from 1 to 5 selects one SHARE_MEDIA constant; media 0 or 6 leaves platform
        // null, so the method returns just below.
        SHARE_MEDIA platform = null;
        switch (mediaType) {
            case 5:
                platform = SHARE_MEDIA.QQ;
                break;
            case 4:
                platform = SHARE_MEDIA.QZONE;
                break;
            case 1:
                platform = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
            case 2:
                platform = SHARE_MEDIA.WEIXIN;
                break;
            case 3:
                platform = SHARE_MEDIA.SINA;
                break;
            default:
                break;
        }
        if (platform == null) {
            return;
        }
        // Copied into a final local because platform is reassigned in the switch and the anonymous
        // Runnable can only capture effectively final values.
        final SHARE_MEDIA finalPlatform = platform;
        runInMainThread(new Runnable() {

            @Override public void run() {
                if (activity != null) {
                    // A blank iconUrl gives a link card with no thumbnail instead of an image
                    // built from an empty URL.
                    UMImage image = TextUtils.isEmpty(iconUrl) ? null : new UMImage(activity,
                            iconUrl);
                    UMWeb web = new UMWeb(targetUrl, title, content, image);
                    new ShareAction(activity).withMedia(web).setPlatform(finalPlatform).setCallback(
                            new UMShareListener() {
                                @Override public void onResult(SHARE_MEDIA share_media) {
                                    // A successful share is reported to stats with the platform
                                    // and title before script is told.
                                    StatsReporter.reportShare(mContext, share_media, title);
                                    if (callback != null) {
                                        callback.invoke(getArrayFromArgs(SUCCESS_STATUS));
                                    }
                                }

                                @Override public void onError(SHARE_MEDIA share_media,
                                        Throwable throwable) {
                                    if (callback != null) {
                                        callback.invoke(getArrayFromArgs(ERRER_STATUS));
                                    }
                                }

                                @Override public void onCancel(SHARE_MEDIA share_media) {
                                    if (callback != null) {
                                        callback.invoke(getArrayFromArgs(CANCEL_STATUS));
                                    }
                                }

                                @Override public void onStart(SHARE_MEDIA share_media) {
                                }
                            }).share();
                }
            }
        });
    }

    /**
     * Shares the image at targetUrl as a picture rather than a link card, and uses title only for
     * the stats report on success. It accepts media 1, 2, 4 and 5 only, so media 3 returns without
     * a callback. The activity is checked before the JSON is parsed, so a missing activity ends
     * the call before json is read.
     */
    @ReactMethod public void shareImageDirectly(String json,
            final com.facebook.react.bridge.Callback callback) {
        final Activity activity = getActivity();
        if (activity == null || mContext == null) {
            return;
        }
        JSONObject jsonObject = JSON.parseObject(json);
        int mediaType = jsonObject.getIntValue("media");
        final String targetUrl = jsonObject.getString("targetUrl");
        final String title = jsonObject.getString("title");
        SHARE_MEDIA platform = null;
        switch (mediaType) {
            case 5:
                platform = SHARE_MEDIA.QQ;
                break;
            case 4:
                platform = SHARE_MEDIA.QZONE;
                break;
            case 1:
                platform = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
            case 2:
                platform = SHARE_MEDIA.WEIXIN;
                break;
            default:
                break;
        }
        if (platform == null) {
            return;
        }
        final SHARE_MEDIA finalPlatform = platform;
        runInMainThread(new Runnable() {

            @Override public void run() {
                if (activity != null) {
                    UMImage image = TextUtils.isEmpty(targetUrl) ? null : new UMImage(activity,
                            targetUrl);
                    // The shared image is built from the application context and targetUrl. The
                    // listener sends the same three status strings as shareDirectly and also logs
                    // each stage.
                    new ShareAction(activity).withMedia(new UMImage(mContext, targetUrl))
                            .setPlatform(finalPlatform).setCallback(new UMShareListener() {
                        @Override public void onResult(SHARE_MEDIA share_media) {
                            StatsReporter.reportShare(mContext, share_media, title);
                            if (callback != null) {
                                callback.invoke(getArrayFromArgs(SUCCESS_STATUS));
                            }
                            Log.e(TAG, share_media + "success");
                        }

                        @Override public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                            Log.e(TAG, String.valueOf(throwable.getMessage()));
                            if (callback != null) {
                                callback.invoke(getArrayFromArgs(ERRER_STATUS));
                            }
                        }

                        @Override public void onCancel(SHARE_MEDIA share_media) {
                            Log.e(TAG, share_media + "cancel");
                            if (callback != null) {
                                callback.invoke(getArrayFromArgs(CANCEL_STATUS));
                            }
                        }

                        @Override public void onStart(SHARE_MEDIA share_media) {
                            Log.e(TAG, share_media + "start");
                        }
                    }).share();
                }
            }
        });
    }

    /**
     * Pushes each string into a new native array in argument order, and returns null rather than
     * an empty array when there are no arguments. Callers pass the array as one callback argument,
     * so script receives a nested value such as ["1"].
     */
    private WritableArray getArrayFromArgs(String... args) {
        WritableArray arr = null;
        if (args.length > 0) {
            arr = new WritableNativeArray();
            for (String arg : args) {
                arr.pushString(arg);
            }
        }
        return arr;
    }

    /**
     * Wraps one boolean in a one-element array, so script receives an argument such as [true].
     */
    private WritableArray getArrayFromBoolean(Boolean arg) {
        WritableArray arr = new WritableNativeArray();
        arr.pushBoolean(arg);
        return arr;
    }

    /**
     * Builds the common header JSON on the main thread and passes its string form as a plain
     * argument, or null when getPheadJson returns null.
     */
    @ReactMethod public void getPheadJson(final Callback callback) {
        runInMainThread(new Runnable() {

            @Override public void run() {
                org.json.JSONObject jsonObject = BaseNetController.getPheadJson();
                String json = jsonObject == null ? null : (jsonObject.toString());
                if (callback != null) {
                    callback.invoke(json);
                }
            }
        });
    }

    /**
     * Answers synchronously on the calling bridge thread with [true] or [false].
     */
    @ReactMethod public void isLogin(final Callback callback) {
        callback.invoke(getArrayFromBoolean(AccountManager.getInstance().isLoggedIn()));
    }

    /**
     * When already logged in, the current token is returned at once. Otherwise login is requested,
     * and the callback runs only from onAccountAttach, with the token current at that moment.
     */
    @ReactMethod public void gotoLogin(final Callback callback) {
        final AccountManager manager = AccountManager.getInstance();
        if (!manager.isLoggedIn()) {
            manager.requireLogin(new AccountManager.OnAccountAttachListener() {
                @Override public void onAccountAttach() {
                    callback.invoke(getArrayFromArgs(manager.getToken()));
                }
            });
        } else {
            callback.invoke(getArrayFromArgs(manager.getToken()));
        }
    }

    /**
     * Logs in with phone and code taken from the JSON, for example {"phone":"...","code":"..."},
     * and answers [true] or [false] from the result message. Null or blank json answers [false] at
     * once; unparsable JSON answers nothing.
     */
    @ReactMethod public void gotoLoginDirectly(String json,
            final com.facebook.react.bridge.Callback callback) {
        if (json == null || TextUtils.isEmpty(json.trim())) {
            callback.invoke(getArrayFromBoolean(false));
        } else {
            org.json.JSONObject jsonObject = null;
            try {
                jsonObject = new org.json.JSONObject(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (jsonObject != null) {
                final String phone = jsonObject.optString("phone");
                final String code = jsonObject.optString("code");
                final AccountManager manager = AccountManager.getInstance();
                // Only the first pending call creates and registers a handler. A repeat call made
                // while one is waiting does nothing.
                if (mHandler == null) {
                    mHandler = new Handler(Looper.getMainLooper()) {
                        @Override public void handleMessage(Message msg) {
                            switch (msg.what) {
                                // Each of the two result codes answers the callback, unregisters
                                // this handler from type 1 and clears mHandler so a later call can
                                // log in again; any other code leaves it waiting.
                                case 11001:
                                    if (callback != null) {
                                        callback.invoke(getArrayFromBoolean(true));
                                    }
                                    manager.unregisterHandlerForType(1, mHandler);
                                    mHandler = null;
                                    break;
                                case 11002:
                                    if (callback != null) {
                                        callback.invoke(getArrayFromBoolean(false));
                                    }
                                    manager.unregisterHandlerForType(1, mHandler);
                                    mHandler = null;
                                    break;
                                default:
                                    break;
                            }
                        }
                    };
                    // The handler is registered before requestLogin so that a result posted during
                    // the request still finds it.
                    manager.registerHandlerForType(1, mHandler);
                    manager.requestLogin("", phone, code, "", 0, 1);
                }
            }
        }
    }

    /**
     * Closes whichever activity currently hosts React; with none, it does nothing.
     */
    @ReactMethod public void finishSelf() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Any exception from the package check counts as not installed, so the callback still receives
     * [false].
     */
    @ReactMethod public void isAppInstall(final String packageName, final Callback callback) {
        runInMainThread(new Runnable() {

            @Override public void run() {
                boolean result = false;
                try {
                    result = AppUtils.isPackageInstalled(mContext, packageName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback.invoke(getArrayFromBoolean(result));
            }
        });
    }

    /**
     * Resolves fileName against the public external directory for dirType. For example, "Download"
     * and "app.apk" give .../Download/app.apk, which passes the check and is then tested for
     * existence. A name such as "../x" escapes the directory and answers [false] without touching
     * the file.
     */
    @ReactMethod public void isSDCardFileExist(String dirType, String fileName, Callback callback) {
        File file = Environment.getExternalStoragePublicDirectory(dirType);
        File file1 = new File(file.getPath() + File.separator + fileName);
        if (!isInsideDirectory(file, file1)) {
            callback.invoke(getArrayFromBoolean(false));
            return;
        }
        callback.invoke(getArrayFromBoolean(file1.exists()));
    }

    /**
     * Uses the same containment check as isSDCardFileExist; a path outside the directory returns
     * without installing and without telling script.
     */
    @ReactMethod public void installApk(String dirType, String fileName) {
        File file = Environment.getExternalStoragePublicDirectory(dirType);
        String filePath = file.getPath() + File.separator + fileName;
        if (!isInsideDirectory(file, new File(filePath))) {
            return;
        }
        AppUtils.installApk(filePath, mContext);
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links, and requires a separator
     * after the base. For example, with base /a/b, the file /a/b/../c becomes /a/c and fails, and
     * /a/b2/x fails because it lacks the /a/b/ prefix. The base itself is not counted as inside
     * it, and an IOException counts as outside.
     */
    private static boolean isInsideDirectory(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String path = file.getCanonicalPath();
            // A base that already ends in a separator, such as the filesystem root, keeps a single
            // trailing separator instead of gaining a second one.
            String prefix = basePath.endsWith(File.separator) ? basePath
                    : basePath + File.separator;
            return path.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A toast is shown only when the launch fails and an activity exists; nothing is reported back
     * to script.
     */
    @ReactMethod public void launchApp(String packageName) {
        if (!AppUtils.launchApp(mContext, packageName)) {
            // 说明没有启动成功
            Activity activity = getActivity();
            if (activity != null) {
                Toast.makeText(activity, R.string.mine_info_activity_open_app_error_tips,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sets plain text through ClipboardManager on the main thread; mContext has to be non-null
     * when the runnable runs.
     */
    @ReactMethod public void copyToClipboard(final String text) {
        runInMainThread(new Runnable() {
            @Override public void run() {
                ClipboardManager clipboardManager = (ClipboardManager) mContext.getSystemService(
                        Context.CLIPBOARD_SERVICE);
                clipboardManager.setText(text);
            }
        });
    }

    /**
     * Null or blank names are dropped; otherwise one appoffer event is logged with clickApp set to
     * the name.
     */
    @ReactMethod public void statisticAppClickAction(String appName) {
        if (appName == null || TextUtils.isEmpty(appName.trim())) {
            return;
        }
        HashMap<String, String> appTags = new HashMap<>();
        appTags.put("clickApp", appName);
        MobclickAgent.onEvent(mContext, "appoffer", appTags);
    }

    /**
     * Hands the download to DownloadManager2 and posts a start notification; a missing or blank
     * targetUrl skips both. Unlike downloadFile, it logs no appoffer event.
     */
    @ReactMethod public void downloadFileInAndroid(String json) {
        JSONObject jsonObject = JSON.parseObject(json);
        String down = jsonObject.getString("targetUrl");
        String name = jsonObject.getString("appName");
        String packageName = jsonObject.getString("packageName");
        if (down == null || TextUtils.isEmpty(down.trim())) {
            return;
        }
        DownloadManager2.getInstance(mContext).download(name, down, packageName, true);
        AppUtils.showNotification(mContext, name, name + "开始下载");
    }

    /**
     * Null or empty messages show nothing, and neither does any call made after destory has
     * cleared the context.
     */
    @ReactMethod public void toast(final String message) {
        runInMainThread(new Runnable() {

            @Override public void run() {
                if (mContext != null && !TextUtils.isEmpty(message)) {
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Queues the file with the system download manager, then logs an appoffer event with
     * downloadApp and posts a start notification. These later steps run even when enqueuing
     * failed, because nativeDownloadFile reports failure only through a returned 0, which is
     * ignored here.
     */
    @ReactMethod public void downloadFile(String appName, String down) {
        if (down == null || TextUtils.isEmpty(down.trim())) {
            return;
        }
        nativeDownloadFile(appName, down);
        // 统计app下载点击事件
        HashMap<String, String> appTags = new HashMap<>();
        appTags.put("downloadApp", appName);
        MobclickAgent.onEvent(mContext, "appoffer", appTags);
        String content = appName + "开始下载";
        AppUtils.showNotification(mContext, appName, content);
    }

    /**
     * Returns the download ID, or 0 when parsing or enqueuing throws. A null name falls back to
     * the URL's last path segment, so .../files/app.apk gives app.apk. The file lands in the
     * public "download" folder and is typed as an APK whatever its content.
     */
    private long nativeDownloadFile(String name, String down) {
        if (mDownloadManager == null) {
            mDownloadManager = (DownloadManager) mContext.getSystemService(
                    Context.DOWNLOAD_SERVICE);
        }
        long downId = 0;
        try {
            Uri uri = Uri.parse(down);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            if (name == null) {
                name = down.substring(down.lastIndexOf("/") + 1);
            }
            request.setDestinationInExternalPublicDir("download", name);
            request.setDescription(name + "新版本下载");
            request.setNotificationVisibility(
                    DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setMimeType("application/vnd.android.package-archive");
            // 设置可以被媒体库扫描
            request.allowScanningByMediaScanner();
            request.setVisibleInDownloadsUi(true);
            downId = mDownloadManager.enqueue(request);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return downId;
    }

    /**
     * Forwards one analytics event named by eventName. Its attributes come from the eventInfo JSON
     * string, with every value flattened to a string, plus a newUser flag. Any exception while
     * building or sending the event is swallowed.
     */
    @ReactMethod public void umengStatistics(String json) {
        if (mContext == null || json == null) {
            return;
        }
        JSONObject jsonObject = JSON.parseObject(json);
        if (jsonObject == null) {
            return;
        }
        String eventNameV2 = jsonObject.getString("eventName");
        String eventInfo = jsonObject.getString("eventInfo");
        org.json.JSONObject eventObj;
        try {
            eventObj = new org.json.JSONObject(eventInfo);
        } catch (Exception e) {
            // 如果eventInfo不是JSON,就new一个JSONObject
            eventObj = new org.json.JSONObject();
        }
        try {
            // newUser is "1" only when the start count is exactly 1; a count of 0 or 2 gives "0".
            int newUser = AppStartConfig.getInstance(mContext).getStartCount();
            String isNewUser = (newUser == 1) ? "1" : "0";
            eventObj.put("newUser", isNewUser);

            HashMap<String, String> map = new HashMap<>();

            // Each value is read with optString, so numbers and nested objects arrive as text, for
            // example {"n":3} becomes n -> "3". A newUser key sent in eventInfo has already been
            // overwritten by the computed flag.
            Iterator keys = eventObj.keys();
            if (keys != null) {
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    String value = eventObj.optString(key);
                    map.put(key, value);
                }
            }

            MobclickAgent.onEvent(mContext, eventNameV2, map);
        } catch (Exception e) {
        }
    }

    /**
     * Registers a one-shot RnCallback in RnViewRegistry for the picker result, and each answer
     * path clears the registry slot after invoking. A JSON result arrives as its string form;
     * failures arrive as "onFail:" followed by a reason.
     */
    @ReactMethod public void chooseImage(String json, final Callback callback) {
        if (mContext == null || callback == null) {
            return;
        }
        final RnCallback innerCallback = new RnCallback() {
            @Override public void handleJson(org.json.JSONObject json) {
                if (!TextUtils.isEmpty(json.toString())) {
                    callback.invoke(getArrayFromArgs(json.toString()));
                    RnViewRegistry.getInstance().setCallback(null);
                } else {
                    callback.invoke(getArrayFromArgs("TextUtils.isEmpty(json.toString())"));
                    RnViewRegistry.getInstance().setCallback(null);
                }
            }

            @Override public void handleString(String s) {
                callback.invoke(getArrayFromArgs("onFail:" + s));
                RnViewRegistry.getInstance().setCallback(null);
            }
        };

        gotoChooseImage(json, innerCallback);

    }

    /**
     * The callback is registered before parsing, so the picker result and any early failure reach
     * the same object. max_count defaults to 0 when absent, which fails through handleString with
     * the count and the activity. Only non-empty path entries are kept, and selectedPaths stays
     * null when there are none.
     */
    private void gotoChooseImage(String json, RnCallback callback) {
        if (callback != null) {
            RnViewRegistry.getInstance().setCallback(callback);
        }
        try {
            org.json.JSONObject obj = new org.json.JSONObject(json);
            int maxSelectNum = obj.optInt("max_count");
            int editType = obj.optInt("edit_type");

            ArrayList<String> selectedPaths = null;
            JSONArray paths = obj.optJSONArray("selected_paths");
            if (paths != null) {
                int length = paths.length();
                for (int i = 0; i < length; i++) {
                    // getJSONObject and getString throw on an entry that is not an object or lacks
                    // a path key, which aborts the whole call into the "Exception" failure.
                    org.json.JSONObject infoObj = paths.getJSONObject(i);
                    String path = infoObj.getString("path");
                    if (!TextUtils.isEmpty(path)) {
                        if (selectedPaths == null) {
                            selectedPaths = new ArrayList<>();
                        }
                        selectedPaths.add(path);
                    }
                }
            }
            if (maxSelectNum > 0 && getActivity() != null) {
                ImageChooser.chooseImage(getActivity(), selectedPaths, maxSelectNum, editType);
            } else {
                callback.handleString("chooseImage will not jump, maxCount:" + maxSelectNum
                        + ", activity:" + getActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.handleString("Exception");
        }

    }

    /**
     * Wraps the callback in the same one-shot way as chooseImage, but the work goes to the private
     * overload, which opens the full-screen viewer.
     */
    @ReactMethod public void reviewImage(String json, final Callback callback) {
        RnCallback innerCallback = new RnCallback() {
            @Override public void handleJson(org.json.JSONObject json) {
                if (!TextUtils.isEmpty(json.toString())) {
                    callback.invoke(getArrayFromArgs(json.toString()));
                    RnViewRegistry.getInstance().setCallback(null);
                } else {
                    callback.invoke(getArrayFromArgs("TextUtils.isEmpty(json.toString())"));
                    RnViewRegistry.getInstance().setCallback(null);
                }
            }

            @Override public void handleString(String s) {
                callback.invoke(getArrayFromArgs("onFail:" + s));
                RnViewRegistry.getInstance().setCallback(null);
            }
        };
        reviewImage(json, innerCallback);
    }

    /**
     * Unlike gotoChooseImage, this answers nothing on failure. A missing context or activity, a
     * missing key, or an empty path list simply returns without calling back.
     */
    private void reviewImage(String json, RnCallback callback) {
        if (callback != null) {
            RnViewRegistry.getInstance().setCallback(callback);
        }
        if (mContext == null || getActivity() == null) {
            return;
        }
        try {
            org.json.JSONObject obj = new org.json.JSONObject(json);
            // getInt throws when current_index or edit_type is missing, which ends in the catch;
            // unlike the picker, these keys have no default.
            int currentIndex = obj.getInt("current_index");
            int editType = obj.getInt("edit_type");
            ArrayList<String> urls = new ArrayList<>();
            JSONArray paths = obj.optJSONArray("selected_paths");
            if (paths != null) {
                for (int i = 0; i < paths.length(); i++) {
                    org.json.JSONObject path = paths.getJSONObject(i);
                    urls.add(path.getString("path"));
                }
            }
            if (!urls.isEmpty()) {
                Intent intent = new Intent(mContext, CompFullScreenViewActivity.class);
                intent.putExtra("iconPath", urls);
                intent.putExtra("hide_del_button", false);
                intent.putExtra("online", false);
                intent.putExtra("position", currentIndex);
                intent.putExtra("type", editType);
                // Started for a result with request code 105 from the current activity. Every path
                // entry needs a path key, or getString throws and the viewer is not opened.
                AppUtils.startActivityForResultSafely(getActivity(), intent, 105);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the dialer with the number filled in rather than placing the call. NEW_TASK is set
     * because the start comes from the application context.
     */
    @ReactMethod public void callPhone(String code) {
        if (TextUtils.isEmpty(code) || mContext == null) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + code));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires both name and extra in the JSON; a missing key throws JSONException before either
     * step below runs. The same pair goes first to EventBus as event 2006, with action and body,
     * and then to HeadlineEventBus.
     */
    @ReactMethod public void sendMessage(final String json) {
        runInMainThread(new Runnable() {
            @Override public void run() {
                try {
                    org.json.JSONObject jsonObject = new org.json.JSONObject(json);
                    WritableMap params = Arguments.createMap();
                    params.putString("action", jsonObject.getString("name"));
                    params.putString("body", jsonObject.getString("extra"));
                    sendEvent(2006, params);
                    HeadlineEventBus.getInstance()
                            .dispatch(jsonObject.getString("name"), jsonObject.getString("extra"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Returns the activity currently attached to React, which can be null, for example while no
     * screen is shown.
     */
    private Activity getActivity() {
        return getCurrentActivity();
    }

    /**
     * Opens the same MineInfoActivity as jumpUserInfo, but through startActivity on the
     * application context instead of the safe helper.
     */
    @ReactMethod public void gotoLogOut(final Callback callback) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override public void run() {
                if (mContext != null) {
                    Intent intent = new Intent(getActivity(), MineInfoActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            }
        });
    }

    /**
     * Script reaches the module under this name through NativeModules; it matches the name in the
     * ReactModule annotation.
     */
    @Override public String getName() {
        return "XmBridge";
    }

    /**
     * Starts the screen through startActivitySafely with the current activity; the intent is built
     * against the application context and carries NEW_TASK.
     */
    @ReactMethod public void jumpUserInfo() {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override public void run() {
                if (mContext != null) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, MineInfoActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppUtils.startActivitySafely(getActivity(), intent);
                }
            }
        });
    }

    /**
     * Posts event 2004 with no value, keyed by the current package name and task ID.
     */
    @ReactMethod public void startRefresh() {
        sendEvent(2004, null);
    }

    /**
     * Opens the settings screen in a new task from the application context; calls made after
     * destory do nothing.
     */
    @ReactMethod public void openAppSetting() {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override public void run() {
                if (mContext != null) {
                    Intent intent = new Intent(getActivity(), SettingsActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            }
        });
    }

    /**
     * Parses payinfo, registers a main-looper handler with PayManager, then starts payment from
     * the current activity. The handler answers once, with PAY_SUCCESS, PAY_FAIL or
     * PAY_WAIT_CONFIRM as a bare number such as 1 rather than an array, and then removes itself
     * from both registries; other codes keep it registered. Unparsable JSON returns with no
     * callback.
     */
    @ReactMethod public void gotoPay(String json, final com.facebook.react.bridge.Callback callback) {
        if (mHandlers == null || json == null) {
            return;
        }
        org.json.JSONObject jsonObject = null;
        Handler handler = null;
        try {
            jsonObject = new org.json.JSONObject(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (jsonObject != null) {
            PayManager payManager = PayManager.getInstance(mContext);
            PayInfo payinfo = PayInfoParser.parse(jsonObject.optJSONObject("payinfo"));
            // A new handler is created for each call, so overlapping payments each answer their
            // own callback.
            handler = new Handler(Looper.getMainLooper()) {
                @Override public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 70001:
                            try {
                                if (callback != null) {
                                    callback.invoke(PAY_SUCCESS);
                                }
                                if (mHandlers != null) {
                                    mHandlers.remove(this);
                                }
                                // PayManager is looked up here with the current activity rather
                                // than mContext. Any exception while answering or unregistering is
                                // logged and uploaded instead of escaping into the looper.
                                PayManager.getInstance(getActivity()).removeHandler(this);
                            } catch (Exception e) {
                                Log.e(TAG, e.getMessage());
                                mErrorUploadNetController.upload(
                                        ErrorUploadController.buildErrorInfo(e, e.getMessage()));
                            }
                            break;
                        case 70002:
                            try {
                                if (callback != null) {
                                    callback.invoke(PAY_FAIL);
                                }
                                if (mHandlers != null) {
                                    mHandlers.remove(this);
                                }
                                PayManager.getInstance(getActivity()).removeHandler(this);
                            } catch (Exception e) {
                                Log.e(TAG, e.getMessage());
                                mErrorUploadNetController.upload(
                                        ErrorUploadController.buildErrorInfo(e, e.getMessage()));
                            }
                            break;
                        case 70004:
                            try {
                                if (callback != null) {
                                    callback.invoke(PAY_WAIT_CONFIRM);
                                }
                                if (mHandlers != null) {
                                    mHandlers.remove(this);
                                }
                                PayManager.getInstance(getActivity()).removeHandler(this);
                            } catch (Exception e) {
                                Log.e(TAG, e.getMessage());
                                mErrorUploadNetController.upload(
                                        ErrorUploadController.buildErrorInfo(e, e.getMessage()));
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
            // Registered in both places before payWithInfo, so a result sent during that call
            // still reaches it.
            if (handler != null) {
                mHandlers.add(handler);
                payManager.addHandler(handler);
                Log.e("ReactNative", json);
                payManager.payWithInfo(payinfo, getActivity());
            }
        }
    }

    /**
     * Runs the notification check on the main thread with the current activity and answers a plain
     * JSON string such as {"isOpen":true}.
     */
    @ReactMethod private void isOpenNotification(final Callback callback) {
        runInMainThread(new Runnable() {

            @Override public void run() {
                boolean isOpen = AppUtils.areNotificationsEnabled2(getActivity());
                org.json.JSONObject jsonObject = new org.json.JSONObject();
                try {
                    jsonObject.put("isOpen", isOpen);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (callback != null && jsonObject != null) {
                    callback.invoke(jsonObject.toString());
                }
            }
        });
    }

    /**
     * Records the check-in time through PointWallManager; nothing is sent back to script.
     */
    @ReactMethod public void checkinFinish() {
        PointWallManager.getInstance(mContext).markCheckinTime();
    }

    /**
     * "1" turns reminders on, and any other integer such as "0" turns them off. A null or
     * non-numeric string makes Integer.valueOf throw NumberFormatException, which is logged and
     * otherwise ignored.
     */
    @ReactMethod public void checkinRemindSwitch(String onOff) {
        try {
            Integer oo = Integer.valueOf(onOff);
            PointWallManager.getInstance(mContext).scheduleRemind(oo.intValue() == 1);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the runnable at once when already on the main looper, keeping the caller's order;
     * otherwise it posts to a new main-looper Handler, so the work runs later and the caller
     * returns first. A null runnable is ignored.
     */
    private void runInMainThread(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * Signals the host with event 2001 and no value; loadFinish below sends 2000 in the same way.
     */
    @ReactMethod public void onRnLoadingFinish() {
        sendEvent(2001, null);
    }

    @ReactMethod public void loadFinish() {
        sendEvent(2000, null);
    }

    /**
     * The boolean here and the float below are boxed into the payload value, so receivers cast it
     * according to the event code.
     */
    @ReactMethod public void enablePullToRefresh(boolean enable) {
        sendEvent(2005, enable);
    }

    @ReactMethod public void getReactNativeHeight(float height) {
        sendEvent(2002, height);
    }

    /**
     * Wraps the value in an EventPayload, with the package name as key and the task ID as name,
     * and posts it to the default EventBus inside an EventCodeHolder; receivers tell events apart
     * by what. Until the setters below are called, both tags are null.
     */
    private void sendEvent(int what, Object value) {
        EventPayload payload = new EventPayload();
        payload.setValue(value);
        payload.setKey(mPkgName);
        payload.setName(mTaskId);
        EventCodeHolder holder = new EventCodeHolder(what, payload);
        EventBus.getDefault().post(holder);
    }

    /**
     * Only clears the context. Pending handlers and the download manager stay in place, and later
     * calls that check mContext return early.
     */
    public void destory() {
        mContext = null;
    }

    /**
     * Tags every later sendEvent payload; events already posted keep the value that was current
     * when they were sent.
     */
    public void setPkgName(String pkg) {
        mPkgName = pkg;
    }

    public void setTaskId(String taskId) {
        mTaskId = taskId;
    }

    /**
     * Stores the flag under the given key in SettingsPrefs, using the module's context.
     */
    @ReactMethod public void setPreValueAvailable(String key, boolean flag) {
        SettingsPrefs.setPreference(mContext, key, flag);
    }

    /**
     * Logs the message, then forwards it unchanged as the value of event 2010.
     */
    @ReactMethod public void registerMessage(String msg) {
        LogUtils.error(TAG, "what----------" + msg);
        sendEvent(2010, msg);
    }

}
