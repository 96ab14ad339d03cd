/*
 * Shows one web page inside a pull-to-refresh web view, with its own status-bar spacer, themed
 * title bar and action-bar menu, and switches between a progress bar, an error view and the page.
 * loadPage sends htmlUrl with an optional "phead" header and posts a 30-second timeout on
 * messageHandler. The chrome and page clients set the hasLoadError and timedOut flags, and the
 * page's progress reaching 100 decides what is shown. The same handler gets messages from the
 * account manager, the web view manager and the "Platform" JavaScript interface, then reloads,
 * toggles pull-to-refresh or forwards registered keys to the page. Lifecycle events reach the page
 * as javascript: URLs, and onDestroy releases everything.
 */
package com.quavafen.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.debug.log.AppLog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.quavafen.account.net.AccountManager;
import com.quavafen.base.activity.ActionBarMenuHost;
import com.quavafen.base.activity.LoadingIndicatorCallback;
import com.quavafen.carlife.bean.ServiceItemInfo;
import com.quavafen.carlife.util.ToastHelper;
import com.quavafen.headline.HeadlineEventBus;
import com.quavafen.headline.HeadlineListener;
import com.quavafen.jump.LaunchDispatcher;
import com.quavafen.quavafen.CommonStatisticsController;
import com.quavafen.quavafen.R;
import com.quavafen.theme.ThemeManager;
import com.quavafen.theme.ViewBackgroundDisplayer;
import com.quavafen.net.util.NetworkUtils;
import com.quavafen.util.display.StatusBarUtils;
import com.quavafen.view.component.CarNoDataView;
import com.quavafen.view.component.CarProgressbar;
import com.quavafen.view.component.HorizonScrollPullToRefreshWebView;
import com.quavafen.view.component.HorizonScrollWebView;
import com.quavafen.webview.ContentWebViewActivity;
import com.quavafen.webview.appinterface.WebAppInterface;
import com.quavafen.webview.appinterface.WebViewInterfaceUtils;
import com.quavafen.webview.util.JsCallFormatter;
import com.quavafen.webview.util.WebViewManager;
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
 * Acts as the menu host, loading indicator and headline listener for its page; several of these
 * callbacks can come from off the UI thread, so the menu methods post to it.
 */
public class WebFragment extends BaseFragment implements ActionBarMenuHost, LoadingIndicatorCallback, HeadlineListener {
    /**
     * Class.toString() adds a "class " prefix, so log lines are tagged "class
     * com.quavafen.fragment.WebFragment".
     */
    private static final String LOG_TAG = WebFragment.class.toString();
    private WebView webView;
    private CarProgressbar progressBar;
    private CarNoDataView noDataView;

    private Handler messageHandler; // 收发JS消息的Handler
    private WebAppInterface appInterface;

    private String currentUrl;
    private ViewGroup rootView;

    private LinearLayout menuContainer;

    /**
     * Pull-to-refresh runs this script instead of reloading the URL, so it only works if the page
     * defines reloadXML.
     */
    private final String reloadScript = "javascript:reloadXML()";
    /**
     * 30,000 ms; loadPage restarts this countdown on each load, and onProgressChanged cancels it
     * once progress reaches 100.
     */
    private final long timeoutMillis = 30 * 1000;

    // 超时任务执行器，页面加载超过timeoutMillis毫秒时隐藏WebView，并显示错误信息，让用户重新加载
    private Runnable timeoutRunnable;

