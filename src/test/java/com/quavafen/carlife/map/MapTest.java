/*
 * Covers the map screens end to end. These are the map opened by an app link, switching to the gas
 * tab with its fuel-type dialog, picking a point for the assist screen, and following a marker
 * into route planning and external navigation. Map results are checked against the MapApi
 * catalogue. The check compares the shops inside the map's current bounds with the bottom list and
 * the markers. requestedTypes records every type the screen asked for, and tests keep an index
 * into it so that only later requests are compared. The local until runs the main looper's clock
 * forward, because the screens post delayed work.
 */
package com.quavafen.carlife.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.quavafen.assist.AssistActivity;
import com.quavafen.carlife.map.activity.MapActivity;
import com.quavafen.carlife.map.activity.MapNaviActivity;
import com.quavafen.carlife.map.activity.MapSelectActivity;
import com.quavafen.carlife.map.view.MarkerDetailView;
import com.quavafen.constants.config.AppStartConfig;
import com.quavafen.jump.AppLinksIntentActivity;
import com.quavafen.push.Pushes;
import com.quavafen.quavafen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.MapApi;
import testsupport.Stand;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

	/** Like Stand.until, but lets the main looper's clock run on, for the screens' delayed posts. */
	private static void until(String what, BooleanSupplier condition) {
		// Allows 15 seconds of wall time. Each round advances the main looper's clock by 100 ms
		// and then sleeps 10 ms, so background threads can post their results.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Only markers with a non-negative z-index are counted; other overlays and negatively indexed
	 * markers are left out.
	 */
	private static List<Marker> markers(BaiduMap map) {
		List<Marker> out = new ArrayList<>();
		for (Overlay o : map.getOverlays()) {
			if (o instanceof Marker && ((Marker) o).getZIndex() >= 0) {
				out.add((Marker) o);
			}
		}
		return out;
	}

	/**
	 * Returns the first MarkerDetailView among the map view's direct children, or null when none
	 * has been added.
	 */
	private static MarkerDetailView detailOf(MapView mapView) {
		for (int i = 0; i < mapView.getChildCount(); i++) {
			if (mapView.getChildAt(i) instanceof MarkerDetailView) {
				return (MarkerDetailView) mapView.getChildAt(i);
			}
		}
		return null;
	}

	/** The shop names the bottom list shows. */
	private static Set<String> listed(Activity activity) {
		// A set, so order and duplicate names do not matter in the comparison.
		ListView list = activity.findViewById(R.id.map_item_list_in_bottom_line);
		Set<String> out = new HashSet<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.arround_name)).getText().toString());
		}
		return out;
	}

	/** The catalogue's shops of the type inside the map's view. */
	private static Set<String> inView(MapApi api, int type, BaiduMap map) {
		// Converts the bounds into a centre and spans. For example, NE (23.2, 113.4) and SW (23.0,
		// 113.2) give centre (23.1, 113.3), longitude span 0.2 and latitude span 0.2. The
		// arguments are passed as type, latitude, longitude, longitude span, latitude span.
		LatLngBounds b = map.getMapStatus().bound;
		return new HashSet<>(api.shopNamesInRect(type, (b.northeast.latitude + b.southwest.latitude) / 2,
				(b.northeast.longitude + b.southwest.longitude) / 2, b.northeast.longitude - b.southwest.longitude,
				b.northeast.latitude - b.southwest.latitude));
	}

	/** Waits until the list and the markers show the shops of the type in view; returns the types asked since. */
	private static Set<Integer> showsShopsInView(MapApi api, int type, Activity activity, int asked) {
		BaiduMap map = ((MapView) activity.findViewById(R.id.bdmapview)).getMap();
		// The condition passes only once the list is non-empty and equals the catalogue's shops in
		// view. There must also be at least one marker, and every marker must lie inside the
		// current bounds.
		until("the shops in view", () -> !listed(activity).isEmpty() && listed(activity).equals(inView(api, type, map))
				&& !markers(map).isEmpty() && markers(map).stream().allMatch(m -> map.getMapStatus().bound.contains(m.getPosition())));
		// Returns the types requested from index asked onward. subList throws if asked exceeds the
		// number of requests.
		return new HashSet<>(api.requestedTypes().subList(asked, api.requestedTypes().size()));
	}

	@Test
	public void theParkingLinkOpensTheMapWithTheParkingShopsInViewAsMarkersAndInTheList() {
		MapApi api = Stand.server().module(MapApi.class);
		// Counts the requests made before this test, so earlier tests' requests are excluded from
		// the result.
		int asked = api.requestedTypes().size();
		AppLinksIntentActivity link = Robolectric.buildActivity(AppLinksIntentActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("xmiles://home/action/1"))).setup().get();
		// The link activity only forwards; its next started intent is the map, built here.
		MapActivity map = Robolectric.buildActivity(MapActivity.class, Shadows.shadowOf(link).getNextStartedActivity()).setup().get();
		TabLayout.Tab parking = ((TabLayout) map.findViewById(R.id.tabLayout)).getTabAt(1);
		// Tab index 1 must read "停车场" and be selected.
		assertTrue("停车场".equals(parking.getText().toString()) && parking.isSelected());
		// The map must have asked only for type 1.
		assertEquals(Collections.singleton(1), showsShopsInView(api, 1, map, asked));
	}

	@Test
	public void choosingTheGasTabAsksForTheGasTypeThenForTheGasStationsInView() {
		MapApi api = Stand.server().module(MapApi.class);
		// Clears earlier pushes, then delivers a sync push with operate 4. The test waits until
		// the stored gas configs are non-empty, because the gas tab's dialog lists them.
		Pushes.reset();
		Pushes.deliver("{\"title\":\"" + Pushes.id("sync") + "\",\"notifyType\":0,\"responseType\":0,\"responseParams\":{\"operate\":4}}");
		Pushes.until("the gas types", () -> !AppStartConfig.getInstance(Pushes.app()).getConfigStore().loadGasConfigs().isEmpty());
		Intent open = new Intent(RuntimeEnvironment.getApplication(), MapActivity.class);
		open.putExtra("map_to_list_data_value", 1);
		MapActivity activity = Robolectric.buildActivity(MapActivity.class, open).setup().get();
		// Lets the type-1 load finish first. The request count taken next then isolates what the
		// gas tab asks for.
		showsShopsInView(api, 1, activity, 0);
		int asked = api.requestedTypes().size();
		((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(0).select();
		until("the gas type dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog dialog = Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The dialog's items are the stored fuel types, in their stored order.
		assertEquals("[92#, 95#, 0#]", Arrays.toString(dialog.getItems()));
		// Index 1 chooses "95#", which the screen shows as the selected fuel type.
		dialog.clickOnItem(1);
		assertEquals("95#", ((TextView) activity.findViewById(R.id.map_setgas_type_text)).getText().toString());
		// After choosing a fuel, the screen asks only for type 4.
		assertEquals(Collections.singleton(4), showsShopsInView(api, 4, activity, asked));
	}

	@Test
	public void pickingAPointOnTheMapReturnsItToTheAssistScreen() {
		Stand.server();
		AssistActivity assist = Robolectric.buildActivity(AssistActivity.class).setup().get();
		assist.findViewById(R.id.carlife_assist_edit_loc_bt).performClick();
		// The assist screen starts the picker for a result; the recorded request is later used to
		// hand the result back.
		ShadowActivity.IntentForResult pick = Shadows.shadowOf(assist).getNextStartedActivityForResult();
		assertEquals(MapSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
		MapSelectActivity select = Robolectric.buildActivity(MapSelectActivity.class, pick.intent).setup().get();
		// Waits until the latest dialog is no longer showing, so the picker is interactive.
		until("the first fix", () -> !ShadowDialog.getLatestDialog().isShowing());

		LatLng point = new LatLng(23.1248, 113.2688);
		ReverseGeoCodeResult place = new ReverseGeoCodeResult();
		place.setLocation(point);
		place.setAddress("广东省广州市越秀区北京路");
		// Queues the answer for the next reverse geocode, then moves the map to the same point to
		// trigger that lookup.
		GeoCoder.setNextReverseGeoCodeResult(place);
		((MapView) select.findViewById(R.id.bdmapview)).getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(point));
		TextView address = select.findViewById(R.id.map_location_cur_selected_position_textview);
		// The shown address is the geocoded one without its leading "广东省".
		until("the picked address", () -> "广州市越秀区北京路".equals(address.getText().toString()));
		// a point the lookup finds nothing for keeps the last pick
		((MapView) select.findViewById(R.id.bdmapview)).getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(23.2, 113.4)));
		// The second point has no queued answer.
		Stand.settle();
		assertEquals("广州市越秀区北京路", address.getText().toString());
		// Confirming finishes the picker with its result.
		select.findViewById(R.id.edit).performClick();
		assertTrue(select.isFinishing());

		// Feeds the picker's result code and intent back into the assist screen, as the system
		// would on return.
		Shadows.shadowOf(assist).receiveResult(pick.intent, Shadows.shadowOf(select).getResultCode(), Shadows.shadowOf(select).getResultIntent());
		assertEquals("广州市越秀区北京路", ((TextView) assist.findViewById(R.id.carlife_assist_curlocation)).getText().toString());
	}

	@Test
	public void markerOpensDetailWhoseGotoPlansTheRouteAndOpensExternalNavigation() {
		MapApi api = Stand.server().module(MapApi.class);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), MapActivity.class);
		open.putExtra("map_to_list_data_value", 1);
		MapActivity activity = Robolectric.buildActivity(MapActivity.class, open).setup().get();
		MapView mapView = activity.findViewById(R.id.bdmapview);
		// The marker query runs in the background; the test waits for the first markers.
		until("markers", () -> !markers(mapView.getMap()).isEmpty());
		assertTrue(api.requestedTypes().contains(1));
		Marker marker = markers(mapView.getMap()).get(0);
		mapView.getMap().performMarkerClick(marker);
		// The marker click adds a MarkerDetailView to the map view; settling lets that happen
		// before the lookup.
		Stand.settle();
		MarkerDetailView detail = detailOf(mapView);
		String name = ((TextView) detail.findViewById(R.id.marker_detail_arround_name)).getText().toString();
		assertTrue(name, !name.isEmpty());
		detail.findViewById(R.id.marker_detail_goto_button).performClick();
		Intent navi = Shadows.shadowOf(activity).getNextStartedActivity();
		// Sometimes no activity starts directly. In that case a dialog is showing first, and its
		// positive button leads on to the navigation screen.
		if (navi == null) {
			((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			navi = Shadows.shadowOf(activity).getNextStartedActivity();
		}
		assertEquals(MapNaviActivity.class.getName(), navi.getComponent().getClassName());
		assertEquals(name, navi.getStringExtra("title_name"));
		// The destination latitude must match the tapped marker's, to within 1e-6.
		assertEquals(marker.getPosition().latitude, navi.getDoubleExtra("position_latitude", 0), 1e-6);

		// A one-step route from a fixed start to the marker, queued so that the navigation
		// screen's route search gets it when built.
		DrivingRouteLine.DrivingStep step = new DrivingRouteLine.DrivingStep();
		step.setEntrance(RouteNode.location(new LatLng(23.129110, 113.264385)));
		step.setExit(RouteNode.location(marker.getPosition()));
		step.setInstructions("沿府前路直行");
		step.setExitInstructions("直行");
		DrivingRouteLine line = new DrivingRouteLine();
		line.setSteps(Arrays.asList(step));
		DrivingRouteResult route = new DrivingRouteResult();
		route.setRouteLines(Arrays.asList(line));
		RoutePlanSearch.setNextDrivingRouteResult(route);
		MapNaviActivity naviScreen = Robolectric.buildActivity(MapNaviActivity.class, navi).setup().get();
		View start = naviScreen.findViewById(R.id.map_navigation_start_bt);
		// The start button appears only once the route result has been handled.
		until("the start button", () -> start.getVisibility() == View.VISIBLE);
		start.performClick();
		Intent external = Shadows.shadowOf(naviScreen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, external.getAction());
		// The external intent must be a geo URI. Its latitude starts with 23.1 and its longitude
		// with 113., and the query equals the navigation end address handed to the screen.
		assertTrue(external.getDataString(), external.getDataString().matches("geo:23\\.1\\d*,113\\.\\d+\\?q=" + navi.getStringExtra("navigation_end_addr")));
	}
}
