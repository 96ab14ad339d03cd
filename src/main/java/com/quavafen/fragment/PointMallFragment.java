/*
 * Shows the points mall web page in a pull-to-refresh WebView and keeps it current. onCreateView
 * builds the page URL, creates one PointMallHandler and registers it with the account manager and
 * the web view manager, wires the views and the JS bridge, then starts the first load.
 * PointMallWebViewClient sets the loading flag for the handler and ReloadRunnable to read, and
 * pendingReload holds back a reload asked for during a load until onPageFinished. The helper
 * classes reach the fragment only through a WeakReference and stop when it is gone, and onDestroy
 * unregisters the handler and nulls the views, so later callbacks find nulls and return.
 */
package com.quavafen.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.quavafen.account.net.AccountManager;
import com.quavafen.base.activity.ActivityCallbacks;
import com.quavafen.base.net.ServerConfig;
import com.quavafen.chaweizhang.R;
import com.quavafen.jump.LaunchDispatcher;
import com.quavafen.util.display.StatusBarUtils;
import com.quavafen.view.component.CarNoDataView;
import com.quavafen.view.component.CarProgressbar;
import com.quavafen.view.component.QuavafenPullToRefreshWebView;
import com.quavafen.webview.util.JsCallFormatter;
import com.quavafen.webview.util.WebViewManager;
import com.quavafen.webview.appinterface.WebAppInterface;
import com.quavafen.webview.appinterface.WebViewInterfaceUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Passed to WebAppInterface.setContainer, so the bridge can reach this fragment as its container.
 */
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

		// The steps run in this order: pageUrl must exist before reloadPage loads it.
		// callbackHandler must exist before initViews hands it to jsInterface. reloadRunnable must
		// exist before reloadPage posts it. reloadPage returns early unless initViews has set
		// webView and jsInterface.
		initPageUrl();

		registerListeners();
		initReloadRunnable();
		initViews();
		reloadPage();

		return rootView;
	}

	private void registerListeners() {
		callbackHandler = new PointMallHandler(this);
		AccountManager.getInstance().registerHandler(callbackHandler);
		// On the first create registeredUrls is still null, so this only re-adds the handlers for
		// URLs that registerMessage recorded before the view was built again.
		if (registeredUrls != null && !registeredUrls.isEmpty()) {
			WebViewManager manager = WebViewManager.getInstance();
			for (String url : registeredUrls) {
				if (url != null && !TextUtils.isEmpty(url.trim())) {
					// The key is JsCallFormatter.hashKey(url); PointMallHandler compares msg.what
					// against the same key to forward the message to the page.
					manager.addHandler(JsCallFormatter.hashKey(url), callbackHandler);
				}
			}
		}
	}

	private void initPageUrl() {

		// Its host is what shouldOverrideUrlLoading treats as the mall's own site; links to any
		// other http or https host leave the WebView.
		pageUrl = ServerConfig.getBaseUrl() + "points_mall_service/pages/index.jsp?from=11";
	}

	private void initViews() {
		// Pads the title layout by the status bar height, so its content starts below the status
		// bar.
		rootView.findViewById(R.id.title_layout).setPadding(0, StatusBarUtils.getStatusBarHeight(getResources()), 0, 0);

		noDataView = (CarNoDataView) rootView.findViewById(R.id.no_data_view);
		noDataView.setRefrshBtClickListner(new NoDataClickListener(this));

		actionMenuContainer = (LinearLayout) rootView.findViewById(R.id.actionbar_menu_container);
		progressBar = (CarProgressbar) rootView.findViewById(R.id.progressbar);
		refreshWebView = (QuavafenPullToRefreshWebView) rootView.findViewById(R.id.webView);
		refreshWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);

		refreshWebView.setPullToRefreshOverScrollEnabled(false);
		refreshWebView.setOnRefreshListener(new RefreshListener(this));

		// The inner WebView does all the loading; refreshWebView only adds the pull gesture and
		// the visibility around it.
		webView = (WebView) refreshWebView.getRefreshableView();

		jsInterface = new WebAppInterface(getActivity());
		jsInterface.setCallBackHandler(callbackHandler);
		jsInterface.setContainer(this);
		// Exposes the bridge to the page's scripts under the name "Platform".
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
		// Returns without loading before initViews has run, or after onDestroy or releaseWebView
		// has nulled the views.
		if (webView == null || jsInterface == null) {
			return;
		}

		// The flag is cleared here, and onPageStarted sets it true again once the WebView begins
		// the new load.
		loading = false;

		showPageLoading();
		hideNoData();
		hideWebView();

		// 重新计时自动刷新
		if (callbackHandler != null && reloadRunnable != null) {
			// Removing before posting keeps at most one pending ReloadRunnable and restarts the 30
			// s timer from every reload. For example, a reload at t=10 s moves the next automatic
			// refresh to t=40 s.
			callbackHandler.removeCallbacks(reloadRunnable);
			callbackHandler.postDelayed(reloadRunnable, reloadDelay);
		}

		// The headers are rebuilt on every reload, so the phead value is read anew from
		// jsInterface each time.
		extraHeaders.clear();
		if (includePhead) {
			extraHeaders.put("phead", jsInterface.getPheadJsonString());
		}
		// includePhead is never changed here, so the map always holds phead and the branch with
		// headers is the one taken.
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
			// Runs as a javascript: URL after the page has finished loading, and appends a
			// stylesheet link to the page's first head element.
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
		// INVISIBLE rather than GONE keeps the WebView's space in the layout while the progress
		// bar or the no-data view is shown.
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
		// Ignores blank URLs and calls made after onDestroy, when callbackHandler is null. The
		// same URL added twice stays in the list twice, so handleMessage forwards its message
		// twice.
		if (url != null && !TextUtils.isEmpty(url.trim()) && callbackHandler != null) {
			if (registeredUrls == null) {
				registeredUrls = new ArrayList<String>();
			}
			registeredUrls.add(url);
			WebViewManager.getInstance().addHandler(JsCallFormatter.hashKey(url), callbackHandler);
		}
	}

	/**
	 * 直接在webView中加载一个url
	 */
	final void loadUrl(String newUrl) {
		try {
			// Null or blank URLs are skipped, and any exception from loadUrl is swallowed.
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
		String newAccount = AccountManager.getInstance().getToken();
		// The first resume only records the token. A later resume with a different token (for
		// example "a" recorded, "b" now) reloads the page. TextUtils.equals treats two nulls as
		// equal, so a null token never triggers a reload against a null record.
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

	public void releaseWebView() {
		if (webView != null) {
			// After this, reloadPage, injectCss and loadUrl all return without doing anything,
			// because they check webView for null.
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
			// Ends any running pull first, so its animation is not left running on a view that is
			// about to be dropped.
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
			// Unregisters the handler from both managers, so they stop delivering account and page
			// messages to this fragment.
			AccountManager.getInstance().unregisterHandler(callbackHandler);
			WebViewManager.getInstance().removeHandler(callbackHandler);
			// Cancels the pending automatic refresh before the handler is nulled. ReloadRunnable
			// also checks for a null handler, so a run that is already queued stops without
			// reposting.
			callbackHandler.removeCallbacks(reloadRunnable);
			callbackHandler = null;
		}
		reloadRunnable = null;
	}

	@Override
	public void addActionBarMenu(View view) {
		// The view's tag must be a JSONObject. A non-empty "action" wins; otherwise the
		// "javascript" value is used, which is empty when the tag has neither.
		final JSONObject object = (JSONObject) view.getTag();
		String action = object.optString("action");
		if (!TextUtils.isEmpty(action)) {
			view.setOnClickListener(new ActionClickListener(this, action));
		} else {
			String javascript = object.optString("javascript");
			view.setOnClickListener(new ScriptClickListener(this, javascript));
		}
		// Index 0 puts each new menu before the ones added earlier.
		actionMenuContainer.addView(view, 0);
	}

	@Override
	public void commitActionBarMenus() {
		if (actionMenuContainer != null) {
			// The visibility change is posted to the UI thread, so callers on any thread can use
			// it.
			getActivity().runOnUiThread(new ShowMenuRunnable(this));
		}
	}

	@Override
	public void clearActionBarMenus() {
		if (actionMenuContainer != null) {
			getActivity().runOnUiThread(new HideMenuRunnable(this));
		}
	}

	/**
	 * Messages of the account (log in 11001, log out 11010), of the JS bridge (load finished,
	 * pull-to-refresh on or off) and of the web messages the page registered.
	 */
	static class PointMallHandler extends Handler {
		private final WeakReference<PointMallFragment> fragmentRef;

		PointMallHandler(PointMallFragment fragment) {
			fragmentRef = new WeakReference<PointMallFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			PointMallFragment fragment = fragmentRef.get();
			// Messages that arrive after the fragment is gone are dropped.
			if (fragment == null || fragment.destroyed) {
				return;
			}
			switch (msg.what) {
				case 11001:
				case 11010:
					// Another account: the page is loaded again, after the load still running.
					fragment.lastAccount = AccountManager.getInstance().getToken();
					// A reload during a load is only flagged; onPageFinished starts it once the
					// current load ends.
					if (fragment.loading) {
						fragment.pendingReload = true;
					} else {
						fragment.reloadPage();
					}
					break;
				case WebAppInterface.CALLBACK_MESSAGE_LOAD_FINISH:
					if (fragment.refreshWebView != null) {
						fragment.refreshWebView.onRefreshComplete();
					}
					break;
				case WebAppInterface.CALLBACK_MESSAGE_SET_PULLTOREFRESH_ENABLED:
					if (fragment.refreshWebView != null) {
						// arg1 == 1 allows pulling from the top; any other value turns pulling
						// off.
						fragment.refreshWebView.setMode(msg.arg1 == 1 ? PullToRefreshBase.Mode.PULL_FROM_START
								: PullToRefreshBase.Mode.DISABLED);
					}
					break;
				default:
					break;
			}
			// This loop runs for every message, including the cases above. A msg.what equal to a
			// registered URL's hash key calls the page's handleMessage, with msg.obj passed in by
			// formatCallArgs.
			if (fragment.registeredUrls != null) {
				for (String url : fragment.registeredUrls) {
					if (url != null && !TextUtils.isEmpty(url.trim()) && msg.what == JsCallFormatter.hashKey(url)) {
						fragment.loadUrl(JsCallFormatter.formatCallArgs("javascript:handleMessage()", url, msg.obj));
					}
				}
			}
		}
	}

	/**
	 * The retry button of the no-data view loads the page again.
	 */
	static class NoDataClickListener implements View.OnClickListener {
		private final WeakReference<PointMallFragment> fragmentRef;

		NoDataClickListener(PointMallFragment fragment) {
			fragmentRef = new WeakReference<PointMallFragment>(fragment);
		}

		@Override
		public void onClick(View v) {
			PointMallFragment fragment = fragmentRef.get();
			if (fragment != null) {
				fragment.reloadPage();
			}
		}
	}

	/**
	 * A pull asks the page to refresh itself; the page calls Platform.loadFinish() when done.
	 */
	static class RefreshListener implements PullToRefreshBase.OnRefreshListener<WebView> {
		private final WeakReference<PointMallFragment> fragmentRef;

		RefreshListener(PointMallFragment fragment) {
			fragmentRef = new WeakReference<PointMallFragment>(fragment);
		}

		@Override
		public void onRefresh(PullToRefreshBase<WebView> refreshView) {
			PointMallFragment fragment = fragmentRef.get();
			if (fragment != null) {
				// A pull runs the page's refresh script instead of reloadPage, so the URL is not
				// loaded again. The pull ends on CALLBACK_MESSAGE_LOAD_FINISH or when progress
				// reaches 100.
				fragment.loadUrl(fragment.reloadScript);
			}
		}
	}

	/**
	 * Every reloadDelay the page, while shown and not loading, is asked to refresh itself.
	 */
	static class ReloadRunnable implements Runnable {
		private final WeakReference<PointMallFragment> fragmentRef;

		ReloadRunnable(PointMallFragment fragment) {
			fragmentRef = new WeakReference<PointMallFragment>(fragment);
		}

		@Override
		public void run() {
			PointMallFragment fragment = fragmentRef.get();
			if (fragment == null || fragment.destroyed || fragment.callbackHandler == null) {
				return;
			}
			// When the page is hidden or loading, this round is skipped, but the runnable still
			// reposts itself. The cycle continues until onDestroy removes it or nulls
			// callbackHandler.
			if (fragment.active && !fragment.loading) {
				fragment.loadUrl(fragment.reloadScript);
			}
			fragment.callbackHandler.postDelayed(this, fragment.reloadDelay);
		}
	}

	/**
	 * Hides the loading indicator and ends the pull once the page has loaded.
	 */
	static class PointMallChromeClient extends WebChromeClient {
		private final WeakReference<PointMallFragment> fragmentRef;

		PointMallChromeClient(PointMallFragment fragment) {
			fragmentRef = new WeakReference<PointMallFragment>(fragment);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			PointMallFragment fragment = fragmentRef.get();
			// At 100 % the spinner and the pull end, which can happen before onPageFinished.
			if (fragment != null && newProgress >= 100) {
				fragment.hidePageLoading();
				if (fragment.refreshWebView != null) {
					fragment.refreshWebView.onRefreshComplete();
				}
			}
		}
	}

	/**
	 * Follows the page load: shows the page when it loaded, the no-data view when it failed, and
	 * runs a reload that was asked for during the load. Links that are no web pages (tel:,
	 * market:, other apps' schemes) go to WebViewInterfaceUtils.handleUrlIntent.
	 */
	static class PointMallWebViewClient extends WebViewClient {
		private final WeakReference<PointMallFragment> fragmentRef;
		/** Set by an error of the page being loaded. */
		private boolean failed = false;

		PointMallWebViewClient(PointMallFragment fragment) {
			fragmentRef = new WeakReference<PointMallFragment>(fragment);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			PointMallFragment fragment = fragmentRef.get();
			// App and special-scheme links are tried first. Only when handleUrlIntent declines
			// does the host check below run.
			if (fragment != null && WebViewInterfaceUtils.handleUrlIntent(fragment.getActivity(), url)) {
				return true;
			}
			if (fragment != null && url != null) {
				Uri uri = Uri.parse(url);
				String scheme = uri.getScheme();
				String host = uri.getHost();
				String mallHost = Uri.parse(fragment.pageUrl).getHost();
				// An http or https link whose host differs from the mall's host, or has no host,
				// goes to an external viewer. A link on the mall's host returns false, so the
				// WebView loads it itself. Other schemes also fall through to false.
				if (("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
						&& (host == null || !host.equalsIgnoreCase(mallHost))) {
					// Pages of other sites open in the browser, outside this WebView
					if (fragment.getActivity() != null) {
						try {
							fragment.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, uri));
						} catch (ActivityNotFoundException e) {
							// no browser available
						}
					}
					// Returns true even when there is no activity or no browser, so the WebView
					// never loads the other site itself.
					return true;
				}
			}
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The failure flag belongs to one load: it is cleared here and set only by
			// onReceivedError.
			failed = false;
			PointMallFragment fragment = fragmentRef.get();
			if (fragment != null) {
				fragment.loading = true;
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			failed = true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			PointMallFragment fragment = fragmentRef.get();
			if (fragment == null || fragment.destroyed) {
				return;
			}
			fragment.loading = false;
			// A reload asked for during the load starts a fresh load at once. The UI updates below
			// are skipped, and the progress bar stays shown for the new load.
			if (fragment.pendingReload) {
				fragment.pendingReload = false;
				fragment.reloadPage();
				return;
			}
			fragment.hidePageLoading();
			if (fragment.refreshWebView != null) {
				fragment.refreshWebView.onRefreshComplete();
			}
			// A failed load shows the no-data view, whose retry button calls reloadPage. A
			// successful load shows the page and injects the stylesheet.
			if (failed) {
				fragment.hideWebView();
				fragment.showNoData();
			} else {
				fragment.hideNoData();
				fragment.showRefreshView();
				fragment.showWebView();
				fragment.injectCss();
			}
		}
	}

	/**
	 * A title bar menu with a launch action.
	 */
	static class ActionClickListener implements View.OnClickListener {
		private final WeakReference<PointMallFragment> fragmentRef;
		private final String action;

		ActionClickListener(PointMallFragment fragment, String action) {
			fragmentRef = new WeakReference<PointMallFragment>(fragment);
			this.action = action;
		}

		@Override
		public void onClick(View v) {
			PointMallFragment fragment = fragmentRef.get();
			if (fragment != null && fragment.getActivity() != null) {
				// The action string as it came from the menu's tag is passed to
				// LaunchDispatcher.dispatchJson.
				LaunchDispatcher.dispatchJson(fragment.getActivity(), action);
			}
		}
	}

	/**
	 * A title bar menu that runs a script in the page.
	 */
	static class ScriptClickListener implements View.OnClickListener {
		private final WeakReference<PointMallFragment> fragmentRef;
		private final String javascript;

		ScriptClickListener(PointMallFragment fragment, String javascript) {
			fragmentRef = new WeakReference<PointMallFragment>(fragment);
			this.javascript = javascript;
		}

		@Override
		public void onClick(View v) {
			PointMallFragment fragment = fragmentRef.get();
			if (fragment != null) {
				// An empty script, from a tag that had neither field, is ignored by loadUrl.
				fragment.loadUrl(javascript);
			}
		}
	}

	/**
	 * Shows the title bar menus added by addActionBarMenu.
	 */
	static class ShowMenuRunnable implements Runnable {
		private final WeakReference<PointMallFragment> fragmentRef;

		ShowMenuRunnable(PointMallFragment fragment) {
			fragmentRef = new WeakReference<PointMallFragment>(fragment);
		}

		@Override
		public void run() {
			PointMallFragment fragment = fragmentRef.get();
			if (fragment != null && fragment.actionMenuContainer != null) {
				fragment.actionMenuContainer.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Removes the title bar menus and hides their container.
	 */
	static class HideMenuRunnable implements Runnable {
		private final WeakReference<PointMallFragment> fragmentRef;

		HideMenuRunnable(PointMallFragment fragment) {
			fragmentRef = new WeakReference<PointMallFragment>(fragment);
		}

		@Override
		public void run() {
			PointMallFragment fragment = fragmentRef.get();
			if (fragment != null && fragment.actionMenuContainer != null) {
				// Removing all views lets the next series of addActionBarMenu calls start from an
				// empty bar.
				fragment.actionMenuContainer.removeAllViews();
				fragment.actionMenuContainer.setVisibility(View.GONE);
			}
		}
	}

}
