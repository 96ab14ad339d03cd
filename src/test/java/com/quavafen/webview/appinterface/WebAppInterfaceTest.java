/*
 * Robolectric tests that call WebAppInterface methods directly on the bridge object registered in
 * a ContentWebViewActivity's WebView, then check what the page gets back or what the app does.
 * open dispatches launch JSON and builds the activity from the recorded start intent. web reaches
 * the platform WebView behind the page's wrapper, so a callback to the page can be seen as the
 * last loaded javascript: URL. Effects on the server are read from the test server's WebApi
 * module. checkUpdate and downloadEnds stage the update dialog and a finished system download, and
 * find searches a view tree depth first.
 */
package com.quavafen.webview.appinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mobads.AdView;
import com.quavafen.carlife.CityListActivity;
import com.quavafen.constants.AppConstants;
import com.quavafen.constants.config.AppStartConfig;
import com.quavafen.download.DownloadManager2;
import com.quavafen.fragment.MineTab;
import com.quavafen.jump.LaunchDispatcher;
import com.quavafen.location.city.CityInfo;
import com.quavafen.quavafen.AppConfig;
import com.quavafen.quavafen.R;
import com.quavafen.util.display.DensityUtils;
import com.quavafen.webview.ContentWebViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Predicate;

import backend.WebApi;
import testsupport.LegacyStorageRequest;
import testsupport.Stand;

/** The Platform bridge as a page calls it, in a ContentWebViewActivity opened by launch JSON. */
@RunWith(RobolectricTestRunner.class)
public class WebAppInterfaceTest {

	/**
	 * launchParams is inserted as a raw JSON object, so it must itself be valid JSON; page()
	 * builds the usual one.
	 */
	private static ContentWebViewActivity open(String launchParams) {
		Application app = RuntimeEnvironment.getApplication();
		LaunchDispatcher.dispatchJson(app, "{\"launch\":\"launch_vc_webView\",\"launchParams\":" + launchParams + "}");
		// Under Robolectric the start is only recorded, so the activity is built from that intent
		// and taken through setup().
		Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
		return Robolectric.buildActivity(ContentWebViewActivity.class, intent).setup().get();
	}

	private static ShadowWebView web(Activity page) {
		// The view with id webView is a wrapper whose getView() gives the platform WebView. Its
		// shadow holds the JavaScript interfaces and the loaded URLs.
		return Shadows.shadowOf((WebView) ((com.tencent.smtt.sdk.WebView) page.findViewById(R.id.webView)).getView());
	}

	private static WebAppInterface bridge(Activity page) {
		// The bridge methods are called as a page would call them, but on the test thread.
		return (WebAppInterface) web(page).getJavascriptInterface(WebAppInterface.NAME_WEBAPPINTERFACE);
	}

	private static String page(String path) {
		// The path is appended directly to baseUrl(), so it must not start with a slash.
		return "{\"htmlUrl\":\"" + Stand.server().baseUrl() + path + "\",\"title\":\"活动\"}";
	}

	@Test
	public void launchFromThePageOpensTheNativeScreen() {
		ContentWebViewActivity page = open(page("live_service/pages/launch/index.jsp"));
		// launch_vc_illegal_home must open ViolateMainActivity, which is checked by its class
		// name.
		bridge(page).launch("{\"launch\":\"launch_vc_illegal_home\",\"launchParams\":{}}");
		Intent started = Shadows.shadowOf(page).getNextStartedActivity();
		assertEquals("com.quavafen.carlife.violate.ViolateMainActivity", started.getComponent().getClassName());
	}

	@Test
	public void aDirectShareTheUserCancelsIsReportedToThePageAndCallsNoCallback() {
		ContentWebViewActivity page = open(page("live_service/pages/share/index.jsp"));
		String callback = Stand.server().baseUrl() + "callback/share-cancelled";
		// The callback URL points at the test server, so any call to it would show up in
		// calledUrls.
		bridge(page).shareDirectly("标题", "描述", "http://127.0.0.1/s", "", callback, 2, "javascript:onShared()");
		// A cancelled share must load the JS function named in the last argument with -1 as its
		// parameter.
		Stand.until("the share result", () -> "javascript:onShared(-1)".equals(web(page).getLastLoadedUrl()));
		Stand.settle();
		// Settling first lets a late call to the callback URL be recorded before its absence is
		// asserted.
		assertFalse(Stand.server().module(WebApi.class).calledUrls().contains("/callback/share-cancelled"));
	}

