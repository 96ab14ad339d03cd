/*
 * Drives LaunchDispatcher with launch JSON and checks which screen each launch name starts and
 * with what extras. Web launches are checked through the WebView shadow: loaded URL, extra headers
 * and the bridge object. Dialog launches are built from the started intent and clicked through.
 * Most tests dispatch on the Application, so each one pulls the next intent from its shadow. Every
 * call consumes one intent, so the screens started by one dispatch are read in turn.
 */
package com.quavafen.jump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.quavafen.carlife.violate.DialogActivity;
import com.quavafen.quavafen.MainActivity;
import com.quavafen.quavafen.R;
import com.quavafen.webview.ContentWebViewActivity;
import com.quavafen.webview.DialogWebViewActivity;
import com.quavafen.webview.appinterface.WebAppInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import backend.WebApi;
import testsupport.Stand;

@RunWith(RobolectricTestRunner.class)
public class LaunchDispatcherTest {

	@Test
	public void webViewLaunchStartsMainThenOpensThePageWithPheadAndThePlatformBridge() {
		String url = Stand.server().baseUrl() + "live_service/pages/about/index.jsp";
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		LaunchDispatcher.launchFromJson(main, "{\"launch\":\"launch_vc_webView\",\"launchParams\":{\"htmlUrl\":\""
				+ url + "\",\"title\":\"关于我们\"}}");
		Intent page = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(ContentWebViewActivity.class.getName(), page.getComponent().getClassName());
		// Two intents must be queued. The page intent comes out first and a MainActivity intent
		// comes out second.
		assertEquals(MainActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		ContentWebViewActivity activity = Robolectric.buildActivity(ContentWebViewActivity.class, page).setup().get();
		// The view is first cast to the SDK's WebView and unwrapped to the platform WebView,
		// because only the platform WebView has a Robolectric shadow.
		ShadowWebView web = Shadows.shadowOf((WebView) ((com.tencent.smtt.sdk.WebView) activity.findViewById(R.id.webView)).getView());
		assertEquals(url, web.getLastLoadedUrl());
		// The page must be loaded with a phead header that contains "cversion", and the bridge
		// must be registered under its fixed name.
		assertTrue(web.getLastAdditionalHttpHeaders().get("phead").contains("cversion"));
		assertTrue(web.getJavascriptInterface(WebAppInterface.NAME_WEBAPPINTERFACE) instanceof WebAppInterface);
		assertTrue(Stand.texts(activity.getWindow().getDecorView()).contains("关于我们"));
	}

	@Test
	public void dialogWebViewLaunchOpensTheWebDialogThatItsCloseButtonEnds() {
		String url = Stand.server().baseUrl() + "live_service/pages/gift/index.jsp";
		Application app = RuntimeEnvironment.getApplication();
		LaunchDispatcher.dispatchJson(app, "{\"launch\":\"launch_vc_dialog_webview\",\"launchParams\":{\"htmlUrl\":\""
				+ url + "\",\"usePost\":0}}");
		DialogWebViewActivity dialog = Robolectric.buildActivity(DialogWebViewActivity.class,
				Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
		ShadowWebView web = Shadows.shadowOf((WebView) ((com.tencent.smtt.sdk.WebView) dialog.findViewById(R.id.dialog_webview)).getView());
		assertEquals(url, web.getLastLoadedUrl());
		assertTrue(web.getLastAdditionalHttpHeaders().containsKey("phead"));
		assertTrue(web.getJavascriptInterface(WebAppInterface.NAME_WEBAPPINTERFACE) instanceof WebAppInterface);
		dialog.findViewById(R.id.dialog_webview_close_bt).performClick();
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void dialogLaunchShowsTheNativeDialogWhoseConfirmRunsItsAction() {
		Application app = RuntimeEnvironment.getApplication();
		// The dialog's action is itself a full launch JSON, nested as an object. Confirming must
		// dispatch it, which shows the toast here.
		LaunchDispatcher.dispatchJson(app, "{\"launch\":\"launch_vc_dialog\",\"launchParams\":{\"title\":\"提示\","
				+ "\"content\":\"您有新的违章记录\",\"type\":1,\"action\":{\"launch\":\"launch_vc_toast\","
				+ "\"launchParams\":{\"text\":\"去处理\"}}}}");
		Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals(DialogActivity.class.getName(), intent.getComponent().getClassName());
		DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
		assertTrue(Stand.texts(dialog.getWindow().getDecorView()).containsAll(Arrays.asList("提示", "您有新的违章记录")));
		// This dialog type must also show a cancel button.
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.violate_dialog_cancel).getVisibility());
		dialog.findViewById(R.id.violate_dialog_confirm).performClick();
		assertEquals("去处理", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void backLaunchParamsGoFirstAndTheCallbackAndStatUrlsAreCalled() {
		String base = Stand.server().baseUrl();
		Application app = RuntimeEnvironment.getApplication();
		LaunchDispatcher.dispatchJson(app, "{\"launch\":\"launch_vc_assist\",\"callback_url\":\"" + base
				+ "callback/back-first\",\"launchParams\":{\"staturl\":\"" + base + "stat/back-first\","
				+ "\"backLaunchParams\":\"{\\\"launch\\\":\\\"launch_vc_toast\\\",\\\"launchParams\\\":{\\\"text\\\":\\\"先回到这里\\\"}}\"}}");
		// The back launch's toast is checked right after the call, before the started activity is
		// read.
		assertEquals("先回到这里", ShadowToast.getTextOfLatestToast());
		assertEquals("com.quavafen.assist.AssistActivity", Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		WebApi web = Stand.server().module(WebApi.class);
		// Both the callback_url and the staturl must reach the stub server. These calls may be
		// made in the background, so the test waits for them.
		Stand.until("the callback and stat urls", () -> web.calledUrls().contains("/callback/back-first")
				&& web.calledUrls().contains("/stat/back-first"));
	}

	@Test
	public void malformedJsonStartsNothingAndCallsNothing() {
		String base = Stand.server().baseUrl();
		Application app = RuntimeEnvironment.getApplication();
		// This JSON has no closing brace. Nothing may start, and its callback_url must not be
		// called even after pending work has run.
		LaunchDispatcher.dispatchJson(app, "{\"launch\":\"launch_vc_assist\",\"callback_url\":\"" + base + "callback/broken\"");
		Stand.settle();
		assertNull(Shadows.shadowOf(app).getNextStartedActivity());
		assertFalse(Stand.server().module(WebApi.class).calledUrls().contains("/callback/broken"));
	}

	@Test
	public void aHeadlineLaunchWithoutItsParamsStartsNothing() {
		Application app = RuntimeEnvironment.getApplication();
		// A headline launch needs launchParams. Without them no activity is started.
		LaunchDispatcher.dispatchJson(app, "{\"launch\":\"launch_vc_headline\"}");
		assertNull(Shadows.shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void eachLauncherOpensTheScreenItsNameGives() {
		// LinkedHashMap keeps the table in insertion order, so a failure names the first launcher
		// that went wrong.
		Map<String, String> table = new LinkedHashMap<>();
		table.put("launch_vc_message_center", "com.quavafen.push.center.PushCenterActivity");
		table.put("launch_vc_mineinfo", "com.quavafen.mine.MineInfoActivity");
		table.put("launch_vc_my_collect", "com.quavafen.mine.collect.CollectActivity");
		table.put("launch_vc_my_comment", "com.quavafen.mine.review.ReviewActivity");
		table.put("launch_vc_my_order", "com.quavafen.mine.order.OrderActivity");
		// Different launch names may open the same screen, as with the order and proxy entries.
		table.put("launch_vc_order", "com.quavafen.mine.order.OrderActivity");
		table.put("launch_vc_order_detail", "com.quavafen.mine.order.detail.OrderDetailActivity");
		table.put("launch_vc_proxy_driving", "com.quavafen.assist.phonebook.ProxyActivity");
		table.put("launch_vc_proxy_helper", "com.quavafen.assist.AssistActivity");
		table.put("launch_vc_proxy_insurance", "com.quavafen.assist.phonebook.ProxyActivity");
		table.put("launch_vc_map_view", "com.quavafen.carlife.map.activity.MapActivity");
		Application app = RuntimeEnvironment.getApplication();
		for (Map.Entry<String, String> e : table.entrySet()) {
			// Every launch gets the same orderid 7 param. Launchers that need an order id get one,
			// and the others must ignore it.
			LaunchDispatcher.dispatchJson(app, "{\"launch\":\"" + e.getKey() + "\",\"launchParams\":{\"orderid\":7}}");
			// Reading the intent removes it from the queue, so the next pass only sees what its
			// own dispatch started.
			Intent started = Shadows.shadowOf(app).getNextStartedActivity();
			assertNotNull(e.getKey(), started);
			assertEquals(e.getKey(), e.getValue(), started.getComponent().getClassName());
		}
		// launch_other_browser must not open an app screen. It hands the URL to any viewer as a
		// plain ACTION_VIEW intent.
		LaunchDispatcher.dispatchJson(app, "{\"launch\":\"launch_other_browser\",\"launchParams\":{\"htmlUrl\":\"http://127.0.0.1/x\"}}");
		Intent browser = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://127.0.0.1/x", browser.getDataString());
	}
}
