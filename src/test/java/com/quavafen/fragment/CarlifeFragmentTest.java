/*
 * Robolectric tests of the home tab, each starting MainActivity and waiting until the located
 * city's home has loaded from the test server. They compare the icon row, the around list, the
 * banner indicator count and the info feed with what HomeApi returns for that city code. They also
 * follow the city picker round trip, the gift button into GiftActivity, and the home tab gaining a
 * refresh entry once scrolled into the feed. startHome and cityCode read the LocationService
 * singleton, so the @After step releases it between tests.
 */
package com.quavafen.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quavafen.carlife.CityListActivity;
import com.quavafen.gift.CommonBannerInfo;
import com.quavafen.gift.GiftActivity;
import com.quavafen.location.city.CityInfo;
import com.quavafen.location.locator.LocationService;
import com.quavafen.quavafen.MainActivity;
import com.quavafen.quavafen.R;
import com.quavafen.view.component.IndicatorView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.HomeApi;
import testsupport.Stand;

@RunWith(RobolectricTestRunner.class)
public class CarlifeFragmentTest {

	/**
	 * Without this the located city would carry over into the next test through the singleton.
	 */
	@After
	public void forgetTheCity() {
		LocationService.releaseInstance();
	}

	@Test
	public void homeShowsTheStandInsBannersIconsAndAroundList() {
		MainActivity activity = startHome();
		String city = cityCode(activity);
		HomeApi home = Stand.server().module(HomeApi.class);
		assertTrue(Stand.texts(activity.findViewById(R.id.five_icon_layout)).containsAll(home.itemNames("icons", city)));
		// The around list must match exactly and in order, while the icon row only has to contain
		// every icon name.
		assertEquals(home.itemNames("around", city), Stand.texts(activity.findViewById(R.id.service_icon_list_layout)));
		assertEquals(home.bannerTitles(0, city).size(), this.<IndicatorView>view(activity, R.id.banner_indicator).getCount());
		// The feed is the second child of headLayout; the list fills after the home loads, hence
		// the wait below.
		ListView feed = (ListView) this.<ViewGroup>view(activity, R.id.headLayout).getChildAt(1);
		Stand.until("the info feed rows", () -> Stand.texts(feed).containsAll(home.infoTitles(city)));
	}

	@Test
	public void choosingACityUpdatesTheBarAndReloadsTheHome() {
		MainActivity activity = startHome();
		activity.findViewById(R.id.location_layout).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		CityListActivity list = Robolectric.buildActivity(CityListActivity.class, pick).setup().get();
		ListView rows = list.findViewById(R.id.list);
		// Adapter rows can be headers that are not CityInfo, so the scan skips them until the row
		// named 北京; if no such row exists the index runs off the adapter and the test fails.
		int beijing = 0;
		while (!(rows.getAdapter().getItem(beijing) instanceof CityInfo)
				|| !"北京".equals(((CityInfo) rows.getAdapter().getItem(beijing)).name)) {
			beijing++;
		}
		rows.performItemClick(rows.getAdapter().getView(beijing, null, rows), beijing, beijing);
		ShadowActivity result = shadowOf(list);
		assertTrue(list.isFinishing());
		// The picker's result code and intent are handed back to the home as if CityListActivity
		// had returned.
		shadowOf(activity).receiveResult(pick, result.getResultCode(), result.getResultIntent());

		HomeApi home = Stand.server().module(HomeApi.class);
		// The server keys 北京 by city code 110100, so the reload is done once the around list
		// equals that city's list.
		Stand.until("the home of 北京", () -> Stand.texts(activity.findViewById(R.id.service_icon_list_layout))
				.equals(home.itemNames("around", "110100")));
		assertEquals("北京", this.<TextView>view(activity, R.id.location_text).getText().toString());
		assertEquals(home.bannerTitles(0, "110100").size(), this.<IndicatorView>view(activity, R.id.banner_indicator).getCount());
	}

	@Test
	public void giftButtonOpensTheStandInsGifts() {
		MainActivity activity = startHome();
		// Activities started while the home loaded are cleared, so the next started intent is the
		// one from the gift button.
		shadowOf(activity).clearNextStartedActivities();
		activity.findViewById(R.id.notify_layout).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(GiftActivity.class.getName(), intent.getComponent().getClassName());
		GiftActivity gifts = Robolectric.buildActivity(GiftActivity.class, intent).setup().get();
		ViewPager pager = gifts.findViewById(R.id.gift_container);
		// The pager gets its adapter only once the gifts have loaded.
		Stand.until("the gifts", () -> pager.getAdapter() != null);
		List<String> titles = new ArrayList<>();
		// Each page carries its banner as the serialized CommonBannerInfo argument; the titles in
		// page order must equal banner slot 3 of the current city.
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			GiftFragment page = (GiftFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
			titles.add(((CommonBannerInfo) page.getArguments().getSerializable("CommonBannerInfo")).getTitle());
		}
		assertEquals(Stand.server().module(HomeApi.class).bannerTitles(3, cityCode(activity)), titles);
		assertEquals(View.VISIBLE, pager.getVisibility());
	}

	@Test
	public void scrolledIntoTheFeedTheHomeTabOffersTheRefreshEntry() {
		MainActivity activity = startHome();
		ViewGroup homeTab = (ViewGroup) this.<ViewGroup>view(activity, R.id.main_tab_layout).getChildAt(0);
		assertEquals(Arrays.asList("首页"), Stand.texts(homeTab));
		NestedScrollView scroll = activity.findViewById(R.id.carlife_scroll_view);
		// Scrolling by headLayout's height moves the view past the header into the feed.
		scroll.scrollTo(0, activity.findViewById(R.id.headLayout).getHeight());
		// Settling lets the scroll listener update the tab before its texts are read.
		Stand.settle();
		assertEquals(Arrays.asList("首页", "刷新"), Stand.texts(homeTab));
		scroll.scrollTo(0, 0);
		Stand.settle();
		assertEquals(Arrays.asList("首页"), Stand.texts(homeTab));
	}

	/** The program's start, once the home of the current (located) city is shown. */
	public static MainActivity startHome() {
		// The home is ready only once the city is known and the around list equals that city's
		// list from the server; before location, cityCode returns null.
		HomeApi home = Stand.server().module(HomeApi.class);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Stand.until("the home of the current city", () -> {
			View around = activity.findViewById(R.id.service_icon_list_layout);
			return cityCode(activity) != null && around != null
					&& Stand.texts(around).equals(home.itemNames("around", cityCode(activity)));
		});
		return activity;
	}

	/**
	 * Throws if no current city has been set yet, so callers check it only after location.
	 */
	private static String cityCode(MainActivity activity) {
		return LocationService.getInstance(activity).getCurrentCity().cityCode;
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T view(MainActivity activity, int id) {
		return (T) activity.findViewById(id);
	}
}
