/*
 * Hosts one web page inside a paged screen: it loads htmlUrl into a pull-to-refresh web view,
 * optionally sending a "phead" header, and switches between a spinner, the page and a no-data
 * view. onCreateView builds the message handler, then the timeout runnable, then the web view, in
 * that order, because the web view setup hands callbackHandler to the JS bridge and loadUrl posts
 * timeoutRunnable on it. The web clients set the shared hasLoadError and timedOut flags, and the
 * 100% progress callback reads them to decide what to show. Pages can register message types,
 * receive lifecycle calls as JavaScript and put menu views into an action bar layout supplied from
 * outside.
 */
package com.quavafen.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.socks.library.KLog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavafen.account.net.AccountManager;
import com.quavafen.base.activity.ActionBarMenuHost;
import com.quavafen.base.activity.LoadingIndicatorCallback;
import com.quavafen.carlife.bean.ServiceItemInfo;
import com.quavafen.carlife.util.ToastHelper;
import com.quavafen.headline.HeadlineListener;
import com.quavafen.headline.HeadlineEventBus;
import com.quavafen.net.util.NetworkUtils;
import com.quavafen.jump.LaunchDispatcher;
import com.quavafen.quavafen.R;
import com.quavafen.quavafen.CommonStatisticsController;
import com.quavafen.quavafen.adapter.HorizontalScrollBean;
import com.quavafen.theme.ViewBackgroundDisplayer;
import com.quavafen.view.component.CarNoDataView;
import com.quavafen.view.component.CarProgressbar;
import com.quavafen.view.component.HorizonScrollPullToRefreshWebView;
import com.quavafen.view.component.HorizonScrollWebView;
import com.quavafen.webview.ContentWebViewActivity;
import com.quavafen.webview.util.WebViewManager;
import com.quavafen.webview.appinterface.WebAppInterface;
import com.quavafen.webview.appinterface.WebViewInterfaceUtils;
import com.quavafen.webview.util.JsCallFormatter;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 二次跳页webview
 */
