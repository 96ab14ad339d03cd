/*
 * Exposes app features to scripts running in a WebView: sharing, login, payment, downloads,
 * statistics, image picking and viewing, city selection, title-bar and theme styling, and small
 * settings stores. Each bridge method either works directly on the calling thread or hands a
 * Runnable to runInMainThread for UI work. Results go back to the page by loading a javascript:
 * string into the held WebView, usually built with JsCallFormatter.formatCall. The activity,
 * WebView, container, callback Handler and pull-to-refresh view are all held through weak
 * references, so every call looks them up again and skips its effect once they are gone. After
 * destory, mContext is null and runInMainThread drops all further work.
 */
package com.quavafen.webview.appinterface;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.common.log.LogUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.quavafen.account.net.AccountManager;
import com.quavafen.account.pointwall.PointWallManager;
import com.quavafen.ad.request.AdRequestParams;
import com.quavafen.base.activity.ActionBarMenuContainer;
import com.quavafen.base.activity.BaseDialogActivity;
import com.quavafen.base.activity.PageLoadingHost;
import com.quavafen.base.activity.TitleBarStyleHost;
import com.quavafen.base.activity.WebPageContainer;
import com.quavafen.base.net.BaseNetController;
import com.quavafen.carlife.CityListActivity;
import com.quavafen.carlife.util.SettingsPrefs;
import com.quavafen.carlife.violate.ViolateWebPresenter;
import com.quavafen.carlife.violate.carmanage.ViolateManageOrderCarLicenseUploadActivity;
import com.quavafen.carlife.violate.data.CarInfo;
import com.quavafen.carlife.violate.data.ViolateDataConverter;
import com.quavafen.constants.config.AppStartConfig;
import com.quavafen.download.DownloadManager2;
import com.quavafen.gallery.CompFullScreenViewActivity;
import com.quavafen.gallery.WebViewFullScreenViewActivity;
import com.quavafen.headline.HeadlineEventBus;
import com.quavafen.headline.HeadlineMessageReceiver;
import com.quavafen.headline.model.CommentViewBean;
import com.quavafen.imagechoose.ImageChooser;
import com.quavafen.jump.LaunchDispatcher;
import com.quavafen.location.city.CityInfo;
import com.quavafen.location.city.CityInfo2;
import com.quavafen.location.locator.LocationService;
import com.quavafen.pay.PayManager;
import com.quavafen.pay.data.PayInfo;
import com.quavafen.pay.data.PayInfoParser;
import com.quavafen.share.ShareContentHelper;
import com.quavafen.share.ShareController;
import com.quavafen.share.model.ShareContentBean;
import com.quavafen.share.model.ShareContentParser;
import com.quavafen.quavafen.R;
import com.quavafen.quavafen.adapter.HorizontalScrollBean;
import com.quavafen.quavafen.application.QuavafenApplication;
import com.quavafen.stats.StatsReporter;
import com.quavafen.theme.ThemeManager;
import com.quavafen.util.display.DensityUtils;
import com.quavafen.utils.AppUtils;
import com.quavafen.utils.PreferenceUtils;
import com.quavafen.view.component.HorizonScrollWebView;
import com.quavafen.webview.ActionBarMenuBuilder;
import com.quavafen.webview.ContentWebViewActivity;
import com.quavafen.webview.DialogWebViewActivity;
import com.quavafen.webview.HeadlineBannerManager;
import com.quavafen.webview.util.JsCallFormatter;
import com.quavafen.webview.util.WebViewManager;
import com.quavafen.webview.model.BaiduBannerBean;
import com.tencent.smtt.sdk.WebView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Js Bridge interface for WebView. methods annotated by {@link JavascriptInterface} are exposed
 * to javascript.
 */
public class WebAppInterface {

    private static final String TAG = WebAppInterface.class.getSimpleName();

    public static final String NAME_WEBAPPINTERFACE = "Platform";

    /**
     * Sent as an empty message to the callback Handler by loadFinish; what it triggers is decided
     * by whoever owns that handler.
     */
    public static final int CALLBACK_MESSAGE_LOAD_FINISH = -1;
    /**
     * Message code used by setWebFragmentPullToRefreshEnabled, which carries the requested flag in
     * arg1.
     */
    public static final int CALLBACK_MESSAGE_SET_PULLTOREFRESH_ENABLED = 2;

    /**
     * Held weakly so the bridge never keeps a finished activity alive; it stays null when the
     * bridge was built from a non-activity context.
     */
    private WeakReference<Activity> mActivityWeakReference;
    /**
     * Application context, held strongly and used wherever no activity is needed; destory sets it
     * to null, which makes runInMainThread drop every later runnable.
     */
    private Context mContext;
    /**
     * Target for every javascript: callback; it is null until setWebView or the three-argument
     * constructor supplies a view, and then callbacks are silently skipped.
     */
    private WeakReference<WebView> mWebViewReference;
    /**
     * Host object of any type, consulted by several calls when the activity does not implement the
     * interface they need; set through setContainer.
     */
    private WeakReference<Object> mContainerReference;
    /**
     * Receives loadFinish and pull-to-refresh messages; passing null to setCallBackHandler clears
     * it.
     */
    private WeakReference<Handler> mCallBackHandlerReference;
    private WeakReference<PullToRefreshBase> mPullToRefreshWebViewReference;

    /**
     * Strong references to pending pay and direct-login Handlers, kept until a terminal message
     * removes them or destory clears the set. Once destory sets it to null, gotoPay and
     * gotoLoginDirectly start nothing.
     */
    private HashSet<Handler> mHandlers = new HashSet<Handler>();
    /**
     * Created lazily by the first violate-car call, using whatever WebView is held at that moment,
     * and then shared by all of those calls until destory releases it.
     */
    private ViolateWebPresenter mViolateWebInterfaceManager;

    /**
     * Set only by destory; the pay and login Handlers check it and ignore any message that arrives
     * afterwards.
     */
    private boolean mIsDestory = false;

    // whether the webview should intercept the back key event or not.
    private boolean mInterceptBackPress = false;

    /**
     * Turned on by the page through eableVisbleWebViewHeightListener; while it is false the layout
     * listener added in setWebView stores nothing.
     */
    private boolean mEableVisbleWebviewHeight = false;

    /**
     * Keeps the activity weakly and only its application context strongly, so long-lived callbacks
     * never pin the activity.
     */
    public WebAppInterface(Activity activity) {
        mActivityWeakReference = new WeakReference<Activity>(activity);
        mContext = activity.getApplicationContext();
    }

    /**
     * Accepts any context. The activity reference is set only when the context is an Activity, so
     * activity-only calls such as finishSelf or uploadDriverLicense do nothing otherwise.
     */
    public WebAppInterface(Context context) {
        mContext = context.getApplicationContext();
        if (context instanceof Activity) {
            mActivityWeakReference = new WeakReference<Activity>((Activity) context);
        }
    }

    /**
     * Sets the WebView reference directly. Unlike setWebView it installs no layout listener, so
     * the visible height is never recorded for a bridge built this way unless setWebView is also
     * called.
     */
    public WebAppInterface(Context context, WebView webview) {
        this(context);
        mWebViewReference = new WeakReference<WebView>(webview);
    }

    /**
     * Replaces any earlier container. The object is held weakly, so the caller must keep its own
     * reference for the container to stay reachable.
     */
    public void setContainer(Object obj) {
        mContainerReference = new WeakReference<Object>(obj);
    }

    /**
     * Prefers the live activity as the launch context and falls back to the application context
     * when the activity is gone or was never given.
     */
    @JavascriptInterface
    public void launch(String json) {
        Context launchContext = getActivity();
        if (launchContext == null) {
            launchContext = mContext;
        }
        LaunchDispatcher.dispatchJson(launchContext, json);
    }
    
