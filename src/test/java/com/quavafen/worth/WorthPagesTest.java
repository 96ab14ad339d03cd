/*
 * Robolectric tests of the worth pages. Each page is started from launch JSON or an explicit
 * intent, then checked against data from the test server's WorthApi and WebApi modules. The
 * category test follows the category list, the brand grid, and the search page a brand opens. The
 * redirect test follows the page load and a link handed to an installed app. The out-link tests
 * follow a stat URL call and the detail screen's views, and names turns server item maps into the
 * name strings the lists are compared with.
 */
package com.quavafen.worth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavafen.jump.LaunchDispatcher;
import com.quavafen.quavafen.MainActivity;
import com.quavafen.quavafen.R;
import com.quavafen.webview.ContentWebViewActivity;
import com.quavafen.worth.category.WorthCategoryActivity;
import com.quavafen.worth.detail.WorthOutLinkDetailActivity;
import com.quavafen.worth.redirect.WorthRedirectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.WebApi;
import backend.WorthApi;
import testsupport.Stand;

@RunWith(RobolectricTestRunner.class)
public class WorthPagesTest {

	@Test
	public void categoryLaunchListsTheCategoriesAndABrandOpensItsSearchPage() {
		// Categories are read from the server first, so the shown rows can be compared with them
		// in order.
		List<Map<String, Object>> categories = Stand.server().module(WorthApi.class).categories();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// launchFromJson records the start on main, so the intent is read from main's shadow.
		LaunchDispatcher.launchFromJson(main, "{\"launch\":\"launch_vc_worth_category\"}");
		Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(WorthCategoryActivity.class.getName(), intent.getComponent().getClassName());
		WorthCategoryActivity activity = Robolectric.buildActivity(WorthCategoryActivity.class, intent).setup().get();
		ListView list = activity.findViewById(R.id.worth_category_list);
		// Once the adapter has rows, they must equal the category names in server order.
		Stand.until("the categories", () -> list.getAdapter().getCount() > 0);
		assertEquals(names(categories), Stand.rows(list));

		// Clicking position 1 selects the second category. Its name must appear in
		// worth_category_all and its brandlist must fill the grid.
		list.performItemClick(null, 1, 1);
		Map<String, Object> second = categories.get(1);
		assertEquals(second.get("name"), ((TextView) activity.findViewById(R.id.worth_category_all)).getText().toString());
		GridView brands = activity.findViewById(R.id.worth_category_brands);
		List<String> shown = new ArrayList<>();
		// Each cell is built from the adapter with no convert view and all its texts are
		// collected, so every brand is read even if it was never laid out.
		for (int i = 0; i < brands.getAdapter().getCount(); i++) {
			shown.addAll(Stand.texts(brands.getAdapter().getView(i, null, brands)));
		}
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> secondBrands = (List<Map<String, Object>>) second.get("brandlist");
		assertEquals(names(secondBrands), shown);

		// The first brand must open ContentWebViewActivity titled with the brand name, on a search
		// page URL holding the category id and the brand id, each in single quotes.
		brands.performItemClick(null, 0, 0);
		Intent page = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(ContentWebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(secondBrands.get(0).get("name"), page.getStringExtra("key_title"));
		String url = page.getStringExtra("key_url");
		assertTrue(url, url.startsWith(Stand.server().baseUrl() + "discovery_service/pages/worthBuyingSearchPage.jsp")
				&& url.contains("'" + second.get("id") + "'") && url.contains("'" + secondBrands.get(0).get("id") + "'"));
	}

	@Test
	public void redirectLaunchShowsThePageAndATaobaoLinkGoesToTheInstalledTaobaoApp() {
		String url = Stand.server().baseUrl() + "discovery_service/pages/item.jsp?id=1001";
		LaunchDispatcher.dispatchJson(RuntimeEnvironment.getApplication(), "{\"launch\":\"launch_vc_worth_redirect\","
				+ "\"launchParams\":{\"title\":\"车载支架\",\"htmlUrl\":\"" + url + "\"}}");
		Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WorthRedirectActivity.class.getName(), intent.getComponent().getClassName());
		WorthRedirectActivity activity = Robolectric.buildActivity(WorthRedirectActivity.class, intent).setup().get();
		// The title param must show in toptitle, and htmlUrl must be the URL loaded in the
		// WebView.
		assertEquals("车载支架", ((TextView) activity.findViewById(R.id.toptitle)).getText().toString());
		android.webkit.WebView web = (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) activity.findViewById(R.id.webView)).getView();
		assertEquals(url, Shadows.shadowOf(web).getLastLoadedUrl());

