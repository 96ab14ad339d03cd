/*
 * Covers the parking list screen opened from a launch JSON with serviceType 1. The tests cover the
 * first page, the type filter, loading the next page, opening a row's detail, the map button and
 * search suggestions. Each test starts from openParkingList, which dispatches the launch, builds
 * the started activity and waits for rows. The static helpers build every row through the adapter
 * and reduce the row texts to known shop names. The group-buy test reuses these helpers.
 */
package com.quavafen.carlife.list;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quavafen.carlife.detail.CarlifeDetailActivity;
import com.quavafen.carlife.map.activity.MapActivity;
import com.quavafen.jump.LaunchDispatcher;
import com.quavafen.quavafen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.CarlifeApi;
import testsupport.Stand;

@RunWith(RobolectricTestRunner.class)
public class CarlifeListActivityTest {

	@Test
	public void parkingListFromLaunchJsonShowsTheStandInsParkingLots() {
		CarlifeListActivity activity = openParkingList();
		// The catalogue's type-1 names, matching the serviceType in the launch JSON, in the order
		// the list is expected to show them.
		List<String> parking = Stand.server().module(CarlifeApi.class).shopNames(1);
		List<String> shown = rows(activity);
		// The first page holds ten lots. subList throws if the catalogue has fewer than ten, which
		// fails the test before any comparison.
		assertEquals(parking.subList(0, 10), names(shown, parking));
		assertEquals("停车场", Stand.texts(activity.findViewById(R.id.list_titlebar)).get(0));
	}

