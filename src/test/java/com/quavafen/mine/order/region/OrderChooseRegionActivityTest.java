/*
 * Walks the three-level region picker. Opened without extras, the activity lists provinces.
 * Picking a region with children starts the same activity for the next level, and the test builds
 * that intent as a new instance. Picking a leaf sets RESULT_OK and finishes. The results are then
 * handed upward with receiveResult, and the province's parcel must hold exactly the chosen city
 * and district.
 */
package com.quavafen.mine.order.region;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.quavafen.mine.order.Orders;
import com.quavafen.mine.order.data.OrderRegionInfo;
import com.quavafen.quavafen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

import testsupport.Stand;

@RunWith(RobolectricTestRunner.class)
public class OrderChooseRegionActivityTest {

	@Test
	public void regionChoiceWalksProvinceCityDistrict() {
		OrderChooseRegionActivity provinces = Robolectric.buildActivity(OrderChooseRegionActivity.class).setup().get();
		// Provinces are sorted before comparing because the list order is not asserted.
		assertEquals(Arrays.asList("北京", "广东", "江苏"), sorted(shown(provinces)));
		Intent cityIntent = pick(provinces, "广东");

		OrderChooseRegionActivity cities = Robolectric.buildActivity(OrderChooseRegionActivity.class, cityIntent).setup().get();
		// At a lower level the first row is the parent's name and the rest are its children.
		List<String> shown = shown(cities);
		assertEquals("广东", shown.get(0));
		assertEquals(Arrays.asList("广州", "深圳"), sorted(shown.subList(1, shown.size())));
		Intent districtIntent = pick(cities, "深圳");

		OrderChooseRegionActivity districts = Robolectric.buildActivity(OrderChooseRegionActivity.class, districtIntent).setup().get();
		shown = shown(districts);
		assertEquals("深圳", shown.get(0));
		assertEquals(Arrays.asList("南山区", "福田区"), sorted(shown.subList(1, shown.size())));
		// A leaf starts no further level; the pick finishes the activity with a result instead.
		pick(districts, "南山区");
		ShadowActivity leaf = Shadows.shadowOf(districts);
		assertEquals(Activity.RESULT_OK, leaf.getResultCode());
		assertTrue(districts.isFinishing());

		// Results go up one level at a time: the district result reaches the city screen first.
		// The city's own result then goes to the province screen.
		Shadows.shadowOf(cities).receiveResult(districtIntent, Activity.RESULT_OK, leaf.getResultIntent());
		Shadows.shadowOf(provinces).receiveResult(cityIntent, Activity.RESULT_OK, Shadows.shadowOf(cities).getResultIntent());
		OrderRegionInfo province = Shadows.shadowOf(provinces).getResultIntent().getParcelableExtra("key_order_region_info");
		assertEquals("广东", province.getName());
		OrderRegionInfo city = province.getChildren().get(0);
		assertEquals("深圳", city.getName());
		assertEquals(1, province.getChildren().size());
		assertEquals("南山区", city.getChildren().get(0).getName());
		assertEquals(1, city.getChildren().size());
		assertTrue(provinces.isFinishing());
	}

	private static List<String> shown(OrderChooseRegionActivity activity) {
		ListView list = activity.findViewById(R.id.list);
		// The region data loads after the screen is set up, so the wait is for a non-empty
		// adapter.
		Stand.until("the regions", () -> list.getAdapter().getCount() > 0);
		return Orders.rows(list);
	}

	private static List<String> sorted(List<String> names) {
		// Sorts the list passed in by natural order and returns that same list; shown builds a new
		// list each time, so nothing shared is reordered.
		names.sort(null);
		return names;
	}

	/** Taps the row of a region; a region with children starts the next level, whose intent is answered. */
	private static Intent pick(OrderChooseRegionActivity activity, String name) {
		ListView list = activity.findViewById(R.id.list);
		// The name must equal a whole row's text; otherwise indexOf gives -1.
		int position = shown(activity).indexOf(name);
		// The position also serves as the row id passed to the click.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return Shadows.shadowOf(activity).getNextStartedActivity();
	}
}
