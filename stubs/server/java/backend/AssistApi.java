/*
 * Assist area of the backend stand-in (the app's proxy service can't be had), service proxy: the
 * phone books of the car owner's helper and the services around a position. The numbers live in
 * data/assist-phonebooks.json: driving proxies (funid 1, and 12), insurers (funid 2), the
 * insurers' claim lines (funid 7, the same insurers and ids with their claim numbers) and road
 * help (funid 3). Entries with "regions" (the first two digits of a city code) are listed only
 * when the request's phead cityid lies in one of them. Funid 5 answers the services around the
 * request's "lat"/"lng" (the city centre without them): per group of the data file, the nearest
 * shops of that service type within the radius, from the carlife catalogue
 * (data/carlife-shops.json, so each row's detail is the carlife area's shop), with the distance
 * computed from the position. The pages the helper opens (help/...: trouble lights, accident
 * photos, quick blame) and each entry's price page (proxy/price/{id}.html) are small HTML pages
 * made from the same data file.
 */
package backend;

import static backend.BackendServer.distance;
import static backend.BackendServer.distanceText;
import static backend.BackendServer.escape;
import static backend.Json.listOf;
import static backend.Json.num;
import static backend.Json.number;
import static backend.Json.text;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AssistApi implements BackendServer.Module {

	public static final String SERVICE = "proxy";
	public static final int FUNID_AROUND = 5;
	private static final String HELP_PATH = "help/";
	private static final String PRICE_PATH = SERVICE + "/price/";

	private static final String BOOK_DRIVING = "driving";
	private static final String BOOK_INSURANCE = "insurance";
	private static final String BOOK_CLAIMS = "claims";
	private static final String BOOK_ROADHELP = "roadhelp";

	/** The service type each book's entries carry (12 driving proxy, 18 insurance, 11 road help). */
	private static final Map<String, Integer> SERVICE_TYPES = new LinkedHashMap<>();

	static {
		SERVICE_TYPES.put(BOOK_DRIVING, 12);
		SERVICE_TYPES.put(BOOK_INSURANCE, 18);
		SERVICE_TYPES.put(BOOK_CLAIMS, 18);
		SERVICE_TYPES.put(BOOK_ROADHELP, 11);
	}

	/** Book name by funid. */
	private final Map<Integer, String> books = new LinkedHashMap<>();
	/** Entries by book name; the claims book reads the insurance entries. */
	private final Map<String, List<Map<String, Object>>> entries = new LinkedHashMap<>();
	private final Map<String, Object> around;
	private final Map<String, Object> pages;
	private final Map<String, Object> city;
	private final Map<String, Object> types;
	private final List<Map<String, Object>> shops = new ArrayList<>();
	private BackendServer server;

	@SuppressWarnings("unchecked")
	public AssistApi() {
		Map<String, Object> data = (Map<String, Object>) BackendServer.data("assist-phonebooks.json");
		for (Map.Entry<String, Object> e : ((Map<String, Object>) data.get("books")).entrySet()) {
			books.put(Integer.parseInt(e.getKey()), String.valueOf(e.getValue()));
		}
		for (String book : new String[] {BOOK_DRIVING, BOOK_INSURANCE, BOOK_ROADHELP}) {
			List<Map<String, Object>> list = new ArrayList<>();
			for (Object o : listOf(data.get(book))) {
				list.add((Map<String, Object>) o);
			}
			entries.put(book, list);
		}
		entries.put(BOOK_CLAIMS, entries.get(BOOK_INSURANCE));
		around = (Map<String, Object>) data.get("around");
		pages = (Map<String, Object>) data.get("pages");
		Map<String, Object> catalogue = (Map<String, Object>) BackendServer.data("carlife-shops.json");
		city = (Map<String, Object>) catalogue.get("city");
		types = (Map<String, Object>) catalogue.get("types");
		for (Object o : listOf(catalogue.get("shops"))) {
			shops.add((Map<String, Object>) o);
		}
	}

	@Override
	public void register(BackendServer server) {
		this.server = server;
		for (int funid : books.keySet()) {
			server.on(SERVICE, funid, this::phoneBook);
		}
		server.on(SERVICE, FUNID_AROUND, this::aroundList);
		server.onPath(PRICE_PATH, this::pricePage);
		server.onPath(HELP_PATH, this::helpPage);
	}

	// ---- public methods for tests ----

	/** The titles the phone book of a funid lists for a city code (null: no city known). */
	public synchronized List<String> titles(int funid, String cityId) {
		List<String> out = new ArrayList<>();
		for (Map<String, Object> entry : bookEntries(books.get(funid), cityId)) {
			out.add(text(entry.get("title")));
		}
		return out;
	}

	/** The number the phone book of a funid shows for a title, or null when it lists no such title. */
	public synchronized String phone(int funid, String title) {
		String book = books.get(funid);
		for (Map<String, Object> entry : bookEntries(book, null, true)) {
			if (title.equals(text(entry.get("title")))) {
				return phoneOf(book, entry);
			}
		}
		return null;
	}

	/** The id of an entry by title (insurers keep one id in funid 2 and 7), or -1. */
	public synchronized long id(String title) {
		for (List<Map<String, Object>> list : entries.values()) {
			for (Map<String, Object> entry : list) {
				if (title.equals(text(entry.get("title")))) {
					return num(entry.get("id"));
				}
			}
		}
		return -1;
	}

	// ---- handlers ----

	/** Funids 1, 2, 3, 7, 12: {list: [{id, title, phone, imgurl, price, serviceurl, servicetype, tag: [{content}]}]}. */
	private Object phoneBook(BackendServer.Request r) throws BackendServer.ApiError {
		String book = books.get(r.funid);
		List<Object> list = new ArrayList<>();
		synchronized (this) {
			for (Map<String, Object> entry : bookEntries(book, cityId(r))) {
				list.add(row(book, entry));
			}
		}
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("list", list);
		return out;
	}

	/**
	 * Funid 5: {list: [{title, iconurl, products: [shop rows], moredatavalue: {name, action, value},
	 * moredataname}]}, the groups in the data file's order, each with its nearest shops.
	 */
	private Object aroundList(BackendServer.Request r) {
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("list", around(r.str("lat"), r.str("lng")));
		return out;
	}

	/** The groups of services around a position (null: the city centre), as funid 5 lists them. */
	public List<Object> around(String latText, String lngText) {
		double lat = number(latText, number(city.get("lat"), 0));
		double lng = number(lngText, number(city.get("lng"), 0));
		double radius = number(around.get("radius_m"), 20000);
		int perGroup = (int) number(around.get("per_group"), 2);
		List<Object> list = new ArrayList<>();
		for (Object g : listOf(around.get("groups"))) {
			@SuppressWarnings("unchecked")
			Map<String, Object> group = (Map<String, Object>) g;
			long type = num(group.get("type"));
			List<Map<String, Object>> near = new ArrayList<>();
			for (Map<String, Object> shop : shops) {
				if (num(shop.get("type")) == type && distance(shop, lat, lng) <= radius) {
					near.add(shop);
				}
			}
			if (near.isEmpty()) {
				continue;
			}
			near.sort(Comparator.comparingDouble(shop -> distance(shop, lat, lng)));
			List<Object> products = new ArrayList<>();
			for (Map<String, Object> shop : near.subList(0, Math.min(perGroup, near.size()))) {
				products.add(shopRow(shop, group, distance(shop, lat, lng)));
			}
			Map<String, Object> more = new LinkedHashMap<>();
			more.put("name", typeName(type));
			more.put("action", 1);
			more.put("value", String.valueOf(type));
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("title", text(group.get("title")));
			item.put("iconurl", "");
			item.put("products", products);
			item.put("moredatavalue", more);
			item.put("moredataname", text(group.get("more")));
			list.add(item);
		}
		return list;
	}

	/** proxy/price/{id}.html: an entry's price list. */
	private Object pricePage(BackendServer.Request r) {
		String name = r.path.substring(r.path.lastIndexOf('/') + 1).replace(".html", "");
		long id;
		try {
			id = Long.parseLong(name);
		} catch (NumberFormatException e) {
			return page(404, "未找到", "没有这个页面", new ArrayList<>());
		}
		synchronized (this) {
			for (List<Map<String, Object>> list : entries.values()) {
				for (Map<String, Object> entry : list) {
					if (num(entry.get("id")) == id && entry.get("prices") != null) {
						List<String[]> rows = new ArrayList<>();
						for (Object p : listOf(entry.get("prices"))) {
							@SuppressWarnings("unchecked")
							Map<String, Object> price = (Map<String, Object>) p;
							rows.add(new String[] {text(price.get("range")), "￥" + text(price.get("price"))});
						}
						return page(200, text(entry.get("title")), "价格说明 电话 " + text(entry.get("phone")), rows);
					}
				}
			}
		}
		return page(404, "未找到", "没有这个页面", new ArrayList<>());
	}

	/** help/...: the trouble-light list, the accident photo guide and the quick blame guide. */
	@SuppressWarnings("unchecked")
	private Object helpPage(BackendServer.Request r) {
		Object p = pages.get(r.path.substring(1));
		if (!(p instanceof Map)) {
			return page(404, "未找到", "没有这个页面", new ArrayList<>());
		}
		Map<String, Object> content = (Map<String, Object>) p;
		List<String[]> rows = new ArrayList<>();
		for (Object o : listOf(content.get("items"))) {
			Map<String, Object> item = (Map<String, Object>) o;
			rows.add(new String[] {text(item.get("name")), text(item.get("text"))});
		}
		return page(200, text(content.get("title")), text(content.get("title")), rows);
	}

	// ---- helpers ----

	private List<Map<String, Object>> bookEntries(String book, String cityId) {
		return bookEntries(book, cityId, false);
	}

	/** A book's entries in data order; those with "regions" only for a city inside one of them. */
	private List<Map<String, Object>> bookEntries(String book, String cityId, boolean allRegions) {
		List<Map<String, Object>> out = new ArrayList<>();
		if (book == null) {
			return out;
		}
		for (Map<String, Object> entry : entries.get(book)) {
			List<Object> regions = listOf(entry.get("regions"));
			boolean shown = regions.isEmpty() || allRegions;
			for (Object region : regions) {
				if (cityId != null && cityId.startsWith(String.valueOf(region))) {
					shown = true;
				}
			}
			if (shown) {
				out.add(entry);
			}
		}
		return out;
	}

	private Map<String, Object> row(String book, Map<String, Object> entry) {
		long id = num(entry.get("id"));
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("id", id);
		row.put("title", text(entry.get("title")));
		row.put("phone", phoneOf(book, entry));
		row.put("imgurl", "");
		row.put("price", text(entry.get("price")));
		row.put("serviceurl", entry.get("prices") != null ? server.baseUrl() + PRICE_PATH + id + ".html" : "");
		row.put("servicetype", SERVICE_TYPES.get(book));
		List<Object> tags = new ArrayList<>();
		for (Object t : listOf(entry.get("tags"))) {
			Map<String, Object> tag = new LinkedHashMap<>();
			tag.put("content", String.valueOf(t));
			tags.add(tag);
		}
		row.put("tag", tags);
		return row;
	}

	private static String phoneOf(String book, Map<String, Object> entry) {
		return text(BOOK_CLAIMS.equals(book) ? entry.get("claimphone") : entry.get("phone"));
	}

	/** A catalogue shop as a row of the around list (the fields ShopProduct reads). */
	@SuppressWarnings("unchecked")
	private Map<String, Object> shopRow(Map<String, Object> shop, Map<String, Object> group, double metres) {
		long id = num(shop.get("id"));
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("id", id);
		row.put("name", text(shop.get("name")));
		row.put("address", text(shop.get("address")));
		row.put("icon", "");
		row.put("action", 0);
		row.put("value", "");
		row.put("distance", distanceText(metres));
		row.put("lat", shop.get("lat"));
		row.put("lng", shop.get("lng"));
		row.put("servicetype", shop.get("type"));
		row.put("merchantid", shop.get("merchant") != null ? shop.get("merchant") : id);
		List<Object> phones = new ArrayList<>();
		List<Object> extra = listOf(((Map<String, Object>) around.getOrDefault("extra_phones", new LinkedHashMap<>())).get(String.valueOf(id)));
		for (Object o : listOf(shop.get("phones"))) {
			Map<String, Object> phone = new LinkedHashMap<>((Map<String, Object>) o);
			if (text(phone.get("name")).isEmpty() && !extra.isEmpty()) {
				phone.put("name", text(group.get("phone_name")));
			}
			phones.add(phone);
		}
		for (Object o : extra) {
			Map<String, Object> phone = new LinkedHashMap<>((Map<String, Object>) o);
			phone.put("type", 1);
			phones.add(phone);
		}
		row.put("phonenum", phones);
		List<Object> brands = new ArrayList<>();
		for (Object b : listOf(shop.get("brandobjlist"))) {
			brands.add(text(((Map<String, Object>) b).get("name")));
		}
		row.put("prodtypelist", brands);
		return row;
	}

	@SuppressWarnings("unchecked")
	private String typeName(long type) {
		Object t = types.get(String.valueOf(type));
		return t instanceof Map ? text(((Map<String, Object>) t).get("name")) : "";
	}

	@SuppressWarnings("unchecked")
	private static String cityId(BackendServer.Request r) {
		Map<String, Object> phead = r.map("phead");
		Object id = phead != null ? phead.get("cityid") : r.str("cityid");
		return id == null || String.valueOf(id).isEmpty() ? null : String.valueOf(id);
	}

	private static BackendServer.Raw page(int status, String title, String heading, List<String[]> rows) {
		StringBuilder b = new StringBuilder();
		b.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(escape(title))
				.append("</title></head><body><h1>").append(escape(heading)).append("</h1><dl>");
		for (String[] row : rows) {
			b.append("<dt>").append(escape(row[0])).append("</dt><dd>").append(escape(row[1])).append("</dd>");
		}
		b.append("</dl></body></html>");
		return new BackendServer.Raw(status, "text/html;charset=utf-8", b.toString().getBytes(StandardCharsets.UTF_8));
	}
}
