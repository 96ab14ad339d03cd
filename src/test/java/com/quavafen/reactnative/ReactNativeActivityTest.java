/*
 * Robolectric tests that drive ReactNativeActivity end to end. Each test publishes a one-line
 * bundle on the test server with publish and opens the page through the launch JSON dispatcher. It
 * then inspects the ReactRootView placed as the first child of react_root_layout. open waits for
 * that root view to appear, while launch returns right after setup, so the md5 test can look at
 * the page where no root view ever comes. Native calls go through
 * ReactContext.callNativeMethodForTest on the XmBridge module, and reported errors are read back
 * from the server's ReactNativeApi, filtered by subType.
 */
package com.quavafen.reactnative;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.xmilecustom.exception.RnFrameworkCrashManager;
import com.quavafen.fragment.MineTab;
import com.quavafen.jump.LaunchDispatcher;
import com.quavafen.quavafen.R;
import com.quavafen.reactnative.task.RnUpdateManager;
import com.quavafen.webview.ContentWebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import backend.ReactNativeApi;
import testsupport.Stand;

@RunWith(RobolectricTestRunner.class)
public class ReactNativeActivityTest {

	@After
	public void tearDown() {
		// Runs after every test, whether it passed or failed.
		RnUpdateManager.destroy();
	}