	@Test
	public void aMessageOnePageSendsReachesThePageRegisteredForIt() {
		// registerMessage is a JSON array held as a string inside the launch params, so this page
		// registers for "order_effective".
		ContentWebViewActivity listener = open("{\"htmlUrl\":\"" + Stand.server().baseUrl()
				+ "live_service/pages/orders/index.jsp\",\"registerMessage\":\"[\\\"order_effective\\\"]\"}");
		ContentWebViewActivity sender = open(page("live_service/pages/pay/index.jsp"));
		// The sender's last URL is kept to show that sending does not deliver the message to the
		// sender itself.
		String senderUrl = web(sender).getLastLoadedUrl();
		bridge(sender).sendMessage("order_effective", "paid");
		// Delivery must load javascript:handleMessage('<name>','<data>') into the registered page.
		Stand.until("the message", () -> "javascript:handleMessage('order_effective','paid')"
				.equals(web(listener).getLastLoadedUrl()));
		assertEquals(senderUrl, web(sender).getLastLoadedUrl());
	}

	@Test
	public void actionButtonsOfThePageShowInTheTitleBarAndRunTheirLaunch() {
		ContentWebViewActivity page = open(page("live_service/pages/menu/index.jsp"));
		// One button of type 3 with text and an empty src. Its action is launch JSON escaped into
		// a string, here a launch_vc_toast with the text 活动规则.
		bridge(page).setActionButtons("[{\"type\":3,\"text\":\"规则\",\"src\":\"\",\"action\":"
				+ "\"{\\\"launch\\\":\\\"launch_vc_toast\\\",\\\"launchParams\\\":{\\\"text\\\":\\\"活动规则\\\"}}\"}]");
		Stand.settle();
		assertTrue(Stand.texts(page.getWindow().getDecorView()).contains("规则"));
		View menu = find(page.getWindow().getDecorView(), v -> v instanceof TextView && "规则".contentEquals(((TextView) v).getText()));
		// The click listener may sit on a parent of the TextView, so the loop climbs until it
		// finds a view that has one; it assumes such a view exists above.
		while (!menu.hasOnClickListeners()) {
			menu = (View) menu.getParent();
		}
		menu.performClick();
		assertEquals("活动规则", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void thePageColoursTheTitleBarAndReadsItsVisibleHeight() {
		ContentWebViewActivity page = open(page("live_service/pages/menu/index.jsp"));
		// "#1b5e20" has no alpha part, so it must read back as the opaque ARGB value 0xff1b5e20.
		bridge(page).setTitleBarStyle("{\"style\":1,\"new_actionbar_background\":\"#1b5e20\"}");
		Stand.settle();
		assertEquals(0xff1b5e20, ((ColorDrawable) page.findViewById(cn.udesk.R.id.action_bar).getBackground()).getColor());

		View webView = page.findViewById(R.id.webView);
		// The height listener is enabled and a layout is forced before asking, so a measured
		// height exists.
		bridge(page).eableVisbleWebViewHeightListener(true);
		webView.requestLayout();
		Stand.settle();
		bridge(page).getVisibleWebViewHeight("javascript:onHeight()");
		assertTrue(webView.getHeight() > 0);
		// The height is passed as the only argument of the named JS function.
		assertEquals("javascript:onHeight(" + webView.getHeight() + ")", web(page).getLastLoadedUrl());
	}

	@Test
	public void signingInFirstIsAskedWhenThePageNeedsALoggedInUser() {
		// Signed out, checkLoginAndGoto must show a toast, start LoginActivity and leave the
		// page's loaded URL unchanged.
		MineTab.signedOut();
		ContentWebViewActivity page = open(page("live_service/pages/login/index.jsp"));
		String url = web(page).getLastLoadedUrl();
		assertFalse(bridge(page).isLogin());
		bridge(page).checkLoginAndGoto(Stand.server().baseUrl() + "live_service/pages/mine/index.jsp");
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals("com.quavafen.account.LoginActivity", Shadows.shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity().getComponent().getClassName());
		assertEquals(url, web(page).getLastLoadedUrl());
	}

	@Test
	public void anUpdateNewerThanTheAppIsOffered() throws Exception {
		// An offered version one above VERSION_CODE must bring up a dialog showing both the
		// new-version text and the update button.
		Dialog dialog = checkUpdate(AppConfig.VERSION_CODE + 1);
		assertTrue(Stand.texts(dialog.getWindow().getDecorView()).containsAll(Arrays.asList("发现新版本 3.42", "马上更新")));
	}

	@Test
	public void anUpdateOlderThanTheAppIsNotOffered() throws Exception {
		// One below VERSION_CODE must show no dialog, so getLatestDialog() gives null.
		assertNull(checkUpdate(AppConfig.VERSION_CODE - 1));
	}

	@Test
	@Config(shadows = LegacyStorageRequest.class)
	public void updatingNowDownloadsTheNewVersionAndInstallsItWhenDone() throws Exception {
		// Clears the static field instance of DownloadManager2 so that no object from an earlier
		// test is reused.
		ReflectionHelpers.setStaticField(DownloadManager2.class, "instance", null);
		android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) checkUpdate(AppConfig.VERSION_CODE + 1);
		// The positive button starts the download. downloadEnds then completes it and gives back
		// the destination path.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String saved = downloadEnds(Stand.server().baseUrl() + "download/chaweizhang-342.apk");
		// After completion, an install intent with the package-archive MIME type must have been
		// started.
		assertTrue(saved, saved.endsWith("/quavafen/download/chaweizhang-342.apk"));
		Intent install = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void anUpdateDownloadedBeforeIsInstalledWithoutDownloadingAgain() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Creates, ahead of time, the apk file under DOWNLOADS_DIR under the name the update would
		// download to.
		File apk = new File(AppConstants.StoragePaths.DOWNLOADS_DIR, "chaweizhang-342.apk");
		apk.getParentFile().mkdirs();
		apk.createNewFile();
		PackageInfo downloaded = new PackageInfo();
		downloaded.packageName = app.getPackageName();
		// The archive is given the app's package name, and the installed app is given the same
		// signatures, so the file matches the running app.
		downloaded.signatures = new Signature[] {new Signature("0a1b")};
		Shadows.shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), downloaded);
		Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = downloaded.signatures;
		((android.support.v7.app.AlertDialog) checkUpdate(AppConfig.VERSION_CODE + 1)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Stand.settle();
		Intent install = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals("file://" + apk.getPath(), install.getDataString());
	}

