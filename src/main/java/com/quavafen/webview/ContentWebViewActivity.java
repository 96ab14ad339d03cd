/*
 * Shows a web page in a browser view that the launching intent configures. readIntentExtras fills
 * the option fields first, then the handler, the timeout task and the view are set up, and
 * loadPage sends the first request. The load flags loadFailed, pageLoaded and timedOut are shared
 * state: loadPage resets them, the client callbacks and the 30-second timeout set them, and
 * onProgressChanged reads them at 100 percent to choose between showing the page, showing the
 * error view, or doing nothing. Pages reach back through the bridge named "Platform", through
 * forwarded handler messages, and through activity results that become script calls. onDestroy
 * undoes every handler registration.
 */
package com.quavafen.webview;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.fastjson.JSON;
import com.debug.log.AppLog;
import com.quavafen.account.net.AccountManager;
import com.quavafen.base.activity.ActionBarMenuHost;
import com.quavafen.base.activity.BaseDialogActivity;
import com.quavafen.base.activity.LoadingIndicatorCallback;
import com.quavafen.base.net.BaseNetController;
import com.quavafen.carlife.util.ToastHelper;
import com.quavafen.download.DownloadManager2;
import com.quavafen.stats.StatsReporter;
import com.quavafen.headline.HeadlineEventBus;
import com.quavafen.headline.HeadlineListener;
import com.quavafen.net.util.NetworkUtils;
import com.quavafen.jump.LaunchDispatcher;
import com.quavafen.location.city.CityInfo;
import com.quavafen.location.city.CityInfo2;
import com.quavafen.pay.PayManager;
import com.quavafen.quavafen.R;
import com.quavafen.quavafen.application.QuavafenApplication;
import com.quavafen.quavafen.CommonStatisticsController;
import com.quavafen.update.UpdateDialog;
import com.quavafen.update.UpdateInfo;
import com.quavafen.update.UpdateManager;
import com.quavafen.utils.BitmapUtils;
import com.quavafen.utils.LogUtils;
import com.quavafen.view.component.CarNoDataView;
import com.quavafen.view.component.CarProgressbar;
import com.quavafen.view.component.WebActionBar;
import com.quavafen.webview.appinterface.WebAppInterface;
import com.quavafen.webview.appinterface.WebViewInterfaceUtils;
import com.quavafen.webview.util.JsCallFormatter;
import com.quavafen.webview.util.WebViewManager;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentWebViewActivity extends BaseDialogActivity implements ActionBarMenuHost, LoadingIndicatorCallback, HeadlineListener {

	/**
	 * These script URLs only reach the page through evaluateJs, which loads them as long as the
	 * view still exists.
	 */
	public static final String JS_ON_PAUSE = "javascript:onPause()";
	public static final String JS_HANDLE_MESSAGE = "javascript:handleMessage()";
	/**
	 * This and the video code are answered in onActivityResult by the pending file-chooser
	 * callbacks.
	 */
	private static final int REQUEST_CODE_IMAGE = 1;
	private static final int REQUEST_CODE_VIDEO = 100;
	
	/**
	 * Results for this code call the script method named in the result's "call_back_js_extra"
	 * extra, with a flag that is true when the result was OK.
	 */
	public static final int REQUEST_CODE_CALLBACK = 16;

	/***** 界面跳转时传递网页地址和Title *****/
	/** 网页地址 */
	public static final String KEY_URL = "key_url";
	/** Activity显示的标题 */
	public static final String KEY_TITLE = "key_title";
	/** 是否拦截网络图片加载【可选，默认为true】 */
	public static final String KEY_CAN_BLOCK_NETWORK_IMG = "key_can_block_network_img";
	/** 登陆后是否重新加载页面【可选，默认为true】 */
	public static final String KEY_RELOAD_WHEN_LOGIN = "key_reload_when_login";
	/** 点击返回后，再次启动app的参数 */
	public static final String KEY_BACK_LAUNCHPARAMS = "key_back_launchparams";

	/** 是否拦截手机自带back事件，统一由js处理 【可选，默认为false】 */
	public static final String KEY_TAKEOVER_BACKPRESS = "key_takeover_backpress";
	/** JS 回调 onBackPressed */
	public static final String JS_ON_BACK_PRESSED = "javascript:onBackPressed()";
	/** 是否显示自定义的标题【可选，默认为true】 */
	public static final String KEY_SHOW_TITLE = "key_show_title";
	/** onPause,onResume时是否调用js回调 【可选，默认为true】 */
	public static final String KEY_CALLBACK_WHEN_RESUME_AND_PAUSE = "key_callback_when_resume_and_pause";
	/** JS回调onResume */
	public static final String JS_ON_RESUME = "javascript:onResume()";
	/** 注册监听外部事件【可选】 */
	public static final String KEY_REGISTER_MESSAGE = "key_register_message";

	/**
	 * When true, back and up walk the web history even if the action bar's own toolbar is off, and
	 * the title bar stays visible.
	 */
	public static final String KEY_SHOW_TOOLBAR = "key_show_toolbar";

	/**
	 * Defaults to true. It adds a "phead" entry to the GET headers or to the POST body.
	 */
	public static final String KEY_WITH_HEAD = "key_with_head";

	/**
	 * When set, every load goes through postUrlData with a JSON body, including links the page
	 * follows.
	 */
	public static final String KEY_USE_POST = "key_use_post";

	/**
	 * When set, a stylesheet link is appended to the page head after each completed load.
	 */
	public static final String KEY_INJECT_CSS = "key_inject_css";

	/**
	 * The only value checked is the check-in notification click, which onCreate reports once.
	 */
	public static final String KEY_FROM = "key_from";
	/**
	 * Parsed as a JSON object whose keys are merged into the POST body after "phead".
	 */
	public static final String KEY_POST_DATA = "key_post_data";

	/**
	 * Script source appended as a script element with id "carapp" on every onPageFinished.
	 */
	public static final String KEY_INJECT_JS = "key_inject_js";

	private String title;
	private String url;
	private String backLaunchParams;

	/**
	 * Kept while a page's video is full screen, so onHideCustomView can tell the page the view was
	 * hidden.
	 */
	IX5WebChromeClient.CustomViewCallback customViewCallback;
	private WebActionBar actionBar;
	private WebView webView;
	private CarProgressbar progressBar;
	private CarNoDataView noDataView;
	private WebAppInterface appInterface;
	/**
	 * Created on the thread that runs onCreate. It receives manager messages and runs the timeout
	 * task; once it is nulled in onDestroy, resetTimeout does nothing.
	 */
	private Handler messageHandler;

	private Runnable timeoutTask;
	private String from;
	/**
	 * The last URL navigated to. isOwnPage and the 404 match read it, and it starts equal to url.
	 */
	private String currentUrl;
	private String injectJs;
	/**
	 * Pending callback from the legacy openFileChooser forms. It is nulled after it is answered,
	 * so each callback gets one value.
	 */
	private ValueCallback<Uri> uploadMessage;
	/**
	 * Pending callback from onShowFileChooser. The image path and the video path both clear it
	 * after answering.
	 */
	private ValueCallback<Uri[]> uploadMessageLollipop;
	/**
	 * File URI that camera apps write to. It is returned when the image chooser yields no data.
	 */
	private Uri cameraImageUri;
	/**
	 * Created lazily by getVideoHelper. It is released when the title shows a deeper history page,
	 * and again on destroy.
	 */
	private HeadlineBannerManager videoHelper;

	private FrameLayout videoContainer;
	/**
	 * Only onShowFileChooser sets this; the legacy openFileChooser forms reuse whatever value it
	 * last had.
	 */
	private boolean isVideoChooser;

	private final boolean enabled = true;

	private final String TAG = "ContentWebViewActivity";

	// 设置超时事件：超时界面提示“点击重新加载”；设置最多请求30秒；
	private final long TIMEOUT_MS = 1000 * 30;

	/**
	 * Reused for every GET; loadPage clears it before each request.
	 */
	private HashMap<String, String> headers = new HashMap<String, String>();

	private boolean loadFailed = false;

	private boolean pageLoaded = false;

	private boolean timedOut = false;

	private boolean withHead = true;

	private boolean usePost = false;

	private String postData = null;

	private boolean showToolbar = false;

	private boolean canBlockNetworkImg = true;

	private boolean reloadWhenLogin = true;

	private boolean takeOverBackPress = false;

	private boolean callbackWhenResumePause = true;

	private boolean showTitle = true;

	/**
	 * Names whose hash key, when it equals a message's what, forwards that message to the page. It
	 * can be null until registerMessage adds the first name.
	 */
	private ArrayList<String> registerMessages = null;

	private boolean injectCss = false;
	/**
	 * Starts true so the first onResume after creation skips the page's onResume call.
	 */
	private boolean skipResumeCallback = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: every later step reads the intent fields. loadPage needs the view and
		// bridge, and resetTimeout needs both the handler and the task.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_webview_activity_layout);
		
		readIntentExtras();
		initMessageHandler();
		initTimeoutTask();
		initWebView();
		loadPage(url);
		this.handleCheckinClick();

		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		// If the intent carries a data URI, this starts a second loadPage that replaces the first.
		// It also sets title after the action bar already shows the intent title.
		handleAppLinkIntent();
	}

	/**
	 * Builds the handler and registers it with the account manager, the pay manager and
	 * WebViewManager. onDestroy removes it from all three.
	 */
	private void initMessageHandler() {
		messageHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				if (destroyed) {
					return;
				}

				int type = msg.what;
				switch (type) {
				// Message 11001 reloads only when reloadWhenLogin is set; 11010 always reloads.
				// Both load the original url, not currentUrl.
				case 11001:
					if (reloadWhenLogin) {
						loadPage(url);
					}
					break;
				case 11010:
					loadPage(url);
					break;
				default:
					break;
				}

				// Every message, including the two above, is also checked against the registered
				// names. A name whose hash key equals what is passed to handleMessage along with
				// msg.obj, so a name listed twice is delivered twice.
				if (registerMessages != null && !registerMessages.isEmpty()) {
					for (String name : registerMessages) {
						if (name != null && !TextUtils.isEmpty(name.trim())) {
							if (type == JsCallFormatter.hashKey(name)) {
								evaluateJs(JsCallFormatter.formatCallArgs(JS_HANDLE_MESSAGE, name, msg.obj));
							}
						}
					}
				}
			}
		};

		AccountManager.getInstance().registerHandler(messageHandler);
		PayManager.getInstance(getApplicationContext()).addHandler(messageHandler);

		if (registerMessages != null && !registerMessages.isEmpty()) {
			WebViewManager instance = WebViewManager.getInstance();
			for (String name : registerMessages) {
				if (name != null && !TextUtils.isEmpty(name.trim())) {
					// Only non-blank names are registered, keyed by the same hash that
					// handleMessage compares against.
					instance.addHandler(JsCallFormatter.hashKey(name), messageHandler);
				}
			}
		}
	}

	/**
	 * Missing extras keep the defaults shown: with head, image blocking, reload and resume/pause
	 * callbacks are on, and toolbar, POST, take-over and CSS are off.
	 */
	private void readIntentExtras() {
		Intent intent = this.getIntent();

		if (intent != null) {
			title = intent.getStringExtra(KEY_TITLE);
			url = intent.getStringExtra(KEY_URL);

			currentUrl = url;
			withHead = intent.getBooleanExtra(KEY_WITH_HEAD, true);

			showToolbar = intent.getBooleanExtra(KEY_SHOW_TOOLBAR, false);

			usePost = intent.getBooleanExtra(KEY_USE_POST, false);
			postData = intent.getStringExtra(KEY_POST_DATA);

			canBlockNetworkImg = intent.getBooleanExtra(KEY_CAN_BLOCK_NETWORK_IMG, true);
			reloadWhenLogin = intent.getBooleanExtra(KEY_RELOAD_WHEN_LOGIN, true);
			backLaunchParams = intent.getStringExtra(KEY_BACK_LAUNCHPARAMS);

			takeOverBackPress = intent.getBooleanExtra(KEY_TAKEOVER_BACKPRESS, false);
			callbackWhenResumePause = intent.getBooleanExtra(KEY_CALLBACK_WHEN_RESUME_AND_PAUSE, true);

			showTitle = intent.getBooleanExtra(KEY_SHOW_TITLE, true);
			registerMessages = intent.getStringArrayListExtra(KEY_REGISTER_MESSAGE);

			injectCss = intent.getBooleanExtra(KEY_INJECT_CSS, false);

			from = intent.getStringExtra(KEY_FROM);

			injectJs = intent.getStringExtra(KEY_INJECT_JS);
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void initWebView() {
		

		actionBar = (WebActionBar) findViewById(cn.udesk.R.id.action_bar);
		actionBar.setTitle(title);

		// Up goes back one history page when web back is enabled and possible, and refreshes the
		// close button. Otherwise it finishes the activity.
		OnClickListener upListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (canGoBackInWeb() && webView.canGoBack()) {
					webView.goBack();
					updateCloseButton();
				} else {
					clearBackParams();
					finish();
				}
			}
		};
		
		actionBar.setUpToHomeClickOnListener(upListener);
		
		// Close always finishes, whatever the history holds.
		actionBar.setCloseOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		noDataView = (CarNoDataView) findViewById(R.id.no_data_view);

		// Retry checks the network first. It then clears the flags, shows the spinner and reloads
		// the original url; the extra resetTimeout just reposts the one pending timeout.
		noDataView.setRefrshBtClickListner(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!NetworkUtils.isNetworkAvailable(ContentWebViewActivity.this)) {
					ToastHelper.showNetErrorTip(ContentWebViewActivity.this);
				} else {
					// 执行直接加载界面
					loadFailed = false;
					timedOut = false;
					showPageLoading();
					loadPage(url);
					resetTimeout();
				}
			}
		});

		progressBar = (CarProgressbar) findViewById(R.id.progressbar);
		webView = (WebView) findViewById(R.id.webView);
		videoContainer = (FrameLayout) findViewById(R.id.videoContainer);

		appInterface = new WebAppInterface(this);
		appInterface.setWebView(webView);
		// Exposes the bridge to page script under the name "Platform".
		webView.addJavascriptInterface(appInterface, "Platform");

		WebViewInterfaceUtils.setFullFunctionForWebView(this.getApplicationContext(), webView, canBlockNetworkImg);
		
		// From API 21, compatibility mode lets HTTPS pages load some HTTP subresources.
		if (Build.VERSION.SDK_INT >= 21) {
		    webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}

		WebChromeClient webChromeClient = new WebChromeClient() {

			// At 100 percent: if the timeout already fired, it only clears timedOut. If the load
			// failed, own pages get error type 2 when the network is up and 1 when it is down.
			// Otherwise the page is shown and marked loaded. Example: the network drops at 40
			// percent, so loadFailed is set, and at 100 an own page shows type 1.
			@Override
			public void onProgressChanged(WebView view, int newProgress) {

				Log.i(TAG, "onProgressChanged :" + newProgress);

				if (actionBar != null) {
					actionBar.setProgressBar(newProgress);
				}

				if (newProgress >= 100) {

					if (actionBar != null) {
						actionBar.finishLoading();
					}

					if (timedOut) {
						timedOut = false;
					} else {
						if (loadFailed) {
							// 只有自有页面才显示错误页面
							if (isOwnPage()) {

								if (NetworkUtils.isNetworkAvailable(ContentWebViewActivity.this)) {
									showErrorView(2);
								} else {
									showErrorView(1);
								}
							}

						} else {

							pageLoaded = true;

							showWebView();

							if (canGoBackInWeb()) {
								updateCloseButton();
							}

							if (injectCss) {
								injectCss();
							}
						}

						// Cancels the pending timeout so it cannot flag a page that already
						// finished.
						if (messageHandler != null) {
							if (timeoutTask != null) {
								messageHandler.removeCallbacks(timeoutTask);
							}
						}
					}
				} else {
					// A progress report while offline marks the load failed, so completion shows
					// the error instead of the page.
					if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
						loadFailed = true;
					}
				}
			}

			@Override
			public boolean onShowFileChooser(WebView webView,
					ValueCallback<Uri[]> filePathCallback,
					FileChooserParams fileChooserParams) {

				isVideoChooser = false;
				String[] acceptTypes = fileChooserParams.getAcceptTypes();
				if(acceptTypes != null){
					for(String accept : acceptTypes){
						if(TextUtils.equals("video/*", accept)){
							isVideoChooser = true;
							break;
						}

					}
				}

				uploadMessageLollipop = filePathCallback;
				if(isVideoChooser){
					openVideoCapture();
				} else {
					openImageChooser();
				}
				return true;
			}

			// Legacy chooser entry points store the single-Uri callback and branch on the last
			// isVideoChooser value.
			public void openFileChooser(ValueCallback<Uri> valueCallback) {
				uploadMessage = valueCallback;
				if(isVideoChooser){
					openVideoCapture();
				} else {
					openImageChooser();
				}
			}

			public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
				uploadMessage = valueCallback;
				if(isVideoChooser){
					openVideoCapture();
				} else {
					openImageChooser();
				}
			}

			@Override
			public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
				uploadMessage = uploadFile;
				if(isVideoChooser){
					openVideoCapture();
				} else {
					openImageChooser();
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				if (actionBar != null) {
					if (webView == null) {
						return;
					}
					if (canGoBackInWeb() && webView.canGoBack()) {
						actionBar.setTitle(title);
						releaseVideoHelper();
					} else {
						actionBar.setTitle(ContentWebViewActivity.this.title);
					}
				}
			}

			@Override
			public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
				// 进入全屏播放

				if (videoHelper != null) {
					videoHelper.showComment();
				}
				toggleOrientation();

				webView.setVisibility(View.GONE);
				videoContainer.setVisibility(View.VISIBLE);
				// The page's full-screen view replaces the web view inside videoContainer until
				// onHideCustomView removes it.
				videoContainer.addView(view);

				customViewCallback = callback;

				super.onShowCustomView(view, callback);
			}

			@Override
			public void onHideCustomView() {
				// 退出全屏播放
				if (videoHelper != null) {
					videoHelper.hideComment();
				}

				toggleOrientation();

				if (customViewCallback != null) {
					customViewCallback.onCustomViewHidden();
				}

				webView.setVisibility(View.VISIBLE);
				videoContainer.removeAllViews();
				videoContainer.setVisibility(View.GONE);

				super.onHideCustomView();
			}
		};

		webView.setWebChromeClient(webChromeClient);

		webView.setWebViewClient(new WebViewClient() {

			// Only a 404 whose decoded request URL equals currentUrl marks the load failed. A
			// decode IllegalArgumentException, thrown on a malformed escape, is treated the same
			// way. Every HTTP error is logged to statistics.
			@Override
			public void onReceivedHttpError(WebView view,
											WebResourceRequest request, WebResourceResponse errorResponse) {
				try {
				   if (errorResponse.getStatusCode() == 404) {
					if (request.getUrl() != null && URLDecoder.decode(request.getUrl().toString()).equals(currentUrl)) {
						showErrorView(2);
						loadFailed = true;
					}
				}
				} catch (IllegalArgumentException e) {
					showErrorView(2);
					loadFailed = true;
				}
				CommonStatisticsController.getInstance().logError(String.valueOf(errorResponse.getStatusCode()), 
						request.getUrl().toString(), 
						errorResponse.getReasonPhrase());
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean result = true;
				if (!isHttpUrl(url)) {
					openThirdPartyApp(url);
				}
				currentUrl = url;

				if (actionBar != null) {
					actionBar.startLoading();
				}
				
				if (!WebViewInterfaceUtils.handleUrlIntent(ContentWebViewActivity.this, url)) {
					if (usePost) {
						pageLoaded = false;
						loadFailed = false;
						loadPage(url);
					} else {
						result = false;
					}
				}

				return result;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);

				Log.i(TAG, "onReceivedError=" + description);

				showErrorView(2);
				loadFailed = true;
				
				CommonStatisticsController.getInstance().logError(String.valueOf(errorCode), 
						failingUrl, 
						description);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if(!TextUtils.isEmpty(injectJs)){
					String js = "var newscript = document.createElement(\"script\");"+
							"newscript.src=\"" + injectJs + "\";";
					js += "newscript.id=\"carapp\";";
					js += "document.getElementsByTagName('head')[0].appendChild(newscript);";
					view.loadUrl("javascript:"+js);
				}
			}
		});

		webView.setDownloadListener(new DownloadListener() {
			// The file name is everything after "filename=". For example, a header of attachment;
			// filename="a.apk" gives "a.apk" with its quotes. It is null when the header is empty
			// or has no such key.
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				String fileName = null;
				if(!TextUtils.isEmpty(contentDisposition)){
					int filesIndex = contentDisposition.indexOf("filename=");
					if(filesIndex >= 0){
						fileName = contentDisposition.substring(filesIndex + 9);
					}
				}

				Toast.makeText(QuavafenApplication.getContext(), "已开始下载应用，后台可查看进度", Toast.LENGTH_LONG).show();

				DownloadManager2 manager = DownloadManager2.getInstance(QuavafenApplication.getContext());
				manager.download(fileName, url, null, false);
			}
		});

		updateTitleBarVisibility();
	}

	private void toggleOrientation() {
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/**
	 * Web back is enabled when either the action bar reports its toolbar or the intent asked for
	 * one.
	 */
	private boolean canGoBackInWeb() {
		return actionBar.isShowToolbar() || showToolbar;
	}

	/**
	 * The title bar is hidden only when both the title and the toolbar are off.
	 */
	private void updateTitleBarVisibility() {
		if (!showTitle && !showToolbar) {
			hideTitleBar();
		} else {
			showTitleBar();
		}
	}

	/**
	 * An empty currentUrl counts as own, so the full error view still appears before any URL is
	 * known.
	 */
	private boolean isOwnPage() {
		boolean result = (TextUtils.isEmpty(currentUrl) || isOwnUrl(currentUrl));
		return result;
	}

	/**
	 * Matches both the main and the test host, each over http or https.
	 */
	private boolean isOwnUrl(String url) {
		return url != null && (url.startsWith("http://carapp.example/") || url.startsWith("http://test.carapp.example/")
				|| url.startsWith("https://carapp.example/") || url.startsWith("https://test.carapp.example/"));
	}

	/**
	 * The task marks the load both timed out and failed. When progress later reaches 100,
	 * onProgressChanged only clears timedOut, so the timeout's error view stays.
	 */
	private void initTimeoutTask() {
		timeoutTask = new Runnable() {

			@Override
			public void run() {
				Log.i(TAG, "mTimeoutRunnable 超时");
				timedOut = true;
				loadFailed = true;

				// 只有自有页面加载失败才显示整页重新加载的错误页面
				if (isOwnPage()) {
					showErrorView(1);
				}
			}

		};
	}

	/**
	 * The target file is named by the current milliseconds inside a public Pictures subfolder.
	 * Every camera app gets an explicit copy of the capture intent that writes there; the gallery
	 * picker is the main chooser intent and the cameras are offered as extra choices.
	 */
	private void openImageChooser() {
		File imageStorageDir = new File(
				Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_PICTURES)
				, "MyApp"
		);
		if (!imageStorageDir.exists()) {
			imageStorageDir.mkdirs();
		}
		File file = new File(imageStorageDir + File.separator + "IMG_"
				+ String.valueOf(System.currentTimeMillis())
				+ ".jpg");

		cameraImageUri = Uri.fromFile(file);

		final List<Intent> cameraIntents = new ArrayList<Intent>();
		final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		final PackageManager packageManager = getPackageManager();
		final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
		for(ResolveInfo res : listCam) {
			final String packageName = res.activityInfo.packageName;
			final Intent intent = new Intent(captureIntent);
			intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
			intent.setPackage(packageName);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);

			cameraIntents.add(intent);
		}

		final Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
		galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
		galleryIntent.setType("image/*");

		final Intent chooserIntent = Intent.createChooser(galleryIntent, "Image Chooser");
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));

		startActivityForResult(chooserIntent, REQUEST_CODE_IMAGE);
	}

	private void openVideoCapture() {
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		// Asks for quality value 1 and a 10-second limit.
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
		startActivityForResult(intent, REQUEST_CODE_VIDEO);
	}

	/** 更新关闭按钮状态 */
	private void updateCloseButton() {
		if (webView != null) {
			// Close is enabled only while the view has history to go back to.
			actionBar.setCloseEnable(webView.canGoBack());
		}
	}

	/**
	 * Does nothing before the view and bridge exist or after they are torn down. It resets the
	 * flags, starts the bar's loading state, shows the full spinner only for own pages, and
	 * restarts the timeout.
	 */
	private void loadPage(String url) {
		if (webView == null) {
			return;
		}

		if (appInterface == null) {
			return;
		}

		pageLoaded = false;
		loadFailed = false;

		if (actionBar != null) {
			actionBar.startLoading();
		}
		
		if (isOwnPage()) {
			showPageLoading();
		}

		resetTimeout();

		if (usePost) {
			JSONObject post = new JSONObject();
			try {
				// A key in postData that is also named "phead" overwrites the header entry. Any
				// parse failure is caught and logged, and the body is sent with whatever was
				// already put.
				if (withHead) {
					post.put("phead", BaseNetController.getPheadJson());
				}
				JSONObject postDataWrapper = new JSONObject(postData);
				Iterator<String> keys = postDataWrapper.keys();
				while (keys.hasNext()) {
					String next = keys.next();
					post.put(next, postDataWrapper.get(next));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			WebViewInterfaceUtils.postUrlData(webView, url, post);
		} else {
			headers.clear();

			if (withHead) {
				headers.put("phead", appInterface.getPheadJsonString());
			}

			// Without the header, the one-argument loadUrl is used.
			if (headers.isEmpty()) {
				webView.loadUrl(url);
			} else {
				webView.loadUrl(url, headers);
			}
		}
	}

	/**
	 * Removing before posting keeps at most one timeout pending, counted from the latest call.
	 */
	private void resetTimeout() {
		if (messageHandler != null) {

			if (timeoutTask != null) {
				messageHandler.removeCallbacks(timeoutTask);
				messageHandler.postDelayed(timeoutTask, TIMEOUT_MS);
			}
		}
	}

	private void handleCheckinClick() {
		// Reports the check-in click only when the launch source matches exactly.
		if (!TextUtils.isEmpty(from) && from.equals("checkin_notification_click")) {
			StatsReporter.reportCheckinClick(this);
		}
	}

	private void clearBackParams() {
		if (backLaunchParams != null && !TextUtils.isEmpty(backLaunchParams.trim())) {
		}
	}

	/**
	 * Any exception from injecting the stylesheet is ignored.
	 */
	private void injectCss() {
		if (webView != null) {
			try {
				webView.loadUrl("javascript:{ var head = document.getElementsByTagName('head');  var link=document.createElement('link'); " +
						"  link.setAttribute('rel', 'stylesheet');  link.setAttribute('type', 'text/css'); " +
						" link.setAttribute('href', 'http://carapp.example/js_css/carapp_inject.css'); " +
						"  head[0].appendChild(link); }");
			} catch (Exception e) {

			}
		}
	}

	/**
	 * The content area cycles through three states. The page view is shown here, hidden as
	 * INVISIBLE while loading or in error, and the spinner and error view are removed as GONE.
	 */
	private void showWebView() {
		hideErrorView();
		hidePageLoading();

		if (webView != null) {
			if (webView.getVisibility() != View.VISIBLE) {
				webView.setVisibility(View.VISIBLE);
			}
		}
	}

	private void hideWebView() {
		if (webView != null) {
			if (webView.getVisibility() != View.INVISIBLE) {
				webView.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void showPageLoading() {
		hideErrorView();
		hideWebView();

		if (progressBar != null) {
			if (progressBar.getVisibility() != View.VISIBLE) {
				progressBar.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void hidePageLoading() {
		if (progressBar != null) {
			if (progressBar.getVisibility() != View.GONE) {
				progressBar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Type 1 is used when the network is unavailable or the load timed out, type 2 otherwise. The
	 * type is passed only while the no-data view is not already visible.
	 */
	private void showErrorView(int errorViewType) {
		hidePageLoading();
		hideWebView();

		if (noDataView != null) {
			if (noDataView.getVisibility() != View.VISIBLE) {
				noDataView.setNoDataType(errorViewType);
			}
		}

		if (actionBar != null) {
			actionBar.finishLoading();
		}
	}

	private void hideErrorView() {
		if (noDataView != null) {
			if (noDataView.getVisibility() != View.GONE) {
				noDataView.setVisibility(View.GONE);
			}
		}
	}

	private void showTitleBar() {
		if (actionBar != null) {
			actionBar.setVisibility(View.VISIBLE);
		}

		setContentTopMargin(getResources().getDimensionPixelOffset(R.dimen
				.actionbar_content_height));
	}

	/**
	 * Assumes the web view's layout params are RelativeLayout params. The margin leaves room for
	 * the title bar, or zero when the bar is hidden.
	 */
	private void setContentTopMargin(int topMargin) {
		if (webView != null) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
			layoutParams.topMargin = topMargin;
			webView.requestLayout();
		}
	}

	private void hideTitleBar() {
		if (actionBar != null) {
			actionBar.setVisibility(View.GONE);
		}
		
		setContentTopMargin(0);
	}

	/**
	 * Reloads the original intent URL, not the current page.
	 */
	@Override
	public void reloadAll() {
		loadPage(url);
	}

	@Override
	public void registerMessage(String message) {
		if (message != null && !TextUtils.isEmpty(message.trim())) {
			if (messageHandler != null) {
				if (registerMessages == null) {
					registerMessages = new ArrayList<String>();
				}
				registerMessages.add(message);

				WebViewManager.getInstance().addHandler(JsCallFormatter.hashKey(message), messageHandler);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The page hears onResume only after the first resume, and only while resume/pause
		// callbacks are enabled.
		if (callbackWhenResumePause && !skipResumeCallback) {
			evaluateJs(JS_ON_RESUME);
		}

		skipResumeCallback = false;

		if (videoHelper != null) {
			videoHelper.resumeComment();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Unlike onResume, this fires on every pause, including the first.
		if (callbackWhenResumePause) {
			evaluateJs(JS_ON_PAUSE);
		}

		if (videoHelper != null) {
			videoHelper.pauseComment();
		}
	}

	/**
	 * Blank or null scripts are skipped, and any exception from loading is swallowed.
	 */
	private void evaluateJs(String jsFormat) {
		try {
			if (webView != null && jsFormat != null && !TextUtils.isEmpty(jsFormat.trim())) {
				webView.loadUrl(jsFormat);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onBackPressed() {
		// Back is handed to the page only after a successful load. A failed or unfinished page
		// still lets the user go back or leave.
		if (takeOverBackPress && webView != null && pageLoaded && !loadFailed) {
			evaluateJs(JS_ON_BACK_PRESSED);
		} else {
			if (canGoBackInWeb() && webView.canGoBack()) {
				webView.goBack();
				updateCloseButton();
			} else {
				clearBackParams();
				try {
					// An IllegalStateException from the default back handling is caught and logged
					// instead of crashing.
					super.onBackPressed();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

		deliverPageResult(webView, requestCode, resultCode, data);

		if(requestCode == REQUEST_CODE_VIDEO){
			// The array callback gets one element, which is null when the data is missing, or an
			// empty array on cancel. The legacy callback gets Uri.EMPTY on cancel.
			Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
			if (uploadMessageLollipop != null) {
				if (resultCode == RESULT_OK) {
					uploadMessageLollipop.onReceiveValue(new Uri[]{result});
					uploadMessageLollipop = null;
				}else {
					uploadMessageLollipop.onReceiveValue(new Uri[]{});
					uploadMessageLollipop = null;
				}
			} else if (uploadMessage != null) {
				if (resultCode == RESULT_OK) {
					uploadMessage.onReceiveValue(result);
					uploadMessage = null;
				}else {
					uploadMessage.onReceiveValue(Uri.EMPTY);
					uploadMessage = null;
				}

			}
		}

		if(requestCode == REQUEST_CODE_IMAGE){

			// Nothing to answer when no chooser is pending, for example after the callback was
			// already used.
			if(uploadMessage == null && uploadMessageLollipop == null){
				return ;
			}

			Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
			if (uploadMessageLollipop != null) {
				handleFileChooserResult(requestCode, resultCode, data);
			} else if (uploadMessage != null) {
				LogUtils.error("result",""+result);

				// A null result, from a camera capture or a cancel, answers the legacy callback
				// with the camera file URI.
				if (result == null) {
					uploadMessage.onReceiveValue(cameraImageUri);
					uploadMessage =null;
					LogUtils.error("imageUri",""+cameraImageUri);
				}else {
					uploadMessage.onReceiveValue(result);
					uploadMessage = null;
				}
			}
		}
	}

	/** Results of the screens a page's bridge started (also for the web tabs of MainActivity). */
	public static void deliverPageResult(WebView webView, int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_CALLBACK && data != null) {

			String jsMethod = data.getStringExtra("call_back_js_extra");
			// For example, a method name with RESULT_OK becomes a call to that method with true.
			String newUrl = JsCallFormatter.formatCallArgs(jsMethod, Boolean.valueOf(resultCode == RESULT_OK));
			webView.loadUrl(newUrl);
		}

		if (data != null && data.getExtras() != null) {
			// Request 103 sends the selected image paths to the page, and 105 sends the removed
			// paths. An empty list sends nothing.
			if (requestCode == 103) {
				AppLog.log("onActivityResult REQUEST_CODE_TO_GALLERY");
				int editType = data.getIntExtra("key_edit_type", 0);
				ArrayList<String> chosens = data.getStringArrayListExtra("key_select_image_paths");
				if (chosens != null && chosens.size() > 0) {
					notifyImagesChosen(webView, editType, chosens);
				}
			} else if (requestCode == 105) {
				AppLog.log("onActivityResult REQUEST_CODE_TO_EDIT_PICTURE");
				ArrayList<String> removes = data.getExtras().getStringArrayList("deleteIconPaths");
				int editType = data.getExtras().getInt("type");
				if (removes != null && removes.size() > 0) {
					notifyImagesRemoved(webView, editType, removes);
				}
			}
		}

		// Request 6 is multi-select when "key_select_citys" is non-empty; otherwise the single
		// "city" extra is used. Duplicate and empty names are dropped, so A, A, B yields two
		// entries for onCitySelect.
		if (resultCode == RESULT_OK && requestCode == 6 && data != null) {
			boolean isMulti = false;
			ArrayList<CityInfo> cs = data.getParcelableArrayListExtra("key_select_citys");
			List<String> exCity = new ArrayList<String>();
			List<CityInfo2> cList = new ArrayList<CityInfo2>();
			if (cs == null || cs.size() == 0) {
				isMulti = false;

			} else {
				isMulti = true;
			}
			if (!isMulti) {
				CityInfo cy = data.getParcelableExtra("city");
				cList.clear();
				CityInfo2 cy2 = new CityInfo2();
				cy2.setCity(cy.name);
				cy2.setCityid(cy.cityCode);
				cList.add(cy2);
				webView.loadUrl("javascript:onCitySelect(" + JSON.toJSONString(cList) + ")");
			} else {
				for (CityInfo ce : cs) {
					if (ce != null && !TextUtils.isEmpty(ce.name) && !exCity.contains(ce.name)) {
						exCity.add(ce.name);
						CityInfo2 c2 = new CityInfo2();
						c2.setCity(ce.name);
						c2.setCityid(ce.cityCode);
						cList.add(c2);
					}
				}
				webView.loadUrl("javascript:onCitySelect(" + JSON.toJSONString(cList) + ")");
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void handleFileChooserResult(int requestCode, int resultCode, Intent data) {

		if (requestCode != REQUEST_CODE_IMAGE || uploadMessageLollipop == null) {
			return;
		}

		Uri[] results = null;
		if (resultCode == RESULT_OK ) {
			if (data == null) {
				results = new Uri[]{cameraImageUri};
			} else {
				// 多选图片时通过 ClipData 返回，单选时通过 getDataString() 返回
				ClipData mClipData  = data.getClipData();
				String dataString = data.getDataString();
				if(mClipData != null){
					results = new Uri[mClipData.getItemCount()];
					for(int i=0;i<mClipData.getItemCount();i++){
						ClipData.Item item = mClipData.getItemAt(i);
						Uri uri = item.getUri();
						results[i] = uri;
					}
				}

				if(dataString != null){
					results = new Uri[] {Uri.parse(dataString)};
				}
			}
		}
		if(results != null){
			uploadMessageLollipop.onReceiveValue(results);
			uploadMessageLollipop = null;
		}else{
			results = new Uri[]{cameraImageUri};
			uploadMessageLollipop.onReceiveValue(results);
			uploadMessageLollipop = null;
		}
	}

	/**
	 * Each non-empty path is compressed by BitmapUtils with 1280 by 1280, Base64-encoded and
	 * stored under "md5" next to its path. The whole set goes to imageChoosed with the edit type,
	 * and timings are logged.
	 */
	private static void notifyImagesChosen(WebView webView, int editType, ArrayList<String> selecteds) {

		try {
			long start = System.currentTimeMillis();
			JSONObject json = new JSONObject();
			JSONArray chosens = new JSONArray();

			for (String path : selecteds) {
				AppLog.info("choosed image:" + path);
				if (!TextUtils.isEmpty(path)) {
					String encode = Base64.encodeToString(BitmapUtils.compressToJpegBytes(path, 1280, 1280), Base64.DEFAULT);
					JSONObject json2 = new JSONObject();
					json2.put("path", path);
					json2.put("md5", encode);
					chosens.put(json2);
				}
			}

			AppLog.info("cost tag#encode:" + (System.currentTimeMillis() - start));
			json.put("selected_images", chosens);
			json.put("edit_type", editType);

			webView.loadUrl("javascript:imageChoosed(" + json.toString() + ")");

			AppLog.info("cost tag#loadurl:" + (System.currentTimeMillis() - start));

		} catch (JSONException e) {
			AppLog.error("handleImageChoosed error:" + e.getMessage());
		}
	}

	/**
	 * Sends the removed paths and the edit type to removeChoosedImages; any exception is logged.
	 */
	private static void notifyImagesRemoved(WebView webView, int editType, ArrayList<String> removes) {
		try {
			JSONObject json = new JSONObject();
			JSONArray removals = new JSONArray();

			for (String removed : removes) {
				AppLog.log("remove image:" + removed);
				JSONObject json2 = new JSONObject();
				json2.put("path", removed);
				removals.put(json2);
			}

			json.put("removed_images", removals);
			json.put("edit_type", editType);

			webView.loadUrl("javascript:removeChoosedImages(" + json.toString() + ")");
		} catch (Exception e) {
			AppLog.error("handleImageRemoved error:" + e.getMessage());
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		if (webView != null) {

			WebViewInterfaceUtils.destroyWebView(webView);
			webView = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Reset so a later onResume on this instance will not call into the page.
		skipResumeCallback = true;

		UMShareAPI.get(this).release();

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

		if (messageHandler != null) {

			AccountManager.getInstance().unregisterHandler(messageHandler);
			PayManager.getInstance(getApplicationContext()).removeHandler(messageHandler);

			WebViewManager.getInstance().removeHandler(messageHandler);
			// Cancelling the timeout before nulling the handler keeps it from firing after
			// destroy.
			messageHandler.removeCallbacks(timeoutTask);

			messageHandler = null;
		}

		timeoutTask = null;

		// The trade SDK is torn down, the video helper released and the headline listener
		// unregistered, last.
		AlibcTradeSDK.destory();

		releaseVideoHelper();
		HeadlineEventBus.getInstance().unregister(this);
	}

	/**
	 * action bar menu
	 *
	 * @param item
	 */
	@Override
	public void addActionBarMenu(View item) {
		final JSONObject params = (JSONObject) item.getTag();
		String action = params.optString("action");
		if (!TextUtils.isEmpty(action)) {
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					LaunchDispatcher.dispatchJson(ContentWebViewActivity.this, action);
				}
			});
		} else {
			final String javaScrip = params.optString("javascript");
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					webView.loadUrl(javaScrip);
				}
			});
		}

		actionBar.addMenuView(item);
	}

	@Override
	public void commitActionBarMenus() {
		// Showing the title bar is posted to the UI thread.
		if (actionBar != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showTitleBar();
				}
			});
		}
	}

	@Override
	public void clearActionBarMenus() {
		if (actionBar != null) {
			// Hiding is posted the same way; the menus stay in the action bar.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					actionBar.hideBar();
				}
			});
		}
	}

	@Override
	public void setTitleBarStyle(int type, String payType, String amount, final String partnerId) {
		actionBar.updateState(type, payType, amount, partnerId);
	}

	/**
	 * Matches lowercase http and https prefixes only.
	 */
	public boolean isHttpUrl(String url) {
		return url.startsWith("http://") || url.startsWith("https://");
	}

	/**
	 * Only URLs with the "openapp.jdmobile" prefix are launched, in a new task, and only when some
	 * activity resolves them. Anything else is ignored.
	 */
	public void openThirdPartyApp(String url) {
		if (url != null && url.startsWith("openapp.jdmobile")) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (canHandleIntent(this, intent)) {
				startActivity(intent);
			}
		}
	}

	/**
	 * True when at least one activity resolves the intent. A NullPointerException during the query
	 * yields false.
	 */
	public boolean canHandleIntent(Context context, Intent intent) {
		boolean result = false;
		try {
			PackageManager packageManager = context.getPackageManager();
			List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, 0);
			result = !resolveInfoList.isEmpty();
		} catch (NullPointerException e) {
		}
		return result;
	}

	/**
	 * Shows the update dialog only when the check reports success, passing the info under
	 * "update_info".
	 */
	public void checkForUpdate(){
		UpdateManager.getInstance().checkUpdate(new UpdateManager.UpdateCallback() {
			@Override
			public void onResult(boolean success,UpdateInfo updateInfo) {
				if(success){
					UpdateDialog dialog = new UpdateDialog();
					Bundle bundle = new Bundle();
					bundle.putSerializable("update_info",updateInfo);
					dialog.setArguments(bundle);
					dialog.show(getSupportFragmentManager(), "check4update");
				}
			}
		});

	}

	/**
	 * Created on first use and bound to the web view that exists at that moment.
	 */
	public HeadlineBannerManager getVideoHelper() {
		if (videoHelper == null) {
			videoHelper = new HeadlineBannerManager(this, webView);
		}

		return videoHelper;
	}

	private void releaseVideoHelper() {
		if (videoHelper != null) {
			videoHelper.release();
			videoHelper = null;
		}
	}

	/**
	 * The last path segment becomes detailid; for example, a path of /a/b/123 gives "123". A
	 * trailing slash leaves it empty, so nothing loads, and the title changes only after the load
	 * has started.
	 */
	private void handleAppLinkIntent() {
		try {
			//应用体内跳转的link
			Uri data = this.getIntent().getData();
			if (data != null) {
				String path = Uri.parse(data.toString()).getPath();
				String s = path.substring(path.lastIndexOf("/") + 1);
				if (!TextUtils.isEmpty(s)) {
					loadPage("http://carapp.example/discovery_service/common?funid=12&detailid="
							+ s + "&ispage=2&page=1&position=0&ck_module=applink&log_type=click");
					this.title = "车主头条";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onValueCleared(String clearedKey) {
		//注册对该key的监听
		HeadlineEventBus.getInstance().register(clearedKey,this);
	}

	@Override
	public void onValueChanged(final String key, final String value) {
		//这里向h5发送一个监听到的消息
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (webView != null) {
					webView.loadUrl("javascript:handleMessage(" + JSONObject.quote(key) + "," + JSONObject.quote(value) + ")");
				}
			}
		});
	}
}