	@Test
	public void launchDownloadsTheCheckedBundleAndStartsTheAppWithIt() throws Exception {
		// publish returns the exact bytes it served, so they can be compared with the file saved
		// on disk.
		byte[] content = publish("rnopen", null);
		ReactNativeActivity page = open("rnopen");
		ReactRootView root = rootView(page);
		// The bundle is expected under the app files dir as jsbundle/<pkg>.android.bundle, which
		// for "rnopen" is jsbundle/rnopen.android.bundle.
		File bundle = new File(page.getFilesDir(), "jsbundle/rnopen.android.bundle");
		assertEquals(bundle.getAbsolutePath(), root.getReactInstanceManager().getJSBundleFile());
		assertArrayEquals(content, Files.readAllBytes(bundle.toPath()));
		// launch() builds the component name by upper-casing the first letter and appending "App",
		// so "rnopen" gives "RnopenApp". moduleName is pkg plus "-module" and arrives as an app
		// property.
		assertEquals("RnopenApp", root.getJSModuleName());
		assertEquals("rnopen.android", root.getReactInstanceManager().getJSMainModuleName());
		assertEquals("rnopen-module", root.getAppProperties().getString("moduleName"));
		page.findViewById(R.id.back_button).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void aBundleWithAWrongMd5IsRefusedAndReported() {
		// Publishes with an explicit md5 argument instead of the null the other tests pass, and
		// the page is expected to refuse the download.
		publish("rnbadmd5", "00000000000000000000000000000000");
		// launch rather than open, because no root view appears here and open's wait would not
		// end.
		ReactNativeActivity page = launch("rnbadmd5");
		// For a refused bundle the error is expected under the moduleName from the launch params,
		// "rnbadmd5-module".
		Stand.until("the reported error", () -> !errors("rnbadmd5-module").isEmpty());
		Stand.settle();
		// After the refusal, no bundle file may be left on disk, the root layout stays empty and
		// the no-data view is shown instead.
		assertFalse(new File(page.getFilesDir(), "jsbundle/rnbadmd5.android.bundle").exists());
		assertEquals(0, ((ViewGroup) page.findViewById(R.id.react_root_layout)).getChildCount());
		assertEquals(View.VISIBLE, page.findViewById(R.id.react_native_fragment_carnodataview).getVisibility());
	}

	@Test
	public void xmBridgeAnswersLoginCopiesToastsAndLaunches() {
		publish("rnbridge", null);
		// Starting signed out makes the first isLogin answer false. Signing in must then change
		// the answer on the same context.
		MineTab.signedOut();
		ReactContext context = rootView(open("rnbridge")).getReactInstanceManager().getCurrentReactContext();
		assertFalse(isLogin(context));
		MineTab.signIn(MineTab.newPhone(), "RN User");
		assertTrue(isLogin(context));

		// Each XmBridge call is checked by its visible effect: the latest toast, the clipboard
		// text, or the next started activity.
		context.callNativeMethodForTest("XmBridge", "toast", "来自RN");
		assertEquals("来自RN", ShadowToast.getTextOfLatestToast());
		context.callNativeMethodForTest("XmBridge", "copyToClipboard", "粤A12345");
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("粤A12345", clipboard.getText().toString());

		Application app = RuntimeEnvironment.getApplication();
		// launch takes the same launch JSON as LaunchDispatcher. Here it opens a web page, so the
		// next started activity must be ContentWebViewActivity.
		context.callNativeMethodForTest("XmBridge", "launch", "{\"launch\":\"launch_vc_webView\",\"launchParams\":{\"htmlUrl\":\""
				+ Stand.server().baseUrl() + "live_service/pages/about/index.jsp\",\"title\":\"RN打开\"}}");
		Intent web = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals(ContentWebViewActivity.class.getName(), web.getComponent().getClassName());

		// callPhone must start an activity whose data is a tel: URI of the given number.
		context.callNativeMethodForTest("XmBridge", "callPhone", "02012345678");
		Intent dial = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals("tel:02012345678", dial.getDataString());

		context.callNativeMethodForTest("XmBridge", "installApk", Environment.DIRECTORY_DOWNLOADS, "app.apk");
		File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "app.apk");
		assertEquals("file://" + apk.getPath(), Shadows.shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void aFrameworkErrorOfThePageIsUploadedAndTheRetryViewShown() {
		publish("rncrash", null);
		ReactNativeActivity page = open("rncrash");
		ReactContext context = rootView(page).getReactInstanceManager().getCurrentReactContext();
		// The message must reach the server under subType "framework_error" with exactly the same
		// text.
		RnFrameworkCrashManager.getInstance().sendExceptionMessage(context, "TypeError: rncrash is undefined");
		Stand.until("the uploaded error", () -> errors("framework_error").stream()
				.anyMatch(e -> "TypeError: rncrash is undefined".equals(e.get("message"))));
		// After the error, the root view is gone and the retry (no-data) view is visible.
		assertEquals(0, ((ViewGroup) page.findViewById(R.id.react_root_layout)).getChildCount());
		assertEquals(View.VISIBLE, page.findViewById(R.id.react_native_fragment_carnodataview).getVisibility());
	}

	@Test
	public void aPageThatTakesOverBackHearsTheKeyAndThenCloses() {
		publish("rnback", null);
		// moreParams is spliced in right after moduleName inside launchParams, so it has to start
		// with a comma.
		ReactNativeActivity page = open("rnback", ",\"takeOverBackPressed\":1");
		ReactContext context = rootView(page).getReactInstanceManager().getCurrentReactContext();
		// With takeOverBackPressed set, the back key must be emitted to JS as a hardwareBackPress
		// event, and the page must still finish.
		page.onBackPressed();
		assertTrue(context.getEmittedEvents().stream().anyMatch(e -> "hardwareBackPress".equals(e.name)));
		assertTrue(page.isFinishing());
	}

	private static byte[] publish(String pkg, String md5) {
		// The bundle body is one line that registers pkg as a component, encoded as UTF-8.
		byte[] content = ("AppRegistry.registerComponent('" + pkg + "');\n").getBytes(StandardCharsets.UTF_8);
		Stand.server().module(ReactNativeApi.class).publish(pkg, 1, 2, content, md5);
		return content;
	}

	private static ReactNativeActivity launch(String pkg) {
		return launch(pkg, "");
	}

	private static ReactNativeActivity launch(String pkg, String moreParams) {
		Application app = RuntimeEnvironment.getApplication();
		// For "rnopen" this builds
		// {"launch":"launch_vc_reactnative","launchParams":{"pkgName":"rnopen","component":"RnopenApp","moduleName":"rnopen-module"}}.
		// pkg must be non-empty, because charAt(0) is read.
		LaunchDispatcher.dispatchJson(app, "{\"launch\":\"launch_vc_reactnative\",\"launchParams\":{\"pkgName\":\"" + pkg
				+ "\",\"component\":\"" + Character.toUpperCase(pkg.charAt(0)) + pkg.substring(1) + "App\",\"moduleName\":\""
				+ pkg + "-module\"" + moreParams + "}}");
		// Under Robolectric the start is only recorded, so the activity is built from that intent
		// and taken through setup() here.
		Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals(ReactNativeActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ReactNativeActivity.class, intent).setup().get();
	}

	private static ReactNativeActivity open(String pkg) {
		return open(pkg, "");
	}

	private static ReactNativeActivity open(String pkg, String moreParams) {
		ReactNativeActivity page = launch(pkg, moreParams);
		// Polls rootView until a ReactRootView is in the layout, which means the bundle was
		// fetched and the app was started.
		Stand.until("the RN root view", () -> rootView(page) != null);
		return page;
	}

	private static ReactRootView rootView(ReactNativeActivity page) {
		ViewGroup layout = page.findViewById(R.id.react_root_layout);
		// Returns null both when the layout is empty and when its first child is some other view,
		// so callers can poll on it.
		return layout.getChildCount() > 0 && layout.getChildAt(0) instanceof ReactRootView ? (ReactRootView) layout.getChildAt(0) : null;
	}

	private static boolean isLogin(ReactContext context) {
		AtomicReference<Object> answer = new AtomicReference<>();
		// The callback stores its first argument. answer is read straight after the call, so the
		// callback must already have run by then.
		context.callNativeMethodForTest("XmBridge", "isLogin", (com.facebook.react.bridge.Callback) args -> answer.set(args[0]));
		// That argument is a WritableArray whose element 0 is the login flag.
		return ((WritableArray) answer.get()).getBoolean(0);
	}

	private static List<Map<String, Object>> errors(String subType) {
		// Keeps only the errors whose subType equals the given string. An empty list means nothing
		// has been reported yet, which the callers poll on.
		return Stand.server().module(ReactNativeApi.class).errors().stream()
				.filter(e -> subType.equals(e.get("subType"))).collect(Collectors.toList());
	}
}
