/*
 * The headline feed is tested both on its own activity, which open() starts with a launch JSON,
 * and on the home tab. Expected titles and ids come from the Stand server's HeadlineApi list for
 * channel 101, so the checks follow whatever articles the server holds. firstList waits in turn
 * for the channel pager, the first channel's page and its first articles, then lays the list out
 * at a fixed size so its rows are bound before their texts are read. Further cases check paging,
 * the exposure report, the channel menu, the home's refresh entry and retrying after a failure.
 */
package com.quavafen.headline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quavafen.fragment.CarlifeFragmentTest;
import com.quavafen.fragment.HeadlineFragment;
import com.quavafen.headline.feed.HeadlineLoader;
import com.quavafen.headline.adapter.CarlifeHeadlineListPagerAdapter;
import com.quavafen.headline.adapter.HeadlineListPagerAdapter;
import com.quavafen.jump.LaunchDispatcher;
import com.quavafen.quavafen.MainActivity;
import com.quavafen.quavafen.R;
import com.quavafen.webview.ContentWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import backend.HeadlineApi;
import testsupport.Stand;

@RunWith(RobolectricTestRunner.class)
public class HeadlineTest {

	/**
	 * The channel id whose articles the first channel page shows; the channel at pager item 1 has
	 * id 102, as the menu url shows.
	 */
	private static final long FIRST_CHANNEL = 101;

