/*
 * Start area of the backend stand-in (the app's own server can't be had): the main tab config
 * (live_service funid 29, type 28): the tab list built from data/start-tabs.json (a test may add or
 * remove tabs), each tab's launch value pointing its pages and click callbacks at this server, with
 * the badges the module keeps per tab key (seeded from the data file, set or cleared by a test); the
 * server theme (live_service funid 34: the colours of data/start-theme.json, changed by a test); and
 * the statistics and error logs of utils_service (funid 24 click/view logs, also as tab click
 * callbacks; funid 29 web load errors): kept in lists, answered empty.
 */
package backend;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StartApi implements BackendServer.Module {

	public static final String LIVE_SERVICE = "live_service";
	public static final String UTILS_SERVICE = "utils_service";
	public static final int FUNID_TABS = 29;
	public static final int FUNID_THEME = 34;
	public static final int FUNID_STATS = 24;
	public static final int FUNID_ERROR_LOG = 29;
	/** The only tab config type the app asks for: the main tabs. */
	public static final int TYPE_MAIN_TABS = 28;

	/** A tab's action: open its launch value. */
	private static final int ACTION_LAUNCH = 4;

	private final Map<String, Object> style;
	private final List<Map<String, Object>> tabs;
	/** Badges by tab key ("4", or "4/2" for sub-tab 2 of tab 4). */
	private final Map<String, Map<String, Object>> badges = new LinkedHashMap<>();
	private final Map<String, Object> theme;
	private final List<Map<String, Object>> stats = Collections.synchronizedList(new ArrayList<>());
	private final List<Map<String, Object>> errors = Collections.synchronizedList(new ArrayList<>());
	private BackendServer server;

	@SuppressWarnings("unchecked")
	public StartApi() {
		Map<String, Object> config = (Map<String, Object>) BackendServer.data("start-tabs.json");
		style = (Map<String, Object>) config.get("style");
		tabs = (List<Map<String, Object>>) (List<?>) config.get("tabs");
		long now = System.currentTimeMillis();
		for (Map<String, Object> tab : tabs) {
			seedBadge(String.valueOf(tab.get("key")), tab, now);
			List<Map<String, Object>> secondary = (List<Map<String, Object>>) tab.get("secondary");
			if (secondary != null) {
				for (Map<String, Object> sub : secondary) {
					seedBadge(tab.get("key") + "/" + sub.get("key"), sub, now);
				}
			}
		}
		theme = new LinkedHashMap<>((Map<String, Object>) BackendServer.data("start-theme.json"));
	}

	@SuppressWarnings("unchecked")
	private void seedBadge(String badgeKey, Map<String, Object> tab, long now) {
		Map<String, Object> badge = (Map<String, Object>) tab.get("badge");
		if (badge != null) {
			Map<String, Object> copy = new LinkedHashMap<>(badge);
			copy.put("timestamp", now);
			badges.put(badgeKey, copy);
		}
	}

	@Override
	public void register(BackendServer server) {
		this.server = server;
		server.on(LIVE_SERVICE, FUNID_TABS, this::tabConfig);
		server.on(LIVE_SERVICE, FUNID_THEME, this::theme);
		server.on(UTILS_SERVICE, FUNID_STATS, this::statistics);
		server.on(UTILS_SERVICE, FUNID_ERROR_LOG, this::errorLog);
	}

	// ---- public methods for tests ----

	/** Shows a badge on the tab with this key: a dot, or this text when it is not empty. */
	public synchronized void setBadge(int tabKey, String text) {
		Map<String, Object> badge = new LinkedHashMap<>();
		badge.put("state", 1);
		badge.put("resident", 0);
		if (text != null && !text.isEmpty()) {
			badge.put("text", text);
		}
		badge.put("timestamp", System.currentTimeMillis());
		badges.put(String.valueOf(tabKey), badge);
	}

	/** Turns the badge of the tab with this key off. */
	public synchronized void clearBadge(int tabKey) {
		Map<String, Object> badge = new LinkedHashMap<>();
		badge.put("state", 0);
		badge.put("resident", 0);
		badge.put("timestamp", System.currentTimeMillis());
		badges.put(String.valueOf(tabKey), badge);
	}

	/** Adds a tab, in the data file's form, at the end of the tab list. */
	public synchronized void addTab(Map<String, Object> tab) {
		tabs.add(tab);
	}

	/** Removes the tab with this key. */
	public synchronized void removeTab(int key) {
		tabs.removeIf(tab -> ((Number) tab.get("key")).intValue() == key);
	}

	/** Sets one theme value (a colour "#rrggbb" or an image url); null removes it. */
	public synchronized void setThemeValue(String key, String value) {
		if (value == null) {
			theme.remove(key);
		} else {
			theme.put(key, value);
		}
	}

	/** The click and view logs received so far, oldest first. */
	public List<Map<String, Object>> statistics() {
		synchronized (stats) {
			return new ArrayList<>(stats);
		}
	}

	/** The error logs received so far, oldest first. */
	public List<Map<String, Object>> errorLogs() {
		synchronized (errors) {
			return new ArrayList<>(errors);
		}
	}

	// ---- endpoints ----

	/**
	 * funid 29: the main tabs (type 28) with their badges, and the tab text style at the top level
	 * beside tab_list.
	 */
	private synchronized Object tabConfig(BackendServer.Request r) throws BackendServer.ApiError {
		int type = r.num("type", -1);
		if (type != TYPE_MAIN_TABS) {
			throw new BackendServer.ApiError(400, "unknown tab config type: " + r.str("type"));
		}
		List<Object> list = new ArrayList<>();
		for (int i = 0; i < tabs.size(); i++) {
			list.add(tabItem(tabs.get(i), i + 1, String.valueOf(tabs.get(i).get("key"))));
		}
		Map<String, Object> out = new LinkedHashMap<>(style);
		out.put("tab_list", list);
		return out;
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> tabItem(Map<String, Object> tab, int position, String badgeKey) {
		String base = server.baseUrl();
		Object id = tab.get("id");
		String name = String.valueOf(tab.get("name"));

		Map<String, Object> launchParams = new LinkedHashMap<>();
		launchParams.put("key", tab.get("key"));
		launchParams.put("tab", tab.get("tab"));
		launchParams.put("title", tab.get("title"));
		launchParams.put("titleUrl", "");
		Object page = tab.get("page");
		launchParams.put("htmlUrl", page == null ? "" : base + page);
		Map<String, Object> params = (Map<String, Object>) tab.get("params");
		if (params != null) {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				launchParams.putIfAbsent(e.getKey(), e.getValue());
			}
		}
		Map<String, Object> value = new LinkedHashMap<>();
		value.put("launch", "launch_main_tab");
		if (id != null) {
			value.put("callback_url", base + UTILS_SERVICE + "/common?funid=" + FUNID_STATS
					+ "&log_type=click&page=main&ck_module=tab&position=" + position
					+ "&functionid=" + URLEncoder.encode(name, StandardCharsets.UTF_8)
					+ "&contentid=" + id + "&prdid=-1");
		}
		value.put("launchParams", launchParams);

		Map<String, Object> item = new LinkedHashMap<>();
		item.put("action", id != null ? ACTION_LAUNCH : 0);
		item.put("name", name);
		item.put("icon", "");
		item.put("af_icon", "");
		item.put("value", Json.write(value));
		item.put("must_login", 0);
		Map<String, Object> badge = badges.get(badgeKey);
		if (badge != null) {
			item.put("badge", new LinkedHashMap<>(badge));
		}
		item.put("show_animation", 0);
		item.put("newuser_animation", 0);
		item.put("animate_click_mode", 0);
		List<Map<String, Object>> secondary = (List<Map<String, Object>>) tab.get("secondary");
		if (id != null) {
			List<Object> subItems = new ArrayList<>();
			if (secondary != null) {
				for (int i = 0; i < secondary.size(); i++) {
					Map<String, Object> sub = secondary.get(i);
					subItems.add(tabItem(sub, i + 1, badgeKey + "/" + sub.get("key")));
				}
			}
			item.put("secondary_tab_list", subItems);
		}
		return item;
	}

	/** funid 34: the theme, a flat map of keys to colours or image urls. */
	private synchronized Object theme(BackendServer.Request r) {
		long start = System.nanoTime();
		Map<String, Object> out = new LinkedHashMap<>(theme);
		out.put("costTime", (System.nanoTime() - start) / 1000000L);
		return out;
	}

	/** utils_service funid 24: a click or view log (body fields, or the query of a callback url). */
	private Object statistics(BackendServer.Request r) {
		Map<String, Object> log = new LinkedHashMap<>();
		for (String key : new String[] {"log_type", "page", "ck_module", "position", "functionid", "contentid"}) {
			String v = r.str(key);
			if (v != null) {
				log.put(key, v);
			}
		}
		stats.add(log);
		return new LinkedHashMap<String, Object>();
	}

	/** utils_service funid 29: a page load error of a web page. */
	private Object errorLog(BackendServer.Request r) {
		Map<String, Object> log = new LinkedHashMap<>();
		log.put("code", r.str("code"));
		log.put("url", r.str("url"));
		log.put("msg", r.str("msg"));
		errors.add(log);
		return new LinkedHashMap<String, Object>();
	}
}