	@Test
	@Config(shadows = LegacyStorageRequest.class)
	public void aDownloadThePageStartsIsInstalledWhenDoneAndReportedToThePage() {
		// Same reset as in the update download test.
		ReflectionHelpers.setStaticField(DownloadManager2.class, "instance", null);
		ContentWebViewActivity page = open(page("live_service/pages/apps/index.jsp"));
		String url = Stand.server().baseUrl() + "download/assistant.apk";
		bridge(page).downloadFileAndCallback("行车助手", url, "javascript:onDownload()");
		// Starting the download is announced by a toast. On completion the file is named after the
		// given title plus .apk, the page receives 2 through its callback, and an install starts.
		assertEquals("已开始下载应用，后台可查看进度", ShadowToast.getTextOfLatestToast());
		assertTrue(downloadEnds(url).endsWith("/quavafen/download/行车助手.apk"));
		assertEquals("javascript:onDownload(2)", web(page).getLastLoadedUrl());
		Intent install = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void anAdRequestThePageAsksForCarriesItsUnitAndSize() throws Exception {
		ContentWebViewActivity page = open(page("live_service/pages/ad/index.jsp"));
		// The unit id and the 640 by 100 size must come back in the request JSON as adunitid, adw
		// and adh.
		bridge(page).getIflyRequestJsonString("unit-7", 640, 100, "javascript:onAdRequest()");
		String js = web(page).getLastLoadedUrl();
		assertTrue(js, js.startsWith("javascript:onAdRequest('") && js.endsWith("')"));
		// The JSON is cut out between the prefix "javascript:onAdRequest('" and the trailing two
		// characters "')".
		JSONObject request = new JSONObject(js.substring("javascript:onAdRequest('".length(), js.length() - 2));
		assertEquals("unit-7", request.getString("adunitid"));
		assertEquals(640, request.getInt("adw"));
		assertEquals(100, request.getInt("adh"));
	}

	@Test
	public void theArticleCommentBarShowsAndTakesTheSubmitResult() {
		ContentWebViewActivity page = open(page("discovery_service/pages/article/index.jsp"));
		// type_comment with normal_hint must show a visible EditText with that hint. Status 1 with
		// a message must toast that message.
		bridge(page).setBannerView("type_comment", true, "{\"normal_hint\":\"写评论\",\"max_count\":100}");
		assertTrue(find(page.getWindow().getDecorView(), v -> v instanceof EditText && v.isShown()
				&& "写评论".contentEquals(((EditText) v).getHint())) != null);
		bridge(page).setCommentSubmitStatus(1, "评论成功");
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aBannerThePageHidesGoesAndIsReportedHidden() {
		ContentWebViewActivity page = open(page("discovery_service/pages/article/index.jsp"));
		bridge(page).setBannerView("type_baidu_ad", true, "{\"id\":\"banner-1\",\"height\":50}");
		// Hiding a banner that has no animation must report status 2 through onBannerStatusChanged
		// at once.
		bridge(page).setBannerView("type_baidu_ad", false, "");
		assertEquals("javascript:onBannerStatusChanged(\"type_baidu_ad\",2)", web(page).getLastLoadedUrl());

		ContentWebViewActivity sliding = open(page("discovery_service/pages/article/index.jsp"));
		// With need_animation 1, hiding runs a slide. The test waits for the status 2 report, then
		// expects the AdView moved down by its full 50dp height, within half a pixel.
		bridge(sliding).setBannerView("type_baidu_ad", true, "{\"id\":\"banner-2\",\"height\":50,\"need_animation\":1}");
		bridge(sliding).setBannerView("type_baidu_ad", false, "");
		Stand.until("the banner slid out", () -> web(sliding).getLastLoadedUrl().endsWith("\"type_baidu_ad\",2)"));
		View banner = find(sliding.getWindow().getDecorView(), v -> v instanceof AdView);
		assertEquals(DensityUtils.dip2px(50), banner.getTranslationY(), 0.5f);
	}

	@Test
	public void theCitiesChosenForThePageComeBackToIt() {
		ContentWebViewActivity page = open(page("violation_service/pages/cities/index.jsp"));
		// Mode 1 must open CityListActivity in multi-select mode, with the current cities passed
		// in as a list.
		bridge(page).selectCity("[\"广州\"]", 1);
		Intent choose = Shadows.shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(CityListActivity.class.getName(), choose.getComponent().getClassName());
		assertEquals(CityListActivity.SELECT_MODE_MULTI, choose.getIntExtra(CityListActivity.KEY_SELECT_MODE, 0));
		assertEquals(Arrays.asList("广州"), choose.getStringArrayListExtra(CityListActivity.KEY_SELECT_CITYS));
		ArrayList<CityInfo> chosen = new ArrayList<>();
		// The result holds 广州 twice, and the page must get each city code only once, so 440100
		// occurs a single time in the JS.
		for (String[] c : new String[][] {{"广州", "440100"}, {"深圳", "440300"}, {"广州", "440100"}}) {
			CityInfo city = new CityInfo();
			city.name = c[0];
			city.cityCode = c[1];
			chosen.add(city);
		}
		Shadows.shadowOf(page).receiveResult(choose, Activity.RESULT_OK,
				new Intent().putParcelableArrayListExtra(CityListActivity.KEY_SELECT_CITYS, chosen));
		String js = web(page).getLastLoadedUrl();
		assertTrue(js, js.startsWith("javascript:onCitySelect(") && js.contains("440300") && js.indexOf("440100") == js.lastIndexOf("440100"));
	}

	@Test
	public void onlyFilesInsideTheAskedPublicDirectoryAreSeen() throws Exception {
		ContentWebViewActivity page = open(page("live_service/pages/apps/index.jsp"));
		// Public directories are rooted at external storage, so Downloads is a subfolder and its
		// parent is where outside.apk is created.
		ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		dir.mkdirs();
		new File(dir, "inside.apk").createNewFile();
		new File(dir.getParentFile(), "outside.apk").createNewFile();
		assertTrue(bridge(page).isSDCardFileExist(Environment.DIRECTORY_DOWNLOADS, "inside.apk"));
		// A name that climbs out with ../ must be reported as absent even though that file exists.
		assertFalse(bridge(page).isSDCardFileExist(Environment.DIRECTORY_DOWNLOADS, "../outside.apk"));
	}

	/** The page asks for the update check on Wi-Fi, on a later start than the first. */
	private static Dialog checkUpdate(int offered) throws Exception {
		// The server's update version is set before the check runs, so the check sees it.
		Stand.server().module(WebApi.class).setUpdateVersion(offered);
		Context context = RuntimeEnvironment.getApplication();
		Shadows.shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
						NetworkInfo.State.CONNECTED));
		// The AppStartConfig singleton is saved here and put back in finally, so later tests keep
		// the original.
		AppStartConfig first = ReflectionHelpers.getStaticField(AppStartConfig.class, "instance");
		try {
			// Writes start_count 1 and clears the singleton, so that a new AppStartConfig reads
			// the written count.
			context.getSharedPreferences("app_start_config", Context.MODE_PRIVATE).edit().putInt("start_count", 1).commit();
			ReflectionHelpers.setStaticField(AppStartConfig.class, "instance", null);
			ContentWebViewActivity page = open(page("live_service/pages/settings/index.jsp"));
			// Counts utils_service requests with the argument 16 before the call and waits for the
			// count to grow, so earlier requests cannot satisfy the wait.
			int before = Stand.server().requests("utils_service", 16).size();
			bridge(page).checkUpdate("");
			Stand.until("the update check", () -> Stand.server().requests("utils_service", 16).size() > before);
			Stand.settle();
			// This is the latest dialog shown, or null if none was shown.
			return ShadowDialog.getLatestDialog();
		} finally {
			ReflectionHelpers.setStaticField(AppStartConfig.class, "instance", first);
		}
	}