	@Test
	public void headlineLaunchShowsTheChannelsAndTheFirstChannelsArticlesWithNoAdRow() {
		HeadlineActivity activity = open();
		RecyclerView list = firstList(activity);
		List<String> shown = Stand.texts(list);
		// The indicator lists the four channels in server order.
		assertEquals(Arrays.asList("推荐", "用车", "新车", "政策"), Stand.texts(activity.findViewById(R.id.headline_home_indicator)));
		assertTrue(shown.toString(), shown.contains(title(0)));
		// No row may use view type 20, the type this test treats as an ad row.
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
			assertTrue(list.getAdapter().getItemViewType(i) != 20);
		}
	}

	@Test
	public void loadMoreAppendsTheNextPage() {
		RecyclerView list = firstList(open());
		int before = list.getAdapter().getItemCount();
		// Scrolling far past the end reaches the bottom of the list and loads the next page.
		list.scrollBy(0, 100000);
		Stand.until("the next page", () -> list.getAdapter().getItemCount() > before);
		int last = Stand.server().module(HeadlineApi.class).articles(FIRST_CHANNEL).size() - 1;
		RecyclerView.Adapter adapter = list.getAdapter();
		// The list grows by the channel's article count minus 26. With 40 articles, last is 39 and
		// the count grows by 39 + 1 - 26 = 14.
		assertEquals(before + last + 1 - 26, adapter.getItemCount());
		// The row before the final one must show the last article. It is bound by hand so that it
		// can be read without being on screen.
		int row = adapter.getItemCount() - 2;
		RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(row));
		adapter.bindViewHolder(holder, row);
		assertTrue(Stand.texts(holder.itemView).contains(title(last)));
	}

	@Test
	public void anArticleShownIsReportedToTheServer() {
		HeadlineApi api = Stand.server().module(HeadlineApi.class);
		int before = api.exposedArticles().size();
		firstList(open());
		Stand.until("the exposure report", () -> api.exposedArticles().size() > before);
		// The ids reported after the list opens include the first article's id.
		assertTrue(api.exposedArticles().subList(before, api.exposedArticles().size()).contains(id(0)));
	}

	@Test
	public void theMenuOpensTheChannelPageNamingTheChannelShown() {
		HeadlineActivity activity = open();
		ViewPager pager = activity.findViewById(R.id.headline_home_page);
		Stand.until("the channels", () -> pager.getAdapter() != null && pager.getAdapter().getCount() > 1);
		// Moves to the second channel so the menu's url must name channel 102, not the first one.
		pager.setCurrentItem(1);
		View menu = activity.findViewById(R.id.headline_menu);
		assertEquals(View.VISIBLE, menu.getVisibility());
		menu.performClick();
		Intent page = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(ContentWebViewActivity.class.getName(), page.getComponent().getClassName());
		// The channel page url carries currettabid=102, the id of the channel shown.
		assertEquals(Stand.server().baseUrl() + "discovery_service/pages/channels.jsp?from=headline&currettabid=102",
				page.getStringExtra("key_url"));
	}

	@Test
	public void theHomeTabListsTheFirstChannelsArticlesAndItsRefreshEntryReloadsThem() {
		MainActivity main = CarlifeFragmentTest.startHome();
		ViewPager pager = main.findViewById(R.id.headline_home_page);
		Stand.until("the home's channels", () -> pager.getAdapter().getCount() > 0);
		CarlifeHeadlineListPagerAdapter adapter = (CarlifeHeadlineListPagerAdapter) pager.getAdapter();
		// The list is ready once the first page has its view and the adapter has a primary
		// fragment.
		Stand.until("the first channel's page", () -> adapter.getItem(0).getView() != null && adapter.getPrimaryFragment() != null);
		RecyclerView list = adapter.getItem(0).getView().findViewById(R.id.swipe_target);
		Stand.until("the articles", () -> list.getAdapter().getItemCount() > 0);
		layout(list);
		assertTrue(Stand.texts(list).contains(title(0)));

		// Counts the feed requests sent so far (service HeadlineApi.SERVICE, number 11), so the
		// reload can be seen as a new request.
		int before = Stand.server().requests(HeadlineApi.SERVICE, 11).size();
		// Scrolling the home past the height of the header layout makes the refresh entry appear.
		main.<NestedScrollView>findViewById(R.id.carlife_scroll_view).scrollTo(0, main.findViewById(R.id.headLayout).getHeight());
		Stand.settle();
		View entry = ServiceEntryManager.getInstance().getContainer();
		assertEquals(View.VISIBLE, entry.getVisibility());
		entry.performClick();
		Stand.until("the reloaded feed", () -> Stand.server().requests(HeadlineApi.SERVICE, 11).size() > before);
	}

	@Test
	public void aRetryAfterAFailedRefreshShowsTheChannelsAgain() {
		HeadlineActivity activity = open();
		firstList(activity);
		HeadlineFragment fragment = (HeadlineFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_container);
		// Calls the fragment's own load callback with a failure, which puts it in its no-data
		// state.
		ReflectionHelpers.<HeadlineLoader.LoadCallback>getField(fragment, "loadCallback").onFailure(new IOException("offline"));
		View content = fragment.getView().findViewById(R.id.content_container);
		View retry = ReflectionHelpers.getField(fragment, "noDataView");
		assertEquals(View.VISIBLE, retry.getVisibility());

		retry.performClick();
		// The retry reloads the feed; afterwards the content is shown again and the progress bar
		// is no longer visible.
		Stand.until("the channels again", () -> content.getVisibility() == View.VISIBLE);
		assertTrue(ReflectionHelpers.<View>getField(fragment, "progressBar").getVisibility() != View.VISIBLE);
	}

	private static HeadlineActivity open() {
		Stand.server();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The launch is sent from MainActivity, so the HeadlineActivity it starts is read from
		// that activity's started intents.
		LaunchDispatcher.launchFromJson(main, "{\"launch\":\"launch_vc_headline\",\"launchParams\":{\"title\":\"头条\"}}");
		Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(HeadlineActivity.class.getName(), intent.getComponent().getClassName());
		// The activity is also made visible, not only set up.
		return Robolectric.buildActivity(HeadlineActivity.class, intent).setup().visible().get();
	}

	private static RecyclerView firstList(HeadlineActivity activity) {
		ViewPager pager = activity.findViewById(R.id.headline_home_page);
		Stand.until("the channels", () -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
		Stand.until("the first channel's page", () -> ((HeadlineListPagerAdapter) pager.getAdapter()).getItem(0).getView() != null);
		View page = ((HeadlineListPagerAdapter) pager.getAdapter()).getItem(0).getView();
		RecyclerView list = page.findViewById(R.id.swipe_target);
		// Articles arrive after the page is created, so the method waits for at least one row.
		Stand.until("the articles", () -> list.getAdapter().getItemCount() > 0);
		layout(list);
		return list;
	}

	private static void layout(View root) {
		// The list is measured and laid out at exactly 1080 by 1920, so the RecyclerView binds the
		// rows that fit before any text is read.
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
		Stand.settle();
	}

	private static Map<String, Object> article(int i) {
		return Stand.server().module(HeadlineApi.class).articles(FIRST_CHANNEL).get(i);
	}

	private static String title(int i) {
		return String.valueOf(article(i).get("title"));
	}

	private static Long id(int i) {
		// Read as a Number, so the id works whichever integer type the server's map holds.
		return ((Number) article(i).get("id")).longValue();
	}
}
