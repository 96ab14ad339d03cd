package com.quavafen.carlife.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.quavafen.carlife.map.activity.MapActivity;
import com.quavafen.carlife.map.activity.MapNaviActivity;
import com.quavafen.carlife.map.view.MarkerDetailView;
import com.quavafen.quavafen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.MapApi;
import testsupport.Stand;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

	/** Like Stand.until, but lets the main looper's clock run on, for the screens' delayed posts. */
	private static void until(String what, BooleanSupplier condition) {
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

	private static List<Marker> markers(BaiduMap map) {
		List<Marker> out = new ArrayList<>();
		for (Overlay o : map.getOverlays()) {
			if (o instanceof Marker && ((Marker) o).getZIndex() >= 0) {
				out.add((Marker) o);
			}
		}
		return out;
	}

	private static MarkerDetailView detailOf(MapView mapView) {
		for (int i = 0; i < mapView.getChildCount(); i++) {
			if (mapView.getChildAt(i) instanceof MarkerDetailView) {
				return (MarkerDetailView) mapView.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void markerOpensDetailAndGotoStartsNavigation() {
		MapApi api = Stand.server().module(MapApi.class);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), MapActivity.class);
		open.putExtra("map_to_list_data_value", 1);
		MapActivity activity = Robolectric.buildActivity(MapActivity.class, open).setup().get();
		MapView mapView = activity.findViewById(R.id.bdmapview);
		until("markers", () -> !markers(mapView.getMap()).isEmpty());
		assertTrue(api.requestedTypes().contains(1));
		Marker marker = markers(mapView.getMap()).get(0);
		mapView.getMap().performMarkerClick(marker);
		Stand.settle();
		MarkerDetailView detail = detailOf(mapView);
		String name = ((TextView) detail.findViewById(R.id.marker_detail_arround_name)).getText().toString();
		assertTrue(name, !name.isEmpty());
		detail.findViewById(R.id.marker_detail_goto_button).performClick();
		Intent navi = Shadows.shadowOf(activity).getNextStartedActivity();
		if (navi == null) {
			((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			navi = Shadows.shadowOf(activity).getNextStartedActivity();
		}
		assertEquals(MapNaviActivity.class.getName(), navi.getComponent().getClassName());
		assertEquals(name, navi.getStringExtra("title_name"));
		assertEquals(marker.getPosition().latitude, navi.getDoubleExtra("position_latitude", 0), 1e-6);
	}
}
