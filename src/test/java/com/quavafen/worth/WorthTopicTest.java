/*
 * Launches the tabbed topic screen from MainActivity with a title and topic URL, waits for the
 * pager to fill, and checks three things: the tab strip shows the topic's category names in order,
 * the first page's list contains the first category's first item, and tapping that item opens its
 * web page. Expected data comes from WorthApi.topicCategories for topic 1, matching id=1 in the
 * launch URL.
 */
package com.quavafen.worth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.quavafen.jump.LaunchDispatcher;
import com.quavafen.quavafen.MainActivity;
import com.quavafen.quavafen.R;
import com.quavafen.view.component.TabPagerAdapter;
import com.quavafen.webview.ContentWebViewActivity;
import com.quavafen.worth.topic.WorthTabTopicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.WorthApi;
import testsupport.Stand;

@RunWith(RobolectricTestRunner.class)
public class WorthTopicTest {

	@Test
	public void topicLaunchShowsTheCategoriesAsTabsAndTheFirstCategorysItemsWhichOpenTheirPages() {
		List<Map<String, Object>> categories = Stand.server().module(WorthApi.class).topicCategories(1);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		LaunchDispatcher.launchFromJson(main, "{\"launch\":\"launch_vc_worth_tab_topic\",\"launchParams\":{\"title\":\"车主节好物\","
				+ "\"htmlUrl\":\"" + Stand.server().baseUrl() + "discovery_service/topic?id=1\"}}");
		Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(WorthTabTopicActivity.class.getName(), intent.getComponent().getClassName());
		WorthTabTopicActivity activity = Robolectric.buildActivity(WorthTabTopicActivity.class, intent).setup().get();
		ViewPager pager = activity.findViewById(R.id.viewPager);
		// Categories load asynchronously; the pager's adapter count turns positive once they
		// arrive.
		Stand.until("the categories", () -> pager.getAdapter().getCount() > 0);

		List<String> names = new ArrayList<>();
		for (Map<String, Object> c : categories) {
			names.add(String.valueOf(c.get("categoryName")));
		}
		// The tab strip's texts must equal the category names exactly, in the same order.
		assertEquals(names, Stand.texts(activity.findViewById(R.id.slideTab)));
		// TabPagerAdapter.getView(0) gives the first page's view, which must be a ListView of that
		// category's items.
		ListView first = (ListView) ((TabPagerAdapter) pager.getAdapter()).getView(0);
		List<String> shown = new ArrayList<>();
		// Starts at index 0, so any header would be read as a row; footer rows are skipped.
		for (int i = 0; i < first.getAdapter().getCount() - first.getFooterViewsCount(); i++) {
			shown.addAll(Stand.texts(first.getAdapter().getView(i, null, first)));
		}
		// Digs the title of the first item of the first category out of the untyped maps and
		// lists.
		assertTrue(shown.toString(), shown.contains(String.valueOf(((Map<?, ?>) ((List<?>) categories.get(0).get("items")).get(0)).get("title"))));

		// The first row's left_single_item must open item 2001 as a web page.
		first.getAdapter().getView(0, null, first).findViewById(R.id.left_single_item).performClick();
		Intent page = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(ContentWebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(Stand.server().baseUrl() + "discovery_service/pages/item.jsp?id=2001", page.getStringExtra("key_url"));
	}
}
