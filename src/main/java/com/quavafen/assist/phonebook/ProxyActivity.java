/*
 * Shows the service screen for a service type taken from the intent: a list of phone book entries
 * for that type, a Baidu map fixed on the user's position, and actions to share or change that
 * position. initService maps the service type to a list view and a plan id, starts the list fetch,
 * centres the map on the last known location and asks for a fresh one. currentLatLng is the
 * position shared by every path: a location result or a place picked in MapSelectActivity sets it,
 * showLocationOnMap draws it, and the share and edit actions read it. Map lifecycle calls are
 * passed on to the MapView.
 */
package com.quavafen.assist.phonebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.quavafen.assist.AssistNetController;
import com.quavafen.assist.phonebook.callinsurance.InsuranceListView;
import com.quavafen.assist.phonebook.driverproxy.DriverProxyListView;
import com.quavafen.assist.phonebook.roadassist.RoadAssitsContentView;
import com.quavafen.base.activity.BaseDialogActivity;
import com.quavafen.carlife.map.activity.MapSelectActivity;
import com.quavafen.carlife.type.CarlifeTypeNames;
import com.quavafen.location.locator.LocationInfo;
import com.quavafen.location.locator.LocationService;
import com.quavafen.quavafen.R;
import com.quavafen.utils.AppUtils;
import com.quavafen.view.component.CompActionBar;

import java.util.ArrayList;

/**
 * 代驾
 */
public class ProxyActivity extends BaseDialogActivity implements View.OnClickListener, LocationService.LocationCallback {

	public static final String EXTRA_SERVICE_TYPE = "servicetype";
	
	private CompActionBar actionBar;

	private TextView sendLocationText;
	private TextView locationText;
	private Button editLocationButton;
	private MapView mapView;
	private BaiduMap baiduMap;
	private ViewGroup container;
	/**
	 * Stays null until a location result or a map pick arrives. The share action refuses to run
	 * while it is null.
	 */
	private LatLng currentLatLng;
	private ProgressBar progressBar;
	
	/**
	 * Null when the service type has no matching list; each use checks for that.
	 */
	private PhoneBookListView serviceView;
	
	private int serviceType;
	
	/**
	 * Zoom level used each time the map is recentred.
	 */
	private static final float DEFAULT_ZOOM = 19.0f;
	
