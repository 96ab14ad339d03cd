/*
 * A RelativeLayout that shows a configurable web page in a WebView and wires the page to native
 * app features. loadConfig must run first to fill the fields from JSON. bindActivity then builds
 * the message handler, the load timeout and the views, and loads htmlUrl. Progress events, HTTP
 * errors, load errors and a 30-second timeout runnable all share the flags loadErrored,
 * pageLoaded, ignoreNextLoad and refreshing, which decide whether the page, the progress bar or
 * the no-data view is shown. The handler reloads the page on some app messages and forwards
 * registered message codes to page JavaScript. destroy releases the views and unregisters the
 * handler.
 */
package com.quavafen.quavafen.View;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.socks.library.KLog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.quavafen.account.net.AccountManager;
import com.quavafen.base.activity.ActionBarMenuHost;
import com.quavafen.base.activity.LoadingIndicatorCallback;
import com.quavafen.base.net.BaseNetController;
import com.quavafen.carlife.util.ToastHelper;
import com.quavafen.download.DownloadManager2;
import com.quavafen.net.util.NetworkUtils;
import com.quavafen.util.display.StatusBarUtils;
import com.quavafen.jump.LaunchDispatcher;
import com.quavafen.pay.PayManager;
import com.quavafen.quavafen.R;
import com.quavafen.quavafen.application.QuavafenApplication;
import com.quavafen.utils.BitmapUtils;
import com.quavafen.view.component.CarNoDataView;
import com.quavafen.view.component.CarProgressbar;
import com.quavafen.view.component.HorizonScrollPullToRefreshWebView;
import com.quavafen.view.component.HorizonScrollWebView;
import com.quavafen.view.component.WebActionBar;
import com.quavafen.webview.appinterface.WebAppInterface;
import com.quavafen.webview.appinterface.WebViewInterfaceUtils;
import com.quavafen.webview.util.JsCallFormatter;
import com.quavafen.webview.util.WebViewManager;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the menu-host and loading-indicator callbacks, and passes itself to WebAppInterface
 * as its container, so the bridge can reach the action bar and the progress bar.
 */
public class MainNewPageWebView extends RelativeLayout implements ActionBarMenuHost,LoadingIndicatorCallback {
	
	private final boolean reserved = false;
    private final String logTag = "MainNewPageWebView";
    private final String reloadXmlJs = "javascript:reloadXML()";
	
    /**
     * Both guard one-time setup: bindActivity proceeds only when dataLoaded is already true and
     * activityBound is still false.
     */
    private boolean activityBound;
    private boolean dataLoaded;
    /**
     * Set first thing in destroy; the handler drops every message once it is true.
     */
    protected boolean destroyed;
    
	private Activity activity;
	private Context context;
    private Handler handler;
	
    // views
    private WebActionBar actionBar;
    private CarNoDataView noDataView;
    private CarProgressbar progressBar;
    private WebView webView;
    private HorizonScrollPullToRefreshWebView pullToRefreshWebView;

    // data
    private String title;
    private String htmlUrl;
    private String currentUrl;
    /**
     * Launch JSON that is dispatched when back cannot go back in web history; it stays null when
     * the config lacks the key.
     */
    private String backLaunchParams;
    private String postData;
    private String injectJs;
    
    private boolean withHeader = true;
    private boolean usePost = false;
    /**
     * Set by the timeout so that the next 100% progress event only clears it and leaves the error
     * state on screen.
     */
    private boolean ignoreNextLoad;
    /**
     * True only after a 100% progress event with no error; handleBackPressed needs it before it
     * calls the page's onBackPressed.
     */
    private boolean pageLoaded;
    private boolean showToolbar = false;
    private boolean canBlockNetworkImg = true;
    private boolean reloadWhenLogin = true;
    private boolean takeOverBackPressed = false;
    private boolean callbackWhenResumeAndPause = false;
    private boolean showTitle = true;
    /**
     * True while progress events are under 100. The no-data refresh button does nothing while it
     * is set.
     */
    private boolean refreshing;
    private boolean injectCss = false;
    
    /**
     * Message names; each name's JsCallFormatter.hashKey value is the Message.what code the
     * handler matches.
     */
    private ArrayList<String> registeredMessages = null;
    /**
     * Reused for every GET load and cleared at the start of each loadPage.
     */
    private HashMap<String, String> postHeaders = new HashMap<String, String>();
    
