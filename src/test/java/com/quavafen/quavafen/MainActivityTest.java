/*
 * End-to-end tests of the main screen against the test server's modules. They cover the server's
 * tab list and its cache, launch jumps into tabs and sub-tabs, served and pushed badges, theme
 * colours, the headline, worth and React Native tabs, and the JavaScript bridge of web tab pages.
 * Each test builds MainActivity with Robolectric and, with Stand.until, waits for the server's
 * tabs to replace the defaults before reading views. shownPage finds the selected tab's page as
 * the only visible child of the content frame, and titles reads the tab labels in order. Tests
 * that change server state undo the change in a finally block, so later tests see the server
 * unchanged.
 */
package com.quavafen.quavafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.react.ReactRootView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.quavafen.carlife.badge.PopImageActivity;
import com.quavafen.headline.adapter.HeadlineListPagerAdapter;
import com.quavafen.jump.LaunchDispatcher;
import com.quavafen.location.city.CityInfo;
import com.quavafen.quavafen.adapter.ServiceTabAdapter;
import com.quavafen.push.Pushes;
import com.quavafen.view.component.ItemScrollListView;
import com.quavafen.webview.appinterface.WebAppInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.HeadlineApi;
import backend.StartApi;
import backend.WorthApi;
import testsupport.Stand;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The server's tabs in bar order; indexOf on this list gives a tab's position in the bar, for
	 * example 2 for 福利.
	 */
	private static final List<String> SERVER_TABS = Arrays.asList("首页", "查违章", "福利", "值得买", "头条", "我的");

	@Test
	public void launcherShowsTheDefaultTabsThenTheServersWhichAreCached() {
		Stand.server();
		// A first start: the tab cache the singleton keeps from earlier tests is emptied.
		SharedPreferences cache = ReflectionHelpers.getField(MainTabManager.getInstance(), "prefs");
		// commit, not apply, so the emptied cache is written before MainActivity is built.
		cache.edit().clear().commit();
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Only created, so the bar at this point shows the five built-in tabs that come before
		// anything from the server.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).create();
		ViewGroup tabs = controller.get().findViewById(R.id.main_tab_layout);
		assertEquals(Arrays.asList("首页", "查违章", "福利", "头条", "我的"), titles(tabs));
		// 值得买 appears only in the server's list, so its arrival marks the switch from the default
		// tabs.
		controller.start().resume().visible();
		Stand.until("the server's tabs", () -> titles(tabs).contains("值得买"));
		assertEquals(SERVER_TABS, titles(tabs));

		// A second activity that is only created already shows the server's six tabs, which can
		// only come from the cache the first one wrote.
		MainActivity again = Robolectric.buildActivity(MainActivity.class, launcher).create().get();
		assertEquals(SERVER_TABS, titles(again.findViewById(R.id.main_tab_layout)));
	}

	@Test
	public void launchMainTabJumpSelectsTheTabAndItsSubTab() {
		Stand.server();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		ViewGroup tabs = activity.findViewById(R.id.main_tab_layout);
		Stand.until("the server's tabs", () -> titles(tabs).equals(SERVER_TABS));

		// key 4 and secondary_key 2 select 福利 and its second sub-tab, which is page index 1, as
		// the asserts below check.
		LaunchDispatcher.dispatchJson(activity, "{\"launch\":\"launch_main_tab\",\"launchParams\":{\"key\":4,\"secondary_key\":2}}");
		// The jump starts MainActivity again instead of switching in place; handing that intent to
		// the live activity through newIntent performs the switch.
		Intent jump = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), jump.getComponent().getClassName());
		controller.newIntent(jump);
		Stand.settle();

		int welfare = SERVER_TABS.indexOf("福利");
		for (int i = 0; i < tabs.getChildCount(); i++) {
			// The tab name is the assertion message, so a failure names the tab whose selected
			// state is wrong.
			assertEquals(SERVER_TABS.get(i), i == welfare, tabs.getChildAt(i).isSelected());
		}
		View page = shownPage(activity);
		// 超级返 in the page's text shows that the shown page is 福利's.
		assertTrue(Stand.texts(page).contains("超级返"));
		ViewPager pages = page.findViewById(R.id.secondary_view_page);
		assertEquals(1, pages.getCurrentItem());
	}

	@Test
	public void aServerBadgeShowsOnItsTabUntilTheTabIsClickedWhichIsLogged() {
		StartApi start = Stand.server().module(StartApi.class);
		// Set before the activity starts, so the first tab fetch carries the badge; the finally
		// block clears it whether or not the test passes.
		start.setBadge(3, "7");
		try {
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			ViewGroup tabs = activity.findViewById(R.id.main_tab_layout);
			Stand.until("the server's tabs", () -> titles(tabs).equals(SERVER_TABS));
			View mine = tabs.getChildAt(SERVER_TABS.indexOf("我的"));
			Stand.until("the badge", () -> Stand.texts(mine).contains("7"));

			// Clicks are counted before and after, so earlier logs from other tests don't matter.
			int clicks = tabClicks(start, "我的");
			mine.performClick();
			Stand.settle();
			// After the click only the title text remains, so the badge text "7" is gone.
			assertEquals(Arrays.asList("我的"), Stand.texts(mine));
			assertEquals(clicks + 1, tabClicks(start, "我的"));
		} finally {
			start.clearBadge(3);
		}
	}

	@Test
	public void aNewServerThemeColoursTheShownTitleBarAndTheSelectedTab() {
		StartApi start = Stand.server().module(StartApi.class);
		// The main screen was started before, with the theme it had then.
		Robolectric.buildActivity(MainActivity.class).setup();
		Stand.settle();
		// The new values are set only after that earlier start, so the activity built below must
		// use them instead of the theme from before.
		start.setThemeValue("new_actionbar_backgroud", "#1b5e20");
		start.setThemeValue("main_color", "#ad1457");
		try {
			Intent violationTab = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
					.putExtra(MainActivity.EXTRA_CURRENT_TAB, 1);
			MainActivity activity = Robolectric.buildActivity(MainActivity.class, violationTab).setup().get();
			ViewGroup tabs = activity.findViewById(R.id.main_tab_layout);
			View titleBar = shownPage(activity).findViewById(R.id.title_layout);
			Stand.until("the server's tabs", () -> titles(tabs).equals(SERVER_TABS));
			View violation = tabs.getChildAt(SERVER_TABS.indexOf("查违章"));
			// 0xff1b5e20 is the opaque form of the server's "#1b5e20".
			Stand.until("the theme's title bar", () -> titleBar.getBackground() instanceof ColorDrawable
					&& ((ColorDrawable) titleBar.getBackground()).getColor() == 0xff1b5e20);

			View mine = tabs.getChildAt(SERVER_TABS.indexOf("我的"));
			mine.performClick();
			Stand.settle();
			// The selected tab's title takes main_color, read as the opaque 0xffad1457 from
			// "#ad1457".
			assertEquals(0xffad1457, ((TextView) mine.findViewById(R.id.title)).getCurrentTextColor());
			// An unselected tab keeps the dock_text_color resource instead of a theme colour.
			assertEquals(activity.getResources().getColor(R.color.dock_text_color),
					((TextView) violation.findViewById(R.id.title)).getCurrentTextColor());
		} finally {
			// Both keys are reset to "#2f8de1" even when an assert fails.
			start.setThemeValue("new_actionbar_backgroud", "#2f8de1");
			start.setThemeValue("main_color", "#2f8de1");
		}
	}

	@Test
	public void aMainTabLaunchWithExtraInfoOpensTheHeadlineTabLedByTheArticlesItNames() {
		HeadlineApi headline = Stand.server().module(HeadlineApi.class);
		List<Map<String, Object>> feed = headline.articles(101);
		Map<String, Object> last = feed.get(feed.size() - 1);
		Context context = RuntimeEnvironment.getApplication();
		// key 2 with an extra naming the feed's last article; that article must then appear in the
		// first row of the first channel.
		LaunchDispatcher.dispatchJson(context, "{\"launch\":\"launch_main_tab\",\"launchParams\":{\"key\":2,"
				+ "\"extra\":{\"articleids\":\"" + last.get("id") + "\"}}}");
		// Dispatching from the application context queues the jump on the application's shadow,
		// not on an activity's.
		Intent jump = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, jump).setup().get();
		ViewPager pager = shownPage(activity).findViewById(R.id.headline_home_page);
		Stand.until("the channels", () -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
		RecyclerView[] list = new RecyclerView[1];
		Stand.until("the first channel's articles", () -> {
			// The channel fragment's view and list exist only after it is created, so both are
			// looked up again on every poll.
			View page = ((HeadlineListPagerAdapter) pager.getAdapter()).getItem(0).getView();
			list[0] = page == null ? null : page.findViewById(R.id.swipe_target);
			return list[0] != null && list[0].getAdapter().getItemCount() > 0;
		});
		// The RecyclerView is never laid out here, so the first row is created and bound by hand
		// to read its texts.
		RecyclerView.ViewHolder first = list[0].getAdapter().createViewHolder(list[0], list[0].getAdapter().getItemViewType(0));
		list[0].getAdapter().bindViewHolder(first, 0);
		assertTrue(Stand.texts(first.itemView).contains(String.valueOf(last.get("title"))));
	}

	@Test
	public void theWorthTabShowsTheDealsOfTheFirstTag() {
		WorthApi worth = Stand.server().module(WorthApi.class);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup tabs = activity.findViewById(R.id.main_tab_layout);
		Stand.until("the server's tabs", () -> titles(tabs).equals(SERVER_TABS));
		tabs.getChildAt(SERVER_TABS.indexOf("值得买")).performClick();
		ListView list = ((ItemScrollListView) shownPage(activity).findViewById(R.id.pull_refresh_view)).getRefreshableView();
		// The tag id comes from parsed JSON as a Number, so intValue converts it whatever its
		// boxed type.
		int tag = ((Number) worth.tags().get(0).get("tagid")).intValue();
		String deal = String.valueOf(worth.deals(tag).get(0).get("title"));
		Stand.until("the deals", () -> Stand.rows(list).contains(deal));
	}

	@Test
	public void aReactNativeTabOfTheServerStartsTheAppOfItsBundle() {
		StartApi start = Stand.server().module(StartApi.class);
		Map<String, Object> params = new LinkedHashMap<>();
		params.put("pkgName", "carlife");
		params.put("component", "CarlifePage");
		params.put("moduleName", "carlife-tab");
		Map<String, Object> tab = new LinkedHashMap<>();
		// The tab is identified by key 6, which removeTab uses in the finally block.
		tab.put("id", 153000000000006L);
		tab.put("name", "车生活");
		tab.put("key", 6);
		tab.put("tab", "reactNative");
		tab.put("params", params);
		start.addTab(tab);
		try {
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			ViewGroup tabs = activity.findViewById(R.id.main_tab_layout);
			Stand.until("the RN tab", () -> titles(tabs).contains("车生活"));
			tabs.getChildAt(titles(tabs).indexOf("车生活")).performClick();
			ViewGroup root = shownPage(activity).findViewById(R.id.react_root_layout);
			Stand.until("the RN root view", () -> root.getChildCount() > 0);
			ReactRootView app = (ReactRootView) root.getChildAt(0);
			assertEquals("CarlifePage", app.getJSModuleName());
			// The main module name is pkgName with ".android" appended: "carlife" becomes
			// "carlife.android".
			assertEquals("carlife.android", app.getReactInstanceManager().getJSMainModuleName());
			assertEquals("carlife-tab", app.getAppProperties().getString("moduleName"));
		} finally {
			// Removes the added tab even when an assert fails.
			start.removeTab(6);
		}
	}

	@Test
	public void aPushedBadgeWithAPopImagePopsItWhenItsTabIsClickedAndTheImageOpensItsLaunch() {
		Stand.server();
		Pushes.reset();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup tabs = activity.findViewById(R.id.main_tab_layout);
		Stand.until("the server's tabs", () -> titles(tabs).equals(SERVER_TABS));
		String image = Stand.server().baseUrl() + "pop/redpacket.png";
		// tabid 1001 targets 查违章; launch_param is a JSON string nested inside the JSON, hence the
		// escaped quotes.
		Pushes.deliver("{\"title\":\"" + Pushes.id("pop") + "\",\"notifyType\":0,\"responseType\":0,\"responseParams\":"
				+ "{\"operate\":11,\"operateParams\":{\"tabid\":1001,\"state\":1,\"pop_img_url\":\"" + image + "\","
				+ "\"launch_param\":\"{\\\"launch\\\":\\\"launch_vc_toast\\\",\\\"launchParams\\\":{\\\"text\\\":\\\"红包已到账\\\"}}\","
				+ "\"timestamp\":" + System.currentTimeMillis() + "}}}");
		int violation = SERVER_TABS.indexOf("查违章");
		Stand.until("the badge dot", () -> tabs.getChildAt(violation).findViewById(R.id.main_tab_badge_dot).getVisibility() == View.VISIBLE);

		tabs.getChildAt(violation).performClick();
		// A click on a tab with a pushed pop image starts PopImageActivity with that image URL
		// instead of only selecting the tab.
		Intent pop = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(PopImageActivity.class.getName(), pop.getComponent().getClassName());
		assertEquals(image, pop.getStringExtra(PopImageActivity.EXTRA_IMAGE_URI));
		PopImageActivity window = Robolectric.buildActivity(PopImageActivity.class, pop).setup().get();
		window.findViewById(R.id.pop_image).performClick();
		// The image click runs the nested launch, here a toast with 红包已到账, closes the window and
		// hides the badge dot.
		assertEquals("红包已到账", ShadowToast.getTextOfLatestToast());
		assertTrue(window.isFinishing());
		assertEquals(View.GONE, tabs.getChildAt(violation).findViewById(R.id.main_tab_badge_dot).getVisibility());
	}

	@Test
	public void webTabPagesGetTheResultsOfTheScreensTheyStartedAndSetTheTitleBar() {
		Stand.server();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup tabs = activity.findViewById(R.id.main_tab_layout);
		Stand.until("the server's tabs", () -> titles(tabs).equals(SERVER_TABS));
		tabs.getChildAt(SERVER_TABS.indexOf("查违章")).performClick();
		ShadowWebView violation = web(shownPage(activity));
		// Calls the bridge as the page's JavaScript would, passing 7 and the callback script; the
		// app then starts a screen for a result.
		bridge(violation).uploadDriverLicense(7, "javascript:onLicense()");
		Intent upload = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
		// The result hands back the callback; on RESULT_OK the page loads it with true as its
		// argument.
		Shadows.shadowOf(activity).receiveResult(upload, Activity.RESULT_OK, new Intent().putExtra("call_back_js_extra", "javascript:onLicense()"));
		assertEquals("javascript:onLicense(true)", violation.getLastLoadedUrl());

		tabs.getChildAt(SERVER_TABS.indexOf("福利")).performClick();
		ShadowWebView welfare = web(welfarePage(activity));
		// The bridge starts the city chooser; the result carries a CityInfo, and its cityCode
		// 440300 must reach the page's onCitySelect call.
		bridge(welfare).selectCity("[]", 0);
		CityInfo city = new CityInfo();
		city.name = "深圳";
		city.cityCode = "440300";
		Intent choose = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
		Shadows.shadowOf(activity).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("city", city));
		// The URL is the assertion message, so a failure shows what the page actually loaded.
		assertTrue(welfare.getLastLoadedUrl(), welfare.getLastLoadedUrl().startsWith("javascript:onCitySelect(") && welfare.getLastLoadedUrl().contains("440300"));

		// Style 1 with a background colour; after settling, the shown page's action bar must take
		// that colour as 0xff1b5e20.
		bridge(welfare).setTitleBarStyle("{\"style\":1,\"new_actionbar_background\":\"#1b5e20\"}");
		Stand.settle();
		View bar = shownPage(activity).findViewById(R.id.actionbar_content);
		assertEquals(0xff1b5e20, ((ColorDrawable) bar.getBackground()).getColor());
	}

	/** The page of the 福利 tab's shown sub-tab. */
	private static View welfarePage(MainActivity activity) {
		ViewPager pages = shownPage(activity).findViewById(R.id.secondary_view_page);
		// The sub-tab adapter and its current fragment appear asynchronously, so the test waits
		// for both.
		Stand.until("the sub-tabs", () -> pages.getAdapter() != null && ((ServiceTabAdapter) pages.getAdapter()).getCurrentFragment() != null);
		return ((ServiceTabAdapter) pages.getAdapter()).getCurrentFragment().getView();
	}

	private static ShadowWebView web(View page) {
		PullToRefreshBase<?> pull = page.findViewById(R.id.webView);
		// The refreshable view is a WebView class whose getView returns the android.webkit.WebView
		// that Robolectric can shadow.
		return Shadows.shadowOf((WebView) ((com.tencent.smtt.sdk.WebView) pull.getRefreshableView()).getView());
	}

	private static WebAppInterface bridge(ShadowWebView web) {
		// The app registers its bridge under NAME_WEBAPPINTERFACE, and the shadow keeps it under
		// that name.
		return (WebAppInterface) web.getJavascriptInterface(WebAppInterface.NAME_WEBAPPINTERFACE);
	}

	/** The page of the selected tab: the one child of the content frame that is shown. */
	private static View shownPage(MainActivity activity) {
		ViewGroup content = activity.findViewById(R.id.main_content);
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i).getVisibility() == View.VISIBLE) {
				return content.getChildAt(i);
			}
		}
		// Throws instead of returning null, so a test without a shown page fails with a clear
		// message.
		throw new AssertionError("no page shown");
	}

	private static int tabClicks(StartApi start, String tab) {
		// Counts the server's statistics logs whose ck_module is "tab" and whose functionid is the
		// tab's title.
		return (int) start.statistics().stream()
				.filter(log -> "tab".equals(log.get("ck_module")) && tab.equals(log.get("functionid"))).count();
	}

	private static List<String> titles(ViewGroup tabs) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < tabs.getChildCount(); i++) {
			// Every child of the bar must hold a TextView with the id title, or the cast fails.
			out.add(((TextView) tabs.getChildAt(i).findViewById(R.id.title)).getText().toString());
		}
		return out;
	}
}
