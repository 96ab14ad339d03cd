/*
 * Keeps the app's main bottom-tab setup: it shows tabs from a local cache at once, then fetches a
 * fresh list from the server and replaces the cache when that list changes. loadTabs drives the
 * flow. readCachedTabs and getTabAnimation read SharedPreferences, falling back to hard-coded
 * defaults, and the callback fires with that result. Then requestTabs sends a Volley request
 * through sendRequest and calls back a second time only for a changed, non-empty list. Every tab
 * list passes through filterTabs, and its badge data is merged into BadgeManager first.
 * cachedTabJson and cachedTabAnim hold the last strings read from preferences and are shared, so
 * the cache read must come before getTabAnimation and before the network comparison.
 */
package com.quavafen.quavafen;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.debug.log.AppLog;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.base.net.BaseNetController;
import com.quavafen.base.net.JsonResultRequest;
import com.quavafen.carlife.badge.BadgeManager;
import com.quavafen.carlife.bean.ServiceItemInfo;
import com.quavafen.carlife.net.JsonParser;
import com.quavafen.quavafen.theme.ThemeConfig;
import com.quavafen.utils.DebugSettings;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主Tab信息管理类
 */
public class MainTabManager extends BaseNetController {

	/**
	 * Last theme JSON string read from TAB_ANIM_KEY, or the default theme when none is stored; set
	 * by getTabAnimation and loadCachedTabs.
	 */
	private String cachedTabAnim;
	/**
	 * Last tab-array string read from CACHE_KEY, or the default array. requestTabs compares the
	 * server array against it to decide whether anything changed, and getTabAnimation only parses
	 * the theme when it is non-empty. It is null until readCachedTabs or loadCachedTabs runs.
	 */
	private String cachedTabJson;

	/**
	 * Separate preference files keep test-server and production tab caches apart; which one is
	 * used is decided once, in the constructor.
	 */
	private static final String MAIN_TAB_PREF = "main_tab";
	private static final String MAIN_TAB_TEST_PREF = "main_tab_test";
	/**
	 * Holds the unfiltered tab array as a JSON string, so filterTabs is reapplied on every read.
	 */
	private static final String CACHE_KEY = "cache";
	/**
	 * Holds the whole last server response object, not only its style fields;
	 * JsonParser.parseTextStyle is later given this object the same way it is given the live
	 * response.
	 */
	private static final String TAB_ANIM_KEY = "tab_anim";

	private SharedPreferences prefs;
	/**
	 * Created eagerly when the class loads, so the constructor, and the inherited context it
	 * reads, run at that moment rather than on the first getInstance call.
	 */
	private static MainTabManager instance = new MainTabManager();

	private MainTabManager() {
		// Because the file is chosen here, changing the test-server setting later does not change
		// which file this singleton reads or writes.
		prefs = context.getSharedPreferences(DebugSettings.isTestServerOn() ? MAIN_TAB_TEST_PREF : MAIN_TAB_PREF, Context.MODE_PRIVATE);
	}

	public static MainTabManager getInstance() {
		return instance;
	}

	public interface MainTabCallback {
		/**
		 * May fire twice per loadTabs call: once from the cache and again from the network when
		 * the list changed. In the cache call tabList is null if the cached JSON fails to parse,
		 * and themeConfig is null if theme parsing fails.
		 */
		void onTabsLoaded(ArrayList<ServiceItemInfo> tabList, ThemeConfig themeConfig);

		/**
		 * Only loadCachedTabs calls this; the network path in requestTabs never reports errors
		 * through it.
		 */
		void onError(String error);
	}

	/**
	 * Order matters here: readCachedTabs sets cachedTabJson, which getTabAnimation tests and
	 * requestTabs later compares against. The cached result is delivered synchronously before the
	 * request is queued. A null callback still lets the request run and refresh the stored cache.
	 */
	public void loadTabs(final MainTabCallback callback) {
		ArrayList<ServiceItemInfo> cacheList = readCachedTabs();
		ThemeConfig themeConfig = getTabAnimation();
		if (callback != null) {
			callback.onTabsLoaded(cacheList, themeConfig);
		}

		// A wrapper is passed because requestTabs calls its callback without a null check, while
		// the caller's callback may be null.
		requestTabs(new MainTabCallback() {
			@Override
			public void onTabsLoaded(ArrayList<ServiceItemInfo> tabList, ThemeConfig themeConfig) {

				if (callback != null) {
					callback.onTabsLoaded(tabList, themeConfig);
				}
			}

			// requestTabs never calls onError; request failures are only logged in sendRequest's
			// error listener.
			@Override
			public void onError(String error) {
				// 未做处理
			}
		});
	}

