/*
 * Launches CityListActivity under Robolectric and reads what the list shows. The rows helper
 * flattens the texts of every adapter row, group titles included, into one list. The tests check
 * that search narrows and then restores the full list, and that the letter index finds the letter
 * group rather than a checked city in the header.
 */
package com.quavafen.carlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quavafen.carlife.view.CityListAdapter;
import com.quavafen.location.city.CityInfo;
import com.quavafen.location.locator.LocationService;
import com.quavafen.quavafen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testsupport.Stand;

@RunWith(RobolectricTestRunner.class)
public class CityListActivityTest {

	@Test
	public void anEmptySearchKeepsTheFullList() {
		Stand.server();
		CityListActivity activity = Robolectric.buildActivity(CityListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CityListActivity.class)).setup().get();
		// Taken with no keyword, so this is the full list with its located, hot and letter groups.
		List<String> all = rows(activity);
		for (CityInfo city : LocationService.getInstance(activity).getCities()) {
			// Every city from the database must appear somewhere in the list.
			assertTrue(city.name, all.contains(city.name));
		}
		EditText search = activity.findViewById(R.id.search);
		// While searching, the located and hot groups are gone, leaving only the "H" title and the
		// one match.
		search.setText("hang");
		assertEquals(Arrays.asList("H", "杭州"), rows(activity));
		// Spaces trim to an empty keyword, so the list must equal the first full list, order
		// included.
		search.setText("  ");
		assertEquals(all, rows(activity));
	}

	@Test
	public void theLetterIndexFindsItsGroupBelowTheCheckedCities() {
		Stand.server();
		// Multi mode with two names checked puts a checked group above the letter groups.
		CityListActivity activity = Robolectric.buildActivity(CityListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CityListActivity.class)
						.putExtra(CityListActivity.KEY_SELECT_MODE, CityListActivity.SELECT_MODE_MULTI)
						.putStringArrayListExtra(CityListActivity.KEY_SELECT_CITYS, new ArrayList<>(Arrays.asList("广州", "杭州"))))
				.setup().get();
		CityListAdapter adapter = (CityListAdapter) activity.<ListView>findViewById(R.id.list).getAdapter();
		// The position found for 'H' must hold the title "H", the letter group's header, not a
		// checked city.
		assertEquals("H", adapter.getItem(adapter.getPositionForLetter('H')));
	}

	private static List<String> rows(CityListActivity activity) {
		ListView list = activity.findViewById(R.id.list);
		ListAdapter adapter = list.getAdapter();
		List<String> out = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			out.addAll(Stand.texts(adapter.getView(i, null, list)));
		}
		return out;
	}
}
