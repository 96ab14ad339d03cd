/*
 * Shows a Baidu map whose behaviour is chosen by tabs: each tab carries a MapServiceItem, and
 * selecting it replaces mapFeature with a NearbyServiceMapController for types 4, 1, 2 or 5, or a
 * MapController for 21, and saves the type as the last choice. onCreate configures the
 * LocationClient, then builds the views, the tabs and the first camera position, while onStart and
 * onStop start and stop location updates. Good fixes flow through handleLocation, which hands the
 * first one to mapFeature once the map is ready and afterwards tunes the scan interval. Push
 * messages arrive on a separate looper, are filtered, and drive a frame animation in the action
 * bar icon.
 */
package com.quavafen.carlife.map.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.quavafen.base.activity.BaseDialogActivity;
import com.quavafen.carlife.bean.MapOperation;
import com.quavafen.carlife.filter.TypeMessageFilter;
import com.quavafen.carlife.map.BaseMapHelper;
import com.quavafen.carlife.map.MapController;
import com.quavafen.carlife.map.MapService;
import com.quavafen.carlife.map.NearbyServiceMapController;
import com.quavafen.carlife.map.core.MapSessionManager;
import com.quavafen.carlife.map.core.MapTabPreferences;
import com.quavafen.carlife.map.data.MapServiceItem;
import com.quavafen.location.locator.LocationService;
import com.quavafen.push.PushManager2;
import com.quavafen.push.data.MessageInfo;
import com.quavafen.push.data.filter.MessageFilter;
import com.quavafen.push.thread.PushLooperHolder;
import com.quavafen.quavafen.R;
import com.quavafen.util.display.DensityUtils;
import com.quavafen.view.component.CompActionBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地图界面
 * 
 */
public class MapActivity extends BaseDialogActivity implements TabLayout.OnTabSelectedListener ,BDLocationListener {
	// 定义地图模式
	public static final int MODE_LOCATE = 1;// 定位
	public static final int MODE_ROUTE = 2;// 线路规划
	public static final int MODE_SERVICE = 3;// 加油站、停车场
	public static final int MODE_TRAFFIC = 4;// 实时路况
	
	/**
	 * 传递经纬度过来
	 * EXTRA_LATITUDE =  position_latitude(type=Double)
	 * EXTRA_LONGITUDE = position_longitude(type=Double)
	 * 如果经纬度任一等于0，则不使用传入的位置
	 */
	public static final String EXTRA_LATITUDE = "position_latitude";
	public static final String EXTRA_LONGITUDE = "position_longitude";
	
	/**资源列表数据**/
	public static final String EXTRA_MAP_LIST_NAME = "map_to_list_data_name";    //汉字名字
	/**
	 * Read in initTabs as the initially selected service type, defaulting to 4 when the extra is
	 * absent.
	 */
	public static final String EXTRA_MAP_LIST_VALUE = "map_to_list_data_value";	 //name对应的值
	/**
	 * When this extra holds a non-empty list, it replaces the default tabs, lets a positive
	 * remembered type win over EXTRA_MAP_LIST_VALUE, and allows the chooser dialog.
	 */
	public static final String EXTRA_MAP_LIST_DATA = "map_to_list_data_list";	// 服务列表

	/**
	 * locateInitialPosition reads this to choose between geocoding the current city and using a
	 * coordinate, and switchMode overwrites it on each tab change.
	 */
	protected int mode = MODE_SERVICE;

	/**
	 * Used while retrying after failed fixes and right after the position has moved.
	 */
	private static final int SCAN_SPAN_FAST = 1000; // 频繁1秒
	private static final int SCAN_SPAN_NORMAL = 5000; // 普通5秒
	/**
	 * Ceiling for updateScanSpan, which raises the span in 1000 ms steps while the position stays
	 * put.
	 */
	private static final int SCAN_SPAN_MAX = 1000 * 20; // 最大换成20秒
	/**
	 * Limits failed-fix retries in onReceiveLocation, and is also the number of unchanged fixes
	 * that updateScanSpan must exceed before slowing down by a second.
	 */
	private static final int MAX_RETRY_COUNT = 10;// 失败尝试次数

