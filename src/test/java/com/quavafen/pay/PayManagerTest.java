/*
 * Drives a web page's payment request through the JavaScript bridge. page() opens the web view
 * screen on the server's pay page through launch_vc_webView and returns the shadow of the platform
 * WebView beneath it. The test fetches the interface registered under WebAppInterface's name and
 * calls gotoPay with PAY three times. Each call has a different prepared Alipay result and checks
 * which callback URL the page loaded last.
 */
package com.quavafen.pay;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.quavafen.jump.LaunchDispatcher;
import com.quavafen.quavafen.R;
import com.quavafen.webview.ContentWebViewActivity;
import com.quavafen.webview.appinterface.WebAppInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

import testsupport.Stand;

/** Paying with the pay info a page hands over (Platform.gotoPay). */
@RunWith(RobolectricTestRunner.class)
public class PayManagerTest {

	/**
	 * The pay info names type 1 with its content. Each outcome maps to its own callback script,
	 * and these are the URLs the test waits for.
	 */
	private static final String PAY = "{\"payinfo\":{\"type\":1,\"name\":\"支付宝\",\"content\":\"out_trade_no=\\\"W1\\\"\"},"
			+ "\"start_callback_js\":\"javascript:started()\",\"fail_callback_js\":\"javascript:failed()\","
			+ "\"success_callback_js\":\"javascript:paid()\",\"wait_confirm_callback_js\":\"javascript:waiting()\"}";

	@Test
	public void aPagesPayInfoPaysThroughAlipayAndThePageHearsTheResult() {
		ShadowWebView web = page();
		WebAppInterface bridge = (WebAppInterface) web.getJavascriptInterface(WebAppInterface.NAME_WEBAPPINTERFACE);
		bridge.gotoPay(PAY);
		// With nothing prepared the payment ends unpaid, so the fail callback is loaded.
		Stand.until("the unpaid end", () -> "javascript:failed()".equals(web.getLastLoadedUrl()));

		PayTask.setNextResultForTest("resultStatus={9000};memo={};result={}");
		bridge.gotoPay(PAY);
		Stand.until("the payment", () -> "javascript:paid()".equals(web.getLastLoadedUrl()));

		// A different prepared status selects the wait-for-confirmation callback instead of the
		// paid one.
		PayTask.setNextResultForTest("resultStatus={8000};memo={};result={}");
		bridge.gotoPay(PAY);
		Stand.until("the wait for confirmation", () -> "javascript:waiting()".equals(web.getLastLoadedUrl()));
	}

	private static ShadowWebView page() {
		Application app = RuntimeEnvironment.getApplication();
		LaunchDispatcher.dispatchJson(app, "{\"launch\":\"launch_vc_webView\",\"launchParams\":{\"htmlUrl\":\""
				+ Stand.server().baseUrl() + "pay_service/pages/pay/index.jsp\",\"title\":\"支付\"}}");
		Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
		ContentWebViewActivity page = Robolectric.buildActivity(ContentWebViewActivity.class, intent).setup().get();
		// The layout holds a com.tencent.smtt.sdk.WebView. Its getView gives the platform WebView
		// that Robolectric shadows.
		return Shadows.shadowOf((WebView) ((com.tencent.smtt.sdk.WebView) page.findViewById(R.id.webView)).getView());
	}
}
