/*
 * Hosts a Baidu map screen whose behaviour depends on mapMode, which each subclass sets before
 * calling super.initMap. onCreate sets up the push message filter and handler, the layout, the
 * views and the map with its location client, then starts MapService. initModeController builds
 * the BaseMapHelper for the mode, and later location fixes are passed on to it. Each GPS or
 * network fix goes to LocationService and then to handleLocation, which first releases the
 * locating dialog and afterwards adapts the scan interval. Filtered push messages become a frame
 * animation on the action bar menu icon. onDestroy tears all of this down and kills the process
 * when MapSessionManager is left empty.
 */
package com.quavafen.carlife.map.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.quavafen.base.activity.BaseDialogActivity;
import com.quavafen.carlife.bean.MapOperation;
import com.quavafen.carlife.filter.TypeMessageFilter;
import com.quavafen.carlife.map.BaseMapHelper;
import com.quavafen.carlife.map.LocationPickerMode;
import com.quavafen.carlife.map.MapController;
import com.quavafen.carlife.map.MapService;
import com.quavafen.carlife.map.NearbyServiceMapController;
import com.quavafen.carlife.map.RouteNavigationMode;
import com.quavafen.carlife.map.core.MapNavigationLauncher;
import com.quavafen.carlife.map.core.MapSessionManager;
import com.quavafen.carlife.map.data.MapToListModeItem;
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
 * 统一地图展现入口， 通过mapmode来调整地图模式。
 */
public class MapMainActivity extends BaseDialogActivity implements BDLocationListener{

	/**
	 * Compared against mapMode in initModeController and moveToInitialPosition.
	 */
	protected static final int MODE_SELECT = 1;
	protected static final int MODE_NAVI = 2;
	protected static final int MODE_LIST = 3;
	protected static final int MODE_TRAFFIC = 4;
	
	public static final String MAP_MODE_TYPE_EXTRA = "map_mode_type";

	// 选点模式时，位置的名称
	public static final String SELECTED_POSITION_EXTRA = "selected_position";
	public static final String SELECTED_LATITUDE_EXTRA = "selected_postion_latitude";
	public static final String SELECTED_LONGITUDE_EXTRA = "selected_postion_longtude";
	
	public static final String TITLE_NAME_EXTRA = "title_name";
	// 导航模式时，导航终点的位置
	public static final String NAVIGATION_END_ADDR_EXTRA = "navigation_end_addr";
	/**
	 * Read in initModeController; a value of 0 in either one leaves selectedLatLng null.
	 */
	public static final String POSITION_LATITUDE_EXTRA = "position_latitude";
	public static final String POSITION_LONGITUDE_EXTRA = "position_longitude";
	
	/**
	 * Holds a serializable MapToListModeItem. When it is absent, the four MAP_TO_LIST_DATA_*_EXTRA
	 * values below are used to build one.
	 */
	public static final String MAP_TO_LIST_DATA_EXTRA = "map_to_list_data";
	
	public static final String MAP_TO_LIST_DATA_NAME_EXTRA = "map_to_list_data_name";
	public static final String MAP_TO_LIST_DATA_VALUE_EXTRA = "map_to_list_data_value";
	public static final String MAP_TO_LIST_DATA_ID_EXTRA = "map_to_list_data_id";
	public static final String MAP_TO_LIST_DATA_ACTION_EXTRA = "map_to_list_data_action";
	
	/** 定位最小间隔 **/
	private static final int MIN_SCAN_SPAN = 1000;
	/** 默认定位间隔 **/
	private static final int DEFAULT_SCAN_SPAN = 5000;
	/** 最大定位间隔 **/
	private static final int MAX_SCAN_SPAN = 20000;
	/** 最大定位失败次数 **/
	private static final int MAX_LOCATE_FAIL_COUNT = 10;

	/** 获取百度地图类对象 **/
	private MapView mapView;
	/** 获取百度地图集合 **/
	private BaiduMap baiduMap;
	
	/**
	 * Created in initMap. Its option's scan span is changed at runtime by onReceiveLocation and
	 * updateScanSpan.
	 */
	LocationClient locationClient;
	
	// 定义一个对象，通过map mode区分
	private BaseMapHelper modeController;

	// 地图actionbar
	private CompActionBar actionBar;

	/**
	 * Shared registry of map activities; this activity adds itself in onCreate and removes itself
	 * in onDestroy.
	 */
	private MapSessionManager mapHelper;