		android.content.pm.PackageInfo taobao = new android.content.pm.PackageInfo();
		taobao.packageName = "com.taobao.taobao";
		// With that package installed, an item link given to the WebViewClient must open that app
		// with the link as data and finish this page.
		Shadows.shadowOf(activity.getPackageManager()).installPackage(taobao);
		String link = "https://h5.m.taobao.com/awp/core/detail.htm?id=520000001001";
		Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
		Intent app = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals("com.taobao.taobao", app.getPackage());
		assertEquals(link, app.getDataString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void anOutLinkLaunchOpensTheTaobaoDetailAndCallsItsStatUrl() {
		String stat = Stand.server().baseUrl() + "stat/worth?id=1003";
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The launch carries the id, an item id and a stat URL, and the stat URL must be called on
		// the server.
		LaunchDispatcher.dispatchJson(main, "{\"launch\":\"launch_vc_worth_outlink_detail\",\"launchParams\":"
				+ "{\"id\":1003,\"taobaoid\":\"520000001003\",\"staturl\":\"" + stat + "\"}}");
		// String.valueOf turns the toast's CharSequence into a String so equals can match it.
		Stand.until("the cancelled trade", () -> "支付取消".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertTrue(Stand.server().module(WebApi.class).calledUrls().contains("/stat/worth?id=1003"));
	}

	@Test
	public void outLinkDetailShowsTheStandInsSourceAndPriceTrendUntilTheBlankedPriceColourStopsIt() {
		WorthApi worth = Stand.server().module(WorthApi.class);
		// The first deal of page 1 supplies the id, the sourcetype and the title expected on
		// screen.
		Map<String, Object> deal = worth.deals(1).get(0);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorthOutLinkDetailActivity.class)
				.putExtra(WorthOutLinkDetailActivity.EXTRA_ID, ((Number) deal.get("id")).longValue())
				.putExtra(WorthOutLinkDetailActivity.EXTRA_SOURCE_TYPE, ((Number) deal.get("sourcetype")).intValue())
				.putExtra(WorthOutLinkDetailActivity.EXTRA_TITLE, "好物");
		// The controller is kept outside the lambda, so the activity can still be read after setup
		// throws.
		ActivityController<WorthOutLinkDetailActivity> controller = Robolectric.buildActivity(WorthOutLinkDetailActivity.class, intent);
		// The first commit's price span colour is a blanked string: Color.parseColor("") throws once a source is shown.
		assertThrows(StringIndexOutOfBoundsException.class, () -> {
			controller.setup();
			Stand.until("the detail", () -> false);
		});
		// The views checked below are those already filled before the exception.
		WorthOutLinkDetailActivity activity = controller.get();
		assertEquals(deal.get("title"), ((TextView) activity.findViewById(R.id.toptitle)).getText().toString());
		assertEquals("降价", ((TextView) activity.findViewById(R.id.price_status_button)).getText().toString());
		assertEquals("近30次价格变化", ((TextView) activity.findViewById(R.id.price_trend_tips)).getText().toString());
		assertEquals(deal.get("title"), ((TextView) activity.findViewById(R.id.currentSouceName)).getText().toString());

		// An app link the page follows is opened by its app and not loaded in the page.
		String link = "intent://item?id=520000001001#Intent;scheme=taobao;package=com.taobao.taobao;end";
		// shouldOverrideUrl is private, so it is called by reflection with a null hit-test result.
		// It must return true and start an activity whose URI is the link's scheme with its path
		// and query.
		assertTrue(ReflectionHelpers.<Boolean>callInstanceMethod(activity, "shouldOverrideUrl",
				ReflectionHelpers.ClassParameter.from(String.class, link),
				ReflectionHelpers.ClassParameter.from(android.webkit.WebView.HitTestResult.class, null)));
		assertEquals("taobao://item?id=520000001001", Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
	}

	/**
	 * String.valueOf makes a missing name the text "null" instead of throwing.
	 */
	private static List<String> names(List<Map<String, Object>> items) {
		List<String> out = new ArrayList<>();
		for (Map<String, Object> item : items) {
			out.add(String.valueOf(item.get("name")));
		}
		return out;
	}
}
