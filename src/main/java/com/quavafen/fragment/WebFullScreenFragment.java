/*
 * Hosts a full-screen web page whose status bar strip and title bar sit on top of it and fade in
 * as the page scrolls down. The page URL and title come from launch parameters parsed out of the
 * service item's JSON value. reloadPage loads that URL with a phead header, shows a loading view
 * and arms a 30-second timeout. Progress and error callbacks, the timeout task and messages on a
 * shared Handler together decide whether the web view or the no-data view ends up visible. The
 * page talks back through a bridge object exposed as Platform.
 */
package com.quavafen.fragment;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.debug.log.AppLog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavafen.account.net.AccountManager;
import com.quavafen.base.activity.ActionBarMenuHost;
import com.quavafen.carlife.bean.ServiceItemInfo;
import com.quavafen.net.util.NetworkUtils;
import com.quavafen.util.display.StatusBarUtils;
import com.quavafen.jump.LaunchDispatcher;
import com.quavafen.quavafen.R;
import com.quavafen.view.component.CarNoDataView;
import com.quavafen.view.component.HorizonScrollPullToRefreshWebView;
import com.quavafen.view.component.HorizonScrollPullWebView;
import com.quavafen.view.component.HorizonScrollWebView;
import com.quavafen.view.component.LoadingView;
import com.quavafen.webview.util.JsCallFormatter;
import com.quavafen.webview.util.WebViewManager;
import com.quavafen.webview.appinterface.WebAppInterface;
import com.quavafen.webview.appinterface.WebViewInterfaceUtils;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one web view per fragment instance; every view reference and the Handler are nulled in
 * onDestroy, so the helpers below null-check before touching them.
 */
public class WebFullScreenFragment extends BaseFragment implements ActionBarMenuHost{
    /**
     * Inflated layout; initViews and updateTitleBar look up their child views from it.
     */
    private ViewGroup rootView;
    /**
     * Pull-to-refresh wrapper around webView. onRefreshComplete runs when a load finishes or times
     * out, on a -1 message and on each visibility change, so a refresh indicator left running is
     * stopped.
     */
    private HorizonScrollPullToRefreshWebView refreshWebView;
    /**
     * Same view as refreshWebView.getRefreshableView(). It is null before initViews and after
     * onDestroy, which reloadPage and executeJs test for.
     */
    private WebView webView;
    // no data view
    private CarNoDataView noDataView;
    // loading view
    private LoadingView loadingView;

    // overlay
    private View statusBarView;
    /**
     * Title bar overlay; its alpha starts at 0 and follows the scroll position through
     * applyOverlayAlpha.
     */
    private FrameLayout titleBarLayout;
    /**
     * Holds the menu views added by addActionBarMenu; it stays fully opaque while only its
     * background changes with scrolling.
     */
    private LinearLayout actionBarMenuContainer;

    // app bridge
    private WebAppInterface appInterface;
    // web callback
    private Handler callbackHandler;
    // 下拉刷新时调用的 Javascript
    private final String reloadScript = "javascript:reloadXML()";
    //loading超时时间/ 单位(毫秒)
    private final long loadTimeoutMillis = 30 * 1000;
    //loadUrl用于发送http请求header 保存phead
    private HashMap<String, String> extraHeaders = new HashMap<String, String>();
    //页面加载失败
    private boolean pageLoadFailed = false;
    //是否跳过下一步进度回调
    private boolean skipNextProgress = false;
    //计时器
    private Runnable timeoutTask;

    /**
     * Account token seen at the last resume, compared in onResume to detect a change; null until
     * the first resume.
     */
    private String lastUserId;
    //自动发送phead字段
    private boolean sendPhead = true;
    //接收到消息是否动态刷新页面
    private boolean reloadOnMessage = true;
    //指定注册响应事件 在本Fragment中执行 javascript:handleMessage()
    //需要外部调用addJsEvent方法
    private ArrayList<String> jsEventNames = null;
    //是否自动注入css
    private boolean injectCssEnabled = false;
    //页面是否已经请求过
    private boolean pageRequested = false;

