/*
 * Drives the group-buy list screen through search. The screen is opened from a launch JSON, and
 * the test waits until it shows the catalogue's type-13 names. It then picks a suggested keyword,
 * which narrows the list, and searches an empty keyword, which restores the whole list. Row
 * reading and tapping come from CarlifeListActivityTest's static helpers. Both search rounds share
 * the same overlay view, so opening it twice reuses the first reference.
 */
package com.quavafen.carlife.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.quavafen.jump.LaunchDispatcher;
import com.quavafen.quavafen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Arrays;
import java.util.List;

import backend.CarlifeApi;
import testsupport.Stand;

@RunWith(RobolectricTestRunner.class)
public class CarlifeGrouponListActivityTest {

	@Test
	public void suggestedKeywordListsMatchesAndAnEmptyKeywordKeepsTheList() {
		Stand.server();
		// In Robolectric the dispatch only records the started intent, which is taken off the
		// application's queue next and built by hand.
		LaunchDispatcher.dispatchJson(RuntimeEnvironment.getApplication(),
				"{\"launch\":\"launch_vc_groupbuy_list\",\"launchParams\":{\"title\":\"团购\"}}");
		Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		CarlifeGrouponListActivity activity = Robolectric.buildActivity(CarlifeGrouponListActivity.class, intent)
				.setup().get();
		assertTrue(Stand.texts(activity.findViewById(R.id.list_titlebar)).contains("团购"));
		ListView list = CarlifeListActivityTest.listView(activity);
		// names() keeps only these catalogue names out of every row text, so prices and distances
		// drop out and the list's order is kept.
		List<String> groupons = Stand.server().module(CarlifeApi.class).shopNames(13);
		Stand.until("the groupons", () -> groupons.equals(names(list, groupons)));

		View overlay = open(activity);
		// Tapping a suggestion runs that keyword's search at once and closes the overlay.
		CarlifeListActivityTest.click(overlay.findViewById(R.id.search_associate), "洗车");
		assertEquals(View.GONE, overlay.getVisibility());
		Stand.until("the matches", () -> Arrays.asList("精致洗车套餐").equals(names(list, groupons)));

		// The returned view is ignored because the overlay is the same view found earlier by id.
		open(activity);
		// The keyword searched in the first round must now be listed in the search history.
		assertTrue(CarlifeListActivityTest.rows(overlay.findViewById(R.id.search_history)).contains("洗车"));
		EditText edit = overlay.findViewById(R.id.search_edit);
		// An empty keyword followed by the search action must not filter anything. The list has to
		// come back to the full set of names.
		edit.setText("");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(View.GONE, overlay.getVisibility());
		Stand.until("the whole list again", () -> groupons.equals(names(list, groupons)));
	}

	/** Taps the title bar, which opens the search overlay. */
	private static View open(CarlifeGrouponListActivity activity) {
		// A click on the title bar opens the search overlay. The assertion makes a failure show
		// here, not later in the test.
		activity.findViewById(R.id.list_titlebar).performClick();
		View overlay = activity.findViewById(R.id.carlife_list_searchview);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		return overlay;
	}

	/**
	 * Example: rows ["精致洗车套餐", "¥88"] with known ["精致洗车套餐", …] give ["精致洗车套餐"].
	 */
	private static List<String> names(ListView list, List<String> known) {
		return CarlifeListActivityTest.names(CarlifeListActivityTest.rows(list), known);
	}
}