    // refresh timeout
    private boolean loadErrored = false;
    /**
     * 30 * 1000 = 30000 ms, counted again from every loadPage.
     */
    private final long timeoutMillis = 30 * 1000;
    private Runnable timeoutRunnable;
    private WebAppInterface webAppInterface;
    
	public MainNewPageWebView(Context context) {
		this(context, null);
	}
	
	public MainNewPageWebView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public MainNewPageWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * 建立和 Activity 的关联
	 * @param activity host activity
	 */
	public void bindActivity(Activity activity) {
        // Calls made before loadConfig are ignored and not retried, so the host must call
        // loadConfig first. Inside the else branch the order matters: the handler must exist
        // before initViews hands it to WebAppInterface, and timeoutRunnable must exist before
        // loadPage schedules it.
        if(activityBound || !dataLoaded) {

        } else {
            activityBound = true;
            this.activity = activity;
            context = this.activity.getApplicationContext();

            initHandler();
            initRefreshTimeout();
            initViews();
            loadPage(htmlUrl);
        }
	}

    private void initHandler() {
        handler = new Handler(){
            @Override
            public void handleMessage(final Message msg){
                super.handleMessage(msg);
                // Message 11001 reloads only when reloadWhenLogin is set; 11010 always reloads; -1
                // only ends the pull-to-refresh spinner.
                if(!destroyed) {
                    switch (msg.what){
                        case 11001:
                            if(reloadWhenLogin) {

                                loadPage(htmlUrl);
                            }
                            break;
                        case 11010:
                            loadPage(htmlUrl);
                            break;
                        case -1:
                            if(pullToRefreshWebView != null){
                                pullToRefreshWebView.onRefreshComplete();
                            }
                            break;
                    }

                    // Every message, including those handled above, is then matched against the
                    // registered names. A name whose hashKey equals msg.what calls the page's
                    // handleMessage with the name and msg.obj, so a name listed twice runs the
                    // script twice.
                    if(registeredMessages != null && !registeredMessages.isEmpty()) {
                        int msgType = msg.what;
                        for (String callback : registeredMessages) {
                            if (null != callback && !TextUtils.isEmpty(callback.trim())) {
                                int hashCode = JsCallFormatter.hashKey(callback);
                                if (msgType == hashCode) {
                                    String js = JsCallFormatter.formatCallArgs("javascript:handleMessage()", callback, msg.obj);
                                    executeJs(js);
                                }
                            }
                        }
                    }
                }
            }
        };
        // 绑定事件监听
        AccountManager.getInstance().registerHandler(handler);
        // The handler is subscribed to the account and pay managers here; destroy removes it from
        // both.
        PayManager.getInstance(context).addHandler(handler);
        if(registeredMessages != null && !registeredMessages.isEmpty()) {
            WebViewManager webViewManager = WebViewManager.getInstance();
            for (String message:registeredMessages) {
                // Blank or null names are skipped and get no handler registration.
                message = message == null || TextUtils.isEmpty(message.trim()) ? null : message;
                if(message != null) {
                    int hashKey = JsCallFormatter.hashKey(message);
                    webViewManager.addHandler(hashKey, handler);
                }
            }
        }
    }

    public void loadConfig(JSONObject config) {
        // Only the first non-null config is applied; later calls change nothing. Integer flags are
        // true only when equal to 1: for example "withHead":0 gives withHeader false, and a
        // missing key falls back to the default 1, giving true.
        if(config !=  null && !dataLoaded) {
            dataLoaded = true;
            title = config.optString("title");
            // actionBar is normally still null here, so initViews sets the title again.
            if(actionBar !=  null) {
                actionBar.setTitle(title);
            }
            htmlUrl = config.optString("htmlUrl");
            // currentUrl starts equal to htmlUrl, so isHomeUrl and the 404 check see the start
            // page until navigation changes it.
            currentUrl = htmlUrl;
            int headInt = config.optInt("withHead", 1);
            withHeader = headInt ==  1;

            int isShowToolbar = config.optInt("showToolbar", 0);
            showToolbar = isShowToolbar ==  1;

            int isUsePost = config.optInt("usePost", 0);
            usePost = isUsePost ==  1;

            postData = config.optString("postData");

            int canBlockImg = config.optInt("canBlockNetworkImg", 1);
            canBlockNetworkImg = canBlockImg ==  1;

            int reloadSign = config.optInt("reloadWhenLogin", 1);
            reloadWhenLogin = reloadSign ==  1;

            // A null default keeps the field null when the key is absent, and openBackLaunch then
            // skips it.
            backLaunchParams = config.optString("backLaunchParams", null);

            int takeOverBackPressedSign = config.optInt("takeOverBackPressed", 0);
            takeOverBackPressed = takeOverBackPressedSign ==  1;

            int callbackSign = config.optInt("callbackWhenResumeAndPause", 0);
            callbackWhenResumeAndPause = callbackSign ==  1;

            int showTitleSign = config.optInt("showTitle", 1);
            showTitle = showTitleSign ==  1;

            // The value is a string holding a JSON array, such as ["a","b"]. If parsing fails, the
            // exception is swallowed before the list is created, so registeredMessages stays null.
            String registeredMsgs = config.optString("registerMessage", null);

            if(registeredMsgs !=  null) {
                try {
                    JSONArray msgs = new JSONArray(registeredMsgs);
                    registeredMessages = new ArrayList<String>();
                    for(int i = 0, size = msgs.length(); i < size; i++) {
                        String msg = msgs.optString(i);
                        registeredMessages.add(msg);
                    }
                }  catch (Exception e) {}
            }

            injectCss = config.optInt("injectCss", 0) ==  1;
            // URL of a script that onPageFinished appends to every finished page; empty means no
            // injection.
            injectJs = config.optString("injectJs");
        }
    }

