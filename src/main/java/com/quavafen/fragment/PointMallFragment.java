package com.quavafen.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.quavafen.account.manager.SessionManager;
import com.quavafen.base.activity.ActivityCallbacks;
import com.quavafen.base.net.ServerConfig;
import com.quavafen.chaweizhang.R;
import com.quavafen.util.display.StatusBarUtils;
import com.quavafen.view.component.CarNoDataView;
import com.quavafen.view.component.CarProgressbar;
import com.quavafen.view.component.QuavafenPullToRefreshWebView;
import com.quavafen.webview.callback.WebCallbackManager;
import com.quavafen.webview.callback.WebUrlUtils;
import com.quavafen.webview.appinterface.WebAppInterface;
import com.quavafen.webview.appinterface.WebViewInterfaceUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class PointMallFragment extends BaseFragment implements
		ActivityCallbacks {

	private ViewGroup rootView;
	/**
	 * 底层的WebView
	 */
	WebView webView;
	/**
	 * 包含WebView的支持下拉刷新的组件
	 */
	QuavafenPullToRefreshWebView refreshWebView;
	/**
	 * 载入进度
	 */
	private CarProgressbar progressBar;
	/**
	 * WebView拉取失败时的显示
	 */
	private CarNoDataView noDataView;

	/**
	 * 一个用于WebView的ActionBar的容器
	 */
	LinearLayout actionMenuContainer;

	/**
	 * webView与native交互的方法接口
	 */
	private WebAppInterface jsInterface;
	/**
	 * 用于接收消息的{@link Handler}
	 */
	Handler callbackHandler;
	/**
	 * 积分商城全路径
	 */
	private String pageUrl;
	/**
	 * 用于触发Web页面刷新的js脚本
	 */
	private final String reloadScript = "javascript:reloadXML()";
	/**
	 * 自动刷新的间隔时间,30秒
	 */
	private final long reloadDelay = 30 * 1000;
	/**
	 * loading页面时的extra headers,loadUrl(pageUrl, extraHeaders)
	 */
	private HashMap<String, String> extraHeaders = new HashMap<String, String>();
	/**
	 * 当前是否已经在执行页面load了
	 */
	boolean loading = false;

	/**
	 * 是否需要在loading结束后继续一次load,比如在网页loading的时候,用户操作可能已经发生了变化
	 */
	boolean pendingReload = false;
	/**
	 * 定时触发Web页面刷新的{@link Runnable}
	 */
	Runnable reloadRunnable;
	/**
	 * 该页面是不是带有phead数据的,这里一律为true
	 */
	private boolean includePhead = true;
	/**
	 * 当前webView是否是全屏的
	 */
	private boolean fullScreen = false;
	/**
	 * 是否是用户可见的
	 */
	boolean active = true;
	/**
	 * 积分商城需要注册的回调URL列表
	 */
	ArrayList<String> registeredUrls = null;
	/**
	 * 该Fragment是否已经destroyed
	 */
	boolean destroyed = false;
	/**
	 * 上次记录的账号
	 */
	protected String lastAccount;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = (ViewGroup) inflater.inflate(R.layout.pointmall_fragment_layout, container, false);

		initPageUrl();

		registerListeners();
		initReloadRunnable();
		initViews();
		reloadPage();

		return rootView;
	}

	private void registerListeners() {
		callbackHandler = new PointMallHandler(this);
		SessionManager.getInstance().addCallBackHandler(callbackHandler);
		if (registeredUrls != null && !registeredUrls.isEmpty()) {
			WebCallbackManager manager = WebCallbackManager.getInstance();
			for (String url : registeredUrls) {
				if (url != null && !TextUtils.isEmpty(url.trim())) {
					manager.addCallBackHandler(WebUrlUtils.getUrlKey(url), callbackHandler);
				}
			}
		}
	}

	private void initPageUrl() {

		pageUrl = ServerConfig.getBaseUrl() + "points_mall_service/pages/index.jsp?from=11";
	}

	private void initViews() {
		rootView.findViewById(R.id.title_layout).setPadding(0, StatusBarUtils.getStatusBarHeight(getResources()), 0, 0);

		noDataView = (CarNoDataView) rootView.findViewById(R.id.no_data_view);
		noDataView.setRefrshBtClickListner(new NoDataClickListener(this));

		actionMenuContainer = (LinearLayout) rootView.findViewById(R.id.actionbar_menu_container);
		progressBar = (CarProgressbar) rootView.findViewById(R.id.progressbar);
		refreshWebView = (QuavafenPullToRefreshWebView) rootView.findViewById(R.id.webView);
		refreshWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);

		refreshWebView.setPullToRefreshOverScrollEnabled(false);
		refreshWebView.setOnRefreshListener(new RefreshListener(this));

		webView = (WebView) refreshWebView.getRefreshableView();

		jsInterface = new WebAppInterface(getActivity());
		jsInterface.setCallBackHandler(callbackHandler);
		jsInterface.setWebView(webView);
		jsInterface.setContainer(this);
		webView.addJavascriptInterface(jsInterface, "Platform");
		WebViewInterfaceUtils.setFullFunctionForWebView(getActivity(), webView, fullScreen);
		PointMallChromeClient webChromeClient = new PointMallChromeClient(this);
		webView.setWebChromeClient(webChromeClient);
		PointMallWebViewClient webViewClient = new PointMallWebViewClient(this);
		webView.setWebViewClient(webViewClient);
	}

	/**
	 * 初始化刷新{@link Runnable}
	 */
	private void initReloadRunnable() {
		reloadRunnable = new ReloadRunnable(this);
	}

	/**
	 * Reload网页
	 */
	final void reloadPage() {
		if (webView == null || jsInterface == null) {
			return;
		}

		loading = false;

		showPageLoading();
		hideNoData();
		hideWebView();

		// 重新计时自动刷新
		if (callbackHandler != null && reloadRunnable != null) {
			callbackHandler.removeCallbacks(reloadRunnable);
			callbackHandler.postDelayed(reloadRunnable, reloadDelay);
		}

		extraHeaders.clear();
		if (includePhead) {
			extraHeaders.put("phead", jsInterface.getPheadJsonString());
		}
		if (extraHeaders.isEmpty()) {
			webView.loadUrl(pageUrl);
		} else {
			webView.loadUrl(pageUrl, extraHeaders);
		}
	}

	/**
	 * 向页面内注入css样式表
	 */
	final void injectCss() {
		if (webView == null) {
			return;
		}
		try {
			webView.loadUrl("javascript:{ var head = document.getElementsByTagName('head'); "
					+ " var link=document.createElement('link');  "
					+ " link.setAttribute('rel', 'stylesheet'); "
					+ " link.setAttribute('type', 'text/css'); "
					+ " link.setAttribute('href', 'http://static.example/js_css/site_inject.css');  "
					+ " head[0].appendChild(link); " + "}");
		} catch (Exception e) {
			// 截获异常,防止异常导致空白
		}
	}

	final void showWebView() {
		if (webView == null) {
			return;
		}
		if (webView.getVisibility() != View.VISIBLE) {
			webView.setVisibility(View.VISIBLE);
		}
	}

	final void hideWebView() {
		if (webView == null) {
			return;
		}
		if (webView.getVisibility() != View.INVISIBLE) {
			webView.setVisibility(View.INVISIBLE);
		}
	}

	final void showRefreshView() {
		if (refreshWebView == null) {
			return;
		}
		if (refreshWebView.getVisibility() != View.VISIBLE) {
			refreshWebView.setVisibility(View.VISIBLE);
		}
	}

	final void hideRefreshView() {
		if (refreshWebView == null) {
			return;
		}
		if (refreshWebView.getVisibility() != View.INVISIBLE) {
			refreshWebView.setVisibility(View.INVISIBLE);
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

	final void showNoData() {
		if (noDataView != null && noDataView.getVisibility() != View.VISIBLE) {
			noDataView.setVisibility(View.VISIBLE);
		}
	}

	final void hideNoData() {
		if (noDataView != null && noDataView.getVisibility() != View.GONE) {
			noDataView.setVisibility(View.GONE);
		}
	}

	@Override
	public void reloadAll() {
		reloadPage();
	}

	@Override
	public void registerMessage(String url) {
		if (url != null && !TextUtils.isEmpty(url.trim()) && callbackHandler != null) {
			if (registeredUrls == null) {
				registeredUrls = new ArrayList<String>();
			}
			registeredUrls.add(url);
			WebCallbackManager.getInstance().addCallBackHandler(WebUrlUtils.getUrlKey(url), callbackHandler);
		}
	}

	/**
	 * 直接在webView中加载一个url
	 */
	final void loadUrl(String newUrl) {
		try {
			if (webView != null && newUrl != null && !TextUtils.isEmpty(newUrl.trim())) {
				webView.loadUrl(newUrl);
			}
		} catch (Exception e) {
			// 截获异常
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		String newAccount = SessionManager.getInstance().getAccountId();
		if (lastAccount == null) {
			lastAccount = newAccount;
		}
		if (!TextUtils.equals(lastAccount, newAccount)) {
			// 账号切换后重新加载页面
			lastAccount = newAccount;
			reloadPage();
		}

	}

	/**
	 * 是否拦截返回键,这里不拦截
	 */
	@Override
	public boolean isFullscreen() {
		return false;
	}

	@Override
	public void releaseWebView() {
		super.releaseWebView();
		if (webView != null) {
			WebViewInterfaceUtils.destroyWebView(webView);
			webView = null;
		}
	}

	/**
	 * 回收资源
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
		if (jsInterface != null) {
			jsInterface.destory();
			jsInterface = null;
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
			SessionManager.getInstance().removeCallBackHandler(callbackHandler);
			WebCallbackManager.getInstance().removeCallBackHandler(callbackHandler);
			callbackHandler.removeCallbacks(reloadRunnable);
			callbackHandler = null;
		}
		reloadRunnable = null;
	}

	@Override
	public void addActionBarMenu(View view) {
		final JSONObject object = (JSONObject) view.getTag();
		String action = object.optString("action");
		if (!TextUtils.isEmpty(action)) {
			view.setOnClickListener(new ActionClickListener(this, action));
		} else {
			String javascript = object.optString("javascript");
			view.setOnClickListener(new ScriptClickListener(this, javascript));
		}
		actionMenuContainer.addView(view, 0);
	}

	@Override
	public void commitActionBarMenus() {
		if (actionMenuContainer != null) {
			getActivity().runOnUiThread(new ShowMenuRunnable(this));
		}
	}

	@Override
	public void clearActionBarMenus() {
		if (actionMenuContainer != null) {
			getActivity().runOnUiThread(new HideMenuRunnable(this));
		}
	}

}
