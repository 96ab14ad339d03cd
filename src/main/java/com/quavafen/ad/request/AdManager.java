/*
 * Fetches ads from the ad server and carries out what follows when an ad is shown or clicked.
 * loadAd posts the body built by AdRequestParams and hands the parsed AdResponse to the callback.
 * Impression, click, download and install beacons go out as fire-and-forget PingRequests on the
 * same Volley queue. A click first reports its tracking URLs with the touch coordinates filled in.
 * It then opens a deep link or landing page, or, for download ads, installs a stored APK or starts
 * a download and registers one-shot receivers that report download and install success.
 */
package com.quavafen.ad.request;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.debug.log.AppLog;
import com.quavafen.ad.AdInfo;
import com.quavafen.base.net.HttpRequestFactory;
import com.quavafen.base.net.ServerConfig;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.constants.AppConstants;
import com.quavafen.download.DownloadManager2;
import com.quavafen.utils.AppUtils;
import com.quavafen.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class AdManager {

	public static final boolean DEBUG = false;

	public static final String REQUEST_URL = "http://cs.voiceads.cn/ad/request";
	public static final String LOG_TAG = "IflyAdManager";

	/**
	 * System property naming the ad server that ad requests go to. Without it they go to the
	 * "ad/request" path of the backend (ServerConfig), never to REQUEST_URL.
	 */
	public static final String PROPERTY_AD_SERVER = "quavafen.ad_server";

	/**
	 * key为IT_CLK_PNT_DOWN_X IT_CLK_PNT_DOWN_Y IT_CLK_PNT_UP_X
	 * IT_CLK_PNT_UP_Y对应的坐标，并循环替换所有上报数据
	 */
	private static final String[] CLICK_POINT_KEYS = { "IT_CLK_PNT_DOWN_X",
			"IT_CLK_PNT_DOWN_Y", "IT_CLK_PNT_UP_X", "IT_CLK_PNT_UP_Y" };

	/**
	 * Created by the first getInstance call and kept afterwards; later calls ignore their context
	 * argument.
	 */
	private static AdManager instance;

	/**
	 * Obtained once in the constructor. When it is null, loadAd and pingUrl silently do nothing.
	 */
	private RequestQueue requestQueue;

	/**
	 * Always the application context, so the singleton holds no Activity. Receivers are registered
	 * and unregistered on this context.
	 */
	private Context context;

	private AdManager(Context context) {
		this.context = context;
		requestQueue = HttpRequestFactory.getRequestQueue(context);
	}

	/**
	 * Synchronized so that two threads racing on the first call cannot build two instances.
	 */
	public static synchronized AdManager getInstance(
			@NonNull Context context) {
		if (instance == null) {
			instance = new AdManager(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Requests one ad and declares deep-link support. A non-null callback gets onSuccess only for
	 * result code 70200. Any other code, including a missing rc (which reads as 0), gets onFailure
	 * with info_cn. A failed request gets onFailure with the Volley error text.
	 */
	public void loadAd(String adUnitId, int width, int height, boolean isBoot,
			final AdCallback callback) {
		if (requestQueue != null) {
			JSONObject jsonObject = AdRequestParams.buildAdRequest(context,
					adUnitId, width, height, isBoot, true);

			// With a non-null JSON body, JsonObjectRequest sends a POST to getRequestUrl().
			final AdJsonRequest request = new AdJsonRequest(getRequestUrl(),
					jsonObject, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							AppLog.info(response.toString());

							if (callback != null) {
								AdResponse adResponse = AdResponse
										.fromJson(response);
								if (adResponse.getResultCode() == 70200) {
									callback.onSuccess(adResponse);
								} else {
									callback.onFailure(adResponse.getInfoCn());
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (callback != null) {
								callback.onFailure(error.toString());
							}
						}
					});
			requestQueue.add(request);
		}
	}

	/**
	 * The address ad requests are posted to (see PROPERTY_AD_SERVER).
	 */
	public static String getRequestUrl() {
		String url = System.getProperty(PROPERTY_AD_SERVER);
		// An unset property and an empty one both fall back to the backend path.
		return TextUtils.isEmpty(url) ? ServerConfig.getBaseUrl() + "ad/request" : url;
	}

	/**
	 * 自动上报下发的曝光上报链接
	 * 
	 * @param adInfo
	 */
	public void reportImpressions(AdInfo adInfo) {
		ArrayList<AdInfo.StatisticsModel> imprModels = adInfo.getImprmodel();
		if (imprModels == null || imprModels.isEmpty()) {
			return;
		}

		AdInfo.StatisticsModel model;
		// Models whose withphead is not 0 are skipped here; each plain URL is pinged as its own
		// request.
		for (int i = 0, m = imprModels.size(); i < m; i++) {
			model = imprModels.get(i);
			if (model.getWithphead() == 0) { // 不带header
				pingUrl(model.getUrl());
			}
		}
	}

	/**
	 * Queues one PingRequest per beacon in list order; the requests may complete in any order.
	 */
	public void sendTrackingUrls(ArrayList<String> beacons) {
		for (String beacon : beacons) {
			pingUrl(beacon);
		}
	}

	/**
	 * Responses and errors are only logged, so no caller learns whether a beacon arrived.
	 */
	public void pingUrl(String url) {
		if (requestQueue != null) {
			requestQueue.add(new PingRequest(url, // request url
					new Response.Listener<String>() { // response
								// listener
								@Override
								public void onResponse(String message) {
									AppLog.log(message);
								}
							},
					new Response.ErrorListener() { // error listener
						@Override
						public void onErrorResponse(VolleyError error) {
							AppLog.log(error.toString());
						}
					}));
		}
	}

	/**
	 * A null ad does nothing. (x0, y0) and (x1, y1) fill the down and up coordinate placeholders
	 * of the click URLs, and these are sent before any navigation.
	 */
	public void handleClick(final AdMaterial ad, int x0, int y0, int x1, int y1) {
		if (ad == null) {
			return;
		}
		sendTrackingUrls(replaceClickPoints(ad.getClickUrls(), x0, y0, x1, y1));
		// Any type other than "download", including "brand" and "redirect", takes the deep-link or
		// landing-page path.
		switch (ad.getAdType()) {
		case "download":
			final String pkgName = ad.getPackageName();
			String url = ad.getLandingUrl();
			// If the package is already installed, only the click beacons go out; nothing is
			// opened or downloaded.
			if (!AppUtils.isPackageInstalled(context, pkgName)) {
				// An APK already at getApkFile's path is installed without downloading again, and
				// only install tracking runs.
				if (hasApkFile(pkgName)) {
					AppUtils.installApk(getApkFile(pkgName).getPath(), context);
					trackInstall(ad);
				} else {
					// Download start is reported right after queueing the download. The receiver
					// reports success on the first download-complete broadcast, unregisters itself
					// so it fires only once, and then starts install tracking.
					DownloadManager2.getInstance(context).download(pkgName, url, pkgName, false);
					sendTrackingUrls(ad.getDownloadStartUrls());
					context.registerReceiver(new BroadcastReceiver() {
						@Override
						public void onReceive(Context context, Intent intent) {
							sendTrackingUrls(ad.getDownloadSuccessUrls());
							AdManager.this.context.unregisterReceiver(this);
							
							trackInstall(ad);
						}
					}, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
				}
			}
			break;
		case "brand":
		case "redirect":
		default:
			// A deep link is opened only when some activity resolves it. Otherwise, or when there
			// is no deep link, the landing URL opens in the web view with no title.
			if (!TextUtils.isEmpty(ad.getDeepLink())) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getDeepLink()));
				// NEW_TASK is needed because an application context, not an Activity, starts the
				// activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				if (canResolveIntent(context, intent)) {
					context.startActivity(intent);
				} else {
					AppUtils.openWebViewWithToolbar(context, ad.getLandingUrl(), null);
				}
			} else {
				AppUtils.openWebViewWithToolbar(context, ad.getLandingUrl(), null);
			}
			break;
		}
	}
	
	/**
	 * Same as performAdClick with the click URLs treated as not yet reported.
	 */
	public void handleAdClick(final AdInfo adInfo, int x0, int y0, int x1, int y1) {
		performAdClick(false, adInfo, x0, y0, x1, y1);
	}

	/**
	 * The AdInfo version of handleClick. With urlTracked true, the click URLs are skipped. Only
	 * the first URL of each download and install array is pinged, and the web view gets the ad's
	 * title.
	 */
	public void performAdClick(boolean urlTracked, final AdInfo adInfo, int x0, int y0, int x1, int y1) {
		if (adInfo == null) {
			return;
		}
		if (!urlTracked) {
			ArrayList<String> clickUrls = new ArrayList<String>();
			// Keeps only models with withphead 0 and a non-null URL; for example, two models with
			// withphead 0 and 1 give a one-URL list.
			for (AdInfo.StatisticsModel model : adInfo.getClickmodel()) {
				if (model.getWithphead() == 0 && model.getUrl() != null) { // 不带header
					clickUrls.add(model.getUrl());
				}
			}
			
			sendTrackingUrls(replaceClickPoints(clickUrls, x0, y0, x1, y1));
		}
		
		switch (adInfo.getAdtype()) {
		case "download":
			final String pkgName = adInfo.getPackage_name();
			String url = adInfo.getLanding_url();
			if (!AppUtils.isPackageInstalled(context, pkgName)) {
				if (hasApkFile(pkgName)) {
					AppUtils.installApk(getApkFile(pkgName).getPath(), context);
					trackInstallAd(adInfo);
				} else {
					DownloadManager2.getInstance(context).download(pkgName, url, pkgName, false);
					if (adInfo.getInst_downstart_url() != null
							&& adInfo.getInst_downstart_url().length != 0) {
						pingUrl(adInfo.getInst_downstart_url()[0]);
					}
					
					context.registerReceiver(new BroadcastReceiver() {
						@Override
						public void onReceive(Context context, Intent intent) {
							if (adInfo.getInst_downsucc_url() != null
									&& adInfo.getInst_downsucc_url().length != 0) {
								pingUrl(adInfo.getInst_downsucc_url()[0]);
							}
							AdManager.this.context.unregisterReceiver(this);
							trackInstallAd(adInfo);
						}
					}, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
				}
			}
			break;
		case "brand":
		case "redirect":
		default:
			if (!TextUtils.isEmpty(adInfo.getDeep_link())) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adInfo.getDeep_link()));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				if (canResolveIntent(context, intent)) {
					context.startActivity(intent);
				} else {
					AppUtils.openWebViewWithToolbar(context, adInfo.getLanding_url(), adInfo.getTitle());
				}
			} else {
				AppUtils.openWebViewWithToolbar(context, adInfo.getLanding_url(), adInfo.getTitle());
			}
			break;
		}
	}

	/**
	 * True when at least one activity matches the intent. A NullPointerException during the query
	 * counts as unresolvable.
	 */
	private boolean canResolveIntent(Context context, Intent intent) {
		boolean result = false;
		try {
			result = !context.getPackageManager()
					.queryIntentActivities(intent, 0).isEmpty();
		} catch (NullPointerException e) {
			result = false;
		}
		return result;
	}

	/**
	 * Never returns null. A null or empty list logs an error and gives an empty list, and null
	 * entries are dropped. Every occurrence of each CLICK_POINT_KEYS key is replaced by the
	 * matching coordinate; for example, x0 = 120 turns "dx=IT_CLK_PNT_DOWN_X" into "dx=120".
	 */
	@NonNull
	private ArrayList<String> replaceClickPoints(ArrayList<String> urls,
			int x0, int y0, int x1, int y1) {
		ArrayList<String> list = new ArrayList<String>();

		if (urls == null || urls.isEmpty()) {
			LogUtils.error(LOG_TAG, "click数据为空");
			return list;
		}

		for (String u : urls) {
			if (u != null) {
				String modelUrl = TextUtils.replace(
						u,
						CLICK_POINT_KEYS,
						new CharSequence[] { String.valueOf(x0),
								String.valueOf(y0), String.valueOf(x1),
								String.valueOf(y1) }).toString();
				list.add(modelUrl);
			}
		}
		return list;
	}
	
	/**
	 * Reports install start at once. It then waits for the next PACKAGE_ADDED broadcast, which
	 * reports install success and unregisters the receiver.
	 */
	private void trackInstall(final AdMaterial ad) {
		sendTrackingUrls(ad.getInstallStartUrls());
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		// PACKAGE_ADDED carries a package: URI, so without this data scheme the filter matches no
		// broadcast.
		filter.addDataScheme("package");
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				sendTrackingUrls(ad.getInstallSuccessUrls());
				AdManager.this.context.unregisterReceiver(this);
			}
		}, filter);
	}

	/**
	 * Same flow as trackInstall, pinging only the first start and success URL and only when those
	 * arrays are non-empty.
	 */
	private void trackInstallAd(final AdInfo adInfo) {
		if (adInfo.getInst_installstart_url() != null
				&& adInfo.getInst_installstart_url().length != 0) {
			pingUrl(adInfo.getInst_installstart_url()[0]);
		}
		
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addDataScheme("package");
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (adInfo.getInst_installsucc_url() != null
						&& adInfo.getInst_installsucc_url().length != 0) {
					pingUrl(adInfo.getInst_installsucc_url()[0]);
				}
				AdManager.this.context.unregisterReceiver(this);
			}
		}, filter);
	}
	
	private boolean hasApkFile(String packageName) {
		File file = getApkFile(packageName);
		return file.exists();
	}
	
	/**
	 * The single path that both hasApkFile and the install branches use:
	 * DOWNLOADS_DIR/<packageName>.apk.
	 */
	private File getApkFile(String packageName) {
		return new File(AppConstants.StoragePaths.DOWNLOADS_DIR + File.separator + packageName + ".apk");
	}
}