	/**
	 * 请求数据
	 */
	private void requestTabs(final MainTabCallback callback) {
		sendRequest(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject data) {
				AppLog.log(data);
				if (data != null) {
					// The tab array is taken from "tab_list", or from "list" when the first key
					// has no array; if neither key holds an array, the response is ignored.
					JSONArray jsonArray = data.optJSONArray("tab_list");
					if (jsonArray == null) {
						jsonArray = data.optJSONArray("list");
					}

					if (jsonArray != null) {
						String result = jsonArray.toString();
						// The theme is parsed from top-level fields of the whole response, the
						// same object that is stored under TAB_ANIM_KEY below.
						ThemeConfig themeConfig = JsonParser.parseTextStyle(data);
						// Nothing is delivered or saved when the array is empty, so an empty
						// server list never wipes the cache, or when its text equals
						// cachedTabJson. On first launch cachedTabJson is the pretty-printed
						// default literal, while result is compact toString output with no
						// whitespace. The first server response therefore always counts as a
						// change, even when it lists the same tabs.
						if (jsonArray.length() > 0 && !TextUtils.equals(cachedTabJson, result)) {
							// 更新角标
							BadgeManager.getInstance().mergeBadges(BadgeManager.BadgeType.MAIN_TAB, JsonParser.parseBadgeItems(jsonArray));
							// Badges were merged from the whole unfiltered array just above, so
							// tabs that filterTabs drops here still contribute their badges.
							ArrayList<ServiceItemInfo> tabList = filterTabs(JsonParser.parseServiceItems(jsonArray));
							// This callback is always the wrapper built in loadTabs, which
							// forwards only when the caller's callback is non-null.
							callback.onTabsLoaded(tabList, themeConfig);

							// The unfiltered array text is stored, matching what readCachedTabs
							// expects. The two writes use separate editors, and each apply()
							// commits asynchronously.
							prefs.edit().putString(CACHE_KEY, result).apply();
							// The full response is saved so getTabAnimation can later run
							// parseTextStyle on the same fields it read at the top of this
							// handler.
							prefs.edit().putString(TAB_ANIM_KEY, data.toString()).apply();
						}
					}
				}
			}
		});
	}

	/**
	 * Builds the request from the base controller's createParams plus a fixed "type" field. If put
	 * throws JSONException, only a stack trace is printed and no request is queued.
	 */
	private void sendRequest(Response.Listener<JSONObject> listener) {
		try {
			JSONObject requestParams = createParams();
			requestParams.put("type", 28);
			// The error listener only logs, so callers of loadTabs never learn that the refresh
			// failed and keep the cached tabs.
			JsonResultRequest request = new JsonResultRequest(getUrl(29), encodeParams(requestParams), listener, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					AppLog.log(error);
				}
			});
			// DefaultRetryPolicy(3000, 1, 0) means a 3000 ms timeout, one retry and a backoff
			// multiplier of 0, so the retry also waits 3000 ms. That gives roughly 6 seconds
			// before Volley gives up.
			request.setRetryPolicy(new DefaultRetryPolicy(3000, 1, 0));
			requestQueue.add(request);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取缓存记录
	 */
	public void loadCachedTabs(MainTabCallback callback) {
		// Cache-only alternative to loadTabs that reports failures: it reads both stored strings
		// and calls back exactly once, with no network request. The callback must be non-null,
		// since it is called without a check.
		cachedTabJson = prefs.getString(CACHE_KEY, defaultTabJson());
		cachedTabAnim = prefs.getString(TAB_ANIM_KEY, defaultTabAnimation());
		AppLog.log(cachedTabJson);
		// Both defaults are non-empty, so this check only fails when an empty string was stored
		// under CACHE_KEY.
		if (!TextUtils.isEmpty(cachedTabJson)) {
			try {
				JSONArray cacheJA = new JSONArray(cachedTabJson);

				// 更新角标
				BadgeManager.getInstance().mergeBadges(BadgeManager.BadgeType.MAIN_TAB, JsonParser.parseBadgeItems(cacheJA));
				ArrayList<ServiceItemInfo> tabList = filterTabs(JsonParser.parseServiceItems(cacheJA));
				// Unlike getTabAnimation, the theme here is parsed from cachedTabAnim
				// unconditionally, and a bad theme string fails the whole call.
				callback.onTabsLoaded(tabList, JsonParser.parseTextStyle(new JSONObject(cachedTabAnim)));
			} catch (Exception e) {
				// Any exception from the array, the parsers or the theme ends in onError with the
				// exception text. No tabs are delivered, even if the tab array itself parsed.
				callback.onError(e.toString());
			}

		} else {
			// The error is reported as the literal text "null", not as a null reference.
			callback.onError("null");
		}
	}

	/**
	 * 读取缓存记录
	 */
	private ArrayList<ServiceItemInfo> readCachedTabs() {
		// Returns null, not an empty list, when the cached string is empty or not a valid JSON
		// array. Only JSONException is caught here; other exceptions from the parsers propagate
		// out to loadTabs.
		ArrayList<ServiceItemInfo> tabsMenuJsonArray = null;

		// Sets the shared cachedTabJson, which getTabAnimation checks and requestTabs compares the
		// server array against.
		cachedTabJson = prefs.getString(CACHE_KEY, defaultTabJson());
		AppLog.log(cachedTabJson);
		if (!TextUtils.isEmpty(cachedTabJson)) {
			try {
				JSONArray cacheJA = new JSONArray(cachedTabJson);

				// 更新角标
				BadgeManager.getInstance().mergeBadges(BadgeManager.BadgeType.MAIN_TAB, JsonParser.parseBadgeItems(cacheJA));
				tabsMenuJsonArray = filterTabs(JsonParser.parseServiceItems(cacheJA));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return tabsMenuJsonArray;
	}

	@NonNull
	private String defaultTabJson() {
		// Fallback used when CACHE_KEY has never been written. Each branch is a five-entry JSON
		// array in the server's tab-list shape. In each entry, "value" is itself a JSON string,
		// and filterTabs parses it to read launchParams.tab.
		String defaultTabJson;
		// Evaluated on every call, using the same test-server flag the constructor used to pick
		// the preference file.
		if (DebugSettings.isTestServerOn()) {
			defaultTabJson = "[\n" +
				"        {\n" +
				"            \"action\": 4,\n" +
				"            \"name\": \"首页\",\n" +
				"            \"icon\": \"http://img.apphost.example/banner/2017_07/20170717152509_493_150027629570835.png\",\n" +
				"            \"af_icon\": \"http://img.apphost.example/banner/2017_07/20170717152509_610_150027626682665.png\",\n" +
				"            \"value\": \"{\\\"launch\\\":\\\"launch_main_tab\\\",\\\"callback_url\\\":\\\"http://apphost.example/utils_service/common?funid\\\\u003d24\\\\u0026log_type\\\\u003dclick\\\\u0026page\\\\u003dmain\\\\u0026ck_module\\\\u003dtab\\\\u0026position\\\\u003d1\\\\u0026functionid\\\\u003d%E9%A6%96%E9%A1%B5\\\\u0026contentid\\\\u003d148481738958555\\\\u0026prdid\\\\u003d-1\\\",\\\"launchParams\\\":{\\\"key\\\":0,\\\"tab\\\":\\\"carlife\\\",\\\"title\\\":\\\"车主无忧\\\",\\\"titleUrl\\\":\\\"https://img.apphost.example/app/main_title_chezhuwuyou.png\\\",\\\"leftUrl\\\":\\\"https://img.apphost.example/app/icon_location.png\\\",\\\"rightUrl\\\":\\\"https://img.apphost.example/app/icon_gift.png\\\",\\\"htmlUrl\\\":\\\"\\\"}}\",\n" +
				"            \"must_login\": 0,\n" +
				"            \"show_animation\": 0,\n" +
				"            \"newuser_animation\": 0,\n" +
				"            \"animate_click_mode\": 0,\n" +
				"            \"secondary_tab_list\": []\n" +
				"        },\n" +
				"        {\n" +
				"            \"action\": 4,\n" +
				"            \"name\": \"查违章\",\n" +
				"            \"icon\": \"http://img.apphost.example/banner/2017_07/20170717152523_384_150027629570875.png\",\n" +
				"            \"af_icon\": \"http://img.apphost.example/banner/2017_07/20170717152523_438_150027632344205.png\",\n" +
				"            \"value\": \"{\\\"launch\\\":\\\"launch_main_tab\\\",\\\"callback_url\\\":\\\"http://apphost.example/utils_service/common?funid\\\\u003d24\\\\u0026log_type\\\\u003dclick\\\\u0026page\\\\u003dmain\\\\u0026ck_module\\\\u003dtab\\\\u0026position\\\\u003d2\\\\u0026functionid\\\\u003d%E6%9F%A5%E8%BF%9D%E7%AB%A0\\\\u0026contentid\\\\u003d149803213536539\\\\u0026prdid\\\\u003d-1\\\",\\\"launchParams\\\":{\\\"key\\\":1,\\\"tab\\\":\\\"web\\\",\\\"title\\\":\\\"查违章\\\",\\\"titleUrl\\\":\\\"https://img.apphost.example/app/main_title_voilate2.png\\\",\\\"callbackWhenResumeAndPause\\\":1,\\\"htmlUrl\\\":\\\"https://apphost.example/violation_service/pages/violation_home/index.jsp?log_type\\\\u003dclick\\\\u0026page\\\\u003dmain\\\\u0026ck_module\\\\u003dtab\\\\u0026position\\\\u003d2\\\\u0026functionid\\\\u003d%E6%9F%A5%E8%BF%9D%E7%AB%A0\\\\u0026contentid\\\\u003d149803213536539\\\\u0026prdid\\\\u003d-1\\\"}}\",\n" +
				"            \"must_login\": 0,\n" +
				"            \"show_animation\": 0,\n" +
				"            \"newuser_animation\": 0,\n" +
				"            \"animate_click_mode\": 0,\n" +
				"            \"secondary_tab_list\": []\n" +
				"        },\n" +
				"        {\n" +
				"            \"action\": 4,\n" +
				"            \"name\": \"福利\",\n" +
				"            \"icon\": \"http://img.apphost.example/banner/2017_07/20170717152654_677_150027635605875.png\",\n" +
				"            \"af_icon\": \"http://img.apphost.example/banner/2017_07/20170717152654_731_150027641473605.png\",\n" +
				"            \"value\": \"{\\\"launch\\\":\\\"launch_main_tab\\\",\\\"callback_url\\\":\\\"http://apphost.example/utils_service/common?funid\\\\u003d24\\\\u0026log_type\\\\u003dclick\\\\u0026page\\\\u003dmain\\\\u0026ck_module\\\\u003dtab\\\\u0026position\\\\u003d3\\\\u0026functionid\\\\u003d%E7%A6%8F%E5%88%A9\\\\u0026contentid\\\\u003d148962995645935\\\\u0026prdid\\\\u003d-1\\\",\\\"launchParams\\\":{\\\"key\\\":4,\\\"tab\\\":\\\"web\\\",\\\"title\\\":\\\"福利\\\",\\\"titleUrl\\\":\\\"http://img.apphost.example/app/main_title_welfare2.png\\\",\\\"reloadWhenLogin\\\":0,\\\"htmlUrl\\\":\\\"https://apphost.example/frontend_service/common?funid\\\\u003d54\\\\u0026appid\\\\u003d2\\\\u0026service\\\\u003dfanli_service\\\\u0026isapp\\\\u003d1\\\\u0026from\\\\u003d1\\\\u0026log_type\\\\u003dclick\\\\u0026page\\\\u003dmain\\\\u0026ck_module\\\\u003dtab\\\\u0026position\\\\u003d3\\\\u0026functionid\\\\u003d%E7%A6%8F%E5%88%A9\\\\u0026contentid\\\\u003d148962995645935\\\\u0026prdid\\\\u003d-1\\\"}}\",\n" +
				"            \"must_login\": 0,\n" +
				"            \"badge\": {\n" +
				"                \"state\": 1,\n" +
				"                \"resident\": 0,\n" +
				"                \"timestamp\": 1511331594610\n" +
				"            },\n" +
				"            \"show_animation\": 0,\n" +
				"            \"newuser_animation\": 0,\n" +
				"            \"animate_click_mode\": 0,\n" +
				"            \"touch_action\": \"{\\\"launch\\\":\\\"launch_vc_webView\\\",\\\"callback_url\\\":\\\"http://apphost.example/utils_service/common?funid=24&log_type=click&page=main&ck_module=tab&position=3&functionid=%E7%A6%8F%E5%88%A9&contentid=148962995645935&prdid=-1\\\",\\\"launchParams\\\":{\\\"key\\\":4,\\\"tab\\\":\\\"web\\\",\\\"title\\\":\\\"福利\\\",\\\"titleUrl\\\":\\\"http://img.apphost.example/app/main_title_welfare2.png\\\",\\\"reloadWhenLogin\\\":1,\\\"callbackWhenResumeAndPause\\\":1,\\\"htmlUrl\\\":\\\"https://apphost.example/frontend_service/common?funid=1015&appid=2&isapp=1\\\"}}\",\n" +
				"            \"secondary_tab_list\": []\n" +
				"        },\n" +
				"        {\n" +
				"            \"action\": 4,\n" +
				"            \"name\": \"头条\",\n" +
				"            \"icon\": \"http://img.apphost.example/banner/2017_09/20170915182134_250_150547082006455.png\",\n" +
				"            \"af_icon\": \"http://img.apphost.example/banner/2017_09/20170915182134_328_150547086001845.png\",\n" +
				"            \"value\": \"{\\\"launch\\\":\\\"launch_main_tab\\\",\\\"callback_url\\\":\\\"http://apphost.example/utils_service/common?funid\\\\u003d24\\\\u0026log_type\\\\u003dclick\\\\u0026page\\\\u003dmain\\\\u0026ck_module\\\\u003dtab\\\\u0026position\\\\u003d4\\\\u0026functionid\\\\u003d%E5%A4%B4%E6%9D%A1\\\\u0026contentid\\\\u003d150547006442557\\\\u0026prdid\\\\u003d-1\\\",\\\"launchParams\\\":{\\\"key\\\":2,\\\"tab\\\":\\\"reactNative\\\",\\\"pkgName\\\":\\\"toutiao\\\",\\\"component\\\":\\\"toutiao\\\",\\\"moduleName\\\":\\\"toutiao\\\",\\\"title\\\":\\\"头条\\\",\\\"showTitle\\\":0,\\\"titleUrl\\\":\\\"https://img.apphost.example/app/main_title_headlines3.png\\\",\\\"reloadWhenLogin\\\":0,\\\"clearTop\\\":0}}\",\n" +
				"            \"must_login\": 0,\n" +
				"            \"badge\": {\n" +
				"                \"state\": 1,\n" +
				"                \"resident\": 0,\n" +
				"                \"timestamp\": 1510883597123\n" +
				"            },\n" +
				"            \"show_animation\": 0,\n" +
				"            \"newuser_animation\": 0,\n" +
				"            \"animate_click_mode\": 0,\n" +
				"            \"secondary_tab_list\": []\n" +
				"        },\n" +
				"        {\n" +
				"            \"action\": 4,\n" +
				"            \"name\": \"我的\",\n" +
				"            \"icon\": \"http://img.apphost.example/banner/2017_07/20170717152746_136_150027643361255.png\",\n" +
				"            \"af_icon\": \"http://img.apphost.example/banner/2017_07/20170717152746_241_150027641473665.png\",\n" +
				"            \"value\": \"{\\\"launch\\\":\\\"launch_main_tab\\\",\\\"callback_url\\\":\\\"http://apphost.example/utils_service/common?funid\\\\u003d24\\\\u0026log_type\\\\u003dclick\\\\u0026page\\\\u003dmain\\\\u0026ck_module\\\\u003dtab\\\\u0026position\\\\u003d5\\\\u0026functionid\\\\u003d%E6%88%91%E7%9A%84\\\\u0026contentid\\\\u003d148481738959055\\\\u0026prdid\\\\u003d-1\\\",\\\"launchParams\\\":{\\\"key\\\":3,\\\"tab\\\":\\\"my\\\",\\\"title\\\":\\\"我的\\\",\\\"titleUrl\\\":\\\"\\\",\\\"htmlUrl\\\":\\\"\\\"}}\",\n" +
				"            \"must_login\": 0,\n" +
				"            \"show_animation\": 0,\n" +
				"            \"newuser_animation\": 0,\n" +
				"            \"animate_click_mode\": 0,\n" +
				"            \"secondary_tab_list\": []\n" +
				"        }\n" +
				"    ]";
		} else {
			// Production default: the third entry carries a nested secondary_tab_list of three
			// entries. Its launchParams.tab values (carlife, web, secondarytab, headline, my)
			// differ from the test list, so which entries survive depends on
			// AppConstants.TabNames.TAB_NAMES.
			defaultTabJson = "[{\n" +
				"\t\t\"action\": 4,\n" +
				"\t\t\"name\": \"首页\",\n" +
				"\t\t\"icon\": \"http:\\/\\/img.apphost.example\\/banner\\/2018_03\\/20180309231244_948_152060835110825.png\",\n" +
				"\t\t\"af_icon\": \"http:\\/\\/img.apphost.example\\/banner\\/2018_03\\/20180309231245_051_152060832700265.png\",\n" +
				"\t\t\"value\": \"{\\\"launch\\\":\\\"launch_main_tab\\\",\\\"callback_url\\\":\\\"http:\\/\\/apphost.example\\/utils_service\\/common?funid\\=24\\&log_type\\=click\\&page\\=main\\&ck_module\\=tab\\&position\\=1\\&functionid\\=__stat_icon__\\&contentid\\=148481738958555\\&prdid\\=-1\\\",\\\"launchParams\\\":{\\\"key\\\":0,\\\"tab\\\":\\\"carlife\\\",\\\"title\\\":\\\"车主无忧\\\",\\\"titleUrl\\\":\\\"http:\\/\\/img.apphost.example\\/comm\\/2018_03\\/20180309213603_314_152060256331415.tmp\\\",\\\"leftUrl\\\":\\\"https:\\/\\/img.apphost.example\\/app\\/icon_location.png\\\",\\\"rightUrl\\\":\\\"https:\\/\\/img.apphost.example\\/app\\/icon_gift.png\\\",\\\"htmlUrl\\\":\\\"\\\"}}\",\n" +
				"\t\t\"must_login\": 0,\n" +
				"\t\t\"show_animation\": 0,\n" +
				"\t\t\"newuser_animation\": 0,\n" +
				"\t\t\"animate_click_mode\": 0,\n" +
				"\t\t\"secondary_tab_list\": []\n" +
				"\t}, {\n" +
				"\t\t\"action\": 4,\n" +
				"\t\t\"name\": \"查违章\",\n" +
				"\t\t\"icon\": \"http:\\/\\/img.apphost.example\\/banner\\/2018_03\\/20180309231311_756_152060835110865.png\",\n" +
				"\t\t\"af_icon\": \"http:\\/\\/img.apphost.example\\/banner\\/2018_03\\/20180309231311_811_152060838599225.png\",\n" +
				"\t\t\"value\": \"{\\\"launch\\\":\\\"launch_main_tab\\\",\\\"callback_url\\\":\\\"http:\\/\\/apphost.example\\/utils_service\\/common?funid\\=24\\&log_type\\=click\\&page\\=main\\&ck_module\\=tab\\&position\\=2\\&functionid\\=__stat_icon__\\&contentid\\=151684497564151\\&prdid\\=-1\\\",\\\"launchParams\\\":{\\\"key\\\":1,\\\"tab\\\":\\\"web\\\",\\\"title\\\":\\\"查违章\\\",\\\"titleUrl\\\":\\\"https:\\/\\/img.apphost.example\\/app\\/main_title_voilate2.png\\\",\\\"callbackWhenResumeAndPause\\\":1,\\\"htmlUrl\\\":\\\"https:\\/\\/apphost.example\\/violation_service\\/pages\\/violation_home\\/index.jsp?log_type\\=click\\&page\\=main\\&ck_module\\=tab\\&position\\=2\\&functionid\\=__stat_icon__\\&contentid\\=151684497564151\\&prdid\\=-1\\\"}}\",\n" +
				"\t\t\"must_login\": 0,\n" +
				"\t\t\"show_animation\": 0,\n" +
				"\t\t\"newuser_animation\": 0,\n" +
				"\t\t\"animate_click_mode\": 0,\n" +
				"\t\t\"secondary_tab_list\": []\n" +
				"\t}, {\n" +
				"\t\t\"action\": 4,\n" +
				"\t\t\"name\": \"福利\",\n" +
				"\t\t\"icon\": \"http:\\/\\/img.apphost.example\\/banner\\/2018_03\\/20180309231417_776_152060838599285.png\",\n" +
				"\t\t\"af_icon\": \"http:\\/\\/img.apphost.example\\/banner\\/2018_03\\/20180309231417_840_152060844649745.png\",\n" +
				"\t\t\"value\": \"{\\\"launch\\\":\\\"launch_main_tab\\\",\\\"callback_url\\\":\\\"http:\\/\\/apphost.example\\/utils_service\\/common?funid\\=24\\&log_type\\=click\\&page\\=main\\&ck_module\\=tab\\&position\\=3\\&functionid\\=__stat_icon__\\&contentid\\=151609573223463\\&prdid\\=-1\\\",\\\"launchParams\\\":{\\\"key\\\":4,\\\"tab\\\":\\\"secondarytab\\\",\\\"title\\\":\\\"超级福利\\\",\\\"titleUrl\\\":\\\"http:\\/\\/img.apphost.example\\/app\\/iOS_main_title_welfare.png\\\",\\\"reloadWhenLogin\\\":1,\\\"callbackWhenResumeAndPause\\\":1,\\\"htmlUrl\\\":\\\"https:\\/\\/shophost.example\\/frontend_service\\/common?funid\\=1015\\&appid\\=2\\&isapp\\=1\\&log_type\\=click\\&page\\=main\\&ck_module\\=tab\\&position\\=3\\&functionid\\=__stat_icon__\\&contentid\\=151609573223463\\&prdid\\=-1\\\"}}\",\n" +
				"\t\t\"must_login\": 0,\n" +
				"\t\t\"badge\": {\n" +
				"\t\t\t\"state\": 1,\n" +
				"\t\t\t\"resident\": 0,\n" +
				"\t\t\t\"timestamp\": 1520608457891\n" +
				"\t\t},\n" +
				"\t\t\"show_animation\": 0,\n" +
				"\t\t\"newuser_animation\": 0,\n" +
				"\t\t\"animate_click_mode\": 0,\n" +
				"\t\t\"secondary_tab_list\": [{\n" +
				"\t\t\t\"action\": 0,\n" +
				"\t\t\t\"name\": \"福利\",\n" +
				"\t\t\t\"icon\": \"http:\\/\\/img.apphost.example\\/banner\\/2018_01\\/20180116184012_614_151609920909755.png\",\n" +
				"\t\t\t\"af_icon\": \"http:\\/\\/img.apphost.example\\/banner\\/2018_01\\/20180116184012_682_151609920909775.png\",\n" +
				"\t\t\t\"value\": \"{\\\"launch\\\":\\\"launch_main_tab\\\",\\\"launchParams\\\":{\\\"key\\\":1,\\\"tab\\\":\\\"web\\\",\\\"title\\\":\\\"福利\\\",\\\"titleUrl\\\":\\\"http:\\/\\/img.apphost.example\\/app\\/iOS_main_title_welfare.png\\\",\\\"htmlUrl\\\":\\\"https:\\/\\/shophost.example\\/frontend_service\\/common?funid=54&appid=2&service=fanli_service&isapp=1&prdid=-1\\\"}}\",\n" +
				"\t\t\t\"must_login\": 0,\n" +
				"\t\t\t\"show_animation\": 0,\n" +
				"\t\t\t\"newuser_animation\": 0,\n" +
				"\t\t\t\"animate_click_mode\": 0\n" +
				"\t\t}, {\n" +
				"\t\t\t\"action\": 0,\n" +
				"\t\t\t\"name\": \"超级返\",\n" +
				"\t\t\t\"icon\": \"http:\\/\\/img.apphost.example\\/banner\\/2018_01\\/20180116184024_008_151609922400815.png\",\n" +
				"\t\t\t\"af_icon\": \"http:\\/\\/img.apphost.example\\/banner\\/2018_01\\/20180116184024_073_151609922407315.png\",\n" +
				"\t\t\t\"value\": \"{\\\"launch\\\":\\\"launch_main_tab\\\",\\\"launchParams\\\":{\\\"key\\\":2,\\\"tab\\\":\\\"web\\\",\\\"title\\\":\\\"超级返\\\",\\\"titleUrl\\\":\\\"http:\\/\\/img.apphost.example\\/app\\/iOS_main_title_welfare.png\\\",\\\"htmlUrl\\\":\\\" https:\\/\\/shophost.example\\/frontend_service\\/common?funid=233&service=fanli_service&appid=2&isapp=1&prd_id=-1&from=CZ-FPTAB\\\",\\\"reloadWhenLogin\\\":1,\\\"callbackWhenResumeAndPause\\\":1}}\",\n" +
				"\t\t\t\"must_login\": 0,\n" +
				"\t\t\t\"badge\": {\n" +
				"\t\t\t\t\"state\": 1,\n" +
				"\t\t\t\t\"resident\": 0,\n" +
				"\t\t\t\t\"timestamp\": 1520957831158\n" +
				"\t\t\t},\n" +
				"\t\t\t\"show_animation\": 0,\n" +
				"\t\t\t\"newuser_animation\": 0,\n" +
				"\t\t\t\"animate_click_mode\": 0\n" +
				"\t\t}, {\n" +
				"\t\t\t\"action\": 0,\n" +
				"\t\t\t\"name\": \"赚600\",\n" +
				"\t\t\t\"icon\": \"http:\\/\\/img.apphost.example\\/banner\\/2018_01\\/20180116184034_114_151609922400855.png\",\n" +
				"\t\t\t\"af_icon\": \"http:\\/\\/img.apphost.example\\/banner\\/2018_01\\/20180116184034_192_151609922407335.png\",\n" +
				"\t\t\t\"value\": \"{\\\"launch\\\":\\\"launch_main_tab\\\",\\\"launchParams\\\":{\\\"key\\\":3,\\\"tab\\\":\\\"web\\\",\\\"title\\\":\\\"邀请好友\\\",\\\"titleUrl\\\":\\\"http:\\/\\/img.apphost.example\\/app\\/iOS_main_title_welfare.png\\\",\\\"htmlUrl\\\":\\\"https:\\/\\/shophost.example\\/frontend_service\\/common?funid=1054&appid=2&isapp=1\\\",\\\"reloadWhenLogin\\\":1}}\",\n" +
				"\t\t\t\"must_login\": 0,\n" +
				"\t\t\t\"badge\": {\n" +
				"\t\t\t\t\"state\": 1,\n" +
				"\t\t\t\t\"resident\": 0,\n" +
				"\t\t\t\t\"timestamp\": 1516101219745\n" +
				"\t\t\t},\n" +
				"\t\t\t\"show_animation\": 0,\n" +
				"\t\t\t\"newuser_animation\": 0,\n" +
				"\t\t\t\"animate_click_mode\": 0\n" +
				"\t\t}]\n" +
				"\t}, {\n" +
				"\t\t\"action\": 4,\n" +
				"\t\t\"name\": \"头条\",\n" +
				"\t\t\"icon\": \"http:\\/\\/img.apphost.example\\/banner\\/2018_03\\/20180309231551_108_152060850186585.png\",\n" +
				"\t\t\"af_icon\": \"http:\\/\\/img.apphost.example\\/banner\\/2018_03\\/20180309231551_163_152060854021425.png\",\n" +
				"\t\t\"value\": \"{\\\"launch\\\":\\\"launch_main_tab\\\",\\\"callback_url\\\":\\\"http:\\/\\/apphost.example\\/utils_service\\/common?funid\\=24\\&log_type\\=click\\&page\\=main\\&ck_module\\=tab\\&position\\=4\\&functionid\\=__stat_icon__\\&contentid\\=151783412929143\\&prdid\\=-1\\\",\\\"launchParams\\\":{\\\"key\\\":2,\\\"tab\\\":\\\"headline\\\",\\\"title\\\":\\\"头条\\\",\\\"titleUrl\\\":\\\"https:\\/\\/img.apphost.example\\/app\\/main_title_headlines3.png\\\",\\\"htmlUrl\\\":\\\"\\\"}}\",\n" +
				"\t\t\"must_login\": 0,\n" +
				"\t\t\"show_animation\": 0,\n" +
				"\t\t\"newuser_animation\": 0,\n" +
				"\t\t\"animate_click_mode\": 0,\n" +
				"\t\t\"secondary_tab_list\": []\n" +
				"\t}, {\n" +
				"\t\t\"action\": 4,\n" +
				"\t\t\"name\": \"我的\",\n" +
				"\t\t\"icon\": \"http:\\/\\/img.apphost.example\\/banner\\/2018_03\\/20180309231652_198_152060854021485.png\",\n" +
				"\t\t\"af_icon\": \"http:\\/\\/img.apphost.example\\/banner\\/2018_03\\/20180309231652_265_152060856483665.png\",\n" +
				"\t\t\"value\": \"{\\\"launch\\\":\\\"launch_main_tab\\\",\\\"callback_url\\\":\\\"http:\\/\\/apphost.example\\/utils_service\\/common?funid\\=24\\&log_type\\=click\\&page\\=main\\&ck_module\\=tab\\&position\\=5\\&functionid\\=__stat_icon__\\&contentid\\=148481738959055\\&prdid\\=-1\\\",\\\"launchParams\\\":{\\\"key\\\":3,\\\"tab\\\":\\\"my\\\",\\\"title\\\":\\\"我的\\\",\\\"titleUrl\\\":\\\"\\\",\\\"htmlUrl\\\":\\\"\\\"}}\",\n" +
				"\t\t\"must_login\": 0,\n" +
				"\t\t\"show_animation\": 0,\n" +
				"\t\t\"newuser_animation\": 0,\n" +
				"\t\t\"animate_click_mode\": 0,\n" +
				"\t\t\"secondary_tab_list\": []\n" +
				"\t}]";
		}
		return defaultTabJson;
	}

	@Override
	protected String getServiceName() {
		// Overrides the base controller's hook with a fixed service name.
		return "live_service";
	}

	/**
	 * Returns null when cachedTabJson is null or empty, or when the stored theme is not valid
	 * JSON. Because the guard tests the tab string, calling this before any cache read returns
	 * null even if a theme is stored.
	 */
	public ThemeConfig getTabAnimation() {
		ThemeConfig textStyle = null;
		// Re-reads the stored theme on every call, falling back to defaultTabAnimation when the
		// key was never written.
		cachedTabAnim = prefs.getString(TAB_ANIM_KEY, defaultTabAnimation());
		if (!TextUtils.isEmpty(cachedTabJson)) {
			try {
				textStyle = JsonParser.parseTextStyle(new JSONObject(cachedTabAnim));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return textStyle;
	}

	/**
	 * Default theme object, laid out with the same top-level keys parseTextStyle reads from a
	 * server response, so the stored and default forms parse alike.
	 */
	public String defaultTabAnimation() {
		return "{\n" +
			"    \"motion_color\": \"#82ceff\",\n" +
			"    \"text_color\": \"#2f8de1\",\n" +
			"    \"motion_enable\": \"1\"\n" +
			"}";
	}

	/**
	 * Sends a one-off request to the caller-given URL with the base params; its response and error
	 * are only logged. It does nothing when the URL is null or requestQueue is not set, and it
	 * uses the same 3000 ms, one-retry policy as sendRequest.
	 */
	public void reportFailure(String failUrl) {
		if (failUrl != null) {
			if (requestQueue != null) {
				JsonResultRequest request = new JsonResultRequest(failUrl, encodeParams(createParams()), new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject data) {
						AppLog.log(data);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						AppLog.log(error);
					}
				});
				request.setRetryPolicy(new DefaultRetryPolicy(3000, 1, 0));
				requestQueue.add(request);
			}
		}
	}

	/**
	 * Keeps, in their original order, only entries whose value JSON has a launchParams.tab
	 * contained in AppConstants.TabNames.TAB_NAMES. For example, value
	 * {"launch":"launch_main_tab","launchParams":{"key":3,"tab":"my"}} yields "my" and is kept
	 * only if the set contains "my". A null list throws outside the try.
	 */
	private ArrayList<ServiceItemInfo> filterTabs(ArrayList<ServiceItemInfo> list) {
		ArrayList<ServiceItemInfo> serverItems = new ArrayList<>();
		for (ServiceItemInfo item : list) {
			try {
				// Unparseable values throw JSONException, and the entry is dropped.
				JSONObject value = new JSONObject(item.getValue());
				// optJSONObject returns null when launchParams is missing. The getString call then
				// throws NullPointerException, which the catch below also absorbs, so the entry is
				// dropped.
				JSONObject launchParams = value.optJSONObject("launchParams");
				// getString throws when "tab" is absent, and such entries are silently skipped.
				String tabName = launchParams.getString("tab");
				if (AppConstants.TabNames.TAB_NAMES.contains(tabName)) {
					serverItems.add(item);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return serverItems;
	}
}