	/**
	 * What the system's download service does when the download of this url ends: broadcasts its
	 * completion. Gives the file the download was asked to write.
	 */
	private static String downloadEnds(String url) {
		Application app = RuntimeEnvironment.getApplication();
		DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		// A one-element array lets the lambda store the id; -1 means no matching request has been
		// seen yet.
		long[] id = {-1};
		Stand.until("the download of " + url, () -> {
			try (Cursor c = downloads.query(new DownloadManager.Query())) {
				while (c.moveToNext()) {
					// If several requests share the url, the last matching row wins.
					if (url.equals(c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI)))) {
						id[0] = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
					}
				}
			}
			return id[0] >= 0;
		});
		// The request is marked successful before ACTION_DOWNLOAD_COMPLETE is broadcast with its
		// id.
		Shadows.shadowOf(Shadows.shadowOf(downloads).getRequest(id[0])).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id[0]));
		Stand.settle();
		// The path is taken from the destination recorded on that request.
		return Shadows.shadowOf(Shadows.shadowOf(downloads).getRequest(id[0])).getDestination().getPath();
	}

	private static View find(View v, Predicate<View> what) {
		// Pre-order depth-first search: the view itself is tested before its children, the first
		// match in child order is returned, and null means no match.
		if (what.test(v)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), what);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