    @SuppressWarnings("deprecation")
    private void initViews() {
        // status bar
        View statusBarView = findViewById(R.id.status_bar);
        // The placeholder view takes the system status bar height so the content starts below it.
        statusBarView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				StatusBarUtils.getStatusBarHeight(getResources())));

        // action bar
        actionBar = (WebActionBar) findViewById(R.id.action_bar);
		actionBar.setTitle(title);
		// back
		OnClickListener webBackListener = new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Walks back through web history when allowed and possible; otherwise it hides
				// this whole view rather than finishing the activity.
				if(shouldGoBackInWeb() && webView.canGoBack()) {
					webView.goBack();
					updateCloseEnable();
				} else {
                    setVisibility(View.GONE);
				}
			}
		};
		actionBar.setUpToHomeClickOnListener(webBackListener);

		// close
        actionBar.setCloseOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
                setVisibility(View.GONE);
			}
		});
        
        noDataView = (CarNoDataView) findViewById(R.id.no_data_view);
        noDataView.setRefrshBtClickListner(new OnClickListener() {
			public void onClick(View v) {
				if(!NetworkUtils.isNetworkAvailable(context)) {
					ToastHelper.showNetErrorTip(context);
				} else {
                    // Taps are ignored while a load is in progress so that loads don't stack.
                    if (!refreshing)
                        loadPage(htmlUrl);
                }
			}
		});
        // progress bar
        progressBar = (CarProgressbar) findViewById(R.id.progressbar);

        // web view
        pullToRefreshWebView = (HorizonScrollPullToRefreshWebView) findViewById(R.id.webView);

        pullToRefreshWebView.setOverScrollMode(HorizonScrollWebView.OVER_SCROLL_NEVER);

        pullToRefreshWebView.setPullToRefreshOverScrollEnabled(false);

        pullToRefreshWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<HorizonScrollWebView>() {
            @Override
            public void onRefresh(PullToRefreshBase<HorizonScrollWebView> refreshView) {
                // Pull-to-refresh does not reload the URL; it calls the page's reloadXML(). The
                // spinner stops on the next 100% progress event, on handler message -1, or on the
                // timeout.
                if (webView != null)
                    webView.loadUrl(reloadXmlJs);
            }
        });

        webView = pullToRefreshWebView.getRefreshableView();

        // The bridge gets the handler, the web view, the pull view and this container, and is
        // exposed to page scripts as "Platform".
        webAppInterface = new WebAppInterface(activity);
        webAppInterface.setCallBackHandler(handler);
        webAppInterface.setWebView(webView);
        webAppInterface.setPullToRefreshWebView(pullToRefreshWebView);
        webAppInterface.setContainer(this);

        webView.addJavascriptInterface(webAppInterface, "Platform");
        WebViewInterfaceUtils.setFullFunctionForWebView(context, webView, canBlockNetworkImg);

        WebChromeClient webClient = new WebChromeClient() {
			@Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (actionBar !=  null) {
                    actionBar.setProgressBar(newProgress);
                }

                final int progress = newProgress;
                // refreshing stays true for every event below 100. It is cleared at 100 with a
                // network, or when the network is lost.
                refreshing = true;
                // A 100% event counts only when a network is available; without one, the else-if
                // branch marks the load as failed instead.
                if(progress >= 100 && NetworkUtils.isNetworkAvailable(activity)) {
                    refreshing = false;
                    if(pullToRefreshWebView != null){
                        pullToRefreshWebView.onRefreshComplete();
                    }
                    if(actionBar != null){
                        actionBar.finishLoading();
                    }
                    // Consumes the flag left by the timeout: the late completion is ignored once,
                    // the error state stays, and the timeout is not cancelled on this path.
                    if (ignoreNextLoad) {
                        ignoreNextLoad = false;
                    } else {
                        // On success the content is shown, the no-data view is hidden, the close
                        // button is refreshed and the optional CSS is injected.
                        if (!loadErrored) {
                            pageLoaded = true;
                            hidePageLoading();
                            showRefreshView();
                            // no data view
                            hideNoData();

                            // action bar
                            if (shouldGoBackInWeb()) {
                                updateCloseEnable();
                            }
                            // web view
                            showWebView();
                            if (injectCss)
                                injectCssStyle();
                        } else {
                            // Error screens appear only for home URLs; on other pages the WebView
                            // keeps whatever it rendered. The no-data type is 2 when a network is
                            // available and 1 when it is not.
                            if (isHomeUrl()) {
                                if (NetworkUtils.isNetworkAvailable(context)) {
                                    noDataView.setNoDataType(2);
                                } else {
                                    noDataView.setNoDataType(1);
                                }
                                actionBar.finishLoading();
                                hidePageLoading();
                                hideWebView();
                                hideRefreshView();
                            }
                        }
                        // A completion that reaches this point cancels the pending timeout so that
                        // it cannot flip the state later.
                        if(handler != null && timeoutRunnable != null) {
                            handler.removeCallbacks(timeoutRunnable);
                        }
                    }
                } else if(!NetworkUtils.isNetworkAvailable(context)){
                    refreshing = false;
                    loadErrored = true;
                }
            }
        };
		webView.setWebChromeClient(webClient);
		WebViewClient myClient = new WebViewClient() {

			@Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request,
                                            WebResourceResponse errorResponse) {
                // The block runs only on API level 21 or higher.
                if (Build.VERSION.SDK_INT >= 21) {
                    // Only a 404 for the URL currently being loaded, compared after URL decoding,
                    // switches to the no-data view. Other main-frame errors only set loadErrored,
                    // which the 100% progress event then treats as a failure.
                    if (errorResponse.getStatusCode() == 404 && request.getUrl() != null
                            && URLDecoder.decode(request.getUrl().toString()).equals(currentUrl)) {
                        noDataView.setNoDataType(2);
                        actionBar.finishLoading();
                        hidePageLoading();
                        hideWebView();
                        hideRefreshView();
                    }
                    if (request.isForMainFrame()) {
                        loadErrored = true;
                    }
                }
            }

            @Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                // Non-http(s) URLs are offered to handleOpenAppUrl, but handling still goes on
                // below. A null url would throw inside isHttpUrl.
                if(!isHttpUrl(url)) {
                    handleOpenAppUrl(url);
                }

                // currentUrl tracks the latest navigation; isHomeUrl and the 404 check both read
                // it.
                currentUrl = url;
				if(actionBar != null) {
					actionBar.startLoading();
				}

                // 第三方
                if (WebViewInterfaceUtils.handleUrlIntent(context, url)) {

                } else if (usePost) {
                    pageLoaded = false;
                    loadErrored = false;
                    loadPage(url);
                } else {
                    return false;
                }
                return true;
			}
			
			@Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The WebView is set GONE here, not INVISIBLE. showWebView restores it on the next
                // successful load.
                webView.setVisibility(View.GONE);
                noDataView.setNoDataType(2);
                actionBar.finishLoading();
                loadErrored = true;
            }

			@Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
			}

			@Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // 执行js命令
                if(!TextUtils.isEmpty(injectJs)) {
                    // For injectJs "a.js" this runs: create a script element, set src="a.js" and
                    // id "xmiles", and append it to the first head element.
                    String jsCmd = "var newscript = document.createElement(\"script\");"
                            + "newscript.src=\"" + injectJs + "\";";
                    jsCmd += "newscript.id=\"xmiles\";";
                    jsCmd += "document.getElementsByTagName('head')[0].appendChild(newscript);";
                    jsCmd = "javascript:" + jsCmd;

                    view.loadUrl(jsCmd);
                }
            }
		};
		webView.setWebViewClient(myClient);
		webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // The file name is the text after "filename=" (9 characters). For 'attachment;
                // filename=app.apk' it gives "app.apk", and any quotes are kept. Without the
                // marker, null is passed to the download manager.
                String fileName = null;
                if (!TextUtils.isEmpty(contentDisposition)) {
                    int index = contentDisposition.indexOf("filename=");
                    if (index >= 0) {
                        fileName = contentDisposition.substring(index +  9);
                    }
                }
                // The toast tells the user the app download has started and that progress can be
                // viewed in the background.
                Toast.makeText(QuavafenApplication.getContext(), "已开始下载应用，后台可查看进度", Toast.LENGTH_LONG).show();
                DownloadManager2.getInstance(QuavafenApplication.getContext()).download(fileName, url, null, false);
            }
        });
        updateActionBarVisibility();
    }
	
	private boolean shouldGoBackInWeb() {
        // In-web back is used when there is no action bar, when the action bar shows its toolbar,
        // or when the config asks for the toolbar.
        return actionBar == null || actionBar.isShowToolbar() || showToolbar;

    }
	
	private void updateActionBarVisibility() {
        // The action bar shows when either the title or the toolbar is wanted, and the content
        // margin follows its visibility.
        if (showTitle || showToolbar) {
            showActionBar();
        } else {
            hideActionBar();
        }
    }
	
	private boolean isHomeUrl() {
        // An empty currentUrl counts as home, as does any URL under BaseNetController's base URL;
        // only home URLs get the full-screen loading and error views.
        return TextUtils.isEmpty(currentUrl) || currentUrl.startsWith(BaseNetController.getBaseUrl());
    }
	
	private void initRefreshTimeout() {
        // On expiry the load is marked failed, the next completion is set to be ignored, the
        // spinner stops, and home URLs switch to no-data type 1.
        timeoutRunnable = new Runnable() {

            @Override
            public void run() {
                ignoreNextLoad = true;
                loadErrored = true;
                if(pullToRefreshWebView != null){
                    pullToRefreshWebView.onRefreshComplete();
                }
                if (isHomeUrl()) {
                    hideWebView();
                    hidePageLoading();
                    actionBar.finishLoading();
                    noDataView.setNoDataType(1);
                }
            }
        };
    }
	
	/**
     * 刷新关闭按钮
     */
    private void updateCloseEnable() {
        if (webView != null) {
            // The close button is enabled only while the WebView has history to go back to.
            actionBar.setCloseEnable(webView.canGoBack());
        }
    }
    
    /**
     * 加载网页
     */
    private void loadPage(String url) {
		// Does nothing before initViews has run and after destroy, because webView or
		// webAppInterface is then null.
		if(webView != null && webAppInterface != null) {
	        pageLoaded = false;
	        loadErrored = false;
	        if(actionBar != null) {
				actionBar.startLoading();
			}
            // Home URLs hide the content and show the full-screen progress bar until a 100%
            // progress event decides the outcome.
            if (isHomeUrl()) {
                showPageLoading();
                hideNoData();
                hideWebView();
            }
            // Removing before posting restarts the 30-second timer, so only the latest load's
            // timeout is pending.
            if(handler != null && timeoutRunnable != null) {
                handler.removeCallbacks(timeoutRunnable);
                handler.postDelayed(timeoutRunnable, timeoutMillis);
            }

            // The POST body starts with the phead JSON under "phead" when withHeader is set, then
            // copies each top-level key of postData over it. With postData {"id":5} the body is
            // {"phead":{...},"id":5}. If postData is not valid JSON, the body holds only phead.
            if (usePost) {
	            JSONObject data = new JSONObject();
	            try {
	                if (withHeader) {
	                    data.put("phead", BaseNetController.getPheadJson());
	                }
	                JSONObject jsonData = new JSONObject(postData);
	                Iterator<String> keyIter = jsonData.keys();
	                while (keyIter.hasNext()) {
	                    String key = keyIter.next();
	                    data.put(key, jsonData.get(key));
	                }
	            } catch (Exception e) {
                    e.printStackTrace();
	            }
	            
	            WebViewInterfaceUtils.postUrlData(webView, url, data);
	        } else {
	            // A GET load sends phead as an HTTP header named "phead"; without it, the plain
	            // loadUrl overload is used.
	            postHeaders.clear();
	            if (withHeader) {
	                postHeaders.put("phead", webAppInterface.getPheadJsonString());
	            }
	            
	            if (postHeaders.isEmpty()) {
	                webView.loadUrl(url);
	            } else {
	                webView.loadUrl(url, postHeaders);
	            }
	        }
		}
    }
    
    private void openBackLaunch() {
        // Blank or whitespace-only params are skipped.
        if (backLaunchParams != null && !TextUtils.isEmpty(backLaunchParams.trim())) {
            LaunchDispatcher.dispatchJson(context, backLaunchParams);
        }
    }
    
    /**
     * 注入 CSS 样式表
     */
    private void injectCssStyle() {
        // Appends a stylesheet link to the page head. It runs after each successful load when
        // injectCss is set.
        if (webView != null) {
            try {
                String css = "{ var head = document.getElementsByTagName('head');  var link=document.createElement('link');   link.setAttribute('rel', 'stylesheet');  link.setAttribute('type', 'text/css');  link.setAttribute('href', 'http://assets.example/js_css/site_inject.css');   head[0].appendChild(link); }";
                webView.loadUrl("javascript:" + css);
            } catch (Exception e) {

            }
        }
    }
    
    private void showWebView() {
        // The show/hide helpers change visibility only when it differs. The web and refresh views
        // hide as INVISIBLE and keep their layout space; the progress bar and no-data view hide as
        // GONE.
        if (webView != null && webView.getVisibility() !=  VISIBLE) {
            webView.setVisibility(VISIBLE);
        }
    }

    private void hideWebView() {
        if (webView != null && webView.getVisibility() !=  INVISIBLE) {
            webView.setVisibility(INVISIBLE);
        }
    }

    private void showRefreshView(){
        if(pullToRefreshWebView != null && pullToRefreshWebView.getVisibility() != VISIBLE){
            pullToRefreshWebView.setVisibility(VISIBLE);
        }
    }

    private void hideRefreshView(){
        if(pullToRefreshWebView != null && pullToRefreshWebView.getVisibility() != INVISIBLE){
            pullToRefreshWebView.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void showPageLoading() {
        if (progressBar != null && progressBar.getVisibility() !=  VISIBLE) {
            progressBar.setVisibility(VISIBLE);
        }
    }

    @Override
    public void hidePageLoading() {
        if (progressBar != null && progressBar.getVisibility() !=  GONE) {
            progressBar.setVisibility(GONE);
        }
    }

    private void showNoData() {
        if (noDataView != null && noDataView.getVisibility() !=  VISIBLE) {
            noDataView.setVisibility(VISIBLE);
        }
    }

    private void hideNoData() {
        if (noDataView != null && noDataView.getVisibility() !=  GONE) {
            noDataView.setVisibility(GONE);
        }
    }
    
    private void showActionBar() {
        if(actionBar != null) {
            actionBar.setVisibility(View.VISIBLE);
        }
        // The content's top margin equals the action bar height so the page sits below the bar;
        // hideActionBar sets it back to 0.
        setContentTopMargin(getResources().getDimensionPixelOffset(R.dimen.actionbar_content_height));
    }
    
    private void setContentTopMargin(int topMargin) {
        if(pullToRefreshWebView != null) {
            // The existing layout params must be RelativeLayout params; they are changed in place
            // and then relaid out.
            RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) pullToRefreshWebView.getLayoutParams();
            params.topMargin = topMargin;
            pullToRefreshWebView.requestLayout();
        }
    }

    private void hideActionBar() {
        if(actionBar != null) {
            actionBar.setVisibility(View.GONE);
        }

        setContentTopMargin(0);
    }

	@Override
	public void addActionBarMenu(View menuView) {
        // The menu view's tag must be a JSONObject. A non-empty "action" is dispatched as launch
        // JSON on click; otherwise the "javascript" string is loaded into the web view.
        JSONObject view = (JSONObject) menuView.getTag();
        final String action = view.optString("action");
        if (!TextUtils.isEmpty(action)) {
            menuView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    LaunchDispatcher.dispatchJson(context, action);
                }
            });
        } else {
            final String js = view.optString("javascript");
            menuView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    webView.loadUrl(js);
                }
            });
        }
        
        actionBar.addMenuView(menuView);
	}

	@Override
	public void commitActionBarMenus() {
        if (actionBar !=  null) {
            // The action bar change always runs on the UI thread, whichever thread calls this.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showActionBar();
                }
            });
        }
	}
    
    @Override
    public void clearActionBarMenus() {
        if (actionBar !=  null) {
        	activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					actionBar.hideBar();
				}
			});
        }
    }

	@Override
	public void reloadAll() {
        loadPage(htmlUrl);
	}

	@Override
	public void registerMessage(String message) {
        // Ignored before bindActivity has created the handler, so a name sent earlier is not
        // stored. Duplicate names are added again.
        if(null != message && !TextUtils.isEmpty(message.trim()) && handler!=null) {
            if(registeredMessages == null) {
                registeredMessages = new ArrayList<String>();
            }
            registeredMessages.add(message);

            WebViewManager webViewManager = WebViewManager.getInstance();
            int hashKey = JsCallFormatter.hashKey(message);
            webViewManager.addHandler(hashKey, handler);
        }
	}

	@Override
	public void setTitleBarStyle(int style, String menus, String title,String bgColor) {
		// Styles 0 and 1 keep the content below the bar; 2 and 3 set the margin to 0; other values
		// leave it as is. The action bar is updated in every case.
		switch (style) {
			case 0:
			case 1:
				setContentTopMargin(getResources().getDimensionPixelOffset(R.dimen.actionbar_content_height)); // show
				break;
			case 2:
            case 3:
                setContentTopMargin(0);
                break;
            default:
                break;
        }
        if (actionBar != null) {
            actionBar.updateState(style, menus, title, bgColor);
        }
	}

	/**
	 * url是否以http或https开头
	 */
	public boolean isHttpUrl(final String url){
		return  url.startsWith("http://") || url.startsWith("https://");
	}
	
	public void handleOpenAppUrl(String url){
		// Only URLs with this prefix are launched, and only when some activity resolves the
		// intent.
		if(url != null && url.startsWith("openapp.jdmobile")){
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			if(isIntentResolvable(activity, intent)){
				context.startActivity(intent);
			}
		}
	}
	
	public boolean isIntentResolvable(Context accessor, Intent intent) {
        boolean resolvable = false;
        try {
            PackageManager packageManager = accessor.getPackageManager();
            // Resolvable when at least one activity matches. A NullPointerException from the
            // lookup is caught and gives false.
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
            if (!list.isEmpty()) {
                resolvable = true;
            }
        } catch (NullPointerException npe) {}
        return resolvable;
    }

    private void executeJs(String url) {
        try {
            // Null or blank scripts are skipped, and any exception from loadUrl is swallowed.
            if(webView != null && url != null && !TextUtils.isEmpty(url.trim())) {
                webView.loadUrl(url);
            }
        } catch(Exception e) {}
    }

    public void notifyResume() {
        // The page's onResume()/onPause() functions are called only when the config enabled
        // callbackWhenResumeAndPause.
        if(callbackWhenResumeAndPause) {
            String onResumeJs = "javascript:onResume()";
            executeJs(onResumeJs);
        }
    }

    public void notifyPause() {
        if(callbackWhenResumeAndPause) {
            String onPauseJs = "javascript:onPause()";
            executeJs(onPauseJs);
        }
    }

	/**
	 * 销毁WebView及其他资源
	 */
	public void destroy() {
        // destroyed is set before teardown so messages already queued are dropped. After this,
        // loadPage is a no-op because webView is null.
        destroyed = true;
		if(pullToRefreshWebView!=null){
			pullToRefreshWebView.onRefreshComplete();
			pullToRefreshWebView.clearAnimation();
			pullToRefreshWebView = null;
		}
		if(webView != null) {
            WebViewInterfaceUtils.destroyWebView(webView);
            webView = null;
		}
        if(webAppInterface != null) {
            webAppInterface.destory();
            webAppInterface = null;
        }
        if(progressBar != null) {
            progressBar.clearAnimation();
            progressBar = null;
        }
        if(noDataView != null) {
            noDataView.setRefrshBtClickListner(null);
            noDataView = null;
        }
        if (handler != null) {
            AccountManager.getInstance().unregisterHandler(handler);
            PayManager.getInstance(context).removeHandler(handler);
            WebViewManager.getInstance().removeHandler(handler);
            // The timeout is removed before timeoutRunnable is nulled, and then every remaining
            // callback and message is cleared.
            handler.removeCallbacks(timeoutRunnable);
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        timeoutRunnable = null;
        AlibcTradeSDK.destory();
	}

    /**
     * 处理返回上一页
     * @return 是否执行
     */
    public boolean handleBackPressed() {
        boolean handled = false;
        try {
            // The page's onBackPressed() is only notified; native back handling still runs below.
            if (takeOverBackPressed && webView != null && pageLoaded && !loadErrored) {
                String handleBackPressedJs = "javascript:onBackPressed()";
                executeJs(handleBackPressedJs);
            }
            if (shouldGoBackInWeb() && webView != null && webView.canGoBack()) {
                webView.goBack();
                updateCloseEnable();
                // Reports the back press as handled only when this view is visible. If web history
                // cannot be used, openBackLaunch runs and false is returned so the caller handles
                // back.
                handled = getVisibility()==View.VISIBLE;
            } else {
                openBackLaunch();
            }
        } catch (Exception e) {}
        return handled;
    }


	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		 // Request 16 calls back the script named in call_back_js_extra with true when the result
		 // is RESULT_OK. It runs before the extras check below.
		 if(requestCode == 16 && data != null) {
              webView.loadUrl(JsCallFormatter.formatCall(data.getStringExtra("call_back_js_extra"), resultCode == Activity.RESULT_OK));
          }
          
          // The other request codes need extras; 103 carries selected image paths and 105 carries
          // deleted paths and a type in the bundle.
          if(data == null || data.getExtras() == null) return;
          if(requestCode == 103) {
              KLog.d("onActivityResult REQUEST_CODE_TO_GALLERY");
              int type = data.getIntExtra("key_edit_type", 0);
              ArrayList<String> imgPathList = data.getStringArrayListExtra("key_select_image_paths");
              if(imgPathList != null && imgPathList.size() > 0){
                  sendSelectedImages(type,imgPathList);
              }
          } 
          else if(requestCode == 105){
              KLog.d("onActivityResult REQUEST_CODE_TO_EDIT_PICTURE");
              
              Bundle bundle = data.getExtras();
              ArrayList<String> imgPathList = bundle.getStringArrayList("deleteIconPaths");
              int type = bundle.getInt("type");
              if(imgPathList != null && imgPathList.size() > 0) {
                
              	sendRemovedImages(type,imgPathList);
              }
          }
	}

	private void sendSelectedImages(int editType, ArrayList<String> imgPathList){
		
		try {
             long start = System.currentTimeMillis();
             JSONObject jsonObj = new JSONObject();
             JSONArray array = new JSONArray();
             
             for(String path : imgPathList){
                KLog.i("choosed image:" + path);
                if(!TextUtils.isEmpty(path)){
                	// Each non-empty path is compressed to JPEG within 1280x1280 and
                	// Base64-encoded under the "md5" key. The page gets
                	// imageChoosed({"selected_images":[{"path":...,"md5":...}],"edit_type":n}).
                	byte[] imageData = BitmapUtils.compressToJpegBytes(path, 1280, 1280);
                	String md5 = Base64.encodeToString(imageData, Base64.DEFAULT);
                	 
                    JSONObject object = new JSONObject();
                    object.put("path",path);
                    object.put("md5", md5);
                    array.put(object);
                }
             }
             // Logs the elapsed milliseconds for encoding and then for the loadUrl call.
             KLog.i("cost tag#encode:"+(System.currentTimeMillis()-start));
             
             jsonObj.put("selected_images", array);
             jsonObj.put("edit_type", editType);
             webView.loadUrl("javascript:imageChoosed("+jsonObj.toString()+")");
             
             KLog.i("cost tag#loadurl:"+(System.currentTimeMillis()-start));
         } catch (JSONException e) {
        	 KLog.e("handleImageChoosed error:" + e.getMessage());
         }
	}
	
	private void sendRemovedImages(int editType,ArrayList<String> imgPathList){
		 try {

             JSONObject jsonObj = new JSONObject();
             JSONArray array = new JSONArray();
             for(String path : imgPathList){
                 KLog.d("remove image:" + path);
                 JSONObject object = new JSONObject();
                 object.put("path",path);
                 array.put(object);
             }
             // The page gets removeChoosedImages({"removed_images":[{"path":...}],"edit_type":n}).
             jsonObj.put("removed_images", array);
             jsonObj.put("edit_type", editType);
             webView.loadUrl("javascript:removeChoosedImages("+jsonObj.toString()+")");
         } catch (Exception e) {
        	 KLog.e("handleImageRemoved error:" + e.getMessage());

         }
	}

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching destroys and nulls the WebView, so later loads become no-ops, while the
        // handler and other resources stay until destroy.
        if(webView != null) {
            WebViewInterfaceUtils.destroyWebView(webView);
            webView = null;
        }
    }
}