public class SecondaryWebFragment extends BaseFragment implements ActionBarMenuHost,
        LoadingIndicatorCallback, HeadlineListener {
    /**
     * Log tag, used only when runJavascript catches an exception.
     */
    private static final String TAG = SecondaryWebFragment.class.getSimpleName();

    /**
     * Receives account and WebViewManager messages and carries the 30 s timeout posts; it is built
     * with the no-argument Handler constructor, so it runs on the looper of the thread that calls
     * onCreateView.
     */
    private Handler callbackHandler;
    private ViewGroup rootView;
    private HorizonScrollPullToRefreshWebView pullToRefreshWebView;
    private HorizonScrollWebView webView;
    /**
     * Token seen at the previous onResume; a different token on a later resume triggers a reload.
     */
    protected String lastAccountId;

    /**
     * Bridge object exposed to page scripts as "Platform"; it also supplies the phead JSON and the
     * intercept-back flag.
     */
    private WebAppInterface appInterface;
    /**
     * URL most recently requested, either by loadUrl or by in-page navigation; a 404 only switches
     * to the no-data view when its decoded URL equals this value.
     */
    private String lastUrl;

    /**
     * Guard posted on callbackHandler by loadUrl and removed once progress reaches 100.
     */
    private Runnable timeoutRunnable;
    /**
     * Run on pull-to-refresh so the page reloads its own data instead of the whole URL being
     * requested again.
     */
    private final String reloadScript = "javascript:reloadXML()";
    /**
     * 30000 ms, i.e. 30 seconds, used both for timeoutRunnable and for the per-page check
     * scheduled in onPageStarted.
     */
    private final long timeoutMillis = 30000;

    /**
     * Rebuilt on every loadUrl call, so no header outlives a single load.
     */
    private HashMap<String, String> extraHeaders = new HashMap<String, String>();
    /**
     * Set by the error callbacks, the offline progress branch and the timeout; cleared at the
     * start of each load and on each in-page navigation; read when progress reaches 100.
     */
    private boolean hasLoadError = false;

    /**
     * Set when the timeout fired first, so that the next 100% progress event only clears it and
     * leaves the error view on screen.
     */
    private boolean timedOut = false;
    /**
     * With the initial value true, every loadUrl sends the phead header.
     */
    private boolean includePhead = true;
    private boolean fullFunctionEnabled = false;
    private boolean autoReloadEnabled = true;
    /**
     * Stays null until the first registerMessage call; each entry's hashKey is a message id whose
     * messages are forwarded to the page.
     */
    private ArrayList<String> registeredMessageTypes = null;

    /**
     * Only read here; while false, injectCss is never called.
     */
    private boolean shouldInjectCss = false;

    /**
     * Layout passed in by newInstance rather than inflated here; its parent view is the bar whose
     * background setTitleBarStyle changes.
     */
    private LinearLayout actionBarLayout;
    /**
     * Ordered record of the menus this page added; refreshActionBarMenus re-adds them to
     * actionBarLayout from this list.
     */
    private ArrayList<View> actionBarMenuViews;

    /**
     * Set by the first loadUrl that gets past the network and null checks; onPageShow loads only
     * while it is still false.
     */
    private boolean hasLoaded = false;

    private CarProgressbar progressBar;
    private CarNoDataView noDataView;

    /**
     * Item and position go into the arguments bundle, while the action bar layout is stored
     * straight in a field.
     */
    public static SecondaryWebFragment newInstance(ServiceItemInfo item,
            LinearLayout actionBar,
            int position) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_service", item);
        bundle.putInt("extra_position", position);
        SecondaryWebFragment f = new SecondaryWebFragment();
        f.setArguments(bundle);
        f.setActionBarLayout(actionBar);
        return f;
    }

    private void setActionBarLayout(LinearLayout actionbar) {
        actionBarLayout = actionbar;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the page is not visible yet, loading waits until onPageShow.
        rootView = (ViewGroup) inflater.inflate(R.layout.web_secondary_fragment_layout, container, false);
        initHandler();
        initTimeoutRunnable();
        initWebView();
        if (getUserVisibleHint()) {
            loadUrl();
        }
        onLaunchParamsChanged();
        return rootView;
    }

    @Override
    void onLaunchParamsChanged() {
        super.onLaunchParamsChanged();
    }

    /**
     * Loads once on the first show; later shows still re-check the network, which shows the
     * no-data view and a toast when offline, and rebuild the action bar from this page's own menu
     * list.
     */
    @Override
    public void onPageShow() {
        super.onPageShow();
        if (!hasLoaded) {
            loadUrl();
        }
        checkNetwork();
        refreshActionBarMenus();
    }

    /**
     * When a previous handler exists, it is removed from both registries before it is replaced, so
     * messages are not delivered twice.
     */
    private void initHandler() {
        if (callbackHandler != null) {
            AccountManager.getInstance().unregisterHandler(callbackHandler);
            WebViewManager.getInstance().removeHandler(callbackHandler);
        }
        callbackHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Messages that arrive after the fragment is detached are dropped.
                if (isDetached()) {
                    // fragment 已经分离
                    return;
                }
                // -1 only ends the refresh animation, 11001 reloads only while autoReloadEnabled
                // is true, and 11010 reloads unconditionally.
                switch (msg.what) {
                case -1:
                    if (pullToRefreshWebView != null) {
                        pullToRefreshWebView.onRefreshComplete();
                    }
                    break;

                case 11001:
                    if (autoReloadEnabled) {
                        loadUrl();
                    }
                    break;

                case 11010:
                    loadUrl();
                    break;

                default:
                    break;
                }

                // Runs after the switch for every message, so one message can both trigger a case
                // above and be forwarded. A message whose what equals hashKey of a registered type
                // is turned into a handleMessage call with the type and msg.obj. A type registered
                // twice is forwarded once per copy.
                if (registeredMessageTypes != null && !registeredMessageTypes.isEmpty()) {
                    String type;
                    int count = registeredMessageTypes.size();
                    for (int i = 0; i < count; i++) {
                        type = registeredMessageTypes.get(i);
                        if (type != null && !TextUtils.isEmpty(type.trim())) {
                            if (msg.what == JsCallFormatter.hashKey(type)) {
                                String js = JsCallFormatter.formatCallArgs("javascript:handleMessage()", type,
                                        msg.obj);
                                runJavascript(js);
                            }
                        }
                    }
                }
            }
        };
        // Types registered before this handler existed are re-added under the new handler, so
        // re-running initHandler keeps earlier registrations.
        AccountManager.getInstance().registerHandler(callbackHandler);
        if (registeredMessageTypes != null && !registeredMessageTypes.isEmpty()) {
            WebViewManager manager = WebViewManager.getInstance();
            for (String type : registeredMessageTypes) {
                if (type != null && !TextUtils.isEmpty(type.trim())) {
                    manager.addHandler(JsCallFormatter.hashKey(type), callbackHandler);
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initWebView() {
        noDataView = (CarNoDataView) rootView.findViewById(R.id.no_data_view);
        // The retry button goes through loadUrl, so it re-checks the network and restarts the
        // timeout.
        noDataView.setRefrshBtClickListner(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadUrl();
            }
        });

        progressBar = (CarProgressbar) rootView.findViewById(R.id.progressbar);

        pullToRefreshWebView = (HorizonScrollPullToRefreshWebView) rootView.findViewById(R.id.webView);
        pullToRefreshWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        pullToRefreshWebView.setPullToRefreshOverScrollEnabled(false);
        // Pull-to-refresh only runs reloadScript; the refresh animation ends on 100% progress, on
        // message -1, on the timeout or in onDestroy.
        pullToRefreshWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<HorizonScrollWebView>() {

            @Override
            public void onRefresh(PullToRefreshBase<HorizonScrollWebView> refreshView) {
                if (webView != null) {
                    webView.loadUrl(reloadScript);
                }
            }
        });

        // The inner web view of the pull-to-refresh wrapper is what loads pages and what the
        // bridge scripts into.
        webView = (HorizonScrollWebView) pullToRefreshWebView.getRefreshableView();
        appInterface = new WebAppInterface(getActivity());
        appInterface.setCallBackHandler(callbackHandler);
        appInterface.setWebView(webView);
        appInterface.setPullToRefreshWebView(pullToRefreshWebView);
        appInterface.setContainer(this);
        webView.addJavascriptInterface(appInterface, "Platform");
        // fullFunctionEnabled is still false here, so the web view is set up without the full
        // feature set.
        WebViewInterfaceUtils.setFullFunctionForWebView(getActivity(), webView, fullFunctionEnabled);

        WebChromeClient webChromeClient = new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Acts only on completion while online. If the timeout already fired, it just
                // clears timedOut. Otherwise hasLoadError picks the page or the no-data view, and
                // the pending timeout is cancelled. Example: a load that reaches 100% after 35 s
                // has already been marked as failed by the timeout at 30 s, so the page stays
                // hidden until the next loadUrl.
                if (newProgress >= 100 && NetworkUtils.isNetworkAvailable(getActivity())) {
                    if (pullToRefreshWebView != null) {
                        pullToRefreshWebView.onRefreshComplete();
                    }

                    if (timedOut) {
                        timedOut = false;
                    } else {
                        if (!hasLoadError) {
                            hidePageLoading();
                            hideNoDataView();
                            showWebView();
                            showRefreshView();
                            if (shouldInjectCss) {
                                injectCss();
                            }
                        } else {
                            showNoDataView(2);
                            hidePageLoading();
                            hideWebView();
                            hideRefreshView();
                        }

                        if (null != callbackHandler && timeoutRunnable != null) {
                            // 加载完成后移除超时保护回调
                            callbackHandler.removeCallbacks(timeoutRunnable);
                        }
                    }
                } else {
                    // 网络不可用
                    if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                        // Marking the error here means the 100% event is not needed to record a
                        // load that ran while offline.
                        hasLoadError = true;
                    }
                }
            }

        };
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // Only a 404 for the main URL hides the page at once; other HTTP errors, including
                // errors for sub-resources, are logged and only set hasLoadError, which is applied
                // when progress reaches 100.
                int errorCode = errorResponse.getStatusCode();
                if (errorCode == 404 && request.getUrl() != null) {
                    String lastErrorUrl = URLDecoder.decode(request.getUrl().toString());
                    if (lastErrorUrl.equals(lastUrl)) {
                        showNoDataView(2);
                        hidePageLoading();
                        hideWebView();
                        hideRefreshView();
                    }
                }

                CommonStatisticsController.getInstance().logError(String.valueOf(errorResponse.getStatusCode()),
                                                  request.getUrl().toString(), errorResponse.getReasonPhrase());
                hasLoadError = true;
            }
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The URL is first offered to handleUrlIntent, then to openOtherSite with htmlUrl;
                // only when neither takes it is it loaded here, with the error flag cleared.
                // Returning true in every case stops the web view from loading it a second time on
                // its own.
                lastUrl = url;
                if (!WebViewInterfaceUtils.handleUrlIntent(getActivity(), url)
                        && !WebViewInterfaceUtils.openOtherSite(getActivity(), url, htmlUrl)) {
                    hasLoadError = false;
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                CommonStatisticsController.getInstance().logError(String.valueOf(errorCode),
                                                  failingUrl, description);
                hasLoadError = true;
            }

            // Belongs to this client instance: it starts true and onPageFinished sets it false,
            // and the delayed check scheduled in onPageStarted reads it.
            private boolean pageLoading = true;

            @Override
            public void onPageStarted(final WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // 页面加载30秒超时处理
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        if (pageLoading) {
                            showNoDataView(1);
                            hidePageLoading();
                        }
                    }
                };
                Handler handler = new Handler(Looper.myLooper());
                handler.postDelayed(run, timeoutMillis);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pageLoading = false;
            }
        });
    }

    /**
     * Launch parameters can change the target, so the page is loaded again after the base class
     * has handled them.
     */
    @Override
    void loadLaunchParams() {
        super.loadLaunchParams();
        loadUrl();
    }

    /**
     * Fires when 30 s pass after loadUrl without progress reaching 100. It sets both flags so that
     * the late 100% event keeps the error view instead of showing a half-loaded page.
     */
    private void initTimeoutRunnable() {
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                timedOut = true;
                hasLoadError = true;
                if (pullToRefreshWebView != null) {
                    pullToRefreshWebView.onRefreshComplete();
                }
                hideWebView();
                hidePageLoading();
                showNoDataView(2);
            }
        };
    }

    /**
     * Returns early when offline, because checkNetwork has already shown the no-data view, and
     * does nothing while webView or appInterface is null, which includes after onDestroy. Removing
     * the timeout before posting it again leaves only one pending timeout, timed from the latest
     * call.
     */
    private void loadUrl() {
        if (!checkNetwork()) {
            return;
        }
        if (webView != null && appInterface != null) {
            hasLoadError = false;
            timedOut = false;
            showPageLoading();
            hideNoDataView();
            hideWebView();
            // 页面加载超时处理
            if (null != callbackHandler && timeoutRunnable != null) {
                callbackHandler.removeCallbacks(timeoutRunnable);
                callbackHandler.postDelayed(timeoutRunnable, timeoutMillis);
            }
            extraHeaders.clear();
            if (includePhead) {
                extraHeaders.put("phead", appInterface.getPheadJsonString());
            }
            // Without headers, the one-argument loadUrl is used; with includePhead true, the map
            // always holds phead.
            if (extraHeaders.isEmpty()) {
                webView.loadUrl(htmlUrl);
            } else {
                webView.loadUrl(htmlUrl, extraHeaders);
            }
            hasLoaded = true;

            // Reset to the main URL so the 404 check in onReceivedHttpError matches this load.
            lastUrl = htmlUrl;

            KLog.d(htmlUrl);
        }
    }

    /**
     * Returns whether the network is available; when it is not, it shows the no-data view with
     * type 1 and a toast. Because onPageShow also calls it, each offline page show toasts.
     */
    private boolean checkNetwork() {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            hideWebView();
            hidePageLoading();
            showNoDataView(1);
            ToastHelper.showNetErrorTip(getActivity());
            return false;
        }
        return true;
    }

    /**
     * Appends a stylesheet link to the first head element through a javascript: URL; any exception
     * is dropped.
     */
    private void injectCss() {
        if (webView != null) {
            try {
                webView.loadUrl("javascript:{"
                + " var head = document.getElementsByTagName('head'); "
                + " var link=document.createElement('link'); "
                + "  link.setAttribute('rel', 'stylesheet'); "
                + " link.setAttribute('type', 'text/css'); "
                + " link.setAttribute('href', 'http://static.example/js_css/page_inject.css'); "
                + "  head[0].appendChild(link); }");
            } catch (Exception e) {
            }
        }
    }

    /**
     * These toggles set visibility only when it differs. The web view and its wrapper are hidden
     * with INVISIBLE, which keeps their layout space, while the spinner and the no-data view use
     * GONE.
     */
    private void showWebView() {
        if (webView != null && webView.getVisibility() != View.VISIBLE) {
            webView.setVisibility(WebView.VISIBLE);
        }
    }

    private void hideWebView() {
        if (webView != null && webView.getVisibility() != View.INVISIBLE) {
            webView.setVisibility(WebView.INVISIBLE);
        }
    }

    private void showRefreshView() {
        if (pullToRefreshWebView != null && pullToRefreshWebView.getVisibility() != View.VISIBLE) {
            pullToRefreshWebView.setVisibility(View.VISIBLE);
        }
    }

    private void hideRefreshView() {
        if (pullToRefreshWebView != null && pullToRefreshWebView.getVisibility() != View.INVISIBLE) {
            pullToRefreshWebView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Also callable by the page through the LoadingIndicatorCallback interface.
     */
    @Override
    public void showPageLoading() {
        if (progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hidePageLoading() {
        if (progressBar != null && progressBar.getVisibility() != View.GONE) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Offline paths pass 1 and error or timeout paths pass 2; the type is forwarded only while the
     * view is not already VISIBLE, so a type already on screen is not replaced.
     */
    private void showNoDataView(int type) {
        if (noDataView != null && noDataView.getVisibility() != View.VISIBLE) {
            noDataView.setNoDataType(type);
        }
    }

    private void hideNoDataView() {
        if (noDataView != null && noDataView.getVisibility() != View.GONE) {
            noDataView.setVisibility(View.GONE);
        }
    }

    /**
     * A full reload through loadUrl, with the same network check, timeout and headers as the first
     * load.
     */
    @Override
    public void reloadAll() {
        loadUrl();
    }

    /**
     * Ignored for null or blank types and before callbackHandler exists. The list is created
     * lazily, and duplicates are appended again.
     */
    @Override
    public void registerMessage(String type) {
        if (type != null && !TextUtils.isEmpty(type.trim())) {
            if (callbackHandler != null) {
                if (registeredMessageTypes == null) {
                    registeredMessageTypes = new ArrayList<String>();
                }
                registeredMessageTypes.add(type);
                WebViewManager.getInstance().addHandler(JsCallFormatter.hashKey(type), callbackHandler);
            }
        }
    }

    /**
     * Blank scripts are skipped; failures are logged by message only, so a script error cannot
     * break the lifecycle method that called it.
     */
    private void runJavascript(String js) {
        try {
            if (webView != null && js != null && !TextUtils.isEmpty(js.trim())) {
                webView.loadUrl(js);
            }
        } catch (Exception e) {
            if (e.getMessage() != null) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * The first resume only records the token. A later resume with a different token, compared
     * null-safely by TextUtils.equals, reloads the page. While the token is null, lastAccountId
     * stays null, so the first non-null token after that is adopted without a reload. The page is
     * told about the resume in every case.
     */
    @Override
    public void onResume() {
        super.onResume();
        String accountId = AccountManager.getInstance().getToken();
        if (lastAccountId == null) {
            lastAccountId = accountId;
        }
        if (!TextUtils.equals(lastAccountId, accountId)) {
            lastAccountId = accountId;
            loadUrl();
        }
        runJavascript("javascript:onResume()");
    }

    /**
     * The page's onPause hook runs after the base class has paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        runJavascript("javascript:onPause()");
    }

    /**
     * Returns true only when the bridge reports that the page intercepts back presses, and in that
     * case hands the press to the page's onBackPressed.
     */
    @Override
    public boolean isFullscreen() {
        boolean onBackPressedIntercepted = false;
        if (appInterface.isInterceptBackPress()) {
            onBackPressedIntercepted = true;
            runJavascript("javascript:onBackPressed()");
        }
        return onBackPressedIntercepted;
    }

    /**
     * Ends refresh animations, unregisters from HeadlineEventBus, destroys the web view and
     * bridge, and detaches the retry listener. Removing the handler from both registries and
     * cancelling the timeout before nulling it means no queued message or timeout touches the
     * released views; with webView null, any later loadUrl does nothing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (pullToRefreshWebView != null) {
            pullToRefreshWebView.onRefreshComplete();
            pullToRefreshWebView.clearAnimation();
            pullToRefreshWebView = null;
        }

        HeadlineEventBus.getInstance().unregister(this);

        if (webView != null) {
            WebViewInterfaceUtils.destroyWebView(webView);
            webView = null;
        }

        if (appInterface != null) {
            appInterface.destory();
            appInterface = null;
        }

        if (progressBar != null) {
            progressBar.clearAnimation();
            progressBar = null;
        }

        if (noDataView != null) {
            noDataView.setRefrshBtClickListner(null);
            noDataView = null;
        }

        if (callbackHandler != null) {
            AccountManager.getInstance().unregisterHandler(callbackHandler);
            WebViewManager.getInstance().removeHandler(callbackHandler);

            callbackHandler.removeCallbacks(timeoutRunnable);
            callbackHandler = null;
        }
        timeoutRunnable = null;

        if (actionBarMenuViews != null) {
            actionBarMenuViews.clear();
            actionBarMenuViews = null;
        }
    }

    /**
     * The menu's tag must be a JSONObject. A non-empty "action" is dispatched as a launch;
     * otherwise the "javascript" string runs in the page. Menus with the same "src" replace each
     * other: the list keeps the old index, but the layout removes the old view and appends the new
     * one at the end. Example: list [A(src x), B(src y)] plus C(src x) gives list [C, B] and
     * layout B, C until refreshActionBarMenus restores C, B. Menus already in the list with no tag
     * are skipped during the match.
     */
    @Override
    public void addActionBarMenu(View menu) {
        if (actionBarLayout != null) {
            final JSONObject tag = (JSONObject) menu.getTag();
            final String action = tag.optString("action");
            if (!TextUtils.isEmpty(action)) {
                menu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 执行跳转
                        LaunchDispatcher.dispatchJson(getActivity(), action);
                    }
                });
            } else {
                final String javascriptCode = tag.optString("javascript");
                menu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 执行javascript
                        webView.loadUrl(javascriptCode);
                    }
                });
            }

            if (actionBarMenuViews == null) {
                actionBarMenuViews = new ArrayList<View>();
            }
            for (View v : actionBarMenuViews) {
                if (v.getTag() != null) {
                    String src1 = tag.optString("src");
                    String src2 = ((JSONObject) v.getTag()).optString("src");
                    if (src1.equals(src2)) {
                        // 查找到相同的action bar menu
                        int index = actionBarMenuViews.indexOf(v);
                        actionBarMenuViews.remove(v);
                        actionBarMenuViews.add(index, menu);

                        actionBarLayout.removeView(v);
                        actionBarLayout.addView(menu,
                                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
                        return;
                    }
                }
            }
            actionBarMenuViews.add(menu);
            actionBarLayout.addView(menu, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Clears the layout and re-adds the views in list order.
     */
    private void refreshActionBarMenus() {
        if (actionBarLayout != null) {
            actionBarLayout.removeAllViews();
            if (actionBarMenuViews != null && !actionBarMenuViews.isEmpty()) {
                for (View v : actionBarMenuViews) {
                    actionBarLayout.addView(v,
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
                }
            }
        }
    }

    /**
     * Posted with runOnUiThread so that callers off the UI thread can make the bar visible.
     */
    @Override
    public void commitActionBarMenus() {
        if (actionBarLayout != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    actionBarLayout.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Empties and hides the layout but keeps actionBarMenuViews, so the next onPageShow re-adds
     * the same menus. Does nothing when the fragment has no activity.
     */
    @Override
    public void clearActionBarMenus() {
        if (actionBarLayout != null) {
            Activity a = getActivity();
            if (a != null) {
                a.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (actionBarLayout != null) {
                            actionBarLayout.removeAllViews();
                            actionBarLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }
    }

    /**
     * Results are handed to the page through ContentWebViewActivity.deliverPageResult.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (webView != null) {
            ContentWebViewActivity.deliverPageResult(webView, requestCode, resultCode, data);
        }
    }

    /**
     * Only value is used, applied to the parent of actionBarLayout. A value starting with "#" is
     * parsed as a color, for example "#FF0000" for red, and invalid colors are ignored. A value
     * starting with "http", which also covers "https", is loaded as a background image. Any other
     * value changes nothing.
     */
    @Override
    public void setTitleBarStyle(int dataType, String isDeleted, String colName, String value) {
        if (actionBarLayout != null && !TextUtils.isEmpty(value)) {
            View bar = (View) actionBarLayout.getParent();
            if (value.startsWith("#")) {
                try {
                    bar.setBackgroundColor(Color.parseColor(value));
                } catch (IllegalArgumentException ignored) {
                }
            } else if (value.startsWith("http")) {
                ImageLoader.getInstance().displayImage(value, new ViewBackgroundDisplayer(bar));
            }
        }
    }

    /**
     * Returns null once the web view has been released in onDestroy.
     */
    public HorizontalScrollBean getScrollBean(){
        return webView == null ? null : webView.getHorizontalScrollBean();
    }

    /**
     * Re-registers this fragment for the key with HeadlineEventBus, which onDestroy unregisters.
     */
    @Override
    public void onValueCleared(String key) {
        HeadlineEventBus.getInstance().register(key, this);
    }

    /**
     * Posted to the UI thread because the web view must be scripted there. JSONObject.quote
     * escapes both arguments, so a key such as a"b arrives in the page as the string literal
     * "a\"b". Dropped when the activity or the web view is gone.
     */
    @Override
    public void onValueChanged(final String key, final String value) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        // 参数转义为JS字符串字面量
                        String js = "javascript:handleMessage(" + JSONObject.quote(key) + ","
                                + JSONObject.quote(value) + ")";
                        webView.loadUrl(js);
                    }
                }
            });
        }
    }
}