	@Test
	public void typeFilterNarrowsTheListToOpenAirLots() {
		CarlifeListActivity activity = openParkingList();
		ViewGroup bar = activity.findViewById(R.id.filter_layout);
		View type = null;
		// Finds the filter chip labelled "类型"; if several match, the last one wins. With no match,
		// type stays null and the click below throws.
		for (int i = 0; i < bar.getChildCount(); i++) {
			if ("类型".contentEquals(((TextView) bar.getChildAt(i)).getText())) {
				type = bar.getChildAt(i);
			}
		}
		type.performClick();
		ListView values = activity.<View>findViewById(R.id.list_filterlist_container).findViewById(R.id.filter_list);
		// Picks the value at index 2, building that row fresh with no convert view and passing
		// item id 0.
		values.performItemClick(values.getAdapter().getView(2, null, values), 2, 0);
		List<String> parking = Stand.server().module(CarlifeApi.class).shopNames(1);
		List<String> openAir = Arrays.asList("体育中心露天停车场", "广州塔停车场", "越秀公园停车场", "火车站广场停车场",
				"上下九停车场", "二沙岛停车场");
		// Filtering reloads from the server, so the test polls. The expected names are the
		// open-air lots in list order.
		Stand.until("the open-air lots", () -> openAir.equals(names(rows(activity), parking)));
		// The chip's label is replaced by the chosen value.
		assertEquals("露天", ((TextView) type).getText().toString());
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPage() {
		CarlifeListActivity activity = openParkingList();
		ListView list = listView(activity);
		// Gives the list an exact 480×8000 size and lays it out, so its rows exist and are
		// visible. This happens before the idle scroll callback is invoked by hand; without it the
		// list has no laid-out children.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 8000);
		activity.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		List<String> parking = Stand.server().module(CarlifeApi.class).shopNames(1);
		// After the second page is appended, the list must hold every type-1 name in order.
		Stand.until("the second page", () -> parking.equals(names(rows(activity), parking)));
	}

	@Test
	public void rowOpensTheShopsDetail() {
		CarlifeListActivity activity = openParkingList();
		click(listView(activity), "天河城停车场");
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(CarlifeDetailActivity.class.getName(), next.getComponent().getClassName());
		// The detail intent carries the row's shop id and its service type 1.
		assertEquals(1001L, next.getLongExtra(CarlifeDetailActivity.DETAIL_ID_EXTRA, 0));
		assertEquals(1, next.getIntExtra(CarlifeDetailActivity.DETAIL_TYPE_EXTRA, 0));
	}

	@Test
	public void mapButtonShowsAndOpensTheMap() {
		CarlifeListActivity activity = openParkingList();
		// The map button is reached by child index: child 2 of the title bar's child 2. Reordering
		// the title bar layout breaks this lookup.
		View map = ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.list_titlebar)).getChildAt(2)).getChildAt(2);
		assertEquals(View.VISIBLE, map.getVisibility());
		map.performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), next.getComponent().getClassName());
		// The list's service type is handed to the map under this extra key.
		assertEquals(1, next.getIntExtra("map_to_list_data_value", 0));
	}

	@Test
	public void typedSearchTextShowsTheStandInsSuggestions() {
		CarlifeListActivity activity = openParkingList();
		activity.findViewById(R.id.list_titlebar).performClick();
		View overlay = activity.findViewById(R.id.carlife_list_searchview);
		overlay.<EditText>findViewById(R.id.search_edit).setText("天河城");
		ListView suggestions = overlay.findViewById(R.id.search_associate);
		// Suggestions arrive asynchronously after the text changes, so the test polls for both
		// visibility and content.
		Stand.until("the suggestions", () -> suggestions.getVisibility() == View.VISIBLE
				&& rows(suggestions).contains("天河城停车场"));
	}

	/**
	 * Asserts the launch started CarlifeListActivity, then blocks until the first rows appear.
	 * Callers therefore get a loaded screen.
	 */
	public static CarlifeListActivity openParkingList() {
		Stand.server();
		Application app = RuntimeEnvironment.getApplication();
		LaunchDispatcher.dispatchJson(app,
				"{\"launch\":\"launch_vc_list_view\",\"launchParams\":{\"title\":\"停车场\",\"serviceType\":1}}");
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(CarlifeListActivity.class.getName(), intent.getComponent().getClassName());
		CarlifeListActivity activity = Robolectric.buildActivity(CarlifeListActivity.class, intent).setup().get();
		Stand.until("the parking lots", () -> !rows(activity).isEmpty());
		return activity;
	}

	/**
	 * The layout holds a pull-to-refresh wrapper; the real ListView is its refreshable view.
	 */
	public static ListView listView(CarlifeBaseListActivity activity) {
		return activity.<com.handmark.pulltorefresh.library.PullToRefreshListView>findViewById(R.id.carlife_list)
				.getRefreshableView();
	}

	/** The texts of every row a list holds, as the user sees them when scrolling. */
	static List<String> rows(CarlifeListActivity activity) {
		return rows(listView(activity));
	}

	/**
	 * Every adapter position is built with a null convert view, so rows outside the viewport are
	 * included. A null adapter gives an empty list. Each row's texts are appended in row order.
	 */
	public static List<String> rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		List<String> out = new ArrayList<>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (row != null) {
				out.addAll(Stand.texts(row));
			}
		}
		return out;
	}

	/** Taps the row that shows this text. */
	public static void click(ListView list, String text) {
		// Taps the first row whose texts contain the text, passing the adapter's item id. It fails
		// with an AssertionError when no row matches.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row != null && Stand.texts(row).contains(text)) {
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** The row that shows this text. */
	public static View row(ListView list, String text) {
		// Uses the same first-match search as click, but returns the row view instead of tapping
		// it.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row != null && Stand.texts(row).contains(text)) {
				return row;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/**
	 * Keeps the shown order and any duplicates. For example, shown ["A", "3km", "B"] with known
	 * ["B", "A"] gives ["A", "B"].
	 */
	static List<String> names(List<String> shown, List<String> known) {
		List<String> out = new ArrayList<>();
		for (String text : shown) {
			if (known.contains(text)) {
				out.add(text);
			}
		}
		return out;
	}
}
