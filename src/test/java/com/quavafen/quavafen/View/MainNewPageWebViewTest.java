/*
 * Inflates MainNewPageWebView into a bare Activity and gives it a JSON config with a page URL on
 * Stand.server(), a title and back-launch parameters. It then checks the loaded URL, the phead
 * header, the JavaScript bridge, the shown title and the back handling. loadConfig comes before
 * bindActivity, as the test needs.
 */
package com.quavafen.quavafen.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.webkit.WebView;

import com.quavafen.quavafen.R;
import com.quavafen.webview.appinterface.WebAppInterface;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import testsupport.Stand;

@RunWith(RobolectricTestRunner.class)
public class MainNewPageWebViewTest {

	@Test
	public void theViewLoadsItsPageWithTheBridgeAndBackOpensTheBackLaunch() throws Exception {
		String url = Stand.server().baseUrl() + "live_service/pages/newpage/index.jsp";
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		MainNewPageWebView page = (MainNewPageWebView) LayoutInflater.from(host).inflate(R.layout.main_new_page_web_view, null);
		host.setContentView(page);
		page.loadConfig(new JSONObject().put("htmlUrl", url).put("title", "新页面")
				.put("backLaunchParams", "{\"launch\":\"launch_vc_toast\",\"launchParams\":{\"text\":\"欢迎回来\"}}"));
		page.bindActivity(host);
		// The page's WebView is reached by unwrapping: PullToRefreshBase, then its refreshable
		// view, then getView() of the com.tencent.smtt WebView. The result must be a platform
		// WebView for Shadows.shadowOf to apply.
		ShadowWebView web = Shadows.shadowOf((WebView) ((com.tencent.smtt.sdk.WebView) ((com.handmark.pulltorefresh.library.PullToRefreshBase<?>)
				page.findViewById(R.id.webView)).getRefreshableView()).getView());
		assertEquals(url, web.getLastLoadedUrl());
		assertTrue(web.getLastAdditionalHttpHeaders().containsKey("phead"));
		assertTrue(web.getJavascriptInterface(WebAppInterface.NAME_WEBAPPINTERFACE) instanceof WebAppInterface);
		assertTrue(Stand.texts(page).contains("新页面"));
		// A false return comes with the backLaunchParams launch being run. Its launch_vc_toast
		// shows the given text, which the next line reads.
		assertFalse(page.handleBackPressed());
		assertEquals("欢迎回来", ShadowToast.getTextOfLatestToast());
	}
}
