/*
 * Follows the worth-buy screen from its launch JSON through the deals list, a tag switch, and the
 * two halves of a deal row. The WorthApi module of the Stand server supplies the tags and deals
 * that the assertions compare against, and lists are read through their adapters, skipping header
 * and footer rows. In the second test the first trade ends cancelled;
 * AlibcTrade.setNextResultForTest then supplies a paid result whose order ids must be reported
 * with the stat URL.
 */
package com.quavafen.worth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.trade.biz.context.AlibcPayResult;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.quavafen.jump.LaunchDispatcher;
import com.quavafen.quavafen.MainActivity;
import com.quavafen.quavafen.R;
import com.quavafen.view.component.ItemScrollListView;
import com.quavafen.webview.ContentWebViewActivity;
import com.quavafen.worth.activity.WorthBuyActivity;
import com.quavafen.worth.main.WorthTagListTitleContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import backend.WebApi;
import backend.WorthApi;
import testsupport.Stand;

@RunWith(RobolectricTestRunner.class)
public class WorthBuyTest {

	@Test
	public void worthBuyLaunchShowsTheStandInsDealsAndATagSwitchShowsThatTagsDeals() {
		WorthApi worth = Stand.server().module(WorthApi.class);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		LaunchDispatcher.launchFromJson(main, "{\"launch\":\"launch_vc_worth_buy\"}");
		Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(WorthBuyActivity.class.getName(), intent.getComponent().getClassName());
		WorthBuyActivity activity = Robolectric.buildActivity(WorthBuyActivity.class, intent).setup().get();
		// The ListView is the refreshable view inside ItemScrollListView.
		ListView list = ((ItemScrollListView) activity.findViewById(R.id.pull_refresh_view)).getRefreshableView();
		// tagid is held as a Number in the module's maps, hence the intValue.
		int first = ((Number) worth.tags().get(0).get("tagid")).intValue();
		// Deals load asynchronously, so the test polls until the adapter yields at least one data
		// row's text.
		Stand.until("the deals", () -> !rowTexts(list).isEmpty());
		assertTrue(rowTexts(list).containsAll(titles(worth.deals(first).subList(0, 2))));

		WorthTagListTitleContainer tags = findTags((ViewGroup) activity.findViewById(android.R.id.content));
		// The container's first child holds one view per tag; clicking index 1 selects the second
		// tag.
		assertEquals(worth.tags().size(), ((ViewGroup) tags.getChildAt(0)).getChildCount());
		((ViewGroup) tags.getChildAt(0)).getChildAt(1).performClick();
		int second = ((Number) worth.tags().get(1).get("tagid")).intValue();
		List<String> shown = rowTexts(list);
		assertTrue(shown.containsAll(titles(worth.deals(second).subList(0, 1))));
		// No title from the first tag may remain, which proves the list was replaced rather than
		// appended to.
		assertTrue(shown.stream().noneMatch(titles(worth.deals(first))::contains));
	}

	@Test
	public void aDealOpensItsTaobaoDetailWhichReportsThePaidOrdersToTheStatUrl() {
		Stand.server();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		LaunchDispatcher.launchFromJson(main, "{\"launch\":\"launch_vc_worth_buy\"}");
		WorthBuyActivity activity = Robolectric.buildActivity(WorthBuyActivity.class,
				Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = ((ItemScrollListView) activity.findViewById(R.id.pull_refresh_view)).getRefreshableView();
		Stand.until("the deals", () -> !rowTexts(list).isEmpty());
		// Builds the first data row straight from the adapter, just past the headers; each row
		// shows a left and a right deal.
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("157.8", ((TextView) row.findViewById(R.id.item_price_left)).getText().toString());
		// The left deal goes to the trade, which ends cancelled here; the stat URL is still called
		// with only the deal id.
		row.findViewById(R.id.item_layout_left).performClick();
		Stand.until("the cancelled trade", () -> "支付取消".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertTrue(Stand.server().module(WebApi.class).calledUrls().contains("/stat/worth?id=1001"));

		AlibcTradeResult paid = new AlibcTradeResult();
		paid.payResult = new AlibcPayResult();
		paid.payResult.paySuccessOrders = Arrays.asList("T1", "T2");
		// The next trade returns orders T1 and T2, which the stat call must append as
		// tborderid=T1,T2.
		AlibcTrade.setNextResultForTest(paid);
		row.findViewById(R.id.item_layout_left).performClick();
		Stand.until("the paid orders reported", () -> Stand.server().module(WebApi.class).calledUrls()
				.contains("/stat/worth?id=1001&tborderid=T1,T2"));
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());

		// The right deal, id 1002, opens as a web page instead of a trade.
		row.findViewById(R.id.item_layout_right).performClick();
		Intent page = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(ContentWebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(Stand.server().baseUrl() + "discovery_service/pages/item.jsp?id=1002", page.getStringExtra("key_url"));
	}

	private static List<String> titles(List<Map<String, Object>> deals) {
		List<String> out = new ArrayList<>();
		for (Map<String, Object> d : deals) {
			out.add(String.valueOf(d.get("title")));
		}
		return out;
	}

	/**
	 * Joins the texts of every data row built from the adapter, from the first index after the
	 * headers up to count minus footers; with 1 header, 5 items and 1 footer the count is 7 and
	 * indices 1 to 5 are read.
	 */
	private static List<String> rowTexts(ListView list) {
		ListAdapter adapter = list.getAdapter();
		List<String> out = new ArrayList<>();
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			out.addAll(Stand.texts(adapter.getView(i, null, list)));
		}
		return out;
	}

	/**
	 * Depth-first search over the children for the first WorthTagListTitleContainer, or null; the
	 * root itself is never tested.
	 */
	private static WorthTagListTitleContainer findTags(ViewGroup root) {
		for (int i = 0; i < root.getChildCount(); i++) {
			if (root.getChildAt(i) instanceof WorthTagListTitleContainer) {
				return (WorthTagListTitleContainer) root.getChildAt(i);
			}
			if (root.getChildAt(i) instanceof ViewGroup) {
				WorthTagListTitleContainer found = findTags((ViewGroup) root.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
