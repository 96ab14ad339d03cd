/*
 * Worth-buy area of the backend stand-in (the app's own server can't be had), service
 * discovery_service: the deal feed (discovery_service/discovery: every tag's first page with the
 * header's banners and boxes, or one page of one tag), the topic pages (discovery_service/topic?id=N:
 * the categories of a topic with their first items, or one page of one category), the categories
 * and brands (discovery_service/category), the detail of an out-link product with its sources and
 * price history (discovery_service/productdetail), the H5 pages under discovery_service/pages/ and
 * the Taobao affiliate (taoke) id the app keeps (live_service funid 48).
 * Deals, topics and categories come from data/worth-deals.json, worth-topics.json and
 * worth-categories.json; a test may add deals.
 */
package backend;

import static backend.BackendServer.escape;
import static backend.BackendServer.slice;
import static backend.Json.num;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class WorthApi implements BackendServer.Module {

	public static final String SERVICE = "discovery_service";
	private static final String FEED_PATH = SERVICE + "/discovery";
	private static final String TOPIC_PATH = SERVICE + "/topic";
	private static final String CATEGORY_PATH = SERVICE + "/category";
	private static final String DETAIL_PATH = SERVICE + "/productdetail";
	private static final String PAGES_PATH = SERVICE + "/pages/";

	private static final long DAY_MS = 24L * 60 * 60 * 1000;
	private static final int HISTORY_DAYS = 30;

	private final int pageSize;
	private final List<Map<String, Object>> tags = new ArrayList<>();
	private final List<Map<String, Object>> deals = new CopyOnWriteArrayList<>();
	private final List<Map<String, Object>> banners;
	private final List<Map<String, Object>> boxes;
	private final String zuihuimaiUrl;
	private final String aitaobaoUrl;
	private final List<Map<String, Object>> topics = new ArrayList<>();
	private final List<Object> categories;
	private BackendServer server;

	@SuppressWarnings("unchecked")
	public WorthApi() {
		Map<String, Object> feed = (Map<String, Object>) BackendServer.data("worth-deals.json");
		pageSize = ((Number) feed.get("page_size")).intValue();
		for (Object o : (List<Object>) feed.get("tags")) {
			tags.add((Map<String, Object>) o);
		}
		for (Object o : (List<Object>) feed.get("deals")) {
			deals.add((Map<String, Object>) o);
		}
		banners = (List<Map<String, Object>>) (List<?>) feed.get("banners");
		boxes = (List<Map<String, Object>>) (List<?>) feed.get("boxes");
		zuihuimaiUrl = String.valueOf(feed.get("zuihuimaiurl"));
		aitaobaoUrl = String.valueOf(feed.get("aitaobaourl"));
		Map<String, Object> topicData = (Map<String, Object>) BackendServer.data("worth-topics.json");
		for (Object o : (List<Object>) topicData.get("topics")) {
			topics.add((Map<String, Object>) o);
		}
		categories = (List<Object>) ((Map<String, Object>) BackendServer.data("worth-categories.json"))
				.get("categorylist");
	}

	@Override
	public void register(BackendServer server) {
		this.server = server;
		server.onPath(FEED_PATH, this::feed);
		server.onPath(TOPIC_PATH, this::topic);
		server.onPath(CATEGORY_PATH, r -> {
			Map<String, Object> out = new LinkedHashMap<>();
			out.put("categorylist", categories);
			return out;
		});
		server.onPath(DETAIL_PATH, this::detail);
		server.onPath(PAGES_PATH, this::page);
	}

	/** Adds a deal to a tag (fields as in worth-deals.json); it is listed after the others. */
	public void addDeal(Map<String, Object> deal) {
		deals.add(deal);
	}

	/** The deals of a tag, in the order they are listed. */
	public List<Map<String, Object>> deals(int tagId) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> d : deals) {
			if (num(d.get("tagid")) == tagId) {
				out.add(d);
			}
		}
		return out;
	}

	/** The tags, in the order the tag bar shows them. */
	public List<Map<String, Object>> tags() {
		return new ArrayList<>(tags);
	}

	/** The worth-buy categories (id, name, img, brandlist), in the order they are listed. */
	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> categories() {
		return new ArrayList<>((List<Map<String, Object>>) (List<?>) categories);
	}

	/** The categories of topic "id" (categoryName, tcid, items), in tab order; empty if none. */
	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> topicCategories(int id) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> t : topics) {
			if (num(t.get("id")) == id) {
				for (Object o : (List<Object>) t.get("categories")) {
					out.add((Map<String, Object>) o);
				}
			}
		}
		return out;
	}

	/**
	 * "channelid" 0 (and "start" 1): every tag with its first page, the header data and the
	 * search page; otherwise page "start" of tag "channelid". The answer's data holds "tablist".
	 */
	private Object feed(BackendServer.Request r) throws BackendServer.ApiError {
		int channel = r.num("channelid", 0);
		int start = Math.max(1, r.num("start", 1));
		Map<String, Object> data = new LinkedHashMap<>();
		List<Object> tabList = new ArrayList<>();
		if (channel == 0) {
			for (Map<String, Object> tag : tags) {
				tabList.add(tagPage(tag, 1));
			}
			data.put("totalpage", tags.size());
			data.put("bannerlist", withBase(banners));
			data.put("boxlist", withBase(boxes));
			data.put("zuihuimaiurl", base(zuihuimaiUrl));
			data.put("aitaobaourl", base(aitaobaoUrl));
		} else {
			Map<String, Object> tag = findTag(channel);
			if (tag == null) {
				throw new BackendServer.ApiError(404, "no such tag: " + channel);
			}
			tabList.add(tagPage(tag, start));
		}
		data.put("tablist", tabList);
		return data;
	}

	private Map<String, Object> findTag(int tagId) {
		for (Map<String, Object> tag : tags) {
			if (num(tag.get("tagid")) == tagId) {
				return tag;
			}
		}
		return null;
	}

	private Map<String, Object> tagPage(Map<String, Object> tag, int page) {
		int tagId = (int) num(tag.get("tagid"));
		List<Map<String, Object>> all = deals(tagId);
		int from = (page - 1) * pageSize;
		List<Object> items = new ArrayList<>();
		for (Map<String, Object> deal : slice(all, from, pageSize)) {
			items.add(item(deal));
		}
		Map<String, Object> out = new LinkedHashMap<>(tag);
		out.put("nextpage", from + pageSize < all.size() ? page + 1 : 0);
		out.put("itemlist", items);
		return out;
	}

	/** A deal as the list shows it, with the launch JSON of a tap. */
	private Map<String, Object> item(Map<String, Object> deal) {
		Map<String, Object> item = new LinkedHashMap<>(deal);
		item.remove("tagid");
		long id = num(deal.get("id"));
		String statUrl = server.baseUrl() + "stat/worth?id=" + id;
		Map<String, Object> params = new LinkedHashMap<>();
		Map<String, Object> action = new LinkedHashMap<>();
		params.put("title", deal.get("title"));
		if (num(deal.get("type")) == 4) {
			params.put("htmlUrl", server.baseUrl() + PAGES_PATH + "item.jsp?id=" + id);
			params.put("withHead", 1);
			action.put("launch", "launch_vc_webView");
		} else {
			params.put("id", id);
			params.put("sourcetype", deal.get("sourcetype"));
			params.put("taobaoid", deal.get("taobaoid"));
			params.put("staturl", statUrl);
			action.put("launch", "launch_vc_worth_outlink_detail");
		}
		action.put("launchParams", params);
		action.put("staturl", statUrl);
		item.put("linkurl", server.baseUrl() + PAGES_PATH + "item.jsp?id=" + id);
		item.put("action", Json.write(action));
		return item;
	}

	/**
	 * Topic "id": without "tcid", its categories ("sublist") with their first items; with "tcid",
	 * page "page" of that category ("itemlist").
	 */
	@SuppressWarnings("unchecked")
	private Object topic(BackendServer.Request r) throws BackendServer.ApiError {
		int id = r.num("id", -1);
		Map<String, Object> topic = null;
		for (Map<String, Object> t : topics) {
			if (num(t.get("id")) == id) {
				topic = t;
			}
		}
		if (topic == null) {
			throw new BackendServer.ApiError(404, "no such topic: " + id);
		}
		int size = (int) num(topic.get("page_size"));
		int tcid = r.num("tcid", -1);
		Map<String, Object> out = new LinkedHashMap<>();
		List<Object> sublist = new ArrayList<>();
		for (Object o : (List<Object>) topic.get("categories")) {
			Map<String, Object> category = (Map<String, Object>) o;
			List<Object> items = (List<Object>) category.get("items");
			int pages = Math.max(1, (items.size() + size - 1) / size);
			if (tcid == -1) {
				Map<String, Object> c = new LinkedHashMap<>();
				c.put("categoryName", category.get("categoryName"));
				c.put("tcid", category.get("tcid"));
				c.put("totalpage", pages);
				c.put("itemlist", withBase(slice(items, 0, size)));
				sublist.add(c);
			} else if (num(category.get("tcid")) == tcid) {
				out.put("itemlist", withBase(slice(items, (Math.max(1, r.num("page", 1)) - 1) * size, size)));
				return out;
			}
		}
		if (tcid != -1) {
			throw new BackendServer.ApiError(404, "no such category: " + tcid);
		}
		out.put("sublist", sublist);
		return out;
	}

	/**
	 * The detail of deal "id": one source (the deal's) with a price history of HISTORY_DAYS days
	 * that falls from the old price to the price; "sourcetype" picks nothing else here.
	 */
	private Object detail(BackendServer.Request r) throws BackendServer.ApiError {
		int id = r.num("id", -1);
		Map<String, Object> deal = null;
		for (Map<String, Object> d : deals) {
			if (num(d.get("id")) == id) {
				deal = d;
			}
		}
		if (deal == null) {
			throw new BackendServer.ApiError(404, "no such product: " + id);
		}
		double price = money(deal.get("price"));
		double oldPrice = Math.max(price, money(deal.get("oprice")));
		String url = server.baseUrl() + PAGES_PATH + "item.jsp?id=" + id;
		long now = System.currentTimeMillis();

		List<Object> history = new ArrayList<>();
		for (int day = 0; day < HISTORY_DAYS; day++) {
			Map<String, Object> h = new LinkedHashMap<>();
			long time = now - (HISTORY_DAYS - 1 - day) * DAY_MS;
			h.put("pid", String.valueOf(id));
			h.put("sid", String.valueOf(deal.get("sourcetype")));
			h.put("price", Math.round((oldPrice - (oldPrice - price) * day / (HISTORY_DAYS - 1)) * 10) / 10.0);
			h.put("createtime", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(time)));
			h.put("createtimelong", time);
			history.add(h);
		}
		Map<String, Object> sourceInfo = new LinkedHashMap<>();
		sourceInfo.put("id", id);
		sourceInfo.put("pid", id);
		sourceInfo.put("source", deal.get("source"));
		sourceInfo.put("url", url);
		sourceInfo.put("toptitle", deal.get("title"));
		sourceInfo.put("realpay", deal.get("price"));
		sourceInfo.put("sourcetype", deal.get("sourcetype"));
		sourceInfo.put("lasttime", now);
		Map<String, Object> minMax = new LinkedHashMap<>();
		minMax.put("minprice", price);
		minMax.put("maxprice", oldPrice);
		Map<String, Object> trend = new LinkedHashMap<>();
		trend.put("text", price < oldPrice ? "降价" : "平稳");
		trend.put("textcolor", price < oldPrice ? "#2bb24c" : "#898989");
		trend.put("trendicon", "");
		Map<String, Object> source = new LinkedHashMap<>();
		source.put("sourceinfo", sourceInfo);
		source.put("maxwithminprice", minMax);
		source.put("pricetrend", trend);
		source.put("historylist", history);
		source.put("isFloorPrice", true);

		Map<String, Object> out = new LinkedHashMap<>();
		out.put("id", id);
		out.put("pid", id);
		out.put("title", deal.get("title"));
		out.put("img", deal.get("img"));
		out.put("source", deal.get("source"));
		out.put("sourcetype", deal.get("sourcetype"));
		out.put("summary", deal.get("summary"));
		out.put("toptitle", deal.get("title"));
		out.put("url", url);
		out.put("realpay", deal.get("price"));
		out.put("lasttime", now);
		out.put("shareurl", url);
		List<Object> sources = new ArrayList<>();
		sources.add(source);
		out.put("sourceinfolist", sources);
		return out;
	}

	/** The H5 pages: a small page naming the page and, for item.jsp, the deal or topic item. */
	private Object page(BackendServer.Request r) {
		String name = r.path.substring(("/" + PAGES_PATH).length());
		String title = name;
		if (name.startsWith("item.jsp")) {
			int id = r.num("id", -1);
			for (Map<String, Object> d : deals) {
				if (num(d.get("id")) == id) {
					title = d.get("title") + " " + d.get("price");
				}
			}
		}
		String html = "<html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h1>"
				+ escape(title) + "</h1></body></html>";
		return new BackendServer.Raw(200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	/** Copies of the objects with "{base}" in their texts made this server's address. */
	@SuppressWarnings("unchecked")
	private List<Object> withBase(List<?> list) {
		List<Object> out = new ArrayList<>();
		for (Object o : list) {
			if (o instanceof Map) {
				Map<String, Object> copy = new LinkedHashMap<>();
				for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
					copy.put(e.getKey(), e.getValue() instanceof String ? base((String) e.getValue()) : e.getValue());
				}
				out.add(copy);
			} else {
				out.add(o);
			}
		}
		return out;
	}

	private String base(String text) {
		return text == null || "null".equals(text) ? "" : text.replace("{base}", server.baseUrl());
	}

	private static double money(Object v) {
		if (v == null) {
			return 0;
		}
		String s = String.valueOf(v).replaceAll("[^0-9.]", "");
		return s.isEmpty() ? 0 : Double.parseDouble(s);
	}
}