    /**
     * Stores per-platform share content that the two-argument showSharePanel later reads back, so
     * a page must call this before opening that panel. Blank input, an empty parsed list or any
     * parse error leaves the saved content unchanged.
     */
    @JavascriptInterface
    public void setShareContent(String json) {
    	if (mContext != null) {
    		if (json != null && !TextUtils.isEmpty(json.trim())) {
				try {
					ArrayList<ShareContentBean> shareBeans = ShareContentParser.parse(new JSONArray(json));
					if (shareBeans != null && !shareBeans.isEmpty()) {
						ShareContentHelper.saveShareContents(mContext, shareBeans);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
    	}
    }
    
    @JavascriptInterface
    public void showSharePanel(final String title, final String desc, final String url, final String iconurl, final String callbackurl) {
        // The panel is built on the main thread and skipped when no activity is alive; the
        // runnable holds the activity strongly until it runs.
        final Activity activity = getActivity();
        if (activity != null) {
            runInMainThread(new Runnable() {
                @Override
                public void run() {
                    if (activity != null) {
                        new ShareAction(activity)
                                .withText(title)
                                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA)
                                .addButton("share_panel_button_copy_link", "copy_url", "umeng_socialize_copyurl", null)
                                .setShareboardclickCallback(new ShareBoardlistener() {
                                    @Override
                                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                                        // A platform tap is turned into shareDirectly's numeric
                                        // type and handed back to it, which maps the number to the
                                        // platform again. For example, tapping QQ gives 5 and
                                        // shareDirectly turns 5 back into SHARE_MEDIA.QQ. A
                                        // platform outside the switch leaves -1, which
                                        // shareDirectly ignores.
                                        if (share_media != null) {
                                            int share = -1;
                                            switch (share_media) {
                                                case WEIXIN_CIRCLE:
                                                    share = 1;
                                                    break;
                                                case WEIXIN:
                                                    share = 2;
                                                    break;
                                                case SINA:
                                                    share = 3;
                                                    break;
                                                case QZONE:
                                                    share = 4;
                                                    break;
                                                case QQ:
                                                    share = 5;
                                                    break;
                                            }
                                            shareDirectly(title, desc, url, iconurl, callbackurl, share);
                                        } else {
                                            // A null platform is treated as the added custom
                                            // button; only the copy_url keyword is acted on,
                                            // copying the url argument or showing the empty-link
                                            // toast when it is blank.
                                            if ("copy_url".equals(snsPlatform.mKeyword)) {
                                                if (!TextUtils.isEmpty(url)) {
                                                    ClipboardManager cmb = (ClipboardManager) activity
                                                            .getSystemService(Context.CLIPBOARD_SERVICE);
                                                    cmb.setPrimaryClip(ClipData.newPlainText(null, url));
                                                    Toast.makeText(activity, R.string.share_panel_copylink_success, Toast.LENGTH_SHORT).show();
                                                } else {
                                                    Toast.makeText(activity, R.string.share_panel_copylink_failed_empty, Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }
                                    }
                                }).open();
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public void showSharePanel(final String targetUrl ,final String callBackUrl) {
        // Like the five-argument panel, but title, text and icon come from the content
        // setShareContent saved for the tapped platform; non-empty targetUrl and callBackUrl
        // override the saved target and callback urls.
        final Activity activity = getActivity();
        if (activity != null) {
            runInMainThread(new Runnable() {
                @Override
                public void run() {
                    if (activity != null) {
                        new ShareAction(activity)
                                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA)
                                .addButton("share_panel_button_copy_link", "copy_url", "umeng_socialize_copyurl", null)
                                .setShareboardclickCallback(new ShareBoardlistener() {
                                    @Override
                                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                                        if (share_media != null) {
                                            ShareContentBean shareBean = ShareContentHelper.getShareContent(share_media);
                                            // With no saved content for the tapped platform the
                                            // tap does nothing.
                                            if (shareBean != null) {
                                                int share = -1;
                                                switch (share_media) {
                                                    case WEIXIN_CIRCLE:
                                                        share = 1;
                                                        break;
                                                    case WEIXIN:
                                                        share = 2;
                                                        break;
                                                    case SINA:
                                                        share = 3;
                                                        break;
                                                    case QZONE:
                                                        share = 4;
                                                        break;
                                                    case QQ:
                                                        share = 5;
                                                        break;
                                                }
                                                shareDirectly(shareBean.getTitle(), shareBean.getContent(),
                                                        TextUtils.isEmpty(targetUrl) ? shareBean.getTargetUrl() : targetUrl, shareBean.getIconUrl(),
                                                        TextUtils.isEmpty(callBackUrl) ? shareBean.getCallbackUrl() : callBackUrl, share);
                                            }
                                        } else {
                                            if ("copy_url".equals(snsPlatform.mKeyword)) {
                                                // Copy link uses only the targetUrl argument, never
                                                // the saved target url, so an empty argument shows
                                                // the failure toast even when content was saved.
                                                if (!TextUtils.isEmpty(targetUrl)) {
                                                    ClipboardManager cmb = (ClipboardManager) activity
                                                            .getSystemService(Context.CLIPBOARD_SERVICE);
                                                    cmb.setPrimaryClip(ClipData.newPlainText(null, targetUrl));
                                                    Toast.makeText(activity, R.string.share_panel_copylink_success, Toast.LENGTH_SHORT).show();
                                                } else {
                                                    Toast.makeText(activity, R.string.share_panel_copylink_failed_empty, Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }
                                    }
                                }).open();
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public void shareDirectly(final String title, final String desc, final String url, final String iconurl, final String callbackurl, final int type) {
        // Maps type to a platform (1 WEIXIN_CIRCLE, 2 WEIXIN, 3 SINA, 4 QZONE, 5 QQ) and shares a
        // web link there. Any other number, a missing activity or a null mContext after destory
        // shares nothing. The share action itself is started on the main thread.
        final Activity activity = getActivity();

        if (activity != null && mContext != null) {
            SHARE_MEDIA share_media = null;
            switch (type) {
                case 1:
                    share_media = SHARE_MEDIA.WEIXIN_CIRCLE;
                    break;
                case 2:
                    share_media = SHARE_MEDIA.WEIXIN;
                    break;
                case 3:
                    share_media = SHARE_MEDIA.SINA;
                    break;
                case 4:
                    share_media = SHARE_MEDIA.QZONE;
                    break;
                case 5:
                    share_media = SHARE_MEDIA.QQ;
                    break;
            }
            if (share_media != null) {
            	final SHARE_MEDIA finalShare = share_media;
            	runInMainThread(new Runnable() {
    				public void run() {
    					if (activity != null) {
        					// An empty icon url yields a link with no thumbnail.
        					UMImage thumb = TextUtils.isEmpty(iconurl) ? null : new UMImage(activity, iconurl);
        					UMWeb web = new UMWeb(url, title, desc, thumb);
        					new ShareAction(activity).withMedia(web).setPlatform(finalShare).setCallback(
        							new UMShareListener() {
        								@Override
        								public void onStart(SHARE_MEDIA share_media) {
        								}

        								@Override
        								public void onResult(SHARE_MEDIA share_media) {
        									// On success the share is reported to statistics, and
        									// when a callback url was given ShareController is
        									// asked to request it.
        									StatsReporter.reportShare(mContext, share_media, title);
        									if (mContext != null) {
        										if (!TextUtils.isEmpty(callbackurl)) {
        											ShareController.getInstance(mContext).requestShareCallback(callbackurl);
        										}
        									}
        								}

        								@Override
        								public void onError(SHARE_MEDIA share_media, Throwable throwable) {
        									Log.e(TAG, String.valueOf(throwable == null ? null : throwable.getMessage()));
        									// Only errors whose message contains this exact text
        									// get the didnt_install_this_app toast; every other
        									// error is only logged.
        									if (throwable != null && throwable.getMessage() != null && throwable.getMessage().contains("没有安装应用")) {
        										Toast.makeText(activity, R.string.didnt_install_this_app, Toast.LENGTH_SHORT).show();
        									}
        								}

        								@Override
        								public void onCancel(SHARE_MEDIA share_media) {
        									Log.e(TAG, share_media + "  ");
        								}
        							}).share();
        				}
    				};
    			});
            }
        }
    }
    
    @JavascriptInterface
    public void shareDirectly(final String title, final String desc, final String url, final String iconurl, 
    		final String callbackurl, final int type, final String callbackmethed) {
        // Shares like the six-argument form and also reports the outcome through callbackmethed: 1
        // on success, 0 on error and -1 on cancel. Each report goes through callbackToJs, so it
        // reaches the page on the main thread and only while a WebView is held; a blank
        // callbackmethed skips the report.
        final Activity activity = getActivity();

        if (activity != null && mContext != null) {
            SHARE_MEDIA share_media = null;
            switch (type) {
                case 1:
                    share_media = SHARE_MEDIA.WEIXIN_CIRCLE;
                    break;
                case 2:
                    share_media = SHARE_MEDIA.WEIXIN;
                    break;
                case 3:
                    share_media = SHARE_MEDIA.SINA;
                    break;
                case 4:
                    share_media = SHARE_MEDIA.QZONE;
                    break;
                case 5:
                    share_media = SHARE_MEDIA.QQ;
                    break;
            }
            if (share_media != null) {
            	final SHARE_MEDIA finalShare = share_media;
            	runInMainThread(new Runnable() {
    				public void run() {
    					if (activity != null) {
        					UMImage thumb = TextUtils.isEmpty(iconurl) ? null : new UMImage(activity, iconurl);
        					UMWeb web = new UMWeb(url, title, desc, thumb);
        					new ShareAction(activity).withMedia(web).setPlatform(finalShare).setCallback(
        							new UMShareListener() {
        								@Override
        								public void onStart(SHARE_MEDIA share_media) {
        								}

        								@Override
        								public void onResult(SHARE_MEDIA share_media) {
        									StatsReporter.reportShare(mContext, share_media, title);
        									if (mContext != null) {
        										if (!TextUtils.isEmpty(callbackurl)) {
        											ShareController.getInstance(mContext).requestShareCallback(callbackurl);
        										}
        									}
        									if(!TextUtils.isEmpty(callbackmethed)){
        										callbackToJs(callbackmethed, 1);
        									}
        								}

        								@Override
        								public void onError(SHARE_MEDIA share_media, Throwable throwable) {
        									Log.e(TAG, String.valueOf(throwable == null ? null : throwable.getMessage()));
        									if (throwable != null && throwable.getMessage() != null && throwable.getMessage().contains("没有安装应用")) {
        										Toast.makeText(activity, R.string.didnt_install_this_app, Toast.LENGTH_SHORT).show();
        									}
        									if(!TextUtils.isEmpty(callbackmethed)){
        										callbackToJs(callbackmethed, 0);
    										}
        								}

        								@Override
        								public void onCancel(SHARE_MEDIA share_media) {
        									Log.e(TAG, share_media + "  ");
        									if(!TextUtils.isEmpty(callbackmethed)){
        										callbackToJs(callbackmethed, -1);
    										}
        								}
        							}).share();
        				}
    				};
    			});
            }
        }
    }

    @JavascriptInterface
    public void loadFinish() {
        // Forwards to the host's callback Handler as an empty CALLBACK_MESSAGE_LOAD_FINISH
        // message; nothing happens when no handler was set or it has already been collected.
        Handler callbackHandler = getCallBackHandler();
        if (callbackHandler != null) {
            callbackHandler.sendEmptyMessage(CALLBACK_MESSAGE_LOAD_FINISH);
        }
    }

    @JavascriptInterface
    public void getPheadJsonString(final String callBackJs) {
        // Reads the phead JSON on the main thread and passes its text, or null when there is none,
        // to the named callback; a blank callback name skips the call entirely.
        runInMainThread(new Runnable() {
            @Override
            public void run() {
                JSONObject pHead = BaseNetController.getPheadJson();
                String result = pHead == null ? null : pHead.toString();
                if (callBackJs != null && !TextUtils.isEmpty(callBackJs.trim())) {
                    WebView webView = getWebView();
                    if (webView != null) {
                        webView.loadUrl(JsCallFormatter.formatCall(callBackJs, result));
                    }
                }
            }
        });
    }

    @JavascriptInterface
    public String getPheadJsonString() {
        // Synchronous form that returns the same text straight to the calling script, or null when
        // no phead is available.
        JSONObject pHead = BaseNetController.getPheadJson();
        return  pHead == null ? null : pHead.toString();
    }

    @JavascriptInterface
    public void openDialogWebView(String url) {
        // The dialog page is started from the application context, which is why
        // FLAG_ACTIVITY_NEW_TASK is set; starting an activity from a non-activity context needs
        // that flag.
        Intent dialogAroundIntent = new Intent(mContext, DialogWebViewActivity.class);
        dialogAroundIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        dialogAroundIntent.putExtra("key_url", url);
        dialogAroundIntent.putExtra("key_isaddpoint", true);
        mContext.startActivity(dialogAroundIntent);
    }

    @JavascriptInterface
    public void checkLoginAndGoto(final String callbackUrl) {
        // When someone is logged in, posts {"phead": ...} to callbackUrl inside the held WebView
        // at once. Otherwise login is requested first and the same post happens in the attach
        // callback.
        AccountManager accountManager = AccountManager.getInstance();
        if (accountManager.isLoggedIn()) {
            if (mWebViewReference != null && mWebViewReference.get() != null) {
                final WebView webView = getWebView();
                if (webView != null) {
                    JSONObject jsonData = new JSONObject();
                    // A failure to add phead is only printed; the post still goes out, with an
                    // empty object.
                    try {
                        jsonData.put("phead", BaseNetController.getPheadJson());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    WebViewInterfaceUtils.postUrlData(webView, callbackUrl, jsonData);
                }
            }
        } else {
            accountManager.requireLogin(new AccountManager.OnAccountAttachListener() {
                @Override
                public void onAccountAttach() {
                    // The WebView is looked up again when login completes because the page may
                    // have been destroyed while login was shown; with no view, nothing is posted.
                    if (mWebViewReference != null && mWebViewReference.get() != null) {
                        final WebView webView = getWebView();
                        if (webView != null) {
                            JSONObject jsonData = new JSONObject();
                            try {
                                jsonData.put("phead", BaseNetController.getPheadJson());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            WebViewInterfaceUtils.postUrlData(webView, callbackUrl, jsonData);
                        }
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public void gotoPay(final String json) {
        // Parses the payment request, registers a main-looper Handler with PayManager and starts
        // the payment; the page gets its callback scripts loaded as PayManager sends progress
        // codes. Blank or invalid JSON, or a call after destory, starts nothing.
        if (mHandlers != null && json != null && !TextUtils.isEmpty(json.trim())) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(json);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            if (jsonObject != null) {
                // Missing callback keys become empty strings, which the handler skips.
                final String startCallBackJs = jsonObject.optString("start_callback_js");
                final String failCallBackJs = jsonObject.optString("fail_callback_js");
                final String successCallBackJs = jsonObject.optString("success_callback_js");
                final String waitConfirmCallBackJs = jsonObject.optString("wait_confirm_callback_js");

                PayManager payManager = PayManager.getInstance(mContext);
                PayInfo payInfo = PayInfoParser.parse(jsonObject.optJSONObject("payinfo"));

                // Bound to the main looper so scripts load on the UI thread; messages arriving
                // after destory or while no WebView is held are ignored.
                Handler handler = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        if (!mIsDestory) {
                            WebView webView = getWebView();
                            if (webView != null) {
                                switch (msg.what) {
                                    // 70000 only runs the start script and keeps the handler
                                    // registered for later codes.
                                    case 70000: {
                                        if (startCallBackJs != null && !TextUtils.isEmpty(startCallBackJs.trim())) {
                                            webView.loadUrl(startCallBackJs);
                                        }
                                        break;
                                    }
                                    // 70001, 70002 and 70004 are terminal: each runs its own
                                    // script and then removes this handler from mHandlers and from
                                    // PayManager, so it receives nothing more.
                                    case 70001: {
                                        if (successCallBackJs != null && !TextUtils.isEmpty(successCallBackJs.trim())) {
                                            webView.loadUrl(successCallBackJs);
                                        }
                                        if (mHandlers != null) {
                                            mHandlers.remove(this);
                                        }
                                        PayManager.getInstance(getActivity()).removeHandler(this);
                                        break;
                                    }
                                    case 70002: {
                                        if (failCallBackJs != null && !TextUtils.isEmpty(failCallBackJs.trim())) {
                                            webView.loadUrl(failCallBackJs);
                                        }
                                        if (mHandlers != null) {
                                            mHandlers.remove(this);
                                        }
                                        PayManager.getInstance(getActivity()).removeHandler(this);
                                        break;
                                    }
                                    case 70004: {
                                        if (waitConfirmCallBackJs != null && !TextUtils.isEmpty(waitConfirmCallBackJs.trim())) {
                                            webView.loadUrl(waitConfirmCallBackJs);
                                        }
                                        if (mHandlers != null) {
                                            mHandlers.remove(this);
                                        }
                                        PayManager.getInstance(getActivity()).removeHandler(this);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                };
                // The handler is added before payWithInfo runs, so it is already registered when
                // PayManager starts reporting.
                mHandlers.add(handler);
                payManager.addHandler(handler);
                payManager.payWithInfo(payInfo, getActivity());
            }
        }
    }

    @JavascriptInterface
    public boolean isLogin() {
        return AccountManager.getInstance().isLoggedIn();
    }

    @JavascriptInterface
    public void gotoLogin(final String callBackJs) {
        // Acts only when nobody is logged in: the callback script runs after an account attaches.
        // When a user is already logged in the callback is never run.
        AccountManager accountManager = AccountManager.getInstance();
        if (!accountManager.isLoggedIn()) {
            accountManager.requireLogin(new AccountManager.OnAccountAttachListener() {
                @Override
                public void onAccountAttach() {
                    WebView webView = getWebView();
                    if (webView != null && callBackJs != null && !TextUtils.isEmpty(callBackJs.trim())) {
                        webView.loadUrl(callBackJs);
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public void gotoLoginDirectly(final String json) {
        // Logs in with the phone and code from the JSON and reports progress to the page through
        // callback scripts, the same way gotoPay does, using a Handler registered with
        // AccountManager for type 1.
        if (mHandlers != null && json != null && !TextUtils.isEmpty(json.trim())) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(json);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            if (jsonObject != null) {
                final String phone = jsonObject.optString("phone");
                final String code = jsonObject.optString("code");
                final String startCallBackJs = jsonObject.optString("start_callback_js");
                final String failCallBackJs = jsonObject.optString("fail_callback_js");
                final String successCallBackJs = jsonObject.optString("success_callback_js");

                AccountManager accountManager = AccountManager.getInstance();
                Handler handler = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        if (!mIsDestory) {
                            WebView webView = getWebView();
                            if (webView != null) {
                                switch (msg.what) {
                                    // 11000 runs only the start script; 11001 and 11002 are
                                    // terminal and unregister the handler from both mHandlers and
                                    // AccountManager.
                                    case 11000: {
                                        if (startCallBackJs != null && !TextUtils.isEmpty(startCallBackJs.trim())) {
                                            webView.loadUrl(startCallBackJs);
                                        }
                                        break;
                                    }
                                    case 11001: {
                                        if (successCallBackJs != null && !TextUtils.isEmpty(successCallBackJs.trim())) {
                                            webView.loadUrl(successCallBackJs);
                                        }
                                        if (mHandlers != null) {
                                            mHandlers.remove(this);
                                        }
                                        AccountManager.getInstance().unregisterHandlerForType(1, this);
                                        break;
                                    }
                                    case 11002: {
                                        if (failCallBackJs != null && !TextUtils.isEmpty(failCallBackJs.trim())) {
                                            webView.loadUrl(failCallBackJs);
                                        }
                                        if (mHandlers != null) {
                                            mHandlers.remove(this);
                                        }
                                        AccountManager.getInstance().unregisterHandlerForType(1, this);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                };
                // Registered before requestLogin so the handler is in place when progress is
                // reported.
                mHandlers.add(handler);
                accountManager.registerHandlerForType(1, handler);
                accountManager.requestLogin("", phone, code, "", 0, 1);
            }

        }
    }

    @JavascriptInterface
    public void showLoading() {
        runInMainThread(new Runnable() {
            @Override
            public void run() {
                // Shows the dialog only when the activity is a BaseDialogActivity; any other host
                // ignores the call.
                Activity activity = getActivity();
                if (activity != null && activity instanceof BaseDialogActivity) {
                    ((BaseDialogActivity) activity).showLoadingDialog();
                }
            }
        });
    }

    @JavascriptInterface
    public void dismissLoading() {
        runInMainThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity != null && activity instanceof BaseDialogActivity) {
                    ((BaseDialogActivity) activity).hideLoadingDialog();
                }
            }
        });
    }

    @JavascriptInterface
    public void showPageLoading() {
        runInMainThread(new Runnable() {
            @Override
            public void run() {
                // The activity is asked first; the container is used only when the activity is
                // gone or is not a PageLoadingHost, so at most one of them is asked.
                Activity activity = getActivity();
                if (activity != null && activity instanceof PageLoadingHost) {
                    ((PageLoadingHost) activity).showPageLoading();
                } else {
                    Object container = getContainer();
                    if (container != null && container instanceof PageLoadingHost) {
                        ((PageLoadingHost) container).showPageLoading();
                    }
                }
            }
        });
    }

    @JavascriptInterface
    public void hidePageLoading() {
        runInMainThread(new Runnable() {
            @Override
            public void run() {
                // Same activity-then-container order as showPageLoading, so hiding reaches the
                // same host that showed the loading.
                Activity activity = getActivity();
                if (activity != null && activity instanceof PageLoadingHost) {
                    ((PageLoadingHost) activity).hidePageLoading();
                } else {
                    Object container = getContainer();
                    if (container != null && container instanceof PageLoadingHost) {
                        ((PageLoadingHost) container).hidePageLoading();
                    }
                }
            }
        });
    }

    @JavascriptInterface
    public void finishSelf() {
        // Runs on the calling thread; without a live activity the call has no effect.
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @JavascriptInterface
    public void isAppInstall(final String pkg, final String callBackJs) {
        runInMainThread(new Runnable() {
            @Override
            public void run() {
                // Any exception from the lookup counts as not installed; the callback receives 1
                // or 0.
                boolean installed = false;
                try {
                    installed = AppUtils.isPackageInstalled(mContext, pkg);
                } catch (Exception e) {
                }
                if (callBackJs != null && !TextUtils.isEmpty(callBackJs.trim())) {
                    WebView webView = getWebView();
                    if (webView != null) {
                        webView.loadUrl(JsCallFormatter.formatCall(callBackJs, installed ? 1 : 0));
                    }
                }
            }
        });
    }

    @JavascriptInterface
    public boolean isAppInstallForAndroid(String packageName) {
        // Synchronous form; unlike isAppInstall, exceptions from the lookup propagate to the
        // caller.
        return AppUtils.isPackageInstalled(mContext, packageName);
    }

    /**
     *
     * @param type
     * {@link android.os.Environment#DIRECTORY_ALARMS}
     * {@link android.os.Environment#DIRECTORY_DCIM}
     * {@link android.os.Environment#DIRECTORY_DOWNLOADS}
     * etc
     */
    @JavascriptInterface
    public boolean isSDCardFileExist(String type, String fileName) {
        // Returns false both when the file is missing and when the name resolves outside the
        // public directory for type.
        File file = resolvePublicFile(type, fileName);
        return file != null && file.exists();
    }

    /**
     *
     * @param type
     * {@link android.os.Environment#DIRECTORY_ALARMS}
     * {@link android.os.Environment#DIRECTORY_DCIM}
     * {@link android.os.Environment#DIRECTORY_DOWNLOADS}
     * etc
     */
    @JavascriptInterface
    public void installApk(String type, String fileName) {
        File file = resolvePublicFile(type, fileName);
        // A name that resolves outside the public directory yields null here, and no install
        // starts.
        if (file == null) {
            return;
        }
        String filePath = file.getPath();
        AppUtils.installApk(filePath, mContext);
    }

    private static File resolvePublicFile(String type, String fileName) {
        // Joins type's public external directory with fileName and returns the file only when,
        // after canonicalising, the directory lies inside external storage and the file lies
        // inside the directory. Canonical paths resolve ".." and links, so a name such as "../x"
        // lands outside and yields null; an IOException also yields null.
        File downloadDir = Environment.getExternalStoragePublicDirectory(type);
        File file = new File(downloadDir.getPath() + File.separator + fileName);
        try {
            String root = Environment.getExternalStorageDirectory().getCanonicalPath();
            String dir = downloadDir.getCanonicalPath();
            String path = file.getCanonicalPath();
            if (isWithin(dir, root) && isWithin(path, dir)) {
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static boolean isWithin(String path, String base) {
        // True when path equals base or starts with base followed by a separator. The separator
        // matters: with base /sdcard/Download, /sdcard/Download/a.apk passes but
        // /sdcard/Download2/a.apk does not. A base that already ends in a separator is used as it
        // is.
        return path.equals(base) || path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * 启动一个 app
     */
    @JavascriptInterface
    public void launchApp(String type) {
        // The toast appears only when the launch fails and an activity is still alive, because it
        // is shown on the activity.
        boolean success = false;
        success = AppUtils.launchApp(mContext, type);
        if (!success) {
            Activity activity = getActivity();
            if (activity != null) {
                Toast.makeText(activity, R.string.mine_info_activity_open_app_error_tips, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @JavascriptInterface
    public void copyToClipboard(final String content) {
        // The clipboard is written on the main thread; a missing clipboard service is skipped.
        runInMainThread(new Runnable() {
            @Override
            public void run() {
                if (mContext != null) {
                    ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    if (cmb != null) {
                        cmb.setText(content);
                    }
                }
            }
        });
    }

    @JavascriptInterface
    public void reloadAll() {
        runInMainThread(new Runnable() {
            @Override
            public void run() {
                // Activity first, container only as fallback, the same order as the page-loading
                // calls.
                Activity activity = getActivity();
                if (activity != null && activity instanceof WebPageContainer) {
                    ((WebPageContainer) activity).reloadAll();
                } else {
                    Object container = getContainer();
                    if (container != null && container instanceof WebPageContainer) {
                        ((WebPageContainer) container).reloadAll();
                    }
                }
            }
        });
    }

    @JavascriptInterface
    public void sendMessage(final String id, final String body) {
        // A blank id is ignored. The id is hashed with JsCallFormatter.hashKey into msg.what and
        // dispatched to WebViewManager at once on the calling thread, while HeadlineEventBus gets
        // the raw id and body later, on the main thread.
        if (id != null && !TextUtils.isEmpty(id.trim())) {
            final Message msg = new Message();
            msg.what = JsCallFormatter.hashKey(id);
            msg.obj = body;
            WebViewManager.getInstance().dispatch(msg.what, msg);

            runInMainThread(new Runnable() {
                @Override
                public void run() {
                    HeadlineEventBus eventBus = HeadlineEventBus.getInstance();
                    eventBus.dispatch(id, body);
                }
            });
        }
    }

    /**
     * 注册指定类型的消息监听器
     */
    @JavascriptInterface
    public void registerMessage(String type) {
        // Unlike the other host lookups, this registers the type with every matching role: the
        // activity and the container may each be a WebPageContainer and a HeadlineMessageReceiver,
        // so up to four registrations happen, all on the calling thread.
        if (type != null && !TextUtils.isEmpty(type.trim())) {
            Activity activity = getActivity();
            if (activity != null && activity instanceof WebPageContainer) {
                ((WebPageContainer) activity).registerMessage(type);
            }

            Object container = getContainer();
            if (container != null && container instanceof WebPageContainer) {
                ((WebPageContainer) container).registerMessage(type);
            }

            if (activity != null && activity instanceof HeadlineMessageReceiver) {
                ((HeadlineMessageReceiver) activity).registerHeadlineMessage(type);
            }

            if (container != null && container instanceof HeadlineMessageReceiver) {
                ((HeadlineMessageReceiver) container).registerHeadlineMessage(type);
            }
        }
    }

    /**
     * 签到完毕
     */
    @JavascriptInterface
    public void checkinFinish() {
        PointWallManager.getInstance(mContext).markCheckinTime();
    }

    @JavascriptInterface
    public void checkinRemindSwitch(int switcher) {
        // Only 1 turns the reminder on; any other value turns it off.
        PointWallManager.getInstance(mContext).scheduleRemind(switcher == 1);
    }

    /**
     * 设置ActionBar上的菜单按钮
     */
    @JavascriptInterface
    public void setActionButtons(String json) {
        // Looks for an ActionBarMenuContainer on the activity first, then on the container; with
        // neither, the JSON is not even parsed. Existing menus are cleared before the array is
        // read, so invalid JSON leaves the bar cleared and uncommitted.
        ActionBarMenuContainer menuContainer = null;
        if (getActivity() instanceof ActionBarMenuContainer) {
            menuContainer = (ActionBarMenuContainer) getActivity();
        } else if (getContainer() instanceof ActionBarMenuContainer) {
            menuContainer = (ActionBarMenuContainer) getContainer();
        }
        if (menuContainer != null) {
            menuContainer.clearActionBarMenus();

            try {
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Non-object entries are skipped; each object is built into a view on the main
                    // thread, using the activity when alive or else the application context.
                    final JSONObject jsonObject = jsonArray.optJSONObject(i);
                    if (jsonObject != null) {
                        final ActionBarMenuContainer finalMenuContainer = menuContainer;
                        runInMainThread(new Runnable() {
                            @Override
                            public void run() {
                                Context context = getActivity();
                                if (context == null) {
                                    context = mContext;
                                }
                                View menuView = ActionBarMenuBuilder.build(context, jsonObject);
                                if (menuView != null) {
                                    finalMenuContainer.addActionBarMenu(menuView);
                                }
                            }
                        });
                    }
                }
                menuContainer.commitActionBarMenus();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @JavascriptInterface
    public void statisticAppClickAction(String appName) {
        // Blank names are not reported; the event goes to MobclickAgent as appoffer with the name
        // under clickApp.
        if (appName != null && !TextUtils.isEmpty(appName.trim())) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("clickApp", appName);
            MobclickAgent.onEvent(mContext, "appoffer", map);
        }
    }

    @JavascriptInterface
    public void downloadFile(String storeId, String url, String callBackJs) {
        // A blank url does nothing. Otherwise the download goes through PointWallManager together
        // with the callback script, followed by an appoffer event, a notification and a long
        // toast.
        if (url != null && !TextUtils.isEmpty(url.trim())) {
            PointWallManager.getInstance(mContext).downloadApk(storeId, url, callBackJs);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("downloadApp", storeId);
            MobclickAgent.onEvent(mContext, "appoffer", map);
			AppUtils.showNotification(mContext,  storeId, storeId + "开始下载");
			Toast.makeText(QuavafenApplication.getContext(), "已开始下载应用，后台可查看进度", Toast.LENGTH_LONG).show();
        }
    }
    
    @JavascriptInterface
    public void toast(String text) {
        // Uses the application context, so it does not depend on a live activity.
        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void checkUpdate(String defValue) {
        // defValue is not read; only a ContentWebViewActivity host is asked to check for an
        // update.
        runInMainThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity != null && activity instanceof ContentWebViewActivity) {
                    ((ContentWebViewActivity) activity).checkForUpdate();
                }
            }
        });
    }

    @JavascriptInterface
    public void downloadFile(String storeId, String url) {
        // Same flow as the three-argument form, but the download goes straight to DownloadManager2
        // with no callback.
        if (url != null && !TextUtils.isEmpty(url.trim())) {
        	DownloadManager2.getInstance(mContext).download(storeId, url, null, false);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("downloadApp", storeId);
            MobclickAgent.onEvent(mContext, "appoffer", map);
			AppUtils.showNotification(mContext, storeId, storeId + "开始下载");
			Toast.makeText(QuavafenApplication.getContext(), "已开始下载应用，后台可查看进度", Toast.LENGTH_LONG).show();
        }
    }

    @JavascriptInterface
    public void downloadFileAndCallback(String storeId, String url, final String callBackJs) {
        if (url != null && !TextUtils.isEmpty(url.trim())) {
            // Each status change reported by DownloadManager2 is passed on to callBackJs through
            // callbackToJs, which moves it to the main thread and skips it when no WebView is
            // held.
            DownloadManager2.getInstance(mContext).download(storeId, url, null, false, new DownloadManager2.DownloadStatusListener() {
                @Override
                public void onStatusChanged(int status) {
                    callbackToJs(callBackJs, status);
                }
            });
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("downloadApp", storeId);
            MobclickAgent.onEvent(mContext, "appoffer", map);
			AppUtils.showNotification(mContext,  storeId, storeId + "开始下载");
			Toast.makeText(QuavafenApplication.getContext(), "已开始下载应用，后台可查看进度", Toast.LENGTH_LONG).show();

        }
    }

    @JavascriptInterface
    public void umengStatistics(String eventId, String json) {
        // Invalid or null JSON becomes an empty object. A newUser entry is added, "1" when the
        // start count is exactly 1 and "0" otherwise, overwriting any newUser the page sent, and
        // every value is turned into a string with optString; for example {"a":2} on a second
        // start sends {"a":"2","newUser":"0"}.
        if (mContext != null && eventId != null) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(json);
            } catch (Exception e1) {
                jsonObject = new JSONObject();
            }
            try {
                jsonObject.put("newUser", AppStartConfig.getInstance(mContext).getStartCount() == 1 ? "1" : "0");
                HashMap<String, String> valueMap = new HashMap<String, String>();
                Iterator<String> keys = jsonObject.keys();
                if (keys != null) {
                    while (keys.hasNext()) {
                        String key = keys.next();
                        valueMap.put(key, jsonObject.optString(key));
                    }
                }
                MobclickAgent.onEvent(mContext, eventId, valueMap);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @JavascriptInterface
    public void getIflyRequestJsonString(final String adUnitID, final int width, final int height, final String callBackJs) {
        // The ad request JSON is built on the main thread and its text, or null, is passed to the
        // callback.
        runInMainThread(new Runnable() {
            @Override
            public void run() {
                JSONObject adRequest = AdRequestParams.buildDefaultAdRequest(mContext, adUnitID, width, height);
                String result = adRequest == null ? null : adRequest.toString();
                if (callBackJs != null && !TextUtils.isEmpty(callBackJs.trim())) {
                    WebView webView = getWebView();
                    if (webView != null) {
                        webView.loadUrl(JsCallFormatter.formatCall(callBackJs, result));
                    }
                }
            }
        });
    }

    @JavascriptInterface
    public void uploadDriverLicense(long carId, String jsCallback) {
        // Started for result with request code 16 and the callback script as an extra, so the page
        // is answered from that activity's result handling rather than by this bridge.
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, ViolateManageOrderCarLicenseUploadActivity.class);
            intent.putExtra("car_id_extra", carId);
            intent.putExtra("call_back_js_extra", jsCallback);
            activity.startActivityForResult(intent, 16);
        }
    }

    @JavascriptInterface
    public void setStringItem(String key, String value) {
        // Values go into the tufu_icon_grid_badge preferences with commit, so the write has
        // finished when the call returns; an empty key is ignored.
        if (!TextUtils.isEmpty(key)) {
            mContext.getSharedPreferences("tufu_icon_grid_badge", Context.MODE_PRIVATE)
                    .edit().putString(key, value).commit();
        }
    }

    @JavascriptInterface
    public String getStringItem(String key) {
        // Reads the same preferences file that setStringItem writes; null when the key was never
        // set.
        return mContext.getSharedPreferences("tufu_icon_grid_badge", Context.MODE_PRIVATE)
                .getString(key, null);
    }

    @JavascriptInterface
    public void enablePullToRefresh(final int enabled) {
        // 1 enables pulling from the start; every other value disables it. Nothing changes until
        // setPullToRefreshWebView has supplied a view.
        runInMainThread(new Runnable() {
            @Override
            public void run() {
                PullToRefreshBase pullToRefreshWebView = getPullToRefreshWebView();
                if (pullToRefreshWebView != null) {
                    pullToRefreshWebView.setMode(enabled == 1 ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.DISABLED);
                }
            }
        });
    }

    @JavascriptInterface
    public void interceptBackPress(boolean enabled) {
        // Only stores the flag, which is read back through isInterceptBackPress.
        mInterceptBackPress = enabled;
    }

    public boolean isInterceptBackPress() {
        return mInterceptBackPress;
    }

    @JavascriptInterface
    public void eableVisbleWebViewHeightListener(boolean enabled) {
        // Only stores the flag; the layout listener and isVisbleWebViewHeight read it.
        mEableVisbleWebviewHeight = enabled;
    }

    public boolean isVisbleWebViewHeight() {
        return mEableVisbleWebviewHeight;
    }

    @JavascriptInterface
    public void getVisibleWebViewHeight(String callBackJs) {
        // Reads the stored height, 0 when none was saved, and builds the call by cutting
        // callBackJs at its first ")" and appending the height and ")"; for example
        // "javascript:cb()" with 320 becomes "javascript:cb(320)". The callback must therefore
        // contain a closing parenthesis.
        final WebView webView = getWebView();
        int height = PreferenceUtils.getIntPref(QuavafenApplication.getContext(), "webview_height", 0);
        if (webView != null && callBackJs != null) {
        	String jsCallback = callBackJs.substring(0, callBackJs.indexOf(")"));
        	jsCallback+=height+")";
            final String finalJsCallback = jsCallback;
            runInMainThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(finalJsCallback);
                }
            });
        }
    }

    @JavascriptInterface
    public void chooseImage(String json) {
        // Opens the chooser only when max_count is positive and an activity is alive; otherwise it
        // only logs. selected_paths entries are objects whose path strings are kept unless empty,
        // and the list stays null when none remain. One malformed entry abandons the whole call.
        if (mContext != null) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                int maxCount = jsonObject.optInt("max_count");
                int editType = jsonObject.optInt("edit_type");
                ArrayList<String> pathList = null;
                JSONArray jsonArray = jsonObject.optJSONArray("selected_paths");
                if (jsonArray != null) {
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        String pathStr = jsonArray.getJSONObject(i).getString("path");
                        if (!TextUtils.isEmpty(pathStr)) {
                            if (pathList == null) {
                                pathList = new ArrayList<String>();
                            }
                            pathList.add(pathStr);
                        }
                    }
                }
                if (maxCount > 0 && getActivity() != null) {
                    ImageChooser.chooseImage(getActivity(), pathList, maxCount, editType);
                } else {
                    LogUtil.e("chooseImage will not jump, maxCount:" + maxCount + ", activity:" + getActivity());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 查看指定图片位置
     */
    @JavascriptInterface
    public void reviewImage(String json) {
        // Needs current_index and edit_type: if either is missing getInt throws and nothing opens.
        // Unlike chooseImage, empty paths are kept, and an empty list opens nothing. The viewer is
        // started for result with request code 105.
        if (mContext != null && getActivity() != null) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                int currentIndex = jsonObject.getInt("current_index");
                int editType = jsonObject.getInt("edit_type");
                ArrayList<String> path = new ArrayList<String>();
                JSONArray jsonArray = jsonObject.optJSONArray("selected_paths");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String pathStr = jsonArray.getJSONObject(i).getString("path");
                        path.add(pathStr);
                    }
                }
                if (!path.isEmpty()) {
                    Intent intent = new Intent(mContext, CompFullScreenViewActivity.class);
                    intent.putExtra("iconPath", path);
                    intent.putExtra("hide_del_button", false);
                    intent.putExtra("online", false);
                    intent.putExtra("position", currentIndex);
                    intent.putExtra("type", editType);
                    AppUtils.startActivityForResultSafely(getActivity(), intent, 105);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Theme methods, begin -----------------------------

    @JavascriptInterface
    public void getThemeString(final String key, final String callBackJs) {
        // An empty theme value is sent as the string "undefined"; the callback receives an object
        // mapping key to the value, for example {"bg":"undefined"} for an unknown key "bg". A
        // blank callback skips the theme lookup.
        runInMainThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(callBackJs) && !TextUtils.isEmpty(callBackJs.trim())) {
                    WebView webView = getWebView();
                    if (webView != null) {
                        ThemeManager themeManager = ThemeManager.getInstance();
                        String value = themeManager.getThemeValue(key);
                        if (TextUtils.isEmpty(value)) {
                            value = "undefined";
                        }
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put(key, value);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        webView.loadUrl(JsCallFormatter.formatCall(callBackJs, jsonObject.toString()));
                    }
                }
            }
        });
    }

    @JavascriptInterface
    public void setTitleBarStyle(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                // The JSON is parsed on the calling thread and applied to the host on the main
                // thread. A missing style defaults to 1 and missing colour keys arrive as empty
                // strings. The activity is preferred as host, then the container.
                JSONObject jsonObject = new JSONObject(json);
                final int style = jsonObject.optInt("style", 1);
                final String tintString = jsonObject.optString("new_actionbar_tint");
                final String titleColorString = jsonObject.optString("new_actionbar_title_color");
                final String backgroundString = jsonObject.optString("new_actionbar_background");
                runInMainThread(new Runnable() {
                    @Override
                    public void run() {
                        TitleBarStyleHost host = null;
                        if (getActivity() instanceof TitleBarStyleHost) {
                            host = (TitleBarStyleHost) getActivity();
                        } else if (getContainer() instanceof TitleBarStyleHost) {
                            host = (TitleBarStyleHost) getContainer();
                        }
                        if (host != null) {
                            host.setTitleBarStyle(style, tintString, titleColorString, backgroundString);
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // Theme methods, end -----------------------------

    private Object getContainer() {
        return mContainerReference != null ? mContainerReference.get() : null;
    }

    private Activity getActivity() {
        return mActivityWeakReference != null ? mActivityWeakReference.get() : null;
    }

    private Handler getCallBackHandler() {
        return mCallBackHandlerReference != null ? mCallBackHandlerReference.get() : null;
    }

    public void setCallBackHandler(Handler handler) {
        // Passing null drops the handler; otherwise it is held weakly, so the host must keep it
        // referenced for messages to arrive.
        if (handler == null) {
            mCallBackHandlerReference = null;
        } else {
            this.mCallBackHandlerReference = new WeakReference<Handler>(handler);
        }
    }

    private WebView getWebView() {
        return mWebViewReference != null ? mWebViewReference.get() : null;
    }

    public void setWebView(WebView webView) {
        // Passing null drops the view. Each non-null call adds a new global layout listener to
        // that view, and the listener reads getWebView() at layout time rather than the view it
        // was added to.
        if (webView == null) {
            this.mWebViewReference = null;
        } else {
            this.mWebViewReference = new WeakReference<WebView>(webView);
            // While the page listens, the web view's visible height is kept for getVisibleWebViewHeight.
            webView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    WebView view = getWebView();
                    if (view != null && isVisbleWebViewHeight()) {
                        Rect visible = new Rect();
                        view.getGlobalVisibleRect(visible);
                        // The pixel height is divided by DensityUtils.density before storing; for
                        // example 960 visible pixels at density 3.0 store 320.
                        PreferenceUtils.saveIntPref(mContext, PreferenceUtils.WEBVIEW_HEIGHT_KEY, (int) (visible.height() / DensityUtils.density));
                    }
                }
            });
        }
    }

    private PullToRefreshBase getPullToRefreshWebView() {
        return mPullToRefreshWebViewReference != null ? mPullToRefreshWebViewReference.get() : null;
    }

    public void setPullToRefreshWebView(PullToRefreshBase pullToRefreshWebView) {
        // Held weakly like the other views; null clears it, after which enablePullToRefresh does
        // nothing.
        if (pullToRefreshWebView == null) {
            this.mPullToRefreshWebViewReference = null;
        } else {
            this.mPullToRefreshWebViewReference = new WeakReference<PullToRefreshBase>(pullToRefreshWebView);
        }
    }

    /**
     * Shared path for sending results to the page: hops to the main thread, skips blank callback
     * names, needs a held WebView, and formats result with JsCallFormatter.formatCall.
     */
    private void callbackToJs(final String callBackJs, final Object result) {
        runInMainThread(new Runnable() {
            @Override
            public void run() {
                if (callBackJs != null && !TextUtils.isEmpty(callBackJs.trim())) {
                    WebView webView = getWebView();
                    if (webView != null) {
                        webView.loadUrl(JsCallFormatter.formatCall(callBackJs, result));
                    }
                }
            }
        });
    }

    /**
     * 在主线程中执行代码段
     * @param runnable
     */
    private void runInMainThread(Runnable runnable) {
        // Runs inline when already on the main looper, so UI-thread callers see the effect at
        // once; otherwise posts to a new main-looper Handler. After destory mContext is null and
        // the runnable is dropped without running.
        if (mContext != null && runnable != null) {
        	if (Looper.myLooper() == Looper.getMainLooper()) {
                runnable.run();
            } else {
                new Handler(Looper.getMainLooper()).post(runnable);
            }
        }
    }

    /**
     * 释放所有的引用
     */
    public void destory() {
        // The flag is set first so handlers whose messages are already queued ignore them. Then
        // the references are dropped, mHandlers is cleared and nulled, the violate presenter is
        // released, and mContext is nulled last.
        mIsDestory = true;
        mActivityWeakReference = null;
        mCallBackHandlerReference = null;
        mWebViewReference = null;
        if (mHandlers != null) {
            mHandlers.clear();
            mHandlers = null;
        }
        if (mViolateWebInterfaceManager != null) {
            mViolateWebInterfaceManager.release();
            mViolateWebInterfaceManager = null;
        }
        mViolateWebInterfaceManager = null;
        mContext = null;
    }

    // ------------------------------ violate web interface below ----------------------------

    /**
     * 获取车辆列表
     */
    @JavascriptInterface
    public void getViolateCarList(final String jsCallback) {
        // Lazily creates the shared presenter with the WebView held now, then hands it the
        // callback name.
        if (mViolateWebInterfaceManager == null) {
            mViolateWebInterfaceManager = new ViolateWebPresenter(getWebView());
        }
        mViolateWebInterfaceManager.setJsCallback(jsCallback);
    }

    /**
     * 车辆列表变化时是否回调JS
     */
    @JavascriptInterface
    public void enableViolateCarListListener(boolean enabled) {
        // Uses the same presenter as getViolateCarList, creating it first when needed.
        if (mViolateWebInterfaceManager == null) {
            mViolateWebInterfaceManager = new ViolateWebPresenter(getWebView());
        }
        mViolateWebInterfaceManager.setListenerEnabled(enabled);
    }

    @JavascriptInterface
    public void saveCarInfo(String jsonCarInfo, boolean refreshJS) {
        if (mViolateWebInterfaceManager == null) {
            mViolateWebInterfaceManager = new ViolateWebPresenter(getWebView());
        }
        CarInfo carInfo = null;
        // Empty or invalid JSON still reaches saveCar, with a null CarInfo.
        if (!TextUtils.isEmpty(jsonCarInfo)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonCarInfo);
                carInfo = ViolateDataConverter.parseCar(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        mViolateWebInterfaceManager.saveCar(carInfo, refreshJS);
    }

    // ------------------------------ violate web interface above ----------------------------
    
    @JavascriptInterface
    public void isOpenNotification(final String callBackJs){
    	// The result is {"isOpen": true} or {"isOpen": false}, read from the application instance
    	// and sent on the main thread; a blank callback skips it.
    	runInMainThread(new Runnable() {
            @Override
            public void run() {
            	boolean isOpened = AppUtils.areNotificationsEnabled2(QuavafenApplication.getInstance());
            	JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("isOpen", isOpened);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                WebView webView = getWebView();
                if(webView != null && callBackJs != null && !TextUtils.isEmpty(callBackJs)){
                	webView.loadUrl(JsCallFormatter.formatCall(callBackJs, jsonObject.toString()));
                }
            }
        });
    }
    
    @JavascriptInterface
    public void openAppSetting(){
    	AppUtils.openAppSettings(QuavafenApplication.getInstance());
    }

    @JavascriptInterface
    public void setWebFragmentPullToRefreshEnabled(final int enabled) {
        // The host's callback Handler receives CALLBACK_MESSAGE_SET_PULLTOREFRESH_ENABLED with the
        // raw flag in arg1; the bridge itself does not interpret the value.
        Handler handler = getCallBackHandler();
        if (handler != null) {
            Message message = new Message();
            message.arg1 = enabled;
            message.what = CALLBACK_MESSAGE_SET_PULLTOREFRESH_ENABLED;
            handler.sendMessage(message);
        }
    }

    @JavascriptInterface
    public void setHorizontalScrollableList(final String jsonString) {
        // Applies only when the held WebView is a HorizonScrollWebView; the JSON is parsed with
        // fastjson into a HorizontalScrollBean on the main thread.
        runInMainThread(new Runnable() {
            @Override
            public void run() {
                WebView webView = getWebView();
                if (webView != null && webView instanceof HorizonScrollWebView) {
                    HorizontalScrollBean horizontalScrollBean = JSON.parseObject(jsonString, HorizontalScrollBean.class);
                    ((HorizonScrollWebView) webView).setHorizontalScrollBean(horizontalScrollBean);
                }
            }
        });
    }

    /**
     * 设置评论提交状态
     */
    @JavascriptInterface
    public void setCommentSubmitStatus(final int status, final String text) {
        // Forwarded to the activity's video helper only for ContentWebViewActivity hosts; other
        // hosts ignore it.
        runInMainThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity != null && activity instanceof ContentWebViewActivity) {
                    ((ContentWebViewActivity) activity).getVideoHelper().handleCommentResult(status, text);
                }
            }
        });
    }

    /**
     * 设置Banner
     */
    @JavascriptInterface
    public void setBannerView(final String type, final boolean visibility, final String json) {
        // type selects the target: type_baidu_ad updates or hides the ad banner and type_comment
        // sets or hides the comment view. json is parsed only when showing, and any other type is
        // ignored.
        runInMainThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity != null && activity instanceof ContentWebViewActivity) {
                    HeadlineBannerManager byBannerManager = ((ContentWebViewActivity) activity).getVideoHelper();
                    if ("type_baidu_ad".equals(type)) {
                        if (visibility) {
                            byBannerManager.updateBanner(JSON.parseObject(json, BaiduBannerBean.class));
                        } else {
                            byBannerManager.hideBanner();
                        }
                    } else if ("type_comment".equals(type)) {
                        if (visibility) {
                            byBannerManager.setComment(JSON.parseObject(json, CommentViewBean.class));
                        } else {
                            byBannerManager.hideComment();
                        }
                    }
                }
            }
        });
    }
    
    @JavascriptInterface
    public void setPreValueAvailable(final String fileName, final boolean enabled) {
        // Stores the flag under fileName through SettingsPrefs on the calling thread.
        SettingsPrefs.setPreference(mContext, fileName, enabled);
    }
    
    @JavascriptInterface
    public void selectCity(String json, int selectMode) {
    	// json is a fastjson array of city strings passed as the preselected list. selectMode 1
    	// maps to key_select_mode 2 and every other value to 1, so selectMode 0 opens the list
    	// with mode 1. Started for result with request code 6; a parse failure is printed and
    	// opens nothing.
    	try {
			ArrayList<String> citys = (ArrayList<String>) com.alibaba.fastjson.JSONObject.parseArray(json, String.class);
			Intent intent = new Intent(getActivity(), CityListActivity.class);
			if(selectMode == 1){
				intent.putExtra("key_select_mode", 2);
			}else{
				intent.putExtra("key_select_mode", 1);
			}
			intent.putStringArrayListExtra("key_select_citys", citys);
			AppUtils.startActivityForResultSafely(getActivity(), intent, 6);
		} catch (Exception e) {
			e.printStackTrace();
		}
        
    }
    
    @JavascriptInterface
    public void requestGPSCity(){
    	// Looks up the city named by the phead cityid field. When it is found and a WebView is
    	// held, it is wrapped as a one-element CityInfo2 list and passed as a JSON array to the
    	// page's onCitySelect function on the main thread.
    	CityInfo cityInfo= LocationService.getInstance(getActivity()).findCityByName(BaseNetController.getPheadJson().optString("cityid"));
    	if(getWebView()!=null&&cityInfo!=null){
    		CityInfo2 city2=new CityInfo2();
    		city2.setCity(cityInfo.name);
    		city2.setCityid(cityInfo.cityCode);
    		final ArrayList<CityInfo2> list=new ArrayList<CityInfo2>();
    		list.add(city2);
    		runInMainThread(new Runnable() {
                @Override
                public void run() {
                	getWebView().loadUrl("javascript:onCitySelect("+JSON.toJSONString(list)+")");
                }
            });
    		
    	}
    }

    @JavascriptInterface
    public void webReviewImage(final String path, final int position) {
        // path is a JSON array of image strings, and an empty list opens nothing. The viewer
        // starts from the application context, hence FLAG_ACTIVITY_NEW_TASK, and the transition is
        // overridden only while an activity is alive.
        runInMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<String> list = (ArrayList<String>) com.alibaba.fastjson.JSONArray.parseArray(path, String.class);
                    if (list != null && list.size() > 0) {
                        Intent intent = new Intent(mContext, WebViewFullScreenViewActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("iconPath", list);
                        intent.putExtra("position", position);
                        intent.putExtra("show_save_button", true);
                        mContext.startActivity(intent);
                        if (getActivity() != null) {
                            getActivity().overridePendingTransition(R.anim.webview_image_activity_in, R.anim.webview_default_activity_out);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    
    @JavascriptInterface
    public void resize(final float height){
    	// Sets the held WebView's height from DensityUtils.dip2px(height) and its width to
    	// DensityUtils.screenWidth on the main thread; skipped while the view has no layout
    	// params.
    	runInMainThread(new Runnable(){
    		public void run(){
    			if(getWebView()!=null&&getWebView().getLayoutParams()!=null){
    				android.view.ViewGroup.LayoutParams p= getWebView().getLayoutParams();
    				p.height=DensityUtils.dip2px(height);
    				p.width=DensityUtils.screenWidth;
    				getWebView().setLayoutParams(p);
    			}
    		}
    	});
    	
    }
    
}
