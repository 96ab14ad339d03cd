/*
 * Lets the user pick a map location by moving the map under a fixed on-screen pin, then returns it
 * to the calling activity. When the map stops moving, the pixel under the pin is converted to
 * coordinates and reverse-geocoded. A successful result fills selectedAddress, selectedLatLng and
 * the address label. Choosing a search keyword forward-geocodes it and only recenters the map, so
 * the picked point always comes from a reverse-geocode result. The constructor runs initContainer,
 * which creates searchBox, before setupActionBar can use it; setupActionBar creates searchHistory,
 * which onKeywordSelected needs.
 */
package com.quavafen.carlife.map;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.quavafen.carlife.map.marker.SearchHistory;
import com.quavafen.carlife.map.view.CompMapSearchBox;
import com.quavafen.carlife.map.view.MapMarkPositionView;
import com.quavafen.carlife.map.view.MapSearchTipView;
import com.quavafen.location.locator.LocationService;
import com.quavafen.quavafen.R;
import com.quavafen.view.component.CompActionBar;

import java.util.ArrayList;

/**
 * Picking out a user location mode. User selects a point from current map
 * center, via dragging map or giving him a key word.
 */

public class LocationPickerMode extends BaseMapHelper implements CompMapSearchBox.SearchKeyCallback {

	/**
	 * Reverse-geocodes the pin position. It is created once in initContainer, so it is non-null
	 * from construction on, and destroy releases it.
	 */
	private GeoCoder geoCoder;
	private SearchHistory searchHistory;
	private CompMapSearchBox searchBox;
	/**
	 * The last successful reverse-geocode result; selectedAddress and selectedLatLng are set
	 * together in the listener, and both stay null until the first success.
	 */
	private String selectedAddress = null;
	private LatLng selectedLatLng = null;

	// view
	private TextView addressTextView = null;
	private LinearLayout loadingLayout = null;
	private MapMarkPositionView markPositionView;
	private MapSearchTipView searchTipView;

	public LocationPickerMode(Activity activity, MapView mapView, ViewGroup layout) {
		super(activity, mapView);
		initContainer(layout);
	}