	private RelativeLayout rootLayout;

	/**
	 * locatedOnce turns true on the first fix that arrives after the map has loaded and mapReady
	 * is set. mapReady is set by moveMapTo, even when it had no position to move to.
	 */
	private boolean locatedOnce;
	private boolean mapReady;
	private LatLng selectedLatLng;

	/**
	 * Counts failed fixes over the whole lifetime; success never resets it.
	 */
	private int locateFailCount;
	/**
	 * lastLocation is the anchor that updateScanSpan measures movement from. stableCount counts
	 * fixes that stayed near it.
	 */
	private BDLocation lastLocation;
	private int stableCount;

	protected int mapMode = MODE_LIST; // 默认为附近服务模式

	/** 消息推送Hanler **/
	private Handler pushHandler;
	/** 消息过滤器 **/
	private MessageFilter<MessageInfo> messageFilter;

	/**
	 * 一跳二跳需要显示的图标
	 */
	private MapOperation operateInfo = new MapOperation();

	/**
	 * Collects frames from loadCarFrame. The animation plays once the list's size equals
	 * frameCount. onDestroy sets it to null, and it is recreated on the next use.
	 */
	private ArrayList<Drawable> frameDrawables = new ArrayList<Drawable>();
	private ImageView menuIcon;
	private AnimationDrawable carAnimation = new AnimationDrawable();

	/** 页面是否销毁 **/
	private boolean destroyed = false;

	/**
	 * Expected number of animation frames, taken from the parsed MapOperation.
	 */
	private int frameCount = 0;

	private DisplayImageOptions imageOptions;

	/**
	 * Frames loaded off the network are decoded at a target size of 60x60 dp.
	 */
	private com.nostra13.universalimageloader.core.assist.ImageSize imageSize = new com.nostra13.universalimageloader.core.assist.ImageSize(
			DensityUtils.dip2px(60.0F), DensityUtils.dip2px(60.0F));

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initMessageFilter();

		initPushHandler();

		setContentView(R.layout.carlife_map_activity_main);
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();

		mapHelper = MapSessionManager.getInstance();
		mapHelper.addActivity(this);
		findViews();

		 // findViews must run first, because initModeController passes rootLayout and actionBar to
		 // the mode controller.
		 initMap();