	private MapView mapView;
	private RelativeLayout mapContainer;
	private ImageView iconView;
	private CompActionBar actionBar;
	private TabLayout tabLayout;
	
	private BaiduMap baiduMap;
	LocationClient locationClient;
	/**
	 * Controller for the selected tab, replaced in switchMode and null until the first tab
	 * selection reaches it.
	 */
	private BaseMapHelper mapFeature;
	/**
	 * Reference fix for updateScanSpan, replaced only when the position has moved far enough or
	 * the old fix was imprecise.
	 */
	private BDLocation lastLocation;
	private MapOperation operation = new MapOperation();
	/**
	 * Frames gathered for the action bar animation; showIcon starts the animation when the list
	 * size equals the expected frame count.
	 */
	private ArrayList<Drawable> icons  = new ArrayList<Drawable>();
	private AnimationDrawable iconAnimation = new AnimationDrawable();
	/**
	 * Set in onDestroy so that push callbacks and posted runnables still queued stop touching
	 * views.
	 */
	private boolean destroyed = false;
	/**
	 * Holds the expected frame count taken from the parsed operation, not a tab's service type.
	 */
	private int serviceType =0;
	private ArrayList<MapServiceItem> serviceItems;
	
	/**
	 * Position from the intent extras, used only when mode is MODE_LOCATE.
	 */
	private LatLng initialLatLng;
	/**
	 * Set by moveMapTo even for a null position; handleLocation waits for it before passing on the
	 * first fix.
	 */
	private boolean mapReady;
	/**
	 * False until the first fix has been handed to mapFeature, after which fixes only update the
	 * scan span and the controller's location.
	 */
	private boolean locationFixed;
	private int retryCount;
	/**
	 * Counts consecutive fixes inside the reference radius; compared against MAX_RETRY_COUNT in
	 * updateScanSpan.
	 */
	private int sameLocationCount;