	private AssistNetController.PhoneBookListCallback loadCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carlife_proxy_main_layout);
		
		initCallback();

		initViews();
		initService();
	}
	
	private void initCallback(){
		// The loading dialog opens before the fetch and is closed by whichever callback method
		// runs.
		showLoadingDialog();
		
		loadCallback = new AssistNetController.PhoneBookListCallback(){

			@Override
			public void onSuccess(ArrayList<PhoneBookInfo> array) {
				hideLoadingDialog();
				
				// The fetch is sent even for types that have no list view, so in that case the
				// result is dropped here.
				if (serviceView != null) {
					serviceView.setData(array);
				}
			}

			@Override
			public void onFailure() {
				hideLoadingDialog();
			}
		};
		
	}

	private void initViews() {
		actionBar = (CompActionBar) findViewById(R.id.actionbar);
		actionBar.setMenuItemDrawable(0);
		actionBar.setUpDefaultToBack(this);
		mapView = (MapView) findViewById(R.id.carlife_proxy_bdmapview);
		mapView.showScaleControl(false);
		mapView.showZoomControls(false);
		locationText = (TextView) findViewById(R.id.carlife_proxy_curlocation);
		locationText.setOnClickListener(this);
		sendLocationText = (TextView) findViewById(R.id.carlife_proxy_send_location);
		sendLocationText.setOnClickListener(this);
		editLocationButton = (Button) findViewById(R.id.carlife_proxy_edit_loc_bt);
		editLocationButton.setOnClickListener(this);
		container = (ViewGroup) findViewById(R.id.carlife_proxy_container);
		progressBar = (ProgressBar) findViewById(R.id.carlife_proxy_progressbar);
	}

	private void initService() {
		// A missing extra gives 12, which shows DriverProxyListView.
		serviceType = getIntent().getIntExtra(EXTRA_SERVICE_TYPE, 12);
		actionBar.setTitle(CarlifeTypeNames.getTypeName(this, serviceType));
		
		// 电话本列表的方案id
		int phoneBookType;
		
		AssistNetController controller = new AssistNetController();
		// Maps the service type to the list view and to the plan id sent with the fetch: 12 gives
		// 1, 18 gives 2 and 11 gives 3. Any other type fetches plan 0 and shows no list.
		switch (serviceType) {
            case 12:
                serviceView = new DriverProxyListView(this);
                phoneBookType = 1;
                break;

            case 18:
                serviceView = new InsuranceListView(this);
                phoneBookType = 2;
                break;

            case 11:
                serviceView = new RoadAssitsContentView(this);
                ViewGroup.MarginLayoutParams mlps = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
                // The params object is changed in place. The addView below requests a new layout,
                // which applies the margin.
                mlps.topMargin = 0;
                phoneBookType = 3;
                break;

            default:
                phoneBookType = 0;
                break;
        }

		controller.fetchPhoneBookList(phoneBookType, loadCallback);
		
		if (serviceView != null) {
			container.addView(serviceView.getView());
		}

		// 百度地图端初始化
		baiduMap = mapView.getMap();
		
		// The my-location layer uses the selected-position icon in NORMAL mode, which does not
		// move the map to follow the location.
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.map_location_position_mark_selected);
		MyLocationConfiguration configura = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, false, bitmap);
		baiduMap.setMyLocationConfigeration(configura);
		

		// With all gestures off, the map moves only through the animateMapStatus calls in this
		// class.
		baiduMap.getUiSettings().setZoomGesturesEnabled(false);
		baiduMap.getUiSettings().setRotateGesturesEnabled(false);
		baiduMap.getUiSettings().setScrollGesturesEnabled(false);

		// The last cached position, if there is one, is shown at once, before the fresh request
		// below answers.
		LatLng latLng = LocationService.getInstance(this).getLatLng();
		if (latLng != null) {
			MyLocationData locData = new MyLocationData.Builder()
                    .latitude(latLng.latitude)
                    .longitude(latLng.longitude)
                    .build();
			baiduMap.setMyLocationData(locData);
			MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(latLng, DEFAULT_ZOOM);
			baiduMap.animateMapStatus(mapStatusUpdate);
		}

		// The answer arrives in onLocationReceived, which also hides the progress bar.
		LocationService.getInstance(this).requestLocation(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.carlife_proxy_send_location: {
			// Until a position is known, a toast replaces the share.
			if (currentLatLng == null) {
				Toast.makeText(this, getString(R.string.carlife_proxy_locating), Toast.LENGTH_SHORT).show();
			} else {
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.map_mylocation_send_title)); // 主题   
				// The shared text joins the displayed place name, the latitude and longitude, and
				// the Baidu marker address from buildShareUrl.
				sendIntent.putExtra(Intent.EXTRA_TEXT, "我现在的位置在：" + locationText.getText() + ", GPS坐标为：" + currentLatLng.latitude +
						"(纬度) " + currentLatLng.longitude + "(经度) " + buildShareUrl());
		        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        AppUtils.startActivitySafely(ProxyActivity.this, 
		        		Intent.createChooser(sendIntent, getString(R.string.map_mylocation_send_title)));
			}
		}
			break;
		case R.id.carlife_proxy_edit_loc_bt:
			Intent intent = new Intent(this, MapSelectActivity.class);
			// Without a known position, MapSelectActivity opens with no start coordinates.
			if(currentLatLng != null){
				intent.putExtra("position_latitude", currentLatLng.latitude);
				intent.putExtra("position_longitude", currentLatLng.longitude);
			}
			
			startActivityForResult(intent, REQUEST_MAP_SELECTOR);
			break;
		}

	}

	private String buildShareUrl(){
		StringBuilder buffer = new StringBuilder();
		// The location is written as latitude, comma, longitude; for example 31.2 and 121.5 give
		// 31.2,121.5. The title and the place name are URI-encoded. This is only called from the
		// share branch, where currentLatLng is not null.
		buffer.append(currentLatLng.latitude).append(",").append(currentLatLng.longitude);
		String bdsrc = "examplecorp|exampleapp";
		String url = "http://api.map.baidu.com/marker?location=" + buffer.toString() + "&title=" + 
				Uri.encode("我的位置") + "&content=" + 
				Uri.encode(locationText.getText().toString()) + "&output=html&coord_type=bd09ll&src=" + bdsrc;
		return url;
	}
	
	private static final int REQUEST_MAP_SELECTOR = 106;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result for REQUEST_MAP_SELECTOR is used, and missing coordinate extras
		// become 0.
		if(resultCode == Activity.RESULT_OK && requestCode == REQUEST_MAP_SELECTOR){
			String name = data.getStringExtra("selected_position");
			double lat = data.getDoubleExtra("selected_postion_latitude", 0);
			double lon = data.getDoubleExtra("selected_postion_longtude", 0);
			locationText.setText(name);
			// The picked place replaces currentLatLng, so later share and edit actions use it
			// until another location result arrives.
			currentLatLng = new LatLng(lat, lon);
			showLocationOnMap(currentLatLng);
		}
	}

	@Override
	public void onLocationReceived(LocationInfo result) {
		// The progress bar is hidden even when the result is null.
		progressBar.setVisibility(View.GONE);
		if (result != null) {
			// A result that arrives after a map pick overwrites the picked position.
			currentLatLng = result.getLatLng();
			locationText.setText(result.getCityName());
			showLocationOnMap(currentLatLng);
		}
	}

	
	private void showLocationOnMap(LatLng point) {
		// Does nothing when point is null or after onDestroy has cleared mapView.
		if (mapView != null && point != null) {
			// Clearing first removes the previous marker, so only one is shown.
			baiduMap.clear();
			BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.map_location_position_mark_selected);
			MarkerOptions markerOptions = new MarkerOptions().position(point).icon(bitmap);
			baiduMap.addOverlay(markerOptions);

			MyLocationData locData = new MyLocationData.Builder()
                    .latitude(point.latitude)
                    .longitude(point.longitude)
                    .build();
			baiduMap.setMyLocationData(locData);
			MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(new LatLng(point.latitude, point.longitude), DEFAULT_ZOOM);
			baiduMap.animateMapStatus(mapStatusUpdate);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}


	@Override
	protected void onDestroy() {
		// The my-location layer is turned off before the view is destroyed. Exceptions from
		// MapView.onDestroy are ignored, and mapView is cleared so any later showLocationOnMap
		// call skips the map.
		baiduMap.setMyLocationEnabled(false);
		if (mapView != null) {
			try {
				mapView.onDestroy();
			} catch (Exception e) {

			}
			mapView = null;
		}
		super.onDestroy();
	}
}
