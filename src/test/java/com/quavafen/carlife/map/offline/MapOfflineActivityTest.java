/*
 * Covers the offline map city list and the start of a download. The test supplies the Baidu
 * offline city list, waits for a located city, and opens the offline screen from settings. It
 * expands a province and downloads one of its cities, then checks the list row and the download
 * tab. Sizes come from city(), so each city's shown size follows from its id.
 */
package com.quavafen.carlife.map.offline;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.quavafen.location.locator.LocationInfo;
import com.quavafen.location.locator.LocationService;
import com.quavafen.quavafen.R;
import com.quavafen.setttings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import testsupport.Stand;

@RunWith(RobolectricTestRunner.class)
public class MapOfflineActivityTest {

	/**
	 * The size is set to id mebibytes, so id 257 becomes 269484032 bytes and is shown as "257.0M".
	 * A null children list marks a city with no sub-cities.
	 */
	private static MKOLSearchRecord city(int id, String name, ArrayList<MKOLSearchRecord> children) {
		MKOLSearchRecord record = new MKOLSearchRecord();
		record.cityID = id;
		record.cityName = name;
		record.size = id * 1024L * 1024L;
		record.childCities = children;
		return record;
	}

	@Test
	public void theCityListShowsTheHandedInCitiesAndAProvinceCityStartsDownloading() {
		MKOfflineMap.setOfflineCityList(Arrays.asList(city(131, "北京市", null), city(7, "广东省",
				new ArrayList<>(Arrays.asList(city(257, "广州市", null), city(340, "深圳市", null))))));
		AtomicReference<LocationInfo> located = new AtomicReference<>();
		// The location must be known first, because the list's current-city group shows the
		// located city, "广州市".
		LocationService.getInstance(RuntimeEnvironment.getApplication()).addCallbackAndStart(located::set);
		Stand.until("the located city", () -> located.get() != null);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.offline_map_item).performClick();
		Intent intent = Shadows.shadowOf(settings).getNextStartedActivity();
		MapOfflineActivity offline = Robolectric.buildActivity(MapOfflineActivity.class, intent).setup().get();
		ExpandableListView cities = offline.findViewById(R.id.map_offline_city_list);
		assertEquals(View.VISIBLE, cities.getVisibility());
		// The rows are: current-city header, the current city, the all-cities header, "北京市" with
		// its size, and the province "广东省" still collapsed.
		assertEquals(Arrays.asList("当前城市", "广州市", "257.0M", "全部城市", "北京市", "131.0M", "广东省"), Stand.rows(cities));

		// Flat position 4 is the "广东省" group; clicking it expands the group's two cities beneath
		// it.
		cities.performItemClick(null, 4, 0);
		Stand.settle();
		assertEquals(Arrays.asList("当前城市", "广州市", "257.0M", "全部城市", "北京市", "131.0M", "广东省",
				"广州市", "257.0M", "深圳市", "340.0M"), Stand.texts(cities));
		// Position 6 is "深圳市", the second child after "广东省" at 4 and "广州市" at 5. The download asks
		// for confirmation, which the positive button gives.
		cities.performItemClick(null, 6, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Texts 9 to 11 are the expanded "深圳市" row: name, size, then its download state.
		Stand.until("the download state", () -> Stand.texts(cities).subList(9, 12).equals(Arrays.asList("深圳市", "340.0M", "正在下载(0%)")));

		((TabLayout) offline.findViewById(R.id.tabLayout)).getTabAt(0).select();
		Stand.settle();
		assertEquals(Arrays.asList("正在下载", "深圳市", "340.0M", "0%", "暂停"),
				Stand.texts(offline.findViewById(R.id.map_offline_download_list)));
	}
}
