/*
 * Web area of the backend stand-in (the app's own server can't be had): resolving the tag of a
 * WebJumpActivity link into launch JSON (share funid 1, tags from data/web-tags.json or added by a
 * test), counting shares by share id (share funid 2) and share-button clicks (share/appclickstat),
 * the app update check (utils_service funid 16, the offered version from data/web-update.json or set
 * by a test), the one-off callback and stat URLs that launches and shares call (any path under
 * callback/ or stat/, kept in a list), and the pages of the web tabs (violation_service's
 * violation home, frontend_service's welfare pages: small HTML pages naming what they are).
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class WebApi implements BackendServer.Module {

	public static final String SHARE_SERVICE = "share";
	public static final String UTILS_SERVICE = "utils_service";
	private static final String APP_CLICK_STAT_PATH = SHARE_SERVICE + "/appclickstat";
	private static final String CALLBACK_PATH = "callback/";
	private static final String STAT_PATH = "stat/";
	private static final String VIOLATION_HOME_PATH = "violation_service/pages/violation_home/";
	private static final String FRONTEND_PATH = "frontend_service/";

	private final Map<String, Map<String, Object>> tags = new ConcurrentHashMap<>();
	private final Map<String, Integer> shareCounts = new ConcurrentHashMap<>();
	private final List<Map<String, Object>> shareClicks = Collections.synchronizedList(new ArrayList<>());
	private final List<String> calledUrls = Collections.synchronizedList(new ArrayList<>());
	private final Map<String, String> pageTitles = new ConcurrentHashMap<>();

	private volatile int updateVersion;
	private volatile String updateTitle;
	private volatile String updateContent;
	private volatile String updateApkPath;

	@SuppressWarnings("unchecked")
	public WebApi() {
		for (Map.Entry<String, Object> e : ((Map<String, Object>) BackendServer.data("web-tags.json")).entrySet()) {
			tags.put(e.getKey(), (Map<String, Object>) e.getValue());
		}
		Map<String, Object> update = (Map<String, Object>) BackendServer.data("web-update.json");
		updateVersion = ((Number) update.get("update_version")).intValue();
		updateTitle = String.valueOf(update.get("title"));
		updateContent = String.valueOf(update.get("content"));
		updateApkPath = String.valueOf(update.get("apk_path"));
		for (Map.Entry<String, Object> e : ((Map<String, Object>) BackendServer.data("web-pages.json")).entrySet()) {
			pageTitles.put(e.getKey(), String.valueOf(e.getValue()));
		}
	}

	@Override
	public void register(BackendServer server) {
		server.on(SHARE_SERVICE, 1, this::resolveTag);
		server.on(SHARE_SERVICE, 2, this::shared);
		server.onPath(APP_CLICK_STAT_PATH, this::appClickStat);
		server.on(UTILS_SERVICE, 16, this::checkUpdate);
		server.onPath(CALLBACK_PATH, this::oneOffUrl);
		server.onPath(STAT_PATH, this::oneOffUrl);
		server.onPath(VIOLATION_HOME_PATH, this::page);
		server.onPath(FRONTEND_PATH, this::page);
	}

	/** Adds (or replaces) the launch JSON a tag resolves to. */
	public void putTag(String tag, Map<String, Object> launch) {
		tags.put(tag, launch);
	}

	/** Sets the app version the update check offers (newer or older than the app's). */
	public void setUpdateVersion(int version) {
		updateVersion = version;
	}

	public int updateVersion() {
		return updateVersion;
	}

	/** How many shares were reported under a share id. */
	public int shareCount(String shareId) {
		Integer n = shareCounts.get(shareId);
		return n == null ? 0 : n;
	}

	/** The share-button clicks received (page, ck_module, position, log_type), oldest first. */
	public List<Map<String, Object>> shareClicks() {
		synchronized (shareClicks) {
			return new ArrayList<>(shareClicks);
		}
	}

	/** The callback and stat URLs called so far (path and query), oldest first. */
	public List<String> calledUrls() {
		synchronized (calledUrls) {
			return new ArrayList<>(calledUrls);
		}
	}

	private static String baseUrl(BackendServer.Request r) {
		String host = r.headers.get("host");
		return "http://" + (host == null ? "127.0.0.1" : host) + "/";
	}

	/**
	 * share funid 1: the launch JSON of a tag. A launchParams "htmlPath" becomes an htmlUrl under this
	 * server. An unknown tag is refused.
	 */
	@SuppressWarnings("unchecked")
	private Object resolveTag(BackendServer.Request r) throws BackendServer.ApiError {
		String tag = r.str("tag");
		Map<String, Object> launch = tag == null ? null : tags.get(tag);
		if (launch == null) {
			throw new BackendServer.ApiError(404, "no such tag: " + tag);
		}
		Map<String, Object> out = new LinkedHashMap<>(launch);
		Object params = out.get("launchParams");
		if (params instanceof Map) {
			Map<String, Object> p = new LinkedHashMap<>((Map<String, Object>) params);
			Object path = p.remove("htmlPath");
			if (path != null) {
				p.put("htmlUrl", baseUrl(r) + path);
			}
			out.put("launchParams", p);
		}
		return out;
	}

	/** share funid 2: counts one share under its share id. */
	private Object shared(BackendServer.Request r) throws BackendServer.ApiError {
		String shareId = r.str("shareid");
		if (shareId == null || shareId.isEmpty()) {
			throw new BackendServer.ApiError(400, "no shareid");
		}
		int count = shareCounts.merge(shareId, 1, Integer::sum);
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("shareid", shareId);
		out.put("count", count);
		return out;
	}

	/** share/appclickstat: keeps a share-button click (its query names page, module and position). */
	private Object appClickStat(BackendServer.Request r) {
		Map<String, Object> click = new LinkedHashMap<>();
		for (String k : new String[] {"page", "ck_module", "position", "log_type"}) {
			click.put(k, r.query.get(k));
		}
		shareClicks.add(click);
		return new LinkedHashMap<String, Object>();
	}

	/**
	 * utils_service funid 16: status 1 with the offered version when it is newer than the app's
	 * "version", status 0 otherwise.
	 */
	private Object checkUpdate(BackendServer.Request r) {
		int current = r.num("version", 0);
		int offered = updateVersion;
		Map<String, Object> out = new LinkedHashMap<>();
		if (offered > current) {
			out.put("status", 1);
			out.put("update_version", offered);
			out.put("title", updateTitle);
			out.put("content", updateContent);
			out.put("url", baseUrl(r) + updateApkPath);
		} else {
			out.put("status", 0);
		}
		return out;
	}

	/** callback/..., stat/...: keeps the URL called and answers empty. */
	private Object oneOffUrl(BackendServer.Request r) {
		String q = r.query.isEmpty() ? "" : "?" + queryString(r.query);
		calledUrls.add(r.path + q);
		return new LinkedHashMap<String, Object>();
	}

	private static String queryString(Map<String, String> query) {
		StringBuilder b = new StringBuilder();
		for (Map.Entry<String, String> e : query.entrySet()) {
			if (b.length() > 0) {
				b.append('&');
			}
			b.append(e.getKey()).append('=').append(e.getValue());
		}
		return b.toString();
	}

	/**
	 * The web tabs' pages: an HTML page titled after what it is (from data/web-pages.json), telling
	 * whether the app sent its phead header or post body, and reporting itself loaded to the bridge.
	 */
	private Object page(BackendServer.Request r) throws BackendServer.ApiError {
		String path = r.path.substring(1);
		String key = path.startsWith(FRONTEND_PATH) ? FRONTEND_PATH + r.funid : path;
		String title = pageTitles.get(key);
		if (title == null) {
			throw new BackendServer.ApiError(404, "no such page: " + key);
		}
		boolean phead = r.headers.containsKey("phead") || r.body.containsKey("phead");
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
				+ "<body><h1>" + title + "</h1><p id=\"phead\">" + (phead ? "phead" : "no phead") + "</p>"
				+ "<script>if (window.Platform) { Platform.loadFinish(); }</script></body></html>";
		return new BackendServer.Raw(200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}
}
