/*
 * Gathers device, network, screen and location facts and packs them into the JSON body of an ad
 * request. buildAdRequest calls the static getters one by one and puts each result under its
 * protocol key. Many getters return fixed values or empty strings; the rest read Android system
 * services, the display metrics or the location service. The only shared state is the cached user
 * agent, which is first read on the main thread; it also feeds the User-Agent header that
 * AdJsonRequest sends.
 */
package com.quavafen.ad.request;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.quavafen.location.locator.LocationService;
import com.quavafen.net.util.NetworkUtils;
import com.tencent.smtt.sdk.WebView;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AdRequestParams {
	/**
	 * Filled once by getUserAgent on the main thread and reused from any thread afterwards; null
	 * until then.
	 */
	private static String userAgent;

	/**
	 * A non-boot request that declares no deep-link support.
	 */
	public static JSONObject buildDefaultAdRequest(Context context,
			String adUnitId, int adWidth, int adHeight) {
		return buildAdRequest(context, adUnitId, adWidth, adHeight, false, false);
	}

	// protocol parameters
	public static JSONObject buildAdRequest(Context context, String adUnitId,
			int adWidth, int adHeight, boolean isboot, boolean isSupportDeeplink) {
		// An exception from any getter stops the filling and is only printed. The returned object
		// is never null and holds the keys put before the failure.
		JSONObject parameters = null;
		try {
			parameters = new JSONObject();

			parameters.put("X-protocol-ver", getProtocolVersion());
			parameters.put("adunitid", adUnitId);
			parameters.put("tramaterialtype", "json");
			// 是否支持DeepLink，参数格式：1-支持，0-不支持
			parameters.put("is_support_deeplink", isSupportDeeplink ? "1" : "0");

			parameters.put("devicetype", getDeviceType(context));
			parameters.put("os", getOs());
			parameters.put("osv", getOsVersion());
			parameters.put("openudid", getOpenUdid(context));
			parameters.put("adid", getAndroidId(context));
			parameters.put("imei", getImei(context));
			parameters.put("idfa", getIdfa(context));
			parameters.put("mac", NetworkUtils.getMacAddress());
			parameters.put("aaid", getAaid(context));
			parameters.put("duid", getDuid());

			parameters.put("appid", "YOUR_APP_ID");
			parameters.put("appname", "示例应用");
			parameters.put("pkgname", "com.example.app");
			parameters.put("mkt", getMarket(context));
			parameters.put("mkt_sn", getMarketSn(context));
			parameters.put("mkt_cat", getMarketCat(context));
			parameters.put("mkt_tag", getMarketTag(context));
			parameters.put("operator", getOperator(context));
			parameters.put("net", getNetworkClass(context));
			parameters.put("ua", getUserAgent(context));
			// The send time in milliseconds since the epoch.
			parameters.put("ts", System.currentTimeMillis());
			parameters.put("ip", getIpAddress(context));
			parameters.put("adw", adWidth);
			parameters.put("adh", adHeight);
			// Screen size is sent as strings, while adw and adh stay numbers.
			parameters.put("dvw", String.valueOf(getScreenWidth(context)));
			parameters.put("dvh", String.valueOf(getScreenHeight(context)));
			parameters.put("density", getDensity(context));
			parameters.put("orientation", getOrientation(context));
			parameters.put("vendor", getVendor(context));
			parameters.put("model", getModel());
			parameters.put("version", getSdkVersion());
			parameters.put("lan", getLanguage(context));
			parameters.put("brk", getBrk(context));
			parameters.put("geo", getGeo(context));
			parameters.put("ssid", getSsid(context));
			parameters.put("isboot", isboot);
			parameters.put("batch_cnt", 1);
			parameters.put("aggregated", getAggregated());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return parameters;
	}

	/**
	 * Returns an empty object when the phone-state or coarse-location permission is missing, or
	 * when there is no TelephonyManager. Returns null when the operator code is shorter than five
	 * characters or anything throws. The declared JSONException never escapes, because every
	 * exception is caught.
	 */
	public static JSONObject buildCellParams(Context context)
			throws JSONException {
		JSONObject cellParams = null;
		try {
			cellParams = new JSONObject();
	
			if (PermissionUtil
					.hasPermission(context,
							"android.permission.READ_PHONE_STATE")
					&& PermissionUtil
							.hasPermission(context,
									"android.permission.ACCESS_COARSE_LOCATION")) {
				TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				if (tm != null) {
					String networkOperator = tm.getNetworkOperator();
					if (!TextUtils.isEmpty(networkOperator)
							&& networkOperator.length() >= 5) {
						// The first three characters become mcc and the next two mnc; for example,
						// "12345" gives mcc "123" and mnc "45", and any characters after the fifth
						// are dropped.
						cellParams.put("mcc", tm.getNetworkOperator()
								.substring(0, 3));
						cellParams.put("mnc", tm.getNetworkOperator()
								.substring(3, 5));
						cellParams.put("ptype", tm.getPhoneType());
						
						switch (tm.getPhoneType()) {
						case TelephonyManager.PHONE_TYPE_GSM:
							GsmCellLocation location = (GsmCellLocation) tm
									.getCellLocation();
							// Without a cell location, ptype is overwritten with 0 and no tower
							// ids are added.
							if (location == null)
								cellParams.put("ptype", 0);
							else {
								cellParams.put("cid", location.getCid());
								cellParams.put("lac", location.getLac());
							}
							break;
	
						case TelephonyManager.PHONE_TYPE_CDMA:
							CdmaCellLocation cdmaLocation = (CdmaCellLocation) tm
									.getCellLocation();
							if (cdmaLocation == null)
								cellParams.put("ptype", 0);
							else {
								cellParams.put("bid",
										cdmaLocation.getBaseStationId());
								cellParams.put("nid",
										cdmaLocation.getNetworkId());
								cellParams.put("sid",
										cdmaLocation.getSystemId());
							}
							break;
	
						default:
							break;
						}
					} else {
						// Return null for unknown operator
						cellParams = null;
					}
				}
			}
		} catch (Exception e) {
			cellParams = null;
		}

		return cellParams;
	}

	/**
	 * 一套广告请求的聚合标识，当前固定为空字符串
	 */
	public static String getAggregated() {
		return "";
	}

	/**
	 * @param context
	 *            Application的上下文
	 * @return AndroidManifest.xml中配置的讯飞APPID, 若没有配置返回空字符串。
	 */
	public static String getAppKey(Context context) {
		// Reads the application meta-data entry, trims it and removes every single quote, so 'abc'
		// becomes abc. Any failure, including a missing entry, leaves the empty string.
		String appKey = "";
		try {
			ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			if (info != null && info.metaData != null) {
				Object meta = info.metaData.get("IFLYTEK_APPKEY_AD");
				if (!TextUtils.isEmpty(meta.toString())) {
					appKey = meta.toString().trim();
					if (appKey.contains("'")) {
						appKey = appKey.replace("'", "");
					}
				}
			}

			TextUtils.isEmpty(appKey);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return appKey;
	}

	/**
	 * 协议版本, 默认为2.0
	 */
	public static String getProtocolVersion() {
		return "2.0";
	}

	/**
	 * 设备/用户的type
	 * 
	 * @param context
	 *            上下文
	 * @return 返回值为整型的字符串
	 */
	public static String getDeviceType(Context context) {
		return "0";
	}
	
	public static boolean isLargeScreen(Context context) {
		// Masks the size bits of screenLayout. The size constants grow with screen size, so LARGE
		// and XLARGE both count as large.
		int size = context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * 操作系统的名称
	 * 
	 * @return
	 */
	public static String getOs() {
		return "Android";
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * OpenUDID，当前固定返回空字符串
	 * 
	 * @param context
	 *            Application的上下文
	 */
	public static String getOpenUdid(Context context) {
		return "";
	}

	/** 安卓设备ID */
	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	public static String getImei(Context context) {
		// A thrown exception, such as a missing permission or no telephony service, and a null id
		// both give the empty string.
		String imei = "";
		try {
			imei = ((TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
			imei = "";
		}
		return TextUtils.isEmpty(imei) ? "" : imei;
	}

	public static String getIdfa(Context context) {
		return "";
	}

	public static String getMac(Context context) {
		return getWifiMacAddress(context);
	}

	/**
	 * 获取wifi的MAC地址
	 * 
	 * @return
	 */
	private static String getWifiMacAddress(Context context) {
		// Returns null when there is no Wi-Fi service or no connection info.
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		if (wifi == null) {
			return null;
		}
		WifiInfo info = wifi.getConnectionInfo();
		if (info == null) {
			return null;
		}
		return info.getMacAddress();
	}

	public static String getAaid(Context context) {
		return "";
	}

	public static String getDuid() {
		return "";
	}

	/**
	 * @return 应用名称，获取失败返回空字符串
	 */
	public static String getAppLabel(Context context) {
		// Falls back to the empty string when the package manager cannot find this package.
		String appName = "";
		try {
			appName = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), 0)
					.loadLabel(context.getPackageManager()).toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appName;
	}

	/**
	 * 用户应用的application id
	 * 
	 * @param context
	 *            Application的上下文
	 * @return Application的包名
	 */
	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	/**
	 * 手机应用市场的标识
	 * 
	 * @return
	 */
	public static String getMarket(Context context) {
		return "2";
	}

	/** 手机应用市场的其他标识，除上字段外，可能存在的如sn号等其他用户需要特别填充的内容 */
	public static String getMarketSn(Context context) {
		return "";
	}

	/** 在该市场内的媒体分类 */
	public static String getMarketCat(Context context) {
		return "";
	}

	public static String getMarketTag(Context context) {
		return "";
	}

	/**
	 * 网络运营商（mcc+mnc）
	 * 
	 * @param context
	 *            上下文
	 * @return 运营商代码, 若获取失败返回空字符串
	 */
	public static String getOperator(Context context) {
		String result = "";
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// A failure, including a missing TelephonyManager, is logged and gives the empty
			// string.
			String o = tm.getNetworkOperator();
			if (TextUtils.isEmpty(o)) {
				return result;
			}

			result = o;
		} catch (Exception e) {
			AdLogger.error("Ad_Android_SDK", "Get carrier failed. ", e);
		}
		return result;
	}

	/**
	 * 当前网络类型：0 未知，2 WIFI，4 2g，5 3g，6 4g
	 * 
	 * @param context
	 * @return
	 */
	public static String getNetworkType(Context context) {
		// A null context and a missing active network both give "0". The type name is matched by
		// substring, checking wifi first; for example, a name containing "cmwap" gives "4" and one
		// containing "ctnet" gives "5".
		String network = "";
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni == null) {
				return "0";
			}

			network = NetworkUtil.getNetworkTypeName(context, ni);
		}

		if (network.contains("wifi")) {
			return "2";
		} else if (network.contains("2g") || network.contains("cmnet")
				|| network.contains("cmwap")) {
			return "4";
		} else if (network.contains("3g") || network.contains("ctnet")
				|| network.contains("ctwap")) {
			return "5";
		} else if (network.contains("4g")) {
			return "6";
		} else {
			return "0";
		}
	}

	/**
	 * 0 未知，2 WIFI，4 2g，5 3g，6 4g
	 */
	public static String getNetworkClass(Context context) {
		// Same mapping as getNetworkType, but on the class name and without the operator-specific
		// names. buildAdRequest uses this method for net.
		String network = "";
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni == null) {
				return "0";
			}

			network = NetworkUtil.getNetworkClassName(context, ni);
		}

		if (network.contains("wifi")) {
			return "2";
		} else if (network.contains("2g")) {
			return "4";
		} else if (network.contains("3g")) {
			return "5";
		} else if (network.contains("4g")) {
			return "6";
		} else {
			return "0";
		}
	}

	/**
	 * HTTP请求的UA，只在主线程中获取并缓存
	 * 
	 * @param context
	 *            上下文
	 * @return UserAgent的值
	 */
	public static String getUserAgent(Context context) {
		// Called off the main thread before the cache is filled, it returns null without building
		// a WebView, because the WebView is created only on the main thread.
		if (TextUtils.isEmpty(userAgent) && isMainThread()) {
			userAgent = new WebView(context).getSettings().getUserAgentString();
		}
		return userAgent;
	}

	private static boolean isMainThread() {
		return Looper.getMainLooper() == Looper.myLooper();
	}

	/** 第一个非回环的IPv4地址 */
	public static String getIpAddress(Context context) {
		// Walks every interface and address in enumeration order and returns the first
		// non-loopback address whose text has no colon, that is, an IPv4 address. No match or any
		// exception gives the empty string.
		try {
			List<NetworkInterface> all = Collections
					.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface nif : all) {
				for (InetAddress iNetAdr : Collections.list(nif
						.getInetAddresses())) {
					if (!iNetAdr.isLoopbackAddress()) {
						String ip = iNetAdr.getHostAddress();
						boolean isIPv4 = ip.indexOf(':') < 0;
						if (isIPv4) {
							return ip;
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * 屏幕宽度（px）
	 * 
	 * @param context
	 *            上下文
	 * @return 屏幕宽度
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 屏幕高度（px）
	 * 
	 * @param context
	 *            上下文
	 * @return 屏幕高度
	 */
	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 屏幕密度 ( dot pixel )，e.g: 160
	 * 
	 * @param context
	 *            上下文
	 * @return 屏幕密度
	 */
	public static String getDensity(Context context) {
		return String.valueOf(context.getResources().getDisplayMetrics().densityDpi);
	}

	/**
	 * 0：竖屏 1：横屏
	 */
	public static String getOrientation(Context context) {
		return "0";
	}

	/**
	 * 厂商标识
	 */
	public static String getVendor(Context context) {
		return Build.MANUFACTURER;
	}

	/**
	 * 型号名称
	 * 
	 * @return
	 */
	public static String getModel() {
		return Build.MODEL;
	}

	/**
	 * 开发包的版本号
	 */
	public static String getSdkVersion() {
		return SdkInfo.getVersion();
	}

	/**
	 * Language and country code, e.g. "zh-CN"
	 */
	public static String getLanguage(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		// An empty country still keeps the dash, giving for example "en-".
		return (locale != null) ? (locale.getLanguage() + "-" + locale.getCountry()) : "";
	}

	/** 操作系统提供者 */
	public static String getBrk(Context context) {
		return "";
	}

	/**
	 * 地理位置坐标，终端明文的Long，Lati(百度坐标系)
	 * 
	 * @param context
	 *            上下文
	 * @return 地理位置坐标 eg:lng,lat
	 */
	public static String getGeo(Context context) {
		LatLng latLng = LocationService.getInstance(context).getLatLng();

		// Longitude comes first, so latitude 10.0 and longitude 20.0 are sent as "20.0,10.0".
		return latLng.longitude + "," + latLng.latitude;
	}
	
	/** 最后已知的GPS位置 */
	public static Location getLastLocation(Context context) {
		// Null without fine-location permission, without a GPS fix, or on any exception.
		Location lastLocation = null;
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			if (PermissionUtil.hasPermission(context, "android.permission.ACCESS_FINE_LOCATION")) {
				lastLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
		} catch (Exception e) {
		}
		return lastLocation;
	}
	
	public static String getSsid(Context context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);

		String wifiId = "";

		if (wifiManager != null) {
			WifiInfo info = wifiManager.getConnectionInfo();

			if (info != null) {
				wifiId = info.getSSID();
			}
		}

		// Every double quote is removed, including the pair that Android wraps around a UTF-8
		// SSID. A missing service or connection gives the empty string.
		if (TextUtils.isEmpty(wifiId)) {
			return "";
		} else {
			return wifiId.replaceAll("\"", "");
		}
	}
}