    private HorizonScrollPullToRefreshWebView pullToRefreshWebView;
    /**
     * Reused across loads; loadPage clears and refills it, so a header can never carry over from
     * an earlier load.
     */
    private HashMap<String, String> extraHeaders = new HashMap<String, String>();
    /**
     * Set by network loss, onReceivedError, a 404 on the current URL or the timeout; read once
     * progress reaches 100 to choose between page and error view.
     */
    private boolean hasLoadError = false;
    /**
     * Set only by the timeout runnable; it makes the next progress-100 callback leave the error
     * view in place and clear the flag.
     */
    private boolean timedOut = false;
    /**
     * When true, every load carries the JavaScript interface's phead JSON as a request header.
     */
    private boolean sendPhead = true;
    /**
     * Passed to WebViewInterfaceUtils.setFullFunctionForWebView while the views are built.
     */
    private boolean fullFunction = false;
    /**
     * Gates message 11001 only; message 11010 always reloads.
     */
    private boolean autoReload = true;
    /**
     * Stays null until registerMessage adds a key; it may hold duplicates, and each copy causes
     * its own script call.
     */
    private ArrayList<String> messageKeys = null;
    private boolean injectCss = false;
    /**
     * Holds the account token seen at the last onResume, and a change in it triggers a reload.
     */
    protected String userId;
    /**
     * Set once the first loadUrl has been sent, even if that load later fails, so onPageShow will
     * not load again.
     */
    private boolean loaded = false;

    /**
     * Packs the service item and position under "extra_service" and "extra_position" before any
     * view exists.
     */
    public static WebFragment newInstance(ServiceItemInfo serviceItemInfo, int position) {
        Bundle args = new Bundle();
        args.putSerializable("extra_service", serviceItemInfo);
        args.putInt("extra_position", position);
        WebFragment fragment = new WebFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup containerView,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the returned view is added to the container by the
        // fragment framework.
        rootView = (ViewGroup) inflater.inflate(R.layout.web_fragment_layout, containerView, false);
        // The handler must exist before initViews hands it to the JavaScript interface, and the
        // timeout runnable before loadPage posts it.
        initMessageHandler();
        initTimeoutRunnable();
        initViews();

        // A fragment that is not yet visible waits for onPageShow to load, so hidden pages send no
        // requests.
        if (getUserVisibleHint()) {
            loadPage();
        }
        // Runs after initViews because it uses the title and divider views inside rootView.
        onLaunchParamsChanged();
        return rootView;
    }

