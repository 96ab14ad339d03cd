/*
 * Singleton that gets the device location from the SDK LocationClient, matches the reported city
 * against the city database and hands the result to queued callbacks. requestLocation or
 * addCallbackAndStart queue a callback and start the client. The listener retries invalid results
 * a few times, stops the client, processes the result on a new thread and posts the queued
 * callbacks to the main thread. The current city, GPS city and last coordinates are cached in
 * fields and mirrored to SharedPreferences so they survive restarts. Changes to the current city
 * are broadcast to handlers registered with the message dispatcher.
 */
package com.quavafen.location.locator;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.quavafen.account.net.AccountManager;
import com.quavafen.base.message.MessageDispatcher;
import com.quavafen.carlife.map.offline.OfflineMapManager;
import com.quavafen.constants.config.AppStartConfig;
import com.quavafen.stats.StatsReporter;
import com.quavafen.location.city.CityDao;
import com.quavafen.location.city.CityInfo;
import com.quavafen.quavafen.R;
import com.quavafen.quavafen.application.QuavafenApplication;
import com.quavafen.utils.RateLimiter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public class LocationService {
    /**
     * Created lazily by getInstance and dropped by releaseInstance, after which the next
     * getInstance builds a fresh service.
     */
    private static LocationService mInstance = null;

    public interface LocationCallback {
        void onLocationReceived(LocationInfo locationInfo);
    }

    private static final int FIRST_ATTEMPT = 1;
    private static final int MAX_LOCATE_ATTEMPTS = 3;

    /**
     * Counts results received in the current request. It is reset to FIRST_ATTEMPT on every start
     * and grows by one for each invalid result, so the first and second invalid results trigger
     * another request and the third ends the retries.
     */
    private int mLocateAttempts;

    /**
     * Callbacks waiting for the next result. Being a set, a callback registered twice is queued
     * once, and the copy-on-write structure lets the dispatch loop remove entries while it
     * iterates.
     */
    private CopyOnWriteArraySet<LocationCallback> mCallbacks;
    // Dispatches messages to the registered handlers.
    private MessageDispatcher mMessageHub;
    // Used to call methods on the UI thread.
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Built with a 60,000 ms interval and used only under the key "requestLocation" to limit how
     * often requestLocation restarts the client.
     */
    private RateLimiter mThrottle;
    private Context mContext;
    private LocationClient mLocationClient;

    private ArrayList<CityInfo> mCities;
    private CityDao mCityRepository;

    /**
     * Volatile because it is written both on the worker thread that processes results and by
     * callers of setCurrentCity.
     */
    private volatile CityInfo mCurrentCity;
    private CityInfo mGPSCity;
    private com.baidu.mapapi.model.LatLng mLatLng;

    private LocationInfo mLocationInfo;

    /**
     * Binds the listener before any start, then sets GPS on, bd09ll coordinates, a 5000 ms scan
     * span, high-accuracy mode and address lookup; the client is not started here.
     */
    private LocationService() {
        mContext = QuavafenApplication.getContext();
        mLocationClient = new LocationClient(mContext);
        // 绑定接收百度地图地理位置的回调
        mLocationClient.registerLocationListener(mBDLocationListener);

        mThrottle = new RateLimiter(60 * 1000);

        mCityRepository = new CityDao(mContext);

        // 在LocationClient中设置参数
        LocationClientOption option = new LocationClientOption();
        // 打开手机GPS
        option.setOpenGps(true);
        // 设置返回的定位结果坐标系
        option.setCoorType("bd09ll");
        // 设置发起定位请求的时间间隔,单位ms
        option.setScanSpan(5000);
        // LocationMode 定位模式，可选的模式有高精度、仅设备、仅网络
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // 需要返回地址信息
        option.setIsNeedAddress(true);

        mLocationClient.setLocOption(option);
        mCallbacks = new CopyOnWriteArraySet<LocationCallback>();
        mMessageHub = new MessageDispatcher();
    }

    public static LocationService getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new LocationService();
        }

        return mInstance;
    }

    /**
     * Returns the service without creating it, so it yields null before the first getInstance or
     * after releaseInstance.
     */
    public static LocationService peekInstance() {
        return mInstance;
    }

    /**
     * If the client is already running, the callback is only queued. If the limiter allows a new
     * start, the client starts, the time is marked and the callback is queued. Otherwise the
     * callback is answered at once with the cached LocationInfo, or queued if no result exists
     * yet; a queued callback then fires only when a later start delivers a result.
     */
    public void requestLocation(LocationCallback callback) {
        if (mLocationClient.isStarted()) {
            mCallbacks.add(callback);
            // A location request is in progress; the callback waits for its result.
            return;
        }

        // Check the throttle.
        if (this.mThrottle.isKeyIntervalElapsedAndMark("requestLocation", false)) {
            // Start the location service.
            this.mLocationClient.start();
            // Marked after the start, so repeat calls within the interval take the cached-result
            // branch.
            this.mThrottle.markKeyTime("requestLocation");
            mLocateAttempts = FIRST_ATTEMPT;
            mCallbacks.add(callback);
        } else {
            if (mLocationInfo == null) {
                mCallbacks.add(callback);
            } else {
                callback.onLocationReceived(mLocationInfo);
            }
        }
    }

    /**
     * Bypasses the rate limiter: the callback is always queued, and an idle client is started with
     * the attempt counter reset.
     */
    public void addCallbackAndStart(LocationCallback callback) {
        mCallbacks.add(callback);
        if (!mLocationClient.isStarted()) {
            mLocationClient.start();
            mLocateAttempts = FIRST_ATTEMPT;
        }
    }

    /**
     * Applies a GPS or network result that names a city to the cached info, the GPS city and the
     * saved coordinates. It leaves the queued callbacks and the current city alone and ignores any
     * other result.
     */
    public void handleLocation(BDLocation bdLocation) {
        if ((bdLocation.getLocType() == BDLocation.TypeGpsLocation)
                || (bdLocation.getLocType() == BDLocation.TypeNetWorkLocation)) {
            if (bdLocation.getCity() != null) {
                if (mLocationInfo == null) {
                    mLocationInfo = new LocationInfo();
                }
                mLocationInfo.setLocation(bdLocation);
                final CityInfo city = findCity(bdLocation.getCity());
                setGpsCity(city);
                saveLatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
            }
            
        }
    }
    
    /**
     * @return true  gps定位的城市是当前选中城市, 否则返回false
     */
    public boolean isGpsCityCurrent() {
        // getCurrentCity reloads from preferences when its field is null, so the comparison always
        // has a receiver; the outcome depends on how CityInfo defines equals.
        return getCurrentCity().equals(getGpsCity());
    }

    /**
     * Loads from preferences on first use, or after the field has been set to null.
     */
    public CityInfo getCurrentCity() {
        if (this.mCurrentCity != null) {
            return this.mCurrentCity;
        }
        this.mCurrentCity = new CityInfo();
        SharedPreferences pref = mContext.getSharedPreferences("carlife_cityname", Context.MODE_PRIVATE);
        this.mCurrentCity.parse(pref.getString("carlife_cur_cityname", ""));
        
        return this.mCurrentCity;
    }

    /**
     * A null city only clears the field, so the next getCurrentCity reloads the stored one. A
     * non-null city is committed to preferences, and its code goes to AppStartConfig. It is then
     * broadcast as message type 120000, and the offline-map check is posted to the main thread.
     */
    public synchronized void setCurrentCity(CityInfo city) {
        this.mCurrentCity = city;
        
        if(this.mCurrentCity != null) {
            SharedPreferences pref = mContext.getSharedPreferences("carlife_cityname", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = pref.edit();
            edit.putString("carlife_cur_cityname", this.mCurrentCity.toString());
            edit.commit();
            
            AppStartConfig.getInstance(mContext).setCityCode(this.mCurrentCity.cityCode);

            // 通知当前城市已变化
            Message currentCityChangedMsg = new Message();
            currentCityChangedMsg.what = 120000;
            currentCityChangedMsg.obj = city;
            // The new city travels in obj for receivers of this type.
            sendMessage(120000, currentCityChangedMsg);

            if (mMainHandler != null) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        OfflineMapManager.getInstance(mContext).autoDownloadIfNeeded();
                    }
                });
            }
        }
    }

    /**
     * Same lazy loading as getCurrentCity, under the key "carlife_gps_cityname".
     */
    public CityInfo getGpsCity() {
        if (mGPSCity != null) {
            return mGPSCity;
        }
        mGPSCity = new CityInfo();
        SharedPreferences pref = mContext
            .getSharedPreferences("carlife_cityname", Context.MODE_PRIVATE);
        mGPSCity.parse(pref.getString("carlife_gps_cityname", ""));
        return mGPSCity;
    }

    /**
     * A null city from a failed lookup only clears the field and keeps the stored name and code,
     * so the next getGpsCity reloads the previously stored city.
     */
    private void setGpsCity(CityInfo city) {
        this.mGPSCity = city;
        
        if(this.mGPSCity != null) {
            SharedPreferences pref = mContext.getSharedPreferences(
                "carlife_cityname", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = pref.edit();
            edit.putString("carlife_gps_cityname", this.mGPSCity.toString());
            edit.commit();
            AppStartConfig.getInstance(mContext).setGpsCityCode(this.mGPSCity.cityCode);
        }
    }

    /**
     * Tries the cached field, then the stored "lat#lng" string, then the fixed default from
     * LocationInfo. Whatever is found, the default included, is cached until saveLatLng replaces
     * it.
     */
    public com.baidu.mapapi.model.LatLng getLatLng() {
        if (this.mLatLng != null) {
            return this.mLatLng;
        }

        SharedPreferences pref = mContext.getSharedPreferences("carlife_latlng",
                Context.MODE_PRIVATE);
        String latlng = pref.getString("carlife_latlng", "");
        if (!latlng.isEmpty()) {
            // A string without "#" is skipped and the default is used; a malformed number makes
            // Double.valueOf throw NumberFormatException.
            if (latlng.contains("#")) {
                double lat = Double.valueOf(latlng.split("#")[0]);
                double lng = Double.valueOf(latlng.split("#")[1]);
                this.mLatLng = new com.baidu.mapapi.model.LatLng(lat, lng);
            }
        }

        if (this.mLatLng == null) {
            this.mLatLng = LocationInfo.getDefaultLatLng();
        }

        return this.mLatLng;
    }

    /**
     * Writes the format getLatLng parses; for example 22.5 and 114.1 are stored as "22.5#114.1".
     */
    private void saveLatLng(double lat, double lng) {
        mLatLng = new com.baidu.mapapi.model.LatLng(lat, lng);
        StringBuilder sb = new StringBuilder();
        sb.append(lat).append("#").append(lng);
        SharedPreferences pref = mContext.getSharedPreferences("carlife_latlng",
                Context.MODE_PRIVATE);
        pref.edit().putString("carlife_latlng", sb.toString()).commit();
    }

    /**
     * Read once from the DAO, then kept for the life of the instance.
     */
    public ArrayList<CityInfo> getCities() {
        if (mCities == null) {
            mCities = mCityRepository.getAllCities();
        }
        return mCities;
    }

    /**
     * Removes every 市 before the lookup, so suffixed and plain names both match. The name must not
     * be null because replace is called on it, and the method returns null once release has
     * dropped the DAO.
     */
    public CityInfo findCity(String name) {
        String notSupportCityName = name;
        notSupportCityName = notSupportCityName.replace("市","");

        return mCityRepository != null ? mCityRepository.findCityByName(notSupportCityName) : null;
    }

    /**
     * Looks the city up by code, not by name.
     */
    public CityInfo findCityByName(String code) {
        return mCityRepository != null ? mCityRepository.findCityByCode(code) : null;
    }

    // 百度地图的回调接口
    private BDLocationListener mBDLocationListener = new BDLocationListener() {

        // A null result asks for another fix without counting an attempt or stopping the client.
        @Override
        public void onReceiveLocation(final BDLocation location) {
            // 如果百度地图返回为null，那直接发起下次重新请求
            if (location == null) {
                mLocationClient.requestLocation();
                return;
            }

            // 判断是否有有效的定位结果，如果没有，继续请求
            if (!(location.getLocType() == BDLocation.TypeNetWorkLocation
                || location.getLocType() == BDLocation.TypeGpsLocation)) {
                // The check uses the count from before this result, so with attempts starting at
                // 1, the first two invalid results retry. The third reaches the diagnostics
                // branch, then falls through to stop the client and deliver.
                if (mLocateAttempts++ < MAX_LOCATE_ATTEMPTS) {
                    mLocationClient.requestLocation();
                    return;
                } else {
                    TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                    // Waits for one signal-strength update to collect diagnostics for the failed
                    // location and send them as a stats report.
                    tm.listen(new PhoneStateListener() {
                    	 @Override
                         public void onSignalStrengthsChanged(SignalStrength signalStrength)
                         {
                    		    int signalstr=-1;
                    		    
                    			try {
                    			       // getLevel is found by reflection; if it is absent or the
                    			       // call fails, the level stays -1.
                    			       Method[] methods = SignalStrength.class.getMethods();
                    			       for (Method mthd : methods)
	                    	           {
	                    	        	   if(mthd.getName().equals("getLevel"))
	                    	        	   {
	                    	        		   signalstr = (Integer)mthd.invoke(signalStrength);
	                    	        	   }
	                    	           }
                    			     } catch (Exception e) {
                    			      e.printStackTrace();
                    			 }
                         	 // Unregisters after the first update, so only one report is sent per
                         	 // failure.
                         	 tm.listen(this,PhoneStateListener.LISTEN_NONE);
                         	try{
                         		LocationManager locManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
                         		WifiManager wifiManager=(WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
                         		WifiInfo wifiInfo=wifiManager.getConnectionInfo();
                         		AccountManager pAccountManager = AccountManager.getInstance();
                         		String userid="unlogin";
                         	    if (pAccountManager.isLoggedIn()) {
                         	        userid=pAccountManager.getUserInfo().getUserId();
                         	    }
                         		
                         		 // calculateSignalLevel with 5 levels gives a Wi-Fi value from 0
                         		 // to 4.
                         		 String loadtext="UserId="+userid+"; WiFi="+(wifiManager.isWifiEnabled()?"Open":"Close")+"; Device="+android.os.Build.MODEL
                         					+"; Gps="+(locManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)?"Open":"Close")
                         		 			+"; NetGps="+(locManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)?"Open":"Close")
                         		 			+"; Signal Strength="+signalstr+"; Wifi Strength="+WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5)
                         		 			+tm.getNetworkType()+"; NetworkOperatorName="+tm.getNetworkOperatorName();
                         				String loadcode="";
                         		 // Maps the result type to the label used as the report's event
                         		 // code; types not listed leave it empty.
                         		 switch (location.getLocType()) {
                        		 case BDLocation.TypeNone:
                     				loadcode="无效定位结果";
                     				 break;
                    			 case BDLocation.TypeGpsLocation:
                    				loadcode="GPS定位结果";
                    				 break;
                    			 case BDLocation.TypeServerError:
                    				loadcode="server定位失败，没有对应的位置信息";
                    				 break;
                    			 case BDLocation.TypeNetWorkException:
                    				loadcode="网络连接失败";
                    				 break;
                    			 case BDLocation.TypeNetWorkLocation:
                    				loadcode="网络定位结果";
                    				 break;
                    			 case BDLocation.TypeOffLineLocation:
                    				loadcode="离线定位结果";
                    				 break;
                    			 case BDLocation.TypeOffLineLocationFail:
                    				loadcode="离线定位失败";
                    				 break;
                    			 case BDLocation.TypeOffLineLocationNetworkFail:
                    				loadcode="网络请求失败,基站离线定位结果";
                    				 break;
                    			 case BDLocation.TypeCacheLocation:
                    				loadcode="缓存定位结果";
                    				 break;
                    			 case BDLocation.TypeCriteriaException:
                    				loadcode="规范错误";
                    				 break;
                    			 }
                         
                         		 StatsReporter.report(mContext, loadcode, loadtext);
                         	 }catch(Exception e)
                         	 {
                         		e.printStackTrace();
                         	 }
                         	
                         	 
                         }
                       }, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                }
            }

            // 停止定位服务
            mLocationClient.stop();
            // Runs on a new thread, with callbacks posted back to the main thread. Invalid results
            // that reach this point still go to the callbacks, and only their coordinates are
            // refreshed from getLatLng.
            Runnable handleLocationRunnable = new Runnable() {
                @Override
                public void run() {
                    if (mLocationInfo == null) {
                        mLocationInfo = new LocationInfo();
                    }
                    if (location.getLocType() == BDLocation.TypeGpsLocation
                            || location.getLocType() == BDLocation.TypeNetWorkLocation) {
                        // The untrimmed address goes to setAddress. The copy below is cut to begin
                        // at the city, so "P Province C City R Road" with city "C City" becomes "C
                        // City R Road", and that becomes the city name.
                        String address = location.getAddrStr();
                        mLocationInfo.setAddress(address);
                        if (address != null) {
                            final String city = location.getCity();
                            if (city != null && address.contains(city)) {
                                address = address.substring(address.indexOf(city),
                                        address.length());
                            }
                        }

                        String city = null;
                        if (location.getCity() != null) {
                            // 有的地方城市是带了市字
                            city = location.getCity().replace("市", "");
                            setGpsCity(findCity(city));
                            // The GPS city replaces the current one only while the current city's
                            // name is the unknown placeholder string, so a city the user chose is
                            // kept.
                            if (getCurrentCity().name.equals(mContext.getString(R.string.unknown))) {
                                setCurrentCity(findCity(city));
                            }
                        }
                        saveLatLng(location.getLatitude(), location.getLongitude());

                        mLocationInfo.setCityName(address);
                        mLocationInfo.setCity(city);
                        mLocationInfo.setLocation(location);
                    }
                    // For an invalid result this is the last saved or the default coordinate.
                    mLocationInfo.setLatLng(getLatLng());
                    if (mMainHandler != null) {
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mCallbacks != null) {
                                    // The iterator reads a snapshot, so removing each callback
                                    // before calling it is allowed and each callback fires once;
                                    // callbacks added meanwhile wait for the next result.
                                    for (LocationCallback callback : mCallbacks) {
                                        mCallbacks.remove(callback);
                                        callback.onLocationReceived(mLocationInfo);
                                    }
                                }
                            }
                        });
                    }
                }
            };
            new Thread(handleLocationRunnable).start();
        }
    };

    public LocationInfo getLocationInfo() {
        return mLocationInfo;
    }

    public void registerHandler(Handler handler) {
        if (handler != null && mMessageHub != null) {
            mMessageHub.addHandler(handler);
        }
    }

    /**
     * Registers a handler for one message type, such as the 120000 type that setCurrentCity sends.
     */
    public void registerHandler(int handler, Handler messageHandler) {
        if (messageHandler != null && mMessageHub != null) {
            mMessageHub.addHandler(handler, messageHandler);
        }
    }

    public void unregisterHandlerForType(int handler, Handler messageHandler) {
        if (messageHandler != null && mMessageHub != null) {
            mMessageHub.removeHandler(handler, messageHandler);
        }
    }

    public void unregisterHandler(Handler handler) {
        if (handler != null && mMessageHub != null) {
            mMessageHub.removeHandler(handler);
        }
    }

    /**
     * Builds a fresh Message with only what set and dispatches it under the given type.
     */
    public void sendMessage(int handler, int what) {
        if (mMessageHub != null) {
            Message msg = new Message();
            msg.what = what;
            mMessageHub.dispatch(handler, msg);
        }
    }

    public void sendMessage(int handler, Message msg) {
        if (msg != null && mMessageHub != null) {
            mMessageHub.dispatch(handler, msg);
        }
    }

    /**
     * Stops a running client and detaches the listener so no further results arrive, then empties
     * the callbacks, cities and handlers. findCity returns null afterwards because the DAO is
     * dropped.
     */
    private void release() {
        if (mLocationClient != null) {
            if (mLocationClient.isStarted()) {
                mLocationClient.stop();
            }
            mLocationClient.unRegisterLocationListener(mBDLocationListener);
        }
        if (mCallbacks != null) {
            mCallbacks.clear();
        }

        if (mCities != null) {
            mCities.clear();
        }

        this.mCityRepository = null;

        if (mMessageHub != null) {
            mMessageHub.clear();
        }
    }

    /**
     * After this, peekInstance returns null and getInstance builds a new service.
     */
    public static void releaseInstance() {
        if (mInstance != null) {
            mInstance.release();
            mInstance = null;
        }
    }

}