		startMapService();
	}

	/**
	 * 开启地图所需的服务
	 */
	private void startMapService() {
		Intent intent = new Intent(getApplicationContext(), MapService.class);
		startService(intent);
	}

	@Override
	public void onBackPressed() {
		// Back finishes the activity only when there is no mode controller or it is not ready;
		// otherwise the press is consumed and the activity stays.
		if (modeController != null && modeController.isReady()) {
		} else {
			super.onBackPressed();
		}
	}

	private void findViews() {
		rootLayout = (RelativeLayout) findViewById(R.id.map_main);
		
		actionBar = (CompActionBar) findViewById(R.id.actionbar);
		actionBar.setUpDefaultToBack(this);
		
		// Menu icon that later shows the car frame animation.
		menuIcon = (ImageView) actionBar.findViewById(R.id.actionbar_menu_item_1);
	}

	// 地图初始化方法
	protected void initMap() {
		mapView = (MapView)findViewById(R.id.bdmapview);
		// 比例尺
		mapView.showScaleControl(true);
		mapView.showZoomControls(false);
		
		baiduMap = mapView.getMap();
		baiduMap.getUiSettings().setCompassEnabled(false);
		// Needs mapView and actionBar in place, and a mapMode already chosen by the subclass. It
		// also fills selectedLatLng before moveToInitialPosition reads it.
		initModeController();
		
		// The client asks for bd09ll coordinates every 5 s with a 30 s timeout. Its listener is
		// only registered in onStart, which runs after onCreate has built the client.
		locationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); 						// 打开GPS
		option.setNeedDeviceDirect(true);
		option.setProdName("Quavafen");
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); 	// 设置使用高精度
		option.setIsNeedAddress(true);
		option.setCoorType("bd09ll");					// 设置坐标类型
		option.setScanSpan(DEFAULT_SCAN_SPAN);			// 设置默认最小扫描间隔
		option.setTimeOut(30 * 1000);					// 设置默认超时时长
		locationClient.setLocOption(option);

		//普通地图
		baiduMap.setMyLocationEnabled(true);
		BitmapDescriptor bitmapDscptIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_location_my_position_in_map);
		MyLocationConfiguration myLocConfignCon = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, bitmapDscptIcon);
		baiduMap.setMyLocationConfigeration(myLocConfignCon);
		//设置是否允许缩放手势，开发者可以禁用后自定义控件来代替内置缩放控件 
		baiduMap.getUiSettings().setZoomGesturesEnabled(true);
		
		// Seeds the my-location marker with the last known position, so it appears before the
		// first fresh fix.
		LatLng currentLatLng = LocationService.getInstance(this).getLatLng();
		if(currentLatLng!=null){
			MyLocationData locData = new MyLocationData.Builder()
	                .latitude(currentLatLng.latitude)
	                .longitude(currentLatLng.longitude).build();
			baiduMap.setMyLocationData(locData);
		}
		
		moveToInitialPosition();
		// The dialog stays up until handleLocation accepts a first fix, or until onReceiveLocation
		// gives up.
		toggleLocatingDialog(true);
	}

	private void moveToInitialPosition(){
		final LocationService locationService =LocationService.getInstance(this);
		// In list mode, when isGpsCityCurrent() is false, the map is centred on the current city
		// by geocoding its name. Otherwise it moves to the current position, or in select mode to
		// the point from the intent.
		if (mapMode == MODE_LIST && !locationService.isGpsCityCurrent()) {

			GeoCoder geoCoder = GeoCoder.newInstance();
			geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
				@Override
				public void onGetReverseGeoCodeResult(ReverseGeoCodeResult arg0) {
				}
				@Override
				public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
					// mapReady stays false until this callback arrives, so handleLocation keeps
					// dropping fixes until then. moveMapTo ignores a null location.
					LatLng currentPosition = geoCodeResult.getLocation();
					moveMapTo(currentPosition);
					geoCoder.destroy();
				}
			});
			geoCoder.geocode(new GeoCodeOption().city(locationService.getCurrentCity().name).address(
					locationService.getCurrentCity().name));
		}else{
			LatLng currentPostion = locationService.getLatLng();
			// For example, select mode with intent coordinates 31.2/121.5 moves there, and every
			// other case uses LocationService's position.
			moveMapTo(mapMode == MODE_SELECT && selectedLatLng != null ? selectedLatLng : currentPostion);
		}
	}
	
	/**
	 * Zooms to level 19 on the position. mapReady is set even for null, so the first fix can still
	 * be accepted.
	 */
	private void moveMapTo(LatLng position){
		if (position != null) {
			MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(position, 19f);
			baiduMap.setMapStatus(mapStatusUpdate);
		}
		mapReady = true;
	}
	
	@Override
	public void onReceiveLocation(BDLocation location) {
		// mapView is null after onDestroy, so late callbacks are ignored.
		if(mapView==null){
			return;
		}
		Log.e("maplocation", "location type = " + location.getLocType());
		// Only GPS and network fixes count as success; every other type takes the failure path.
		if (location.getLocType() == BDLocation.TypeGpsLocation || location
						.getLocType() == BDLocation.TypeNetWorkLocation) {
				LocationService.getInstance(this).handleLocation(location);
				handleLocation(location);
		} else {
			// 定位失败
			if (locateFailCount >= MAX_LOCATE_FAIL_COUNT) {
				stopLocating();
				toggleLocatingDialog(false);
				String errorLocate = getString(R.string.map_receive_location_failed);
				Toast.makeText(getApplicationContext(), errorLocate, Toast.LENGTH_SHORT).show();
			} else {	
				//弹出提示语,提示用户方法太快
				if(locateFailCount==1){
					Toast.makeText(getApplicationContext(), getString(R.string.map_receive_location_error_to_fast_locate), Toast.LENGTH_SHORT).show();
				}
				// 定位失败时，重新进行定位
				// 为了更好的定位，这里不会马上进行定位，而是以1000的时间间隔
				locationClient.getLocOption().setScanSpan(MIN_SCAN_SPAN);
				locateFailCount += 1;
			}
		}
	}

	/**
	 * The handler runs on the push looper thread, not the UI thread, which is why showPushMessages
	 * posts its view work to runOnUiThread.
	 */
	private void initPushHandler() {
		pushHandler = new Handler(PushLooperHolder.getInstance().getLooper()) {
			@Override
			public void handleMessage(Message msg) {

				// Drops messages that are handled after onDestroy has set destroyed.
				if (!destroyed) {
					ArrayList<MessageInfo> allMsgInfoList = null;
					switch (msg.what) {
					case 61000:
					case 62001:
					case 63001:

						// Codes 61000, 62001 and 63001 carry a HashMap with the list under
						// "key_all_message_info". Any other payload leaves the list null, which
						// showPushMessages treats as nothing to show.
						if (msg.obj != null) {
							if (msg.obj instanceof HashMap<?, ?>) {
								
								Object objTemp = ((HashMap<String, Object>)msg.obj).get("key_all_message_info");
								if(objTemp != null && objTemp instanceof ArrayList<?>){
									allMsgInfoList = (ArrayList<MessageInfo>)objTemp;
								}
								
							}
						}
						showPushMessages(allMsgInfoList);
						break;
					case 61002:
						// Code 61002 carries the list itself.
						if (msg.obj != null && msg.obj instanceof ArrayList<?>) {
							allMsgInfoList = (ArrayList<MessageInfo>) msg.obj;
						}
						showPushMessages(allMsgInfoList);
						break;
					default:
						break;
					}
				}
			}
		};

		PushManager2 pushManager = PushManager2.getInstance(getApplicationContext());
		pushManager.addHandlerForWhat(61002, pushHandler);
		pushManager.addHandlerForWhat(62001, pushHandler);
		pushManager.addHandlerForWhat(63001, pushHandler);
		pushManager.addHandlerForWhat(61000, pushHandler);
		
		// Registration comes before the reload, so reloaded messages can reach this handler.
		pushManager.reloadMessages();
	}

	/**
	 * 初始化消息过滤器
	 */
	private void initMessageFilter() {
		// Keeps only messages that TypeMessageFilter accepts for type "1".
		messageFilter = new TypeMessageFilter("1", this);
	}
	
	private void showPushMessages(final ArrayList<MessageInfo> allMsgInfoList) {
		
		// Filtering happens on the caller's thread. A null filter or null input gives null, and
		// the runnable then does nothing.
		ArrayList<MessageInfo> temp = messageFilter == null || allMsgInfoList == null ? null : messageFilter.filterList(allMsgInfoList);
		final ArrayList<MessageInfo> curMsgList = temp;
		
		MapMainActivity.this.runOnUiThread(new Runnable() {
			MessageInfo msg = null;

			@Override
			public void run() {
				if (!destroyed && curMsgList != null && curMsgList.size() > 0) {
					// Only the first filtered message is used.
					msg = curMsgList.get(0);
					// A handled message shows a fixed recharge icon. Otherwise responseParams
					// holds JSON whose "operateParams" string is itself JSON and is parsed into
					// MapOperation.
					if (msg.getHasHandle()) {
						actionBar.setMenuItem1Drawable(R.drawable.icon_recharge);
					} else {
						String params = msg.getResponseParams();
						// Old frames are cleared first, so frames from two messages never mix in
						// one animation.
						clearFrames();
						actionBar.setCurMessageInfo(msg);
						try {
							JSONObject jsonObject = new JSONObject(params);
							String operateParams = jsonObject.optString("operateParams");

							JSONObject oparateParamsJSON = new JSONObject(operateParams);
							operateInfo = operateInfo.parse(oparateParamsJSON);
							ArrayList<String> list = operateInfo.getFrameUrls();

							// frameCount is set before any loads start, because each load compares
							// the list size against it.
							frameCount = operateInfo.getFrameCount();
							if (list != null && list.size() > 0)
								for (int i = 0; i < list.size(); i++) {
									loadCarFrame(list.get(i), frameCount);
								}
						} catch (JSONException e) {
							// On a JSON error no frames are loaded, so no animation starts.
							e.printStackTrace();
						}
					}
				}
			}
		});
		
	}

	/**
	 * Uses ImageLoader.getInstance().getMemoryCache().get(morseSrc) when it returns a bitmap; otherwise loads
	 * asynchronously at 60x60 dp. Frames are added in completion order.
	 */
	private void loadCarFrame(final String morseSrc, final int frameCount) {

		Bitmap srcBmp = null;
		if (morseSrc != null) {
			srcBmp = ImageLoader.getInstance().getMemoryCache().get(morseSrc);
		}
		// A failed load adds no frame, so the size never reaches frameCount and nothing plays. For
		// example, with frameCount 3 and one failed URL, the size stops at 2.
		if (srcBmp != null) {
			Log.i("debug_cachesc_map", srcBmp.toString());
			if (frameDrawables == null) {
				frameDrawables = new ArrayList<Drawable>();
			}
			frameDrawables.add(new BitmapDrawable(srcBmp));
			if (frameDrawables.size() == frameCount) {
				playCarAnimation(menuIcon, frameDrawables);
			}
		} else {
		
			ImageLoader.getInstance()
					.loadImage(morseSrc, imageSize, imageOptions, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {

							if (frameDrawables == null) {
								frameDrawables = new ArrayList<Drawable>();
							}
							if (loadedBitmap != null) {
								frameDrawables.add(new BitmapDrawable(loadedBitmap));
							}
							if (frameDrawables.size() == frameCount) {
								playCarAnimation(menuIcon, frameDrawables);
							}

							// Caches the decoded bitmap under its URI, so the same URL takes the
							// synchronous branch next time.
							if (imageUri != null) {
								if (loadedBitmap != null)
									ImageLoader.getInstance().getMemoryCache().put(imageUri, loadedBitmap);
							}
						}
					});
		}
	}

	@SuppressLint("NewApi")
	private void playCarAnimation(final ImageView morseImage, ArrayList<Drawable> frameDrawables) {

		// Frame duration in milliseconds comes from operateInfo as a string. If it is empty,
		// missing or "0", or operateInfo is null after onDestroy, 500 ms is used; "120" gives 120
		// ms per frame.
		String operateParams = "";
		if (operateInfo != null) {
			operateParams = operateInfo.getFrameDuration();
		}
		int time = 0;
		if (operateParams != null && !operateParams.equals("")) {
			time = Integer.parseInt(operateInfo.getFrameDuration());
		}
		int playTime = time == 0 ? 500 : time;

		carAnimation = null;
		// A fresh AnimationDrawable each time keeps frames from an earlier message out of it.
		carAnimation = new AnimationDrawable();

		for (Drawable ani : frameDrawables) {
			if (ani != null) {
				carAnimation.addFrame(ani, playTime);
				Log.i("map_car", ani.toString());
			}
		}

		Log.i("map_car", String.valueOf(frameDrawables.size()));

		if (morseImage != null) {
			// setBackground exists only from API 16, so older devices use setBackgroundDrawable.
			// The image is cleared so it does not cover the background animation.
			if (android.os.Build.VERSION.SDK_INT < 16) {
				morseImage.setImageDrawable(null);
				morseImage.setBackgroundDrawable(carAnimation);
			} else {
				morseImage.setImageDrawable(null);
				morseImage.setBackground(carAnimation);
			}
			carAnimation.setOneShot(false);
			// start is posted to the view's queue instead of being called directly, so it runs
			// after the background change has been handled.
			morseImage.post(new Runnable() {
				@Override
				public void run() {
					carAnimation.start();
				}
			});
		}
	}

	private void clearFrames() {
		if (frameDrawables != null)
			frameDrawables.clear();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// MapView needs its host's pause and resume forwarded to it.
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
		// Location runs only while the activity is visible, between onStart and onStop.
		stopLocating();
	}

	@Override
	protected void onStart() {
		super.onStart();
		startLocating();
	}

	private void startLocating() {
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
		// Set first, so queued push messages and pending UI runnables skip their work.
		destroyed = true;
		if(modeController!=null){
			modeController.destroy();
			modeController = null;
		}
		
		carAnimation = null;
		frameDrawables = null;
		operateInfo = null;

		PushManager2.getInstance(getApplicationContext()).unregisterHandler(pushHandler);
		pushHandler = null;

		// 关闭定位图层
		baiduMap.setMyLocationEnabled(false);
		if (mapView != null) {
			try{
				mapView.onDestroy();
			}catch(Exception e){
				// do nothing!!!
			}
			mapView = null;
		}
		
		// When no map activity remains registered, the whole process is killed.
		mapHelper.removeActivity(this);
		if(mapHelper.isEmpty())
			android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * 根据与上次定位的距离更新扫描间隔：位置稳定时逐步加大间隔（最大20s），位置变化时重置为最小间隔
	 */
	private void updateScanSpan(BDLocation location) {
		// The first call only stores the anchor. Distance is measured from the anchor, not from
		// the previous fix, so slow drift adds up until it counts as movement.
		if (lastLocation == null) {
			lastLocation = location;
		} else {
			int scanSpan = locationClient.getLocOption().getScanSpan();
			double distance = DistanceUtil.getDistance(new LatLng(lastLocation.getLatitude(),
					lastLocation.getLongitude()), new LatLng(location.getLatitude(), location
					.getLongitude()));
			// A fix counts as stable when it sits exactly on the anchor, or within the anchor's
			// accuracy radius when that radius is under 50 m.
			if (distance == 0
					|| (distance < lastLocation.getRadius() && lastLocation.getRadius() < 50)) {
				// 在50米之内
				stableCount += 1;
				// Every 11 stable fixes add 1000 ms. Starting at 5000, the span reaches 20000
				// after 15 such steps and then stops growing.
				if (scanSpan < MAX_SCAN_SPAN && stableCount > 10) {
					// 如果定位间隔还不到20秒
					scanSpan += 1000;
					stableCount = 0;
				}
			} else {
				// A real move re-anchors, drops the span to 1000 ms and restarts the stable count.
				lastLocation = location;
				scanSpan = MIN_SCAN_SPAN;
				stableCount = 0;
			}
			locationClient.getLocOption().setScanSpan(scanSpan);
		}
	}

	private void initModeController() {
		Intent intent = getIntent();
		// 先获取选点时的坐标
		if (intent != null) {
			// Coordinates are read before the switch: navigation uses them as its destination, and
			// select mode centres on them in moveToInitialPosition.
			Double latitude = intent.getDoubleExtra(POSITION_LATITUDE_EXTRA, 0);
			Double lontitude = intent.getDoubleExtra(POSITION_LONGITUDE_EXTRA, 0);
			if (latitude != 0 && lontitude != 0) {
				selectedLatLng = new LatLng(latitude, lontitude);
			}
		}
		// 判决mapmode
		switch (mapMode) {
		case MODE_SELECT:
			modeController = new LocationPickerMode(this, mapView,
					rootLayout);
			modeController.setupActionBar(actionBar);
			break;
		case MODE_NAVI:
			MapNavigationLauncher.preloadMapApps(this);
			
			String titleName = intent.getStringExtra(TITLE_NAME_EXTRA);
			String desLocationName = intent.getStringExtra(NAVIGATION_END_ADDR_EXTRA);
			actionBar.setTitle(titleName);

			modeController = new RouteNavigationMode(this, mapView,
					rootLayout, selectedLatLng, desLocationName);
			modeController.setupActionBar(actionBar);
			break;
		case MODE_LIST:
			MapToListModeItem mapToListItem;
			
			// When the serializable item is missing, one is built from separate extras, with id
			// defaulting to 0 and action to 1.
			Serializable s = intent.getSerializableExtra(MAP_TO_LIST_DATA_EXTRA);
			if(s != null){
				mapToListItem = (MapToListModeItem) s;
			}else{
				String dataName = intent.getStringExtra(MAP_TO_LIST_DATA_NAME_EXTRA);
				String dataValue = intent.getStringExtra(MAP_TO_LIST_DATA_VALUE_EXTRA);
				long dataId = intent.getLongExtra(MAP_TO_LIST_DATA_ID_EXTRA, 0);
				int dataAction = intent.getIntExtra(MAP_TO_LIST_DATA_ACTION_EXTRA, 1);
				mapToListItem = new MapToListModeItem(dataName, dataValue, dataId, dataAction);
			}
			
			modeController = new NearbyServiceMapController(this, mapView, rootLayout);
			modeController.setupActionBar(actionBar, mapToListItem);
			break;
		case MODE_TRAFFIC:
			modeController = new MapController(this, mapView, rootLayout);
			modeController.setupActionBar(actionBar);
			break;
		// Any other mapMode leaves modeController null.
		default:
			break;
		}
	}

	private void handleLocation(BDLocation location) {
		// After the first accepted fix, every fix adjusts the scan span and goes to setLocation.
		// The first updateScanSpan call only stores the anchor.
		if (locatedOnce) {
			updateScanSpan(location);
			modeController.setLocation(location);
		} else {
			// Fixes are dropped until the controller reports the map loaded and moveMapTo has set
			// mapReady. The first fix that passes hides the dialog and goes to onLocationUpdate.
			if (modeController.isMapLoaded() && mapReady) {
				toggleLocatingDialog(false);
				modeController.onLocationUpdate(location);
				locatedOnce = true;
			}
		}
	}
	
	private void toggleLocatingDialog(boolean show) {
		if (show) {
			setDialogMessage(getResources().getString(R.string.map_location_locateing));
			showLoadingDialog();
		} else {
			hideLoadingDialog();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are passed only to the mode controller.
		modeController.onActivityResult(requestCode, resultCode, data);
	}
}