    @Override
    void onLaunchParamsChanged() {
        super.onLaunchParamsChanged();
        updateTitle();

        // The divider shows only while the theme has no background set.
        rootView.findViewById(R.id.divider).setVisibility(
                ThemeManager.getInstance().isBackgroundUnset(getContext()) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPageShow() {
        super.onPageShow();
        if (!loaded) {
            loadPage();
        }

        // Runs even after a load, so going offline while the page shows still brings up the
        // offline error and toast.
        checkNetwork();
    }

    private void initMessageHandler() {
        // On re-entry the old handler is removed from both registries first, or each message would
        // reach two handlers.
        if (messageHandler != null) {
            AccountManager.getInstance().unregisterHandler(messageHandler);
            WebViewManager.getInstance().removeHandler(messageHandler);
        }
        // The no-argument Handler binds to the looper of the creating thread, the UI thread here,
        // so the cases below may touch views.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // A detached fragment drops every message, including the forwarded keys below.
                if (isDetached()) {
                    return;
                }

                switch (msg.what) {
                    // 11001 reloads only when autoReload is set.
                    case 11001:
                        if (autoReload) {
                            loadPage();
                        }
                        break;
                    case 11010:
                        loadPage();
                        break;

                    // -1 only stops a running refresh animation.
                    case -1:
                        if (pullToRefreshWebView != null) {
                            pullToRefreshWebView.onRefreshComplete();
                        }
                        break;
                    case 2:
                        if (pullToRefreshWebView == null) {
                            break;
                        }
                        // For message 2, arg1 == 1 turns pull-from-start on; any other value stops
                        // a refresh in progress and turns pulling off.
                        if (msg.arg1 == 1) {
                            pullToRefreshWebView.setMode(PullToRefreshBase.Mode.PULL_FROM_START); // 开启下拉刷新功能
                        } else {
                            pullToRefreshWebView.onRefreshComplete(); // 停止下拉刷新
                            pullToRefreshWebView.setMode(PullToRefreshBase.Mode.DISABLED); // 关闭下拉刷新功能
                        }
                        break;
                    default:
                        break;
                }

                // Runs for every message, after the switch as well; a key whose hash equals
                // msg.what calls the page's handleMessage with that key and msg.obj.
                if (messageKeys != null && !messageKeys.isEmpty()) {
                    int size = messageKeys.size();
                    for (int i = 0; i < size; i++) {
                        String key = messageKeys.get(i);
                        if (key == null || TextUtils.isEmpty(key.trim())) {
                            continue;
                        }

                        if (msg.what == JsCallFormatter.hashKey(key)) {
                            runScript(JsCallFormatter.formatCallArgs("javascript:handleMessage()", key, msg.obj));
                        }
                    }
                }
            }
        };
        // The account manager gets the handler always, and the web view manager gets it once per
        // non-blank key, keyed by the key's hash.
        AccountManager.getInstance().registerHandler(messageHandler);
        // Keys survive view recreation in this field, so a rebuilt view registers them again here.
        if (messageKeys != null && !messageKeys.isEmpty()) {
            WebViewManager webViewManager = WebViewManager.getInstance();
            for (String key : messageKeys) {
                if (key == null || TextUtils.isEmpty(key.trim())) {
                    continue;
                }
                webViewManager.addHandler(JsCallFormatter.hashKey(key), messageHandler);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initViews() {
        // 设置状态栏区域的高度
        View statusBar = rootView.findViewById(R.id.status_bar);
        // The spacer is given the system status-bar height, and the action-bar content is pushed
        // down by the same margin so the two do not overlap.
        FrameLayout.LayoutParams statusParams =
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        StatusBarUtils.getStatusBarHeight(getResources()));
        statusBar.setLayoutParams(statusParams);
        View actionbarContent = rootView.findViewById(R.id.actionbar_content);
        ViewGroup.MarginLayoutParams contentParams =
                (ViewGroup.MarginLayoutParams) actionbarContent.getLayoutParams();
        contentParams.topMargin = StatusBarUtils.getStatusBarHeight(getResources());
        actionbarContent.requestLayout();

        // 刷新头部颜色
        if (showTitle) {
            // The colour key is htmlUrl's hash when a URL is set, otherwise the position, so a
            // page keeps the same colour between loads.
            ThemeManager.getInstance().applyActionBarColor(
                    rootView.findViewById(R.id.title_layout),
                    getResources().getColor(R.color.actionbar_background),
                    !TextUtils.isEmpty(htmlUrl) ? htmlUrl.hashCode() : position);
        }

        noDataView = (CarNoDataView) rootView.findViewById(R.id.no_data_view);
        // The retry button on the error view runs a full loadPage.
        noDataView.setRefrshBtClickListner(new refreshOnClickListener());

        menuContainer = (LinearLayout) rootView.findViewById(R.id.actionbar_menu_container);

        progressBar = (CarProgressbar) rootView.findViewById(R.id.progressbar);

        pullToRefreshWebView = (HorizonScrollPullToRefreshWebView) rootView.findViewById(R.id.webView);
        pullToRefreshWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        /**
         * 此处将下拉刷新功能关闭
         */
        pullToRefreshWebView.setPullToRefreshOverScrollEnabled(false);
        // Starts disabled; only message 2 with arg1 == 1 turns it on.
        pullToRefreshWebView.setMode(PullToRefreshBase.Mode.DISABLED);
        pullToRefreshWebView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<HorizonScrollWebView>() {
                    @Override
                    public void onRefresh(PullToRefreshBase<HorizonScrollWebView> refreshView) {
                        if (webView != null) {
                            webView.loadUrl(reloadScript);
                        }
                    }
                });
        // All loading goes through the inner web view, not through the pull wrapper.
        webView = pullToRefreshWebView.getRefreshableView();

        // The interface gets the handler, both views and this fragment, and pages reach it as the
        // JavaScript object "Platform".
        appInterface = new WebAppInterface(getActivity());
        appInterface.setCallBackHandler(messageHandler);
        appInterface.setWebView(webView);
        appInterface.setPullToRefreshWebView(pullToRefreshWebView);
        appInterface.setContainer(this);
        webView.addJavascriptInterface(appInterface, "Platform");
        WebViewInterfaceUtils.setFullFunctionForWebView(getActivity(), webView, fullFunction);

        WebChromeClient chromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int progress) {
                // Both conditions are needed: reaching 100 while offline falls to the else branch,
                // which only sets the error flag.
                if (progress >= 100 && NetworkUtils.isNetworkAvailable(getActivity())) {

                    // 如果页面加载完毕，则停止下拉刷新
                    if (pullToRefreshWebView != null) {
                        pullToRefreshWebView.onRefreshComplete();
                    }

                    // 已超时则不再切换页面状态
                    if (timedOut) {
                        // The timeout already showed the error view, so a late finish changes
                        // nothing on screen and only clears the flag for the next load.
                        timedOut = false;
                    } else {
                        // Success shows both the inner and the wrapper view; either one left
                        // invisible would keep the page hidden.
                        if (!hasLoadError) {
                            hidePageLoading();
                            hideErrorView();
                            showWebView();
                            showPullView();
                            if (injectCss) {
                                injectStyleSheet();
                            }
                        } else {
                            // Error type 2 covers failed, timed-out and 404 loads, and type 1 is
                            // kept for offline.
                            showErrorView(2);
                            hidePageLoading();
                            hideWebView();
                            hidePullView();
                        }
                        // 页面加载完成，取消超时任务
                        if (messageHandler != null && timeoutRunnable != null) {
                            // Cancelled only on the non-timeout branch; on the timeout branch the
                            // runnable has already run.
                            messageHandler.removeCallbacks(timeoutRunnable);
                        }
                    }
                } else {
                    // Progress below 100 while offline marks the load as failed, so the final
                    // callback shows the error view.
                    if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                        hasLoadError = true;
                    }
                }
            }
        };
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                // Each error is logged with its code, URL and description before the flag is set.
                CommonStatisticsController.getInstance().logError(String.valueOf(errorCode), failingUrl, description);

                // Only sets the flag, and the views switch when progress reaches 100.
                hasLoadError = true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Recorded before dispatch so a later 404 can be matched against the page being
                // navigated to.
                currentUrl = url;
                // A URL taken by the intent handler or by the other-site handler is not loaded
                // here; any other URL loads in this view with the error flag cleared, and
                // returning true stops the default navigation.
                if (!WebViewInterfaceUtils.handleUrlIntent(getActivity(), url)
                        && !WebViewInterfaceUtils.openOtherSite(getActivity(), url, htmlUrl)) {
                    hasLoadError = false;
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onReceivedHttpError(WebView v, WebResourceRequest r, WebResourceResponse errorResponse) {
                // Only a 404 whose decoded URL equals currentUrl counts as a page failure; a 404
                // on an image or script is just logged.
                if (errorResponse.getStatusCode() == 404 && r.getUrl() != null
                        && URLDecoder.decode(r.getUrl().toString()).equals(currentUrl)) {
                    // 在此可以自定义自己的404页面
                    showErrorView(2);
                    hidePageLoading();
                    hideWebView();
                    hidePullView();
                    hasLoadError = true;
                }

                // Every HTTP error is logged, whatever its status code.
                CommonStatisticsController.getInstance().logError(String.valueOf(errorResponse.getStatusCode()), r.getUrl().toString(), errorResponse.getReasonPhrase());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Page-finished needs nothing of its own, since view switching is done in
                // onProgressChanged.
                super.onPageFinished(view, url);
            }
        });

        // With the title turned off, the whole action-bar area and its divider are hidden.
        if (!showTitle && actionbarContent != null) {
            actionbarContent.setVisibility(View.GONE);
            setDividerVisible(false);
        }
    }

    private void updateTitle() {
        // Both views are looked up again on each call, so the method can run more than once.
        final TextView titleView = (TextView) rootView.findViewById(cn.udesk.R.id.title);
        ImageView imageView = (ImageView) rootView.findViewById(R.id.title_image);
        // No titleUrl means a plain text title; otherwise an image title is loaded from memory or
        // disk cache when possible.
        if (TextUtils.isEmpty(titleUrl)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        } else {
            // The text stays visible until the image view has a drawable, then the load listener
            // hides it.
            titleView.setVisibility(imageView.getDrawable() == null ? View.VISIBLE : View.GONE);
            imageView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(titleUrl, imageView,
                    new DisplayImageOptions.Builder()
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .build(),
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            titleView.setVisibility(View.GONE);
                        }
                    });
        }
    }

    @Override
    void loadLaunchParams() {
        // New launch parameters always reload the page, whatever its visibility.
        super.loadLaunchParams();
        loadPage();
    }

    // 初始化超时任务，如果超时，显示加载错误页面，让用户重新加载
    private void initTimeoutRunnable() {
        // Shows the error view and sets both flags; timedOut keeps a late progress-100 callback
        // from revealing the page over the error.
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                timedOut = true;
                hasLoadError = true;
                if (pullToRefreshWebView != null) {
                    pullToRefreshWebView.onRefreshComplete(); // 超时停止下拉刷新
                }
                hideWebView();
                hidePageLoading();
                showErrorView(2);
            }
        };
    }

    private void loadPage() {
        // No network shows the offline error via checkNetwork; before initViews or after onDestroy
        // the null views make this a no-op.
        if (!checkNetwork() || webView == null || appInterface == null) {
            return;
        }

        // Both flags are reset so a failure or timeout from an earlier load cannot affect this
        // one.
        hasLoadError = false;
        timedOut = false;

        // 加载前重置超时任务，检查网络任务
        showPageLoading();
        hideErrorView();
        hideWebView();

        // Removing before posting keeps at most one pending timeout, so a reload restarts the full
        // 30 seconds.
        if (messageHandler != null && timeoutRunnable != null) {
            messageHandler.removeCallbacks(timeoutRunnable);
            messageHandler.postDelayed(timeoutRunnable, timeoutMillis);
        }

        extraHeaders.clear();
        if (sendPhead) {
            // Built again on each load, so the header reflects the current account after a token
            // change.
            extraHeaders.put("phead", appInterface.getPheadJsonString());
        }
        // With sendPhead false the map is empty and the URL is loaded with no extra headers.
        if (extraHeaders.isEmpty()) {
            webView.loadUrl(htmlUrl);
        } else {
            webView.loadUrl(htmlUrl, extraHeaders);
        }
        loaded = true;

        // Reset to the start URL so 404 matching begins from the top-level page.
        currentUrl = htmlUrl;
        AppLog.log(htmlUrl);
    }

    /**
     * Returns false and shows error type 1 plus a toast when offline, so callers can stop; returns
     * true otherwise.
     */
    private boolean checkNetwork() {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            hideWebView();
            hidePageLoading();

            showErrorView(1);
            ToastHelper.showNetErrorTip(getActivity());

            return false;
        }
        return true;
    }

    private void injectStyleSheet() {
        if (webView == null) {
            return;
        }
        try {
            // Appends a stylesheet link to the first head element; it runs only after a successful
            // load with injectCss set, and any exception is swallowed.
            webView.loadUrl("javascript:{ "
                    + "var head = document.getElementsByTagName('head');  var link=document.createElement('link');  "
                    + " link.setAttribute('rel', 'stylesheet');  link.setAttribute('type', 'text/css');  link.setAttribute('href', "
                    + "'http://static.example/js_css/page_inject.css');   head[0].appendChild(link); }");
        } catch (Exception e) {
        }
    }

    /**
     * 展示WebView
     */
    private void showWebView() {
        // Hiding uses INVISIBLE rather than GONE, so the web view keeps its layout size while
        // covered.
        if (webView != null && webView.getVisibility() != View.VISIBLE) {
            webView.setVisibility(View.VISIBLE);
        }
    }

    private void hideWebView() {
        if (webView != null && webView.getVisibility() != View.INVISIBLE) {
            webView.setVisibility(View.INVISIBLE);
        }
    }

    private void showPullView() {
        if (pullToRefreshWebView != null && pullToRefreshWebView.getVisibility() != View.VISIBLE) {
            pullToRefreshWebView.setVisibility(View.VISIBLE);
        }
    }

    private void hidePullView() {
        if (pullToRefreshWebView != null && pullToRefreshWebView.getVisibility() != View.INVISIBLE) {
            pullToRefreshWebView.setVisibility(View.INVISIBLE);
        }
    }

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

    private void showErrorView(int errTp) {
        // The type is set only while the error view is not already visible, so an error on screen
        // keeps its first type.
        if (noDataView != null && noDataView.getVisibility() != View.VISIBLE) {
            noDataView.setNoDataType(errTp);
        }
    }

    private void hideErrorView() {
        if (noDataView != null && noDataView.getVisibility() != View.GONE) {
            noDataView.setVisibility(View.GONE);
        }
    }

    @Override
    public void reloadAll() {
        // Runs the same path as the retry button, with the network check, header rebuild and fresh
        // timeout.
        loadPage();
    }

    @Override
    public void registerMessage(String msgkey) {
        // Blank keys are ignored, since their hash could never be matched meaningfully.
        if (msgkey == null || TextUtils.isEmpty(msgkey.trim())) {
            return;
        }

        // With no handler yet the key is dropped, not queued; once stored it is registered again
        // whenever initMessageHandler runs.
        if (messageHandler != null) {
            if (messageKeys == null) {
                messageKeys = new ArrayList<String>();
            }
            messageKeys.add(msgkey);
            WebViewManager.getInstance().addHandler(JsCallFormatter.hashKey(msgkey), messageHandler);
        }
    }

    /**
     * Blank scripts are skipped and exceptions from loadUrl are logged, so lifecycle calls never
     * throw.
     */
    private void runScript(String script) {
        try {
            if (webView != null && script != null && !TextUtils.isEmpty(script.trim())) {
                webView.loadUrl(script);
            }
        } catch (Exception e) {
            if (e != null) {
                Log.e(LOG_TAG, e.getMessage().toString());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume records the token without reloading; later resumes reload only when the
        // token differs, such as after a login, logout or account switch.
        String currentToken = AccountManager.getInstance().getToken();
        if (userId == null) {
            userId = currentToken;
        }

        if (!TextUtils.equals(userId, currentToken)) {
            userId = currentToken;
            loadPage();
        }

        // Sent on every resume, so the page needs an onResume function or the call does nothing.
        runScript("javascript:onResume()");
    }

    @Override
    public void onPause() {
        super.onPause();
        runScript("javascript:onPause()");
    }

    @Override
    public boolean isFullscreen() {
        boolean result = false;
        if (appInterface.isInterceptBackPress()) {
            runScript("javascript:onBackPressed()");
            result = true;
        }
        return result;
    }

    @Override
    public void onDestroy() {
        // Each field is nulled after release so callbacks arriving late hit the null checks and do
        // nothing.
        super.onDestroy();

        if (pullToRefreshWebView != null) {
            pullToRefreshWebView.onRefreshComplete();
            pullToRefreshWebView.clearAnimation();
            pullToRefreshWebView = null;
        }

        // 解除绑定的事件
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

        // The handler is removed from both registries and its pending timeout cancelled, so no
        // message or timeout runs after destruction.
        if (messageHandler != null) {
            AccountManager.getInstance().unregisterHandler(messageHandler);
            WebViewManager.getInstance().removeHandler(messageHandler);
            messageHandler.removeCallbacks(timeoutRunnable);
            messageHandler = null;
        }

        timeoutRunnable = null;
    }

    @Override
    public void addActionBarMenu(View view) {
        // The view's tag must be a JSONObject; a non-empty "action" is dispatched as launch JSON,
        // otherwise the "javascript" string is loaded into the page on click.
        JSONObject object = (JSONObject) view.getTag();
        final String action = object.optString("action");
        if (!TextUtils.isEmpty(action)) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LaunchDispatcher.dispatchJson(getActivity(),action);
                }
            });
        } else {
            final String javascript = object.optString("javascript");
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.loadUrl(javascript);
                }
            });
        }
        // Items fill the bar's height and take their own width, in the order they are added.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        menuContainer.addView(view, params);
    }

    @Override
    public void commitActionBarMenus() {
        if (menuContainer != null) {
            // Posted to the UI thread because the page may commit its menus from another thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    menuContainer.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void clearActionBarMenus() {
        if (menuContainer != null) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the runnable runs later than the outer check.
                        if (menuContainer != null) {
                            menuContainer.removeAllViews();
                            menuContainer.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (webView != null) {
            // Results are passed into the web view for the page; before the view exists or after
            // destroy they are dropped.
            ContentWebViewActivity.deliverPageResult(webView, requestCode, resultCode, data);
        }
    }

    @Override
    public void setTitleBarStyle(int listType, String title, String titleUrl, String bgColor) {
        // Only the background is used from these arguments; menu item backgrounds are always
        // cleared here.
        applyActionBarBackground(bgColor);
        updateMenuItemBackgrounds(false);
    }

    private void applyActionBarBackground(String bgColor) {
        if (!TextUtils.isEmpty(bgColor)) {
            // "#FFFFFF" parses to Color.WHITE and shows the divider, while "#F0F0F0" hides it; a
            // bad colour string is ignored and other prefixes do nothing.
            if (bgColor.startsWith("#")) {
                // Color
                try {
                    int color = Color.parseColor(bgColor);
                    rootView.findViewById(R.id.actionbar_content).setBackgroundColor(color);
                    setDividerVisible(color == Color.WHITE);
                } catch (IllegalArgumentException ignored) {
                }
            } else if (bgColor.startsWith("http")) {
                // An http value is loaded as an image into the bar's background, with the divider
                // hidden.
                ViewBackgroundDisplayer displayer = new ViewBackgroundDisplayer(
                        rootView.findViewById(R.id.actionbar_content));
                ImageLoader.getInstance().displayImage(bgColor, displayer);
                setDividerVisible(false);
            }
        }
    }

    public void setDividerVisible(boolean show) {
        rootView.findViewById(R.id.divider).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    // 给菜单ITEM改变背景颜色
    private void updateMenuItemBackgrounds(boolean isNeedBackground) {
        // Only children whose tag allows tinting are changed; the icon and text each get the
        // circle background or lose their background.
        int childCount = menuContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View menuItem = menuContainer.getChildAt(i);
            Object tag = menuItem.getTag();
            if (isTintable(tag)) {
                View icon = menuItem.findViewById(cn.udesk.R.id.icon);
                if (icon != null) {
                    if (isNeedBackground) {
                        icon.setBackgroundResource(R.drawable.circle_background);
                    } else {
                        icon.setBackgroundDrawable(null);
                    }
                }
                View text = menuItem.findViewById(cn.udesk.R.id.text);
                if (text != null) {
                    if (isNeedBackground) {
                        text.setBackgroundResource(R.drawable.circle_background);
                    } else {
                        text.setBackgroundDrawable(null);
                    }
                }
            }
        }
    }

    private boolean isTintable(Object tag) {
        // Tags that are not JSON, and JSON without a "tintable" field, both count as tintable.
        if (tag instanceof JSONObject) {
            return ((JSONObject) tag).optBoolean("tintable", true);
        }
        return true;
    }

    /**
     * 点击网络失败的刷新按钮的事件(可用于刷新网页)
     */
    private class refreshOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            loadPage();
        }
    }

    @Override
    public void onValueCleared(String id) {
        // Registers this fragment under the id so later values for it arrive in onValueChanged;
        // onDestroy removes it.
        HeadlineEventBus.getInstance().register(id, this);
    }

    @Override
    public void onValueChanged(String id, String title) {
        // For id "a" and title He said "hi", the page receives handleMessage("a","He said
        // \"hi\""); a null becomes the string "null".
        if (webView != null) {
            // 参数按JS字符串转义，防止脚本注入
            webView.loadUrl("javascript:handleMessage(" + JSONObject.quote(String.valueOf(id)) + ","
                    + JSONObject.quote(String.valueOf(title)) + ")");
        }
    }

}