	@Override
	public void setupActionBar(CompActionBar bar, Object... args) {
		bar.setTitle(activity.getResources().getString(R.string.map_mode_type_title));
		bar.setRightTextVisibility(View.VISIBLE);
		bar.setRightText(R.string.confirm);
		bar.setRigthTextClickListner(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirm does nothing until a reverse geocode has succeeded at least once.
				if (selectedLatLng != null) {
					// return to caller
					Intent intent = new Intent();
					// The caller receives the address and coordinates under these exact keys,
					// spellings included, so changing a key changes the result contract.
					intent.putExtra("selected_position", selectedAddress);
					intent.putExtra("selected_postion_latitude", selectedLatLng.latitude);
					intent.putExtra("selected_postion_longtude", selectedLatLng.longitude);
					activity.setResult(Activity.RESULT_OK, intent);
					activity.finish();
				}
			}
		});

		// search history controller
		searchHistory = new SearchHistory(activity);
		// searchHistory is created here rather than in initContainer, so keyword selection relies
		// on this method having run first.
		searchHistory.setCityCode(21);
		searchBox.setSearchHistoryController(searchHistory);
	}

	@Override
	public void onLocationUpdate(BDLocation location) {
		if (location != null) {
			this.location = location;
			// Each non-null fix zooms the map to level 19 and copies the GPS city into the search
			// box, which scopes keyword geocoding to that city.
			MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(19);
			baiduMap.animateMapStatus(mapStatusUpdate);

			searchBox.setCityName(LocationService.getInstance(activity).getGpsCity().name);
		}
	}

	@Override
	public void destroy() {
		super.destroy();
		geoCoder.destroy();
	}

	@Override
	public boolean isReady() {
		return false;
	}

	@Override
	protected void initContainer(ViewGroup layout) {

		// address text
		((LinearLayout) layout.findViewById(R.id.map_location_cur_selected_position_tip_linearlayout)).setVisibility(View.VISIBLE);
		addressTextView = (TextView) layout.findViewById(R.id.map_location_cur_selected_position_textview);
		loadingLayout = (LinearLayout) layout.findViewById(R.id.map_bottom_loadingline);
		// The loading line stays hidden until onMapStatusChangeFinish starts a reverse geocode.
		loadingLayout.setVisibility(View.GONE);

		((ImageButton) layout.findViewById(R.id.map_location_my_position_button)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refresh();
			}
		});

		// geo coder for reverse searching
		geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				// Results are dropped after destroy or before the first fix, because the city used
				// for trimming comes from location.
				if (isDestroyed() || location == null) {
					return;
				}
				// On failure only the loading line hides; the previous selection and label are
				// kept.
				if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
					loadingLayout.setVisibility(View.GONE);
					return;
				}
				String city = location.getCity();
				String address = result.getAddress();
				// The address is trimmed to start at the city name, e.g. city "C" in "P C Road 5"
				// gives "C Road 5". With no match or null values, the full address is kept.
				if (address != null && city != null && address.contains(city)) {
					selectedAddress = address.substring(address.indexOf(city), address.length());
				} else {
					selectedAddress = address;
				}
				// The stored coordinates are taken from the result, not from the projected pin
				// point.
				selectedLatLng = result.getLocation();
				loadingLayout.setVisibility(View.GONE);
				addressTextView.setText(selectedAddress);
			}

			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
				// Not using this.
			}
		});

		// tranffic button
		TextView trafficButton = (TextView) layout.findViewById(R.id.map_tranffic_bt);
		trafficButton.setVisibility(View.GONE);

		// zoom button
		setZoomButtons((ImageView) layout.findViewById(R.id.map_scale_bt_zoomin), (ImageView) layout.findViewById(R.id.map_scale_bt_zoomout));

		searchBox = (CompMapSearchBox) layout.findViewById(R.id.map_location_comp_search_box);
		searchBox.setVisibility(View.VISIBLE);
		searchBox.setSearchKeyCallBack(this);

		searchTipView = (MapSearchTipView) layout.findViewById(R.id.map_search_tip_view);
		searchTipView.setSearchCallBack(this);

		markPositionView = (MapMarkPositionView) layout.findViewById(R.id.map_selected_position_view);
		markPositionView.setVisibility(View.VISIBLE);
		
		setSearchTipView(searchTipView);
	}

	@Override
	public void onMapStatusChangeFinish(MapStatus status) {
		if (!isMapLoaded() || isDestroyed()) {
			return;
		}
		// get circle center
		LatLng circleCenter = baiduMap.getProjection().fromScreenLocation(
				new Point(MapMarkPositionView.centerX, MapMarkPositionView.centerY));
		// get address
		geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(circleCenter));
		suspended = true;
		// The loading line stays visible until the reverse-geocode listener hides it.
		loadingLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onMapLoaded() {
		super.onMapLoaded();
		int bottomMargin = activity.getResources().getDimensionPixelOffset(R.dimen.map_select_scale_contorl_margin_bottom);
		int leftMargin = activity.getResources().getDimensionPixelOffset(R.dimen.map_scale_contorl_margin_left);
		// The scale control is placed after load from the map view's laid-out bottom, e.g. bottom
		// 1000 px and margin 120 px put it at y 880.
		int bottom = mapView.getBottom() - bottomMargin;
		mapView.setScaleControlPosition(new Point(leftMargin, bottom));
	}

	@Override
	public void onKeywordSelected(String searchKey) {
		// The keyword only recenters the map; it is also recorded in history, and the adapter is
		// refreshed so the box shows the new entry.
		geocodeAddress(searchKey);
		searchHistory.addEntry(searchKey);
		searchBox.getHistoryAdapter().notifyDataSetChanged();
	}

	private void geocodeAddress(final String address) {
		setLoading(true);
		// A separate GeoCoder is used for each keyword, so forward results never reach the reverse
		// listener on geoCoder.
		final GeoCoder searchPos = GeoCoder.newInstance();
		searchPos.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				// Not using this.
			}

			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
				setLoading(false);
				if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
					baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(result.getLocation()));
					searchPos.destroy();
				} else {
					showToast(activity.getString(R.string.map_search_nodata));
				}
			}
		});
		searchPos.geocode(new GeoCodeOption().city(searchBox.getCityName()).address(address));
	}

	@Override
	public void registerSensor() {
		setLoading(false);
		searchBox.hideTips();
	}

	@Override
	public void onSearchSubmitted(ArrayList<SuggestionResult.SuggestionInfo> result, String key) {
		// With suggestions, the tip view is made visible; in both cases the list, key and city are
		// passed to it.
		if (null == result || result.isEmpty()) {
			setLoading(true);
		} else {
			searchTipView.setVisibility(View.VISIBLE);
		}
		searchTipView.showSuggestions(result, key, searchBox.getCityName());
	}

}
