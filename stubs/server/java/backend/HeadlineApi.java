/*
 * Headline area of the backend stand-in (the app's own server can't be had), service
 * discovery_service: the channel tabs (with the channel bar's menu button) and their article
 * feeds with paging (funid 11), the exposure reports of articles shown (funid 58, kept), the log
 * events of the headline pages (funid 999, kept) and the article pages (funid 12, detailid=N).
 * Channels and articles come from data/headline-feed.json. Also the ad server the app's ad
 * requests go to (path ad/request, the iFlytek DSP protocol, not the envelope): it fills no ad,
 * and the requests are counted.
 */
package backend;

import static backend.BackendServer.escape;
import static backend.BackendServer.slice;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HeadlineApi implements BackendServer.Module {

	public static final String SERVICE = "discovery_service";
	private static final String AD_PATH = "ad/request";
	/** The DSP's "no ad" result code (70200 is an answer with ads). */
	private static final int AD_NO_FILL = 70204;
	private static final Pattern ID = Pattern.compile("\\d+");

	private final int firstPageSize;
	private final List<Map<String, Object>> tabs = new ArrayList<>();
	private final List<Map<String, Object>> articles = new ArrayList<>();
	private final List<Long> exposed = Collections.synchronizedList(new ArrayList<>());
	private final List<Map<String, Object>> logs = Collections.synchronizedList(new ArrayList<>());
	private final AtomicInteger adRequests = new AtomicInteger();
	private BackendServer server;

	@SuppressWarnings("unchecked")
	public HeadlineApi() {
		Map<String, Object> feed = (Map<String, Object>) BackendServer.data("headline-feed.json");
		firstPageSize = ((Number) feed.get("page_size_first")).intValue();
		for (Object o : (List<Object>) feed.get("tabs")) {
			tabs.add((Map<String, Object>) o);
		}
		for (Object o : (List<Object>) feed.get("articles")) {
			articles.add((Map<String, Object>) o);
		}
	}

	@Override
	public void register(BackendServer server) {
		this.server = server;
		server.on(SERVICE, 11, this::feed);
		server.on(SERVICE, 58, this::exposure);
		server.on(SERVICE, 999, this::log);
		server.on(SERVICE, 12, this::article);
		server.onPath(AD_PATH, this::ad);
	}

	/** The ids of the articles reported as shown (funid 58), oldest first. */
	public List<Long> exposedArticles() {
		synchronized (exposed) {
			return new ArrayList<>(exposed);
		}
	}

	/** The log events received (funid 999), oldest first. */
	public List<Map<String, Object>> logs() {
		synchronized (logs) {
			return new ArrayList<>(logs);
		}
	}

	/** How many ad requests reached the ad server. */
	public int adRequests() {
		return adRequests.get();
	}

	/** The articles of a channel, in feed order. */
	public List<Map<String, Object>> articles(long tabId) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> a : articles) {
			if (num(a.get("tab_id")) == tabId) {
				out.add(a);
			}
		}
		return out;
	}

	/**
	 * With "tab_id": page "pageid" of that channel ("page_size" articles; page 1 holds the first
	 * page's size, later pages follow on). Without it: the channel tabs ("tablist") and the first
	 * page of the first channel, led by the articles "articleids" names.
	 */
	private Object feed(BackendServer.Request r) throws BackendServer.ApiError {
		Map<String, Object> out = new LinkedHashMap<>();
		String tabParam = r.str("tab_id");
		int size = Math.max(1, r.num("page_size", firstPageSize));
		if (tabParam != null) {
			long tabId = r.num("tab_id", -1);
			if (findTab(tabId) == null) {
				throw new BackendServer.ApiError(404, "no such channel: " + tabId);
			}
			int page = Math.max(1, r.num("pageid", 1));
			List<Map<String, Object>> all = articles(tabId);
			int from = page == 1 ? 0 : firstPageSize + (page - 2) * size;
			out.put("tab_id", tabId);
			out.put("nextpage", from + size < all.size() ? page + 1 : 0);
			out.put("list", listed(slice(all, from, size)));
			return out;
		}
		List<Object> tabList = new ArrayList<>();
		for (Map<String, Object> tab : tabs) {
			Map<String, Object> t = new LinkedHashMap<>(tab);
			t.put("action", 0);
			t.put("value", "");
			tabList.add(t);
		}
		long tabId = num(tabs.get(0).get("id"));
		List<Map<String, Object>> all = articles(tabId);
		List<Map<String, Object>> first = new ArrayList<>();
		Set<Long> ids = new LinkedHashSet<>();
		String articleIds = r.str("articleids");
		if (articleIds != null) {
			Matcher m = ID.matcher(articleIds);
			while (m.find()) {
				ids.add(Long.parseLong(m.group()));
			}
		}
		for (Long id : ids) {
			for (Map<String, Object> a : articles) {
				if (num(a.get("id")) == id) {
					first.add(a);
				}
			}
		}
		for (Map<String, Object> a : slice(all, 0, size)) {
			if (!ids.contains(num(a.get("id")))) {
				first.add(a);
			}
		}
		out.put("tab_id", tabId);
		out.put("nextpage", size < all.size() ? 2 : 0);
		out.put("tablist", tabList);
		out.put("list", listed(first));
		out.put("tabmenuicon", menu());
		return out;
	}

	/** The channel bar's menu button ("tabmenuicon"): its icon is one of HomeApi's pictures, its "value" opens the channel page. */
	private Map<String, Object> menu() {
		Map<String, Object> params = new LinkedHashMap<>();
		params.put("title", "频道管理");
		params.put("htmlUrl", server.baseUrl() + SERVICE + "/pages/channels.jsp?from=headline");
		Map<String, Object> value = new LinkedHashMap<>();
		value.put("launch", "launch_vc_webView");
		value.put("launchParams", params);
		Map<String, Object> menu = new LinkedHashMap<>();
		menu.put("name", "频道");
		menu.put("icon", server.baseUrl() + "home/img/icon_headline.png");
		menu.put("action", 0);
		menu.put("value", Json.write(value));
		return menu;
	}

	private Map<String, Object> findTab(long tabId) {
		for (Map<String, Object> tab : tabs) {
			if (num(tab.get("id")) == tabId) {
				return tab;
			}
		}
		return null;
	}

	/** Articles as the feed lists them, each with the launch JSON of its page. */
	private List<Object> listed(List<Map<String, Object>> list) {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> a : list) {
			Map<String, Object> item = new LinkedHashMap<>(a);
			Map<String, Object> params = new LinkedHashMap<>();
			params.put("title", a.get("title"));
			params.put("htmlUrl", articleUrl(num(a.get("id"))));
			params.put("withHead", 1);
			Map<String, Object> action = new LinkedHashMap<>();
			action.put("launch", "launch_vc_webView");
			action.put("launchParams", params);
			item.put("action", Json.write(action));
			out.add(item);
		}
		return out;
	}

	private String articleUrl(long id) {
		return server.baseUrl() + SERVICE + "/common?funid=12&detailid=" + id;
	}

	/** "articleids": JSON text of [{id, tag}], at most five a report. */
	private Object exposure(BackendServer.Request r) throws BackendServer.ApiError {
		List<Object> list = r.list("articleids");
		if (list == null) {
			throw new BackendServer.ApiError(400, "articleids missing");
		}
		for (Object o : list) {
			if (o instanceof Map && ((Map<?, ?>) o).get("id") != null) {
				exposed.add(num(((Map<?, ?>) o).get("id")));
			}
		}
		return new LinkedHashMap<>();
	}

	private Object log(BackendServer.Request r) {
		Map<String, Object> entry = new LinkedHashMap<>();
		for (String key : new String[] {"log_type", "page", "ck_module", "position", "param0"}) {
			entry.put(key, r.str(key));
		}
		logs.add(entry);
		return new LinkedHashMap<>();
	}

	/** The article page of "detailid": its title, source and summary. */
	private Object article(BackendServer.Request r) {
		long id = r.num("detailid", -1);
		for (Map<String, Object> a : articles) {
			if (num(a.get("id")) == id) {
				String html = "<html><head><meta charset=\"utf-8\"><title>" + escape(a.get("title"))
						+ "</title></head><body><h1>" + escape(a.get("title")) + "</h1><p>" + escape(a.get("source"))
						+ "</p><p>" + escape(a.get("summary")) + "</p></body></html>";
				return new BackendServer.Raw(200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
			}
		}
		return new BackendServer.Raw(404, "text/plain", ("no article " + id).getBytes(StandardCharsets.UTF_8));
	}

	/** Any ad request: no ad (result code AD_NO_FILL, no "batch_ma"). */
	private Object ad(BackendServer.Request r) {
		adRequests.incrementAndGet();
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("rc", AD_NO_FILL);
		out.put("info_en", "no ad");
		out.put("info_cn", "无广告");
		out.put("sessionid", String.valueOf(System.nanoTime()));
		out.put("batch_cnt", 0);
		return new BackendServer.Raw(200, "application/json;charset=utf-8",
				Json.write(out).getBytes(StandardCharsets.UTF_8));
	}

	private static long num(Object v) {
		return v instanceof Number ? ((Number) v).longValue() : v == null ? 0 : Long.parseLong(String.valueOf(v));
	}
}