	private DisplayImageOptions imageOptions;
	private MapSessionManager mapSession;
	private Handler messageHandler;
	/* 图片请求尺寸 */
	private ImageSize iconSize = new ImageSize(DensityUtils.dip2px(60.0F), DensityUtils.dip2px(60.0F));
	private MessageFilter<MessageInfo> messageFilter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initMessageFilter();
		initPush();
		setContentView(R.layout.carlife_map_activity);
		// Frames are cached in memory and on disk, so later messages with the same URLs reuse
		// earlier downloads.
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		mapSession = MapSessionManager.getInstance();
		// Registers with the shared session so that onDestroy can tell when the last map activity
		// has gone.
		mapSession.addActivity(this);
		locationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 是否打开GPS
		option.setNeedDeviceDirect(true);
		option.setProdName("Roadmate");
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setIsNeedAddress(true);// 返回的定位结果是否包含地址信息
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度,默认值gcj02
		// Starting interval only; onReceiveLocation and updateScanSpan change it later.
		option.setScanSpan(SCAN_SPAN_NORMAL);// 设置发起定位请求的间隔时间为5000ms
		option.setTimeOut(30000);
		locationClient.setLocOption(option);
		// Must come before initMap, whose initial positioning reads initialLatLng in MODE_LOCATE.
		initialLatLng = parseLatLng(getIntent());
		initViews();
		// initMap also builds the tabs, and selecting a tab is what creates mapFeature.
		initMap();
		startMapService();
	}
	
	/**
	 * @function 初始化tab选项卡，并选中上次使用或指定的服务类型
	 */
	private void initTabs(){
		tabLayout = (TabLayout) findViewById(R.id.tabLayout);
		// Registered before any tab is added, so that adding a tab as selected already reaches
		// onTabSelected.
		tabLayout.addOnTabSelectedListener(this);
		
		Intent intent = getIntent();
		serviceItems = parseServiceItems(intent);
		boolean showTabs = true;
		
		// A non-empty list from the intent replaces the defaults and clears showTabs, which turns
		// on the remembered type and the chooser dialog below.
		if (serviceItems != null && !serviceItems.isEmpty()) {
			showTabs = false;
		} else {
			serviceItems = new ArrayList<MapServiceItem>();
			// Default tabs with fixed type codes: 4 gas station, 1 parking, 5 4S shop, 2 car wash,
			// 21 traffic, matching the cases handled in onTabSelected.
			serviceItems.add(new MapServiceItem(4, getString(R.string.carlife_type_gapstation)));
			serviceItems.add(new MapServiceItem(1, getString(R.string.carlife_type_parking)));
			serviceItems.add(new MapServiceItem(5, getString(R.string.carlife_type_4sshop)));
			serviceItems.add(new MapServiceItem(2, getString(R.string.carlife_type_carwashing)));
			serviceItems.add(new MapServiceItem(21, getString(R.string.carlife_type_traffic)));			
		}
		
		int lastServiceType = MapTabPreferences.getLastServiceType(this);
		int type = intent.getIntExtra(EXTRA_MAP_LIST_VALUE, 4);
		// Example: with an intent list, intent type 4 and saved type 1, the parking tab is
		// selected; without an intent list the saved type is ignored.
		if (!showTabs && lastServiceType > 0) {
			type = lastServiceType;
		}
		for (MapServiceItem item : serviceItems) {
			TabLayout.Tab tab = tabLayout.newTab();
			tab.setText(item.getTitle());
			tab.setTag(item);
			// Passing true selects only the tab whose type equals type as it is added.
			tabLayout.addTab(tab, type == item.getServiceType());
		}
		// A negative remembered type together with an intent list shows a dialog of the tab
		// titles, and picking one selects the tab at the same index.
		if (lastServiceType < 0 && !showTabs) {
			ArrayList<CharSequence> serviceNames = new ArrayList<CharSequence>();
			for (MapServiceItem service : serviceItems) {
				serviceNames.add(service.getTitle());
			}
			
			CharSequence[] items = new CharSequence[serviceNames.size()];
			serviceNames.toArray(items);
			
			new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, final int which) {
					tabLayout.getTabAt(which).select();
				}
			}).show();
		}
		// After 300 ms the selected tab is selected again; selecting an already selected tab
		// reaches onTabReselected, which builds mapFeature only if none exists yet.
		tabLayout.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				int index = tabLayout.getSelectedTabPosition();
				if (index>=0) {
					tabLayout.getTabAt(index).select();
				}
			}
		}, 300l);
	}
	
	/**
	 * 取出列表数据
	 */
	private ArrayList<MapServiceItem> parseServiceItems(Intent intent) {
		if (intent != null) {
			Serializable serializable = intent.getSerializableExtra(EXTRA_MAP_LIST_DATA);
			if (serializable != null) {
				// Unchecked cast that assumes the extra is an ArrayList of MapServiceItem.
				return (ArrayList<MapServiceItem>) serializable;
			}
		}
		// Null means no intent list, so initTabs builds the default tabs.
		return null;
	}


	// 启动地图后台服务
	private void startMapService() {
		Intent service = new Intent(getApplicationContext(), MapService.class);
		startService(service);
	}

	@Override
	public void onBackPressed() {
		// The default back behaviour runs only when there is no ready controller; otherwise the
		// press is consumed here and nothing else happens.
		if (mapFeature == null || !mapFeature.isReady()) {
			super.onBackPressed();
		}
	}

	private void initViews() {
		mapContainer = (RelativeLayout) findViewById(R.id.map_main);
		actionBar = (CompActionBar) findViewById(R.id.actionbar);
		actionBar.setUpDefaultToBack(this);
		actionBar.setNeedDivider(false);
		// Action bar menu slot that shows the push-driven frame animation.
		iconView = (ImageView) actionBar.findViewById(R.id.actionbar_menu_item_1);
	}

	/**
	 * 初始地图相关参数设置
	 */
	protected void initMap() {
		mapView = (MapView) findViewById(R.id.bdmapview);
		mapView.showScaleControl(true);//显示比例尺
		mapView.showZoomControls(false);

		baiduMap = mapView.getMap();
		UiSettings mapSetting = baiduMap.getUiSettings();
		mapSetting.setCompassEnabled(false);// 不显示指南针
		
		// Tabs are built after mapView and baiduMap exist, because selecting a tab constructs a
		// controller around mapView.
		initTabs();

		baiduMap.setMyLocationEnabled(true);// 设置定位图层可见
		BitmapDescriptor marker = BitmapDescriptorFactory.fromResource(R.drawable.map_location_my_position_in_map);
		baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, marker));
		// 允许手势缩放
		mapSetting.setZoomGesturesEnabled(true);
		// 用已知位置初始化"我的位置"
		LocationService locService = LocationService.getInstance(this);
		LatLng requestLocation = locService.getLatLng();
		if (requestLocation != null) {
			// Seeds the my-location layer with the last known coordinate before the first fresh
			// fix arrives.
			MyLocationData data = new MyLocationData.Builder().latitude(requestLocation.latitude)
					.longitude(requestLocation.longitude).build();
			baiduMap.setMyLocationData(data);
		}
		locateInitialPosition();
		setFollowMode(true);
	}
	
	/**
	 * @function 定位到初始位置
	 */
	private void locateInitialPosition() {
		LocationService service = LocationService.getInstance(this);
		// In service mode, when the GPS city is not the current city, the map centers on the
		// current city by geocoding its name, passed as both city and address; otherwise it uses
		// the stored coordinate.
		if (mode == MODE_SERVICE && !service.isGpsCityCurrent()) {
			GeoCoder coder = GeoCoder.newInstance();
			coder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
				
				@Override
				public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
					
				}
				
				@Override
				public void onGetGeoCodeResult(GeoCodeResult result) {
					// If the result carries no location, moveMapTo still marks the map ready
					// without moving it.
					LatLng latLng = result.getLocation();
					moveMapTo(latLng);
					coder.destroy();
				}
			});
			coder.geocode(new GeoCodeOption().city(service.getCurrentCity().name).address(service.getCurrentCity().name));
		} else {
			LatLng latLng = service.getLatLng();
			// Intent coordinates replace the stored one only in MODE_LOCATE.
			if (mode == MODE_LOCATE && initialLatLng != null) {
				latLng = initialLatLng;
			}
			moveMapTo(latLng);
		}
	}
	
	/**
	 * @function 移动地图到某个位置
	 * @param: latLng: 需要移动到的位置
	 */
	private void moveMapTo(LatLng latLng) {
		if (latLng != null) {
			// Centers on the position and sets zoom 19 in a single status update.
			MapStatusUpdate u5 = MapStatusUpdateFactory.newLatLngZoom(latLng, 19.0F);
			baiduMap.setMapStatus(u5);
		}
		// Set even when latLng is null, so handleLocation does not keep waiting for a position
		// that never comes.
		mapReady = true;
	}
	
	/**
	 * 定位失败后重试
	 */
	@Override
	public void onReceiveLocation(BDLocation location) {
		// Fixes arriving after onDestroy cleared mapView are ignored.
		if (mapView != null) {
			Log.e("maplocation", "location type = " + location.getLocType());
			// 61: GPS定位结果, 161: 网络定位结果, 其余视为失败
			if (location.getLocType() != 61 && location.getLocType() != 161) {
				// Once retryCount reaches 10, locating stops and the user is told that locating
				// failed.
				if (retryCount >= MAX_RETRY_COUNT) {
					stopLocating();
					setFollowMode(false);
					Toast.makeText(getApplicationContext(), getString(R.string.map_receive_location_failed), Toast.LENGTH_SHORT).show();
				} else {
					// The hint toast appears only on the failure where retryCount is still 1, the
					// second failed fix.
					if (retryCount == 1) {
						Toast.makeText(getApplicationContext(), getString(R.string.map_receive_location_error_to_fast_locate), Toast.LENGTH_SHORT).show();// 定位失败
					}
					LocationClientOption option = locationClient.getLocOption();
					option.setScanSpan(SCAN_SPAN_FAST);
					retryCount++;
				}
			} else {
				// Good fixes update the shared location service first, then this screen's state.
				LocationService.getInstance(this).handleLocation(location);
				handleLocation(location);
			}
		}
	}

	private void initPush() {
		// The handler runs on the push looper rather than the UI thread, which is why showMessages
		// posts its view work through runOnUiThread.
		messageHandler = new Handler(PushLooperHolder.getInstance().getLooper()) {

			@Override
			public void handleMessage(Message msg) {
				if (!destroyed) {
					ArrayList<MessageInfo> messages;
					switch (msg.what) {
					// These three codes carry a HashMap holding the list under
					// key_all_message_info, while 61002 carries the list directly.
					case 61000:
					case 63001:
					case 62001:
						messages = null;
						if (msg.obj != null && msg.obj instanceof HashMap) {
							HashMap obj = (HashMap) msg.obj;
							Object obj1 = obj.get("key_all_message_info");
							if (obj1 != null && obj1 instanceof ArrayList<?>) {
								messages = (ArrayList<MessageInfo>) obj1;
							}
						}
						// A missing or malformed payload passes null, which shows nothing.
						showMessages(messages);
						break;
					case 61002:
						messages = null;
						if (msg.obj != null && msg.obj instanceof ArrayList<?>) {
							messages = (ArrayList<MessageInfo>) msg.obj;
						}
						showMessages(messages);
						break;
					}
				}
			}
		};
		PushManager2 pushManager = PushManager2.getInstance(getApplicationContext());
		// One handler serves all four message codes and is removed as a whole in onDestroy.
		pushManager.addHandlerForWhat(61002, messageHandler);
		pushManager.addHandlerForWhat(62001, messageHandler);
		pushManager.addHandlerForWhat(63001, messageHandler);
		pushManager.addHandlerForWhat(61000, messageHandler);

		pushManager.reloadMessages();
	}
	
	private void initMessageFilter() {
		messageFilter = new TypeMessageFilter("1", this);
	}

	/**
	 * @param msgArray 推送消息列表，过滤后显示
	 */
	private void showMessages(ArrayList<MessageInfo> msgArray) {
		// Filtering runs on the calling thread, and only the view updates are posted to the UI
		// thread.
		ArrayList<MessageInfo> filtered = (messageFilter == null || msgArray == null) ? null : messageFilter.filterList(msgArray);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (!destroyed && filtered != null && filtered.size() > 0) {
					// Only the first filtered message is shown.
					MessageInfo current = filtered.get(0);
					// 判断消息是否处理过
					if (current.getHasHandle()) {
						// A message already handled shows a static recharge icon instead of an
						// animation.
						actionBar.setMenuItem1Drawable(R.drawable.icon_recharge);
					} else {
						String jsonOperation = current.getResponseParams();
						// Frames from a previous message are dropped before the new ones load.
						clearIcons();
						actionBar.setCurMessageInfo(current);
						try {
							// responseParams holds JSON whose operateParams field is itself a JSON
							// string, so it is parsed twice.
							String paramsOperation = new JSONObject(jsonOperation).optString("operateParams");
							JSONObject o = new JSONObject(paramsOperation);
							operation = operation.parse(o);
							ArrayList<String> iconNet = operation.getFrameUrls();
							// The frame count sets when showIcon has gathered enough frames to
							// start.
							serviceType = operation.getFrameCount();
							if (iconNet != null && iconNet.size() > 0) {
								for (int i = 0; i < iconNet.size(); i++) {
									showIcon(iconNet.get(i), serviceType);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}
	
	private void showIcon(String url, final int count) {
		Bitmap cachedBitmap = null;
		if(url!=null){
			// A memory cache hit adds the frame at once, while a miss adds it in the loader
			// callback, so frames can join in load order rather than URL order.
			cachedBitmap = ImageLoader.getInstance().getMemoryCache().get(url);
		}
		if(cachedBitmap!=null){
			Log.i("debug_cachesc_map" , cachedBitmap.toString());
			if(icons==null){
				icons  = new ArrayList<Drawable>();
			}
			BitmapDrawable bgD = new BitmapDrawable(cachedBitmap);
			icons.add( bgD);
			// Example: count 3 with three URLs starts the animation when the third frame arrives,
			// from whichever path adds it.
			if(icons.size()==count){
				playIconAnimation(iconView, icons);
			}
		}else{
			ImageLoader.getInstance().loadImage(url, iconSize, imageOptions, new SimpleImageLoadingListener(){
				@Override
				public void onLoadingComplete(String imageUri, View view, final Bitmap lastBitmap) {
					if(icons == null){
						icons  = new ArrayList<Drawable>();
					}
					// A failed load adds no frame, so the list never reaches count and that
					// message gets no animation.
					if(lastBitmap!=null){
						BitmapDrawable bgD = new BitmapDrawable(getResources(),lastBitmap);
						icons.add(bgD);
					}
					if(icons.size()==count){
						playIconAnimation(iconView, icons);
					}
					if(imageUri!=null&&lastBitmap!=null){
						// Loaded bitmaps go into the memory cache, so the next message with the
						// same URL takes the synchronous path.
						ImageLoader.getInstance().getMemoryCache().put(imageUri , lastBitmap );
					}
				}
				
			});
		}
	}
	
	/**
	 * Builds a looping frame animation in which every frame uses the operation's single duration
	 * in milliseconds.
	 */
	@SuppressLint("NewApi") private void playIconAnimation(ImageView target, ArrayList<Drawable> array){
		String timeStr = null;
		if(operation!=null){
			timeStr = operation.getFrameDuration();
		}
		int time =0;
		// A non-empty duration string must parse as an integer.
		if(timeStr!=null && !timeStr.equals("")){
			time = Integer.parseInt(operation.getFrameDuration());
		}
		// A missing, empty or zero duration falls back to 500 ms per frame.
		if(time==0){
			time = 500;
		}
		iconAnimation = null;
		// A new drawable each time, so frames from earlier messages do not pile up in it.
		iconAnimation = new AnimationDrawable();
		for(Drawable item : array){
			if(item!=null){
				iconAnimation.addFrame(item, time);
				Log.i("map_car" , item.toString());
			}
		}
		Log.i("map_car" , String.valueOf(array.size()));
		if(iconView!=null){
			// setBackground exists only from API 16, so older devices use setBackgroundDrawable.
			if (Build.VERSION.SDK_INT < 16) {
				iconView.setImageDrawable(null);
				iconView.setBackgroundDrawable(iconAnimation);
			} else {
				iconView.setImageDrawable(null);
				iconView.setBackground(iconAnimation);
			}
			iconAnimation.setOneShot(false);
			// Started from a posted runnable so it runs after the background has been attached to
			// the view.
			iconView.post(new Runnable() {
				@Override
				public void run() {
					iconAnimation.start();
				}
			});
		}
	}
	
	/**
	 * @function: 清除缓存的图片资源
	 */
	private void clearIcons(){
		if(icons!=null){
			icons.clear();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// activity 暂停时同时暂停地图控件
		mapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Locating runs only while the activity is visible, and onStart starts it again.
		stopLocating();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		startLocating();
	}
	
	private void startLocating() {
		// Registering and starting here pair with the unregister and stop in stopLocating.
		locationClient.registerLocationListener(this);
		locationClient.start();
	}
	
	private void stopLocating() {
		locationClient.unRegisterLocationListener(this);
		locationClient.stop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Checked by push callbacks and UI runnables that may still be queued after this point.
		destroyed = true;
		if (mapFeature != null) {
			mapFeature.destroy();
			mapFeature = null;
		}
		iconAnimation = null;
		icons = null;
		operation = null;
		
		// Unregistered so that the push looper no longer delivers to this activity.
		PushManager2.getInstance(getApplicationContext()).unregisterHandler(messageHandler);
		messageHandler = null;

		// activity 销毁时同时销毁地图控件
		baiduMap.setMyLocationEnabled(false);
		if (mapView != null) {
			try{
				// Errors from map teardown are swallowed, so the session cleanup below still runs.
				mapView.onDestroy();
			}catch (Exception e){
				
			}
			mapView = null;	
		}
		// 从维护队列移除
		mapSession.removeActivity(this);
		// When no map activity is left in the session, the whole process is killed.
		if (mapSession.isEmpty()) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	private void updateScanSpan(BDLocation location) {
		// The first fix becomes the reference and leaves the span unchanged.
		if (lastLocation == null) {
			lastLocation = location;
		} else {
			LocationClientOption option = locationClient.getLocOption();
			int span = option.getScanSpan();
			double distance = DistanceUtil.getDistance(
					new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()),
					new LatLng(location.getLatitude(), location.getLongitude()));
			// Fast scanning starts when the position changed and either the jump is at least the
			// old fix's accuracy radius or that radius is 50 or more; radius 30 with distance 40
			// goes fast, while radius 30 with distance 10 counts as the same place.
			if (distance != 0 && (distance >= lastLocation.getRadius() || lastLocation.getRadius() >= 50)) {
				// 位置变化超出半径或精度不足，开始快速定位
				lastLocation = location;
				sameLocationCount = 0;
				span = SCAN_SPAN_FAST;
			} else {
				// 未超出半径
				sameLocationCount++;
				// More than 10 unchanged fixes in a row add one second, up to 20 s; for example
				// 5000 becomes 6000 on the 11th such fix.
				if (span < SCAN_SPAN_MAX && sameLocationCount > MAX_RETRY_COUNT) {
					span += 1000;
					sameLocationCount = 0;
				}
			}
			option.setScanSpan(span);
		}
	}

	private void switchMode(int mode, String title, int serviceType) {
		this.mode = mode;
		// Whether the old controller had loaded the map is read before it is destroyed, so the new
		// controller can be told at once.
		boolean mapLoaded = mapFeature == null ? false : mapFeature.isMapLoaded();
		if (mapFeature != null) {
			mapFeature.destroy();
		}
		switch (mode) {
		case MODE_SERVICE:
			mapFeature = new NearbyServiceMapController(this, mapView, mapContainer);
			// Only service mode passes the tab's type code to setupActionBar.
			mapFeature.setupActionBar(actionBar, title , serviceType);
			break;
		case MODE_TRAFFIC:
			mapFeature = new MapController(this, mapView, mapContainer);
			mapFeature.setupActionBar(actionBar, title);
			break;
		}
		if (mapLoaded) {
			mapFeature.onMapLoaded();
		}
	}

	private LatLng parseLatLng(Intent intent) {
		if (intent != null) {
			// 0.0 is the default for a missing extra, so a real zero coordinate is treated as
			// absent too.
			Double latitude = intent.getDoubleExtra(EXTRA_LATITUDE, 0.0);
			Double longitude = intent.getDoubleExtra(EXTRA_LONGITUDE, 0.0);
			if (latitude != 0.0 && longitude != 0.0) {
				return new LatLng(latitude, longitude);
			}
		}
		return null;
	}

	private void handleLocation(BDLocation location) {
		if (locationFixed) {
			updateScanSpan(location);
			if (mapFeature != null) {
				mapFeature.setLocation(location);
			}
		} else {
			// The first usable fix waits for a controller with a loaded map and a positioned
			// camera; until then fixes reach only the shared location service.
			if (mapFeature != null && mapFeature.isMapLoaded() && mapReady) {
				setFollowMode(false);
				mapFeature.onLocationUpdate(location);
				locationFixed = true;
			}
		}
	}
	
	/**
	 * Called with true at startup and with false on the first fix or on final failure, but its
	 * body does nothing.
	 */
	private void setFollowMode(boolean enable) {
		// 当前不做处理
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards every result to the current controller without calling super.
		mapFeature.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onTabSelected(TabLayout.Tab tab) {
		Object object = tab.getTag();
		if (object instanceof MapServiceItem) {
			MapServiceItem service = (MapServiceItem) object;
			// Types 4, 1, 2 and 5 share the service controller and 21 gets the traffic controller;
			// any other type switches nothing but is still saved below.
			switch (service.getServiceType()) {
			case 4:	// 加油
			case 1: // 停车场
			case 2: // 洗车
			case 5: // 4S店
				switchMode(MODE_SERVICE, service.getTitle(), service.getServiceType());
				break;
			case 21:// 路况
				switchMode(MODE_TRAFFIC, service.getTitle(), service.getServiceType());
				break;
			}
			MapTabPreferences.saveLastServiceType(this, service.getServiceType());
		}
	}


	@Override
	public void onTabUnselected(TabLayout.Tab tab) {
		// Do nothing
	}

	@Override
	public void onTabReselected(TabLayout.Tab tab) {
		// Rebuilds only when no controller exists, which covers the delayed reselect in initTabs.
		if (mapFeature == null) {
			onTabSelected(tab);
		}
		
	}
	
}