    /**
     * Title images are cached both in memory and on disk.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    /**
     * Stores the Serializable service item and the position in the arguments Bundle under
     * extra_service and extra_position, then attaches the Bundle before returning.
     */
    public static WebFullScreenFragment newInstance(ServiceItemInfo serviceItemInfo, int position) {
        Bundle args = new Bundle();
        args.putSerializable("extra_service", serviceItemInfo);
        args.putInt("extra_position", position);
        WebFullScreenFragment fragment = new WebFullScreenFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Order matters here. Launch params fill htmlUrl and the title fields that initViews uses. The
     * Handler and timeout task must exist before initViews hands the Handler to the bridge and
     * before reloadPage posts the timeout. The page loads here only if the fragment is already
     * visible; otherwise setUserVisibleHint loads it later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_web_layout, container, false);
        parseLaunchParams2();
        registerMessageHandlers();
        createTimeoutTask();
        initViews();
        if(getUserVisibleHint())reloadPage();
        return rootView;
    }

    /**
     * Only when the value's launch key equals launch_main_tab are the four fields overwritten from
     * its launchParams object, and missing keys become empty strings. Malformed JSON or a missing
     * launchParams throws before any field changes, so earlier values stay. Example: launchParams
     * holding only htmlUrl u sets htmlUrl to u and tab, title and titleUrl to empty strings.
     */
    private void parseLaunchParams2(){
        if(serviceItem != null){
            try{
                JSONObject jsonObject = new JSONObject(serviceItem.getValue());
                if(jsonObject.optString("launch").equals("launch_main_tab")){
                    JSONObject launchParams = jsonObject.getJSONObject("launchParams");
                    tab = launchParams.optString("tab");
                    htmlUrl = launchParams.optString("htmlUrl");
                    title = launchParams.optString("title");
                    titleUrl = launchParams.optString("titleUrl");
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the page the first time the fragment becomes visible while added; pageRequested stops
     * later visibility changes from reloading. If this runs before initViews, reloadPage returns
     * early and pageRequested stays false, so the next visible call retries.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // 加载数据
        if (isVisibleToUser && isAdded() && !pageRequested) {
            reloadPage();
        }

        if(refreshWebView != null){
            refreshWebView.onRefreshComplete();
        }
    }

    /**
     * Creates the Handler shared by the account manager, the web view manager and the JS bridge;
     * with no Looper argument it binds to the calling thread's looper. Any names already in
     * jsEventNames are also registered globally under their hash keys.
     */
    private void registerMessageHandlers() {
        callbackHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Messages that arrive after the fragment is detached are dropped.
                if (!isDetached()) {
                    final int what = msg.what;
                    switch (what) {
                        // 11001 reloads only while reloadOnMessage is true, 11010 always reloads,
                        // and -1 only ends the refresh indicator. Execution still reaches the
                        // event-name check below, so one message can both reload and reach the
                        // page.
                        case 11001:
                            if (reloadOnMessage) {
                                reloadPage();
                            }
                            break;
                        case 11010:
                            reloadPage();
                            break;
                        case -1:
                            if (refreshWebView != null) {
                                refreshWebView.onRefreshComplete();
                            }
                            break;
                        default:
                            break;
                    }

                    // A message whose what equals an event name's hash key is forwarded to the
                    // page's handleMessage with the name and msg.obj. A name registered twice
                    // calls the page twice.
                    if (jsEventNames != null && !jsEventNames.isEmpty()) {
                        int total = jsEventNames.size();
                        for (int i = 0; i < total; i++) {
                            String eventName = jsEventNames.get(i);
                            if (eventName != null && !TextUtils.isEmpty(eventName.trim())) {
                                if (what == JsCallFormatter.hashKey(eventName)) {
                                    executeJs(JsCallFormatter.formatCallArgs("javascript:handleMessage()", eventName, msg.obj));
                                }
                            }
                        }
                    }
                }
            }
        };
        // Paired with unregisterHandler in onDestroy.
        AccountManager.getInstance().registerHandler(callbackHandler);

        //注册全局消息通知 供跨Activity操作
        if (jsEventNames != null && !jsEventNames.isEmpty()) {
            WebViewManager webViewManager = WebViewManager.getInstance();
            for (String eventName : jsEventNames) {
                if (eventName != null && !TextUtils.isEmpty(eventName.trim())) {
                    webViewManager.addHandler(JsCallFormatter.hashKey(eventName), callbackHandler);
                }
            }
        }
    }

    /**
     * Sets the status bar and title bar to alpha and swaps the menu background. The background is
     * first cleared to transparent. Then, only when menus exist, it becomes a solid circle at
     * alpha 0, or a half-translucent circle strictly between 0.2 and 0.8. At other values, such as
     * 1 or 0.1, the menus keep the transparent background.
     */
    private void applyOverlayAlpha(float alpha){
        if(actionBarMenuContainer != null) {
            actionBarMenuContainer.setBackgroundColor(Color.parseColor("#00FFFFFF"));
            if (actionBarMenuContainer.getChildCount() != 0) {
                if (alpha == 0) {
                    actionBarMenuContainer.setBackgroundResource(R.drawable.full_screen_menu_circle_bg);
                } else if (0.2 < alpha && alpha < 0.8) {
                    actionBarMenuContainer.setBackgroundResource(R.drawable.full_screen_menu_circle_half_translucent_bg);
                }
            }
        }
        if(statusBarView != null){
            statusBarView.setAlpha(alpha);
        }
        if(titleBarLayout != null){
            titleBarLayout.setAlpha(alpha);
        }
    }

    private void initViews() {
        statusBarView = rootView.findViewById(R.id.status_full_screen_bar);
        // The strip's height comes from the device status bar so the overlay covers exactly that
        // band.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, StatusBarUtils.getStatusBarHeight(getResources()));
        statusBarView.setLayoutParams(lp);
        statusBarView.setVisibility(View.VISIBLE);
        // Both overlays start invisible so the page shows through until the user scrolls.
        statusBarView.setAlpha(0);

        rootView.findViewById(R.id.status_full_screen_title_layout).setVisibility(View.VISIBLE);
        titleBarLayout = (FrameLayout) rootView.findViewById(R.id.title_full_screen_layout);
        titleBarLayout.setVisibility(View.VISIBLE);
        titleBarLayout.setBackgroundResource(R.color.colorPrimary);
        titleBarLayout.setAlpha(0);

        actionBarMenuContainer = (LinearLayout) rootView.findViewById(R.id.actionbar_menu_container_full_screen);
        actionBarMenuContainer.setVisibility(View.VISIBLE);
        actionBarMenuContainer.setAlpha(1);

        // Shows the title text when titleUrl is empty, otherwise the image loaded from titleUrl;
        // only one of the two is visible.
        TextView titleView = (TextView) rootView.findViewById(R.id.title_full_screen);
        ImageView titleImageView = (ImageView) rootView.findViewById(R.id.title_image_full_screen);
        //设置标题
        if(TextUtils.isEmpty(titleUrl)){
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
            titleImageView.setVisibility(View.GONE);
        }else{
            ImageLoader.getInstance().displayImage(titleUrl,titleImageView,imageOptions);
            titleView.setVisibility(View.GONE);
            titleImageView.setVisibility(View.VISIBLE);
        }
        titleView.setTextColor(Color.WHITE);

        //初始化 view
        noDataView = (CarNoDataView) rootView.findViewById(R.id.no_data_view);
        // The no-data view's retry button runs a full reload, which re-arms the timeout.
        noDataView.setRefrshBtClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadPage();
            }
        });

        loadingView = (LoadingView) rootView.findViewById(R.id.loading_view);;

        refreshWebView = (HorizonScrollPullToRefreshWebView) rootView.findViewById(R.id.webView);
        refreshWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        refreshWebView.setPullToRefreshOverScrollEnabled(false);
        // The pull gesture starts disabled. If a refresh does fire, the listener runs reloadScript
        // inside the current page rather than reloading htmlUrl.
        refreshWebView.setMode(PullToRefreshBase.Mode.DISABLED);
        //下拉刷新监听
        refreshWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<HorizonScrollWebView>() {
            @Override
            public void onRefresh(PullToRefreshBase<HorizonScrollWebView> refreshView) {
                if (webView != null) {
                    webView.loadUrl(reloadScript);
                }
            }
        });
        // Loads and scripts go to the view inside the wrapper, the same page the wrapper shows.
        webView = (WebView) refreshWebView.getRefreshableView();
        //初始化头部信息
        appInterface = new WebAppInterface(getActivity());
        // The bridge receives the shared Handler, the web view, the wrapper and this fragment as
        // its ActionBarMenuHost. The host methods overridden below are how it reaches this
        // fragment.
        appInterface.setCallBackHandler(callbackHandler);
        appInterface.setWebView(webView);
        appInterface.setPullToRefreshWebView(refreshWebView);
        appInterface.setContainer(this);
        //绑定JS 方法到 Platform 对象上
        webView.addJavascriptInterface(appInterface, "Platform");

        WebViewInterfaceUtils.setFullFunctionForWebView(getActivity(), webView);
        WebChromeClient wvcc = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At full progress the refresh indicator ends. Unless the timeout has already
                // fired, pageLoadFailed picks the outcome: success shows the web view and
                // optionally injects CSS, failure shows the no-data view. The timeout task is
                // cancelled in both cases.
                if (newProgress >= 100) {
                    if (refreshWebView != null) {
                        refreshWebView.onRefreshComplete();
                    }
                    // The timeout already showed the no-data view. This late completion is
                    // swallowed once, so the page stays hidden and the flag is clear for the next
                    // load.
                    if(skipNextProgress){//加载超时后跳过这次进度通知
                        skipNextProgress = false;
                    }else {
                        if (!pageLoadFailed) {
                            hidePageLoading();
                            hideNoData();
                            showWebView();
                            showRefreshView();
                            if (injectCssEnabled) {
                                injectCss();
                            }
                        } else {
                            showNoData();
                            hidePageLoading();
                            hideWebView();
                            hideRefreshView();
                        }
                        // 删除定时器
                        if (callbackHandler != null && timeoutTask != null) {
                            callbackHandler.removeCallbacks(timeoutTask);
                        }
                    }
                } else {
                    // Below 100, a missing network marks the load failed. Example: progress 40
                    // with no connection sets the flag, then progress 100 takes the failure
                    // branch.
                    if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                        pageLoadFailed = true;
                    }
                }
            }
        };

        webView.setWebChromeClient(wvcc);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // URLs are offered first to the intent handler, then to the other-site handler,
                // which also receives htmlUrl. The method always returns true, so the web view
                // never loads the URL on its own. Unhandled URLs are loaded here with the failure
                // flag reset and without the phead header map.
                boolean result = WebViewInterfaceUtils.handleUrlIntent(getActivity(), url)
                        || WebViewInterfaceUtils.openOtherSite(getActivity(), url, htmlUrl);
                if (!result) {
                    /**
                     * 重置页面是否加载失败
                     */
                    pageLoadFailed = false;
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Any load error marks the page failed, so the next full-progress callback shows
                // the no-data view.
                pageLoadFailed = true;
            }
        });
        refreshWebView.setWebScrollChangedLinster(new HorizonScrollPullWebView.OnWebScrollChangedListener() {
            @Override
            public void onScrollToTop(int l, int t, int oldl, int oldt) {
                // Back at the top, the overlays become fully transparent and the menus get the
                // solid circle.
                applyOverlayAlpha(0);
            }

            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // 根据滚动距离渐变标题栏透明度
                float top = oldt;
                // Uses the previous vertical offset oldt. Up to 250 the overlays stay clear, and
                // from 510 to 1500 they are opaque. Between 250 and 510, alpha is (top/2 mod
                // 255)/255: top 300 gives 150/255, about 0.59, which also picks the
                // half-translucent menu background. Offsets of 0 or less, or above 1500, leave the
                // alpha unchanged.
                if(0 < top && top <= 250){
                    applyOverlayAlpha(0);
                }else if(250 < top && top <= 250*2+10){
                    applyOverlayAlpha((top/2% 255)/255);
                }else if(250*2+10 < top && top <= 1500){
                    applyOverlayAlpha(1);
                }
            }
        });
    }

    /**
     * Refreshes the views with the title and title_image ids, using the same text-or-image choice
     * as initViews. For position 0, the title layout also gets the primary colour background and
     * the text turns white.
     */
    private void updateTitleBar(){
        //设置标题
        TextView titleView = (TextView) rootView.findViewById(cn.udesk.R.id.title);
        ImageView titleImageView = (ImageView) rootView.findViewById(R.id.title_image);
        if(TextUtils.isEmpty(titleUrl)){
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
            titleImageView.setVisibility(View.GONE);
        }else{
            ImageLoader.getInstance().displayImage(titleUrl,titleImageView,imageOptions);
            titleView.setVisibility(View.GONE);
            titleImageView.setVisibility(View.VISIBLE);
        }
        if(position == 0){
            rootView.findViewById(R.id.title_layout).setBackgroundResource(R.color.colorPrimary);
            titleView.setTextColor(Color.WHITE);
        }
    }

    /**
     * Runs the base class's loading of launch parameters, then redraws the title and reloads, even
     * if the page was already requested.
     */
    @Override
    void loadLaunchParams() {
        super.loadLaunchParams();
        updateTitleBar();
        reloadPage();
    }

    /**
     * Runs on callbackHandler after reloadPage posts it. It marks the load failed and sets
     * skipNextProgress so a late full-progress callback cannot reveal the page, then ends the
     * refresh and shows the no-data view.
     */
    private void createTimeoutTask() {
        // 创建一个loading超时的任务
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                skipNextProgress = true;
                pageLoadFailed = true;
                if (refreshWebView != null) {
                    refreshWebView.onRefreshComplete();
                }
                hideWebView();
                hidePageLoading();
                showNoData();
            }
        };
    }

    /**
     * Does nothing until initViews has set webView and appInterface. Otherwise it resets the
     * failure flag and shows only the loading view. It then removes any pending timeout before
     * posting a new one, so just one is pending, and loads htmlUrl.
     */
    private void reloadPage() {
        if (webView != null && appInterface != null) {
            pageLoadFailed = false;
            // 显示loading
            showPageLoading();
            // 隐藏noData
            hideNoData();
            // 隐藏webView
            hideWebView();

            // 每次重新加载将原先延时关闭加载进度的回调取消。
            if (callbackHandler != null && timeoutTask != null) {
                callbackHandler.removeCallbacks(timeoutTask);
                callbackHandler.postDelayed(timeoutTask, loadTimeoutMillis);
            }
            // Headers are rebuilt on each load so the phead value is current; with sendPhead false
            // the map stays empty and the plain loadUrl is used.
            extraHeaders.clear();
            if (sendPhead) {
                extraHeaders.put("phead", appInterface.getPheadJsonString());
            }
            if (extraHeaders.isEmpty()) {
                webView.loadUrl(htmlUrl);
            } else {
                webView.loadUrl(htmlUrl, extraHeaders);
            }
            // Set once loading starts so setUserVisibleHint does not load again.
            pageRequested = true;
            AppLog.log(htmlUrl);
        }
    }

    /**
     * Appends a stylesheet link to the first head element through a javascript: URL. It is called
     * only after a successful load while injectCssEnabled is set.
     */
    private void injectCss(){
        if(webView != null) {
            try{
                webView.loadUrl("javascript:" +
                        "{ var head = document.getElementsByTagName('head'); " +
                        " var link=document.createElement('link');  " +
                        " link.setAttribute('rel', 'stylesheet'); " +
                        " link.setAttribute('type', 'text/css'); " +
                        " link.setAttribute('href', 'http://assets.example/js_css/app_inject.css');  " +
                        " head[0].appendChild(link); }");
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Each show and hide helper null-checks its view and changes visibility only when it differs.
     * The web view and wrapper hide as INVISIBLE, which keeps their layout; the loading and
     * no-data views use GONE.
     */
    private void showWebView() {
        if (webView != null && webView.getVisibility() != View.VISIBLE) {
            webView.setVisibility(View.VISIBLE);
        }
    }

    private void hideWebView() {
        if (webView != null && webView.getVisibility() != View.INVISIBLE) {
            webView.setVisibility(View.INVISIBLE);
        }
    }

    private void showRefreshView() {
        if (refreshWebView != null && refreshWebView.getVisibility() != View.VISIBLE) {
            refreshWebView.setVisibility(View.VISIBLE);
        }
    }

    private void hideRefreshView() {
        if (refreshWebView != null && refreshWebView.getVisibility() != View.INVISIBLE) {
            refreshWebView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Starts the animation only when the view actually becomes visible, so repeated calls do not
     * restart it.
     */
    @Override
    public void showPageLoading() {
        if (loadingView != null && loadingView.getVisibility() != View.VISIBLE) {
            loadingView.startLoading();
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stops the animation along with hiding, so it does not keep running while gone.
     */
    @Override
    public void hidePageLoading() {
        if (loadingView != null && loadingView.getVisibility() != View.GONE) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
        }
    }

    private void showNoData() {
        if (noDataView != null && noDataView.getVisibility() != View.VISIBLE) {
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    private void hideNoData() {
        if (noDataView != null && noDataView.getVisibility() != View.GONE) {
            noDataView.setVisibility(View.GONE);
        }
    }

    /**
     * Host entry point for a full reload of htmlUrl with headers and timeout.
     */
    @Override
    public void reloadAll() {
        reloadPage();
    }

    /**
     * 通过Java动态传入js响应消息
     * @param jsEventName
     */
    @Override
    public void registerMessage(String jsEventName) {
        // Blank names are ignored, and nothing is stored until registerMessageHandlers has created
        // the Handler. Each accepted name is appended, duplicates included, and registered with
        // the web view manager under its hash key. A message with that what then reaches the
        // page's handleMessage.
        if (jsEventName != null && !TextUtils.isEmpty(jsEventName.trim())) {
            if (callbackHandler != null) {
                if (jsEventNames == null) {
                    jsEventNames = new ArrayList<String>();
                }
                jsEventNames.add(jsEventName);
                //注册全局消息通知 供跨Activity操作
                WebViewManager.getInstance().addHandler(JsCallFormatter.hashKey(jsEventName), callbackHandler);
            }
        }
    }

    /**
     * Runs a javascript: URL in the current page. Null or blank scripts, and calls after
     * onDestroy, do nothing; any exception from loadUrl is ignored.
     */
    private void executeJs(String script) {
        try {
            if (webView != null && script != null && !TextUtils.isEmpty(script.trim())) {
                webView.loadUrl(script);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The first resume only records the account token. A later resume with a different token
     * reloads the page, so the current phead is sent. The page's onResume script runs on every
     * resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        String latestUserId = AccountManager.getInstance().getToken();
        if (lastUserId == null) {
            lastUserId = latestUserId;
        }
        if (!TextUtils.equals(lastUserId, latestUserId)) {
            lastUserId = latestUserId;
            reloadPage();
        }
        executeJs("javascript:onResume()");
    }

    @Override
    public void onPause() {
        // Lets the page react to the fragment pausing.
        super.onPause();
        executeJs("javascript:onPause()");
    }

    /**
     * Returns true only when the bridge reports that back presses are intercepted, after asking
     * the page to run onBackPressed. appInterface is dereferenced here, so this needs a created,
     * not yet destroyed view.
     */
    @Override
    public boolean isFullscreen() {
        boolean back = false;
        if (appInterface.isInterceptBackPress()) {
            executeJs("javascript:onBackPressed()");
            back = true;
        }
        return back;
    }

    /**
     * Ends the refresh, destroys the web view through the shared utility and releases the bridge
     * and retry listener. It then stops the loading animation and unregisters the Handler from
     * both managers. A pending timeout is cancelled before the Handler is dropped, so it cannot
     * fire against nulled views.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (refreshWebView != null) {
            refreshWebView.onRefreshComplete();
            refreshWebView.clearAnimation();
            refreshWebView = null;
        }
        if (webView != null) {
            WebViewInterfaceUtils.destroyWebView(webView);
            webView = null;
        }
        if (appInterface != null) {
            appInterface.destory();
            appInterface = null;
        }
        if (noDataView != null) {
            noDataView.setRefrshBtClickListner(null);
            noDataView = null;
        }
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView = null;
        }
        if (callbackHandler != null) {
            AccountManager.getInstance().unregisterHandler(callbackHandler);
            WebViewManager.getInstance().removeHandler(callbackHandler);
            callbackHandler.removeCallbacks(timeoutTask);
            callbackHandler = null;
        }
        timeoutTask = null;
    }

    /**
     * The menu view's tag must be a JSONObject. On click, a non-empty action goes to the launch
     * dispatcher; otherwise the javascript string is loaded into the web view. Each new menu is
     * inserted at index 0, ahead of earlier ones, and the container is reset to the solid circle.
     */
    @Override
    public void addActionBarMenu(View menuView) {
        JSONObject jsonObject = (JSONObject) menuView.getTag();
        final String action = jsonObject.optString("action");
        if (!TextUtils.isEmpty(action)) {
            menuView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LaunchDispatcher.dispatchJson(getActivity(), action);
                }
            });
        }else{
            final String javascript = jsonObject.optString("javascript");
            menuView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.loadUrl(javascript);
                }
            });
        }
        // Resolves the theme's borderless selectable background to a resource id, 0 if unset, and
        // recycles the TypedArray right after reading it.
        int[] attrs = {cn.udesk.R.attr.selectableItemBackgroundBorderless};
        TypedArray a = getActivity().obtainStyledAttributes(attrs);
        menuView.setBackgroundResource(a.getResourceId(0, 0));
        a.recycle();
        if(actionBarMenuContainer != null){
            actionBarMenuContainer.addView(menuView, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            actionBarMenuContainer.setBackgroundResource(R.drawable.full_screen_menu_circle_bg);
        }
    }

    /**
     * The visibility change goes through runOnUiThread, so it is applied on the UI thread whatever
     * thread calls this.
     */
    @Override
    public void commitActionBarMenus() {
        if(actionBarMenuContainer != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    actionBarMenuContainer.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Removes every menu and hides the container on the UI thread. The container is checked again
     * inside the Runnable because that Runnable may run later than this call.
     */
    @Override
    public void clearActionBarMenus() {
        if(actionBarMenuContainer != null){
            final Activity activity = getActivity();
            if(activity != null){
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(actionBarMenuContainer != null){
                            actionBarMenuContainer.removeAllViews();
                            actionBarMenuContainer.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }
    }
}
