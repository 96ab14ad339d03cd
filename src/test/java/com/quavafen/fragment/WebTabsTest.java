/*
 * The web tab and the secondary tab are tested on MainActivity, built by start() after the Stand
 * server is running. Each tab is selected by the label in the tab bar, and shown() then picks the
 * fragment that is visible. real() takes the tencent SDK view out of the fragment and gives back
 * the platform WebView under it. That view's shadow supplies the url loaded, the extra headers,
 * the WebViewClient and the bridge the checks go through.
 */
package com.quavafen.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.quavafen.jump.LaunchDispatcher;
import com.quavafen.quavafen.MainActivity;
import com.quavafen.quavafen.R;
import com.quavafen.webview.appinterface.WebAppInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;

import testsupport.Stand;

/** The web tab (查违章) and the secondary tab (福利) of the program's start. */
@RunWith(RobolectricTestRunner.class)
public class WebTabsTest {

	/**
	 * The server is started before the activity so the first loads can reach it; the tab bar is
	 * ready once 福利 appears in it.
	 */
	private static MainActivity start(Intent intent) {
		Stand.server();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		ViewGroup tabs = main.findViewById(R.id.main_tab_layout);
		Stand.until("the tab bar", () -> Stand.texts(tabs).contains("福利"));
		return main;
	}

	/**
	 * Clicks every tab whose texts include the label, then runs pending work so the tab's fragment
	 * is shown.
	 */
	private static void click(MainActivity main, String tab) {
		ViewGroup tabs = main.findViewById(R.id.main_tab_layout);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			if (Stand.texts(tabs.getChildAt(i)).contains(tab)) {
				tabs.getChildAt(i).performClick();
			}
		}
		Stand.settle();
	}

	/** The page a tab's web view loads (read through the page's own Platform.reloadAll: the shadow keeps the last load only). */
	private static ShadowWebView reloaded(View root) {
		ShadowWebView web = Shadows.shadowOf(real(root));
		((WebAppInterface) web.getJavascriptInterface(WebAppInterface.NAME_WEBAPPINTERFACE)).reloadAll();
		return web;
	}

	/**
	 * Depth-first search for the first tencent WebView under root; returns its platform view, or
	 * null if there is none.
	 */
	private static WebView real(View root) {
		if (root instanceof com.tencent.smtt.sdk.WebView) {
			return (WebView) ((com.tencent.smtt.sdk.WebView) root).getView();
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				WebView found = real(((ViewGroup) root).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * The first fragment of this type that is visible, or null; a hidden tab's fragment is
	 * skipped.
	 */
	private static <T extends Fragment> T shown(FragmentManager fm, Class<T> type) {
		for (Fragment f : fm.getFragments()) {
			if (type.isInstance(f) && f.isVisible()) {
				return type.cast(f);
			}
		}
		return null;
	}

	@Test
	public void theViolationTabLoadsItsPageWithPheadAndTheBridge() {
		MainActivity main = start(new Intent());
		click(main, "查违章");
		ShadowWebView web = reloaded(shown(main.getSupportFragmentManager(), WebFragment.class).getView());
		assertEquals(Stand.server().baseUrl() + "violation_service/pages/violation_home/index.jsp", web.getLastLoadedUrl());
		// The page load carries a phead header that contains cversion.
		assertTrue(web.getLastAdditionalHttpHeaders().get("phead").contains("cversion"));
	}

	@Test
	public void aLinkOfTheTabsOwnSiteLoadsInItsPageAndOneOfAnotherSiteInTheBrowser() {
		MainActivity main = start(new Intent());
		click(main, "查违章");
		WebView web = real(shown(main.getSupportFragmentManager(), WebFragment.class).getView());
		String own = Stand.server().baseUrl() + "violation_service/pages/cities/index.jsp";
		// A link on the tab's own site must load inside the same web view.
		Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, own);
		assertEquals(own, Shadows.shadowOf(web).getLastLoadedUrl());
		// Clears the activity starts recorded so far, so the next read sees only what the second
		// link starts.
		while (Shadows.shadowOf(main).getNextStartedActivity() != null) {
		}

		Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://other.example/page");
		// A link to another site leaves the page as it was and opens a VIEW intent for that url
		// instead.
		assertEquals(own, Shadows.shadowOf(web).getLastLoadedUrl());
		Intent browser = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://other.example/page", browser.getDataString());
	}

	@Test
	public void aTabPageThatTakesOverBackGetsTheBackPress() {
		MainActivity main = start(new Intent());
		click(main, "查违章");
		ShadowWebView web = Shadows.shadowOf(real(shown(main.getSupportFragmentManager(), WebFragment.class).getView()));
		((WebAppInterface) web.getJavascriptInterface(WebAppInterface.NAME_WEBAPPINTERFACE)).interceptBackPress(true);
		// With back taken over by the page, the press is passed to the page as
		// javascript:onBackPressed(), and the activity stays open.
		main.onBackPressed();
		assertEquals("javascript:onBackPressed()", web.getLastLoadedUrl());
		assertFalse(main.isFinishing());
	}

	@Test
	public void theWelfareTabShowsItsSubTabsAndLoadsTheFirst() {
		MainActivity main = start(new Intent());
		click(main, "福利");
		SecondaryTabFragment tab = shown(main.getSupportFragmentManager(), SecondaryTabFragment.class);
		// The welfare tab shows its three sub-tab labels and starts on the first one.
		assertTrue(Stand.texts(tab.getView()).containsAll(Arrays.asList("福利", "超级返", "赚600")));
		ViewPager pager = tab.getView().findViewById(R.id.secondary_view_page);
		assertEquals(0, pager.getCurrentItem());
		SecondaryWebFragment page = shown(tab.getChildFragmentManager(), SecondaryWebFragment.class);
		// The first sub-tab's page url carries funid=54.
		assertTrue(reloaded(page.getView()).getLastLoadedUrl().contains("funid=54&"));
	}

	@Test
	public void aMainTabLaunchWithASubTabKeyOpensThatSubTab() {
		// Main tab key 4 with secondary key 3 must open the welfare tab on its third sub-tab.
		LaunchDispatcher.dispatchJson(RuntimeEnvironment.getApplication(),
				"{\"launch\":\"launch_main_tab\",\"launchParams\":{\"key\":4,\"secondary_key\":3}}");
		MainActivity main = start(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		Stand.settle();
		SecondaryTabFragment tab = shown(main.getSupportFragmentManager(), SecondaryTabFragment.class);
		ViewPager pager = tab.getView().findViewById(R.id.secondary_view_page);
		// Secondary key 3 ends on pager item 2, because the pager counts from zero.
		Stand.until("the third sub-tab", () -> pager.getCurrentItem() == 2);
		Stand.settle();
		View current = null;
		// The fragment for the third page is the one whose extra_position argument is 2; its page
		// url carries funid=1054.
		for (Fragment f : tab.getChildFragmentManager().getFragments()) {
			if (f instanceof SecondaryWebFragment && f.getArguments().getInt("extra_position") == 2) {
				current = f.getView();
			}
		}
		assertTrue(reloaded(current).getLastLoadedUrl().contains("funid=1054&"));
	}
}
