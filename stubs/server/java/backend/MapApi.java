/*
 * Map area of the backend stand-in (the app's live service can't be had), service live_service:
 * funid 14, the shops on the nearby-services map. The request names the map's rectangles
 * ("rects": [{lng, lat, width, height}], centre and size in degrees), the service type
 * ("busitype") and the chosen filter values ("filtervalue": [{key: [values]}]); the answer holds
 * the catalogue shops of that type whose positions fall inside one of the rectangles ("prodlist")
 * and the map's filter panel for that type ("controllist"); the first request of a place
 * ("auto": 1) widens its rectangles until they hold a shop. Without a service type the keyword
 * ("key") picks the shops. The catalogue is the carlife area's (data/carlife-shops.json, brands
 * from data/carlife-cars.json); stars and review counts follow CarlifeApi's reviews when that
 * module runs. Funid 23, the sync content of the city ("value": its code), answers the gas types
 * the catalogue's gas stations sell, as the JSON text of [{key, value}] ("content").
 */
package backend;

import static backend.BackendServer.distance;
import static backend.BackendServer.distanceText;
import static backend.BackendServer.price;
import static backend.Json.listOf;
import static backend.Json.num;
import static backend.Json.number;
import static backend.Json.text;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MapApi implements BackendServer.Module {

	public static final String SERVICE = "live_service";
	public static final int FUNID_SHOPS_IN_VIEW = 14;
	public static final int FUNID_SYNC_DATA = 23;

	/** Filter keys the map's panel leaves out: the map itself shows distance and order. */
	private static final String KEY_DISTANCE = "distance";
	private static final String KEY_SORT = "sort";
	private static final String KEY_PRICE = "price";
	private static final String KEY_CAR_BRAND = "carbrand";

	private final List<Map<String, Object>> shops = new ArrayList<>();
	private final Map<String, Object> types;
	/** Car brand names by brand id (the brand chooser sends these ids). */
	private final Map<Long, String> carBrandNames = new LinkedHashMap<>();
	/** The key of a two-level filter by the key of each of its sub-lists (their values are its values). */
	private final Map<String, String> parentKeys = new LinkedHashMap<>();
	private BackendServer server;
	/** The service types of the shop requests, in order. */
	private final List<Integer> requestedTypes = new ArrayList<>();

	@SuppressWarnings("unchecked")
	public MapApi() {
		Map<String, Object> data = (Map<String, Object>) BackendServer.data("carlife-shops.json");
		for (Object o : (List<Object>) data.get("shops")) {
			shops.add((Map<String, Object>) o);
		}
		types = (Map<String, Object>) data.get("types");
		for (Object t : types.values()) {
			for (Object f : listOf(((Map<String, Object>) t).get("filters"))) {
				Map<String, Object> filter = (Map<String, Object>) f;
				if (number(filter.get("style"), 0) == 2) {
					for (Object c : listOf(filter.get("controldata"))) {
						parentKeys.put(text(((Map<String, Object>) c).get("value")), text(filter.get("controlkey")));
					}
				}
			}
		}
		Map<String, Object> cars = (Map<String, Object>) BackendServer.data("carlife-cars.json");
		for (Object o : (List<Object>) cars.get("brands")) {
			Map<String, Object> brand = (Map<String, Object>) o;
			carBrandNames.put(num(brand.get("id")), text(brand.get("cname")));
		}
	}

	@Override
	public void register(BackendServer server) {
		this.server = server;
		server.on(SERVICE, FUNID_SHOPS_IN_VIEW, this::shopsInView);
		server.on(SERVICE, FUNID_SYNC_DATA, this::syncData);
	}

	// ---- public methods for tests ----

	/** The catalogue's names of the shops of a type inside the rectangle around (lat, lng). */
	public synchronized List<String> shopNamesInRect(int type, double lat, double lng, double width, double height) {
		List<String> names = new ArrayList<>();
		for (Map<String, Object> shop : shops) {
			if (num(shop.get("type")) == type && inRect(shop, lat, lng, width, height)) {
				names.add(text(shop.get("name")));
			}
		}
		return names;
	}

	/** The service types the map has asked for, in order. */
	public synchronized List<Integer> requestedTypes() {
		return new ArrayList<>(requestedTypes);
	}

	// ---- endpoint ----

	@SuppressWarnings("unchecked")
	private synchronized Object shopsInView(BackendServer.Request r) {
		int type = r.num("busitype", 0);
		requestedTypes.add(type);
		String key = r.str("key") == null ? "" : r.str("key").trim();
		List<Object> rects = r.list("rects");
		List<Object> filterValue = r.list("filtervalue");
		List<Object> rows = new ArrayList<>();
		double[] centre = null;
		// The first request of a place ("auto") widens its rectangles, doubling them, until they hold a shop.
		int widest = r.num("auto", 0) == 1 ? 1024 : 1;
		for (int scale = 1; rows.isEmpty() && scale <= widest; scale *= 2) {
			for (Map<String, Object> shop : shops) {
				if (type > 0 ? num(shop.get("type")) != type : !matches(shop, key)) {
					continue;
				}
				if (rects != null) {
					boolean inside = false;
					for (Object o : rects) {
						Map<String, Object> rect = (Map<String, Object>) o;
						if (centre == null) {
							centre = new double[] { number(rect.get("lat"), 0), number(rect.get("lng"), 0) };
						}
						if (inRect(shop, number(rect.get("lat"), 0), number(rect.get("lng"), 0),
								number(rect.get("width"), 0) * scale, number(rect.get("height"), 0) * scale)) {
							inside = true;
							break;
						}
					}
					if (!inside) {
						continue;
					}
				}
				if (passes(shop, filterValue)) {
					rows.add(row(shop, centre));
				}
			}
		}
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("prodlist", rows);
		out.put("controllist", mapFilters(type));
		return out;
	}

	/** The gas types of the catalogue's gas stations (type 4), each key once, in catalogue order. */
	@SuppressWarnings("unchecked")
	private synchronized Object syncData(BackendServer.Request r) {
		Map<String, Object> gasTypes = new LinkedHashMap<>();
		for (Map<String, Object> shop : shops) {
			if (num(shop.get("type")) != 4) {
				continue;
			}
			for (Object o : listOf(shop.get("gas_price"))) {
				Map<String, Object> gas = (Map<String, Object>) o;
				Map<String, Object> gasType = new LinkedHashMap<>();
				gasType.put("key", text(gas.get("key")));
				gasType.put("value", text(gas.get("value")));
				gasTypes.putIfAbsent(text(gas.get("key")), gasType);
			}
		}
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("content", Json.write(new ArrayList<>(gasTypes.values())));
		return out;
	}

	// ---- shops ----

	/** Inside when the shop lies within half the width and height of the centre (degrees). */
	private static boolean inRect(Map<String, Object> shop, double lat, double lng, double width, double height) {
		double shopLat = number(shop.get("lat"), Double.NaN);
		double shopLng = number(shop.get("lng"), Double.NaN);
		return Math.abs(shopLat - lat) <= Math.abs(height) / 2 && Math.abs(shopLng - lng) <= Math.abs(width) / 2;
	}

	private static boolean matches(Map<String, Object> shop, String key) {
		return key.isEmpty() || text(shop.get("name")).contains(key) || text(shop.get("address")).contains(key);
	}

	/**
	 * Every filter key with a value other than "0" must hold: "price" a [from, to] range of the
	 * shop's price, "carbrand" a brand the shop sells (by its id, or by a car brand's name), any
	 * other key one of the shop's attribute values (a sub-list's key: of its filter's attribute).
	 * Distance and order are not filters here.
	 */
	@SuppressWarnings("unchecked")
	private boolean passes(Map<String, Object> shop, List<Object> filterValue) {
		if (filterValue == null) {
			return true;
		}
		for (Object o : filterValue) {
			if (!(o instanceof Map)) {
				continue;
			}
			for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
				String key = e.getKey();
				List<Object> raw = listOf(e.getValue());
				if (KEY_PRICE.equals(key)) {
					double from = raw.size() > 0 ? number(raw.get(0), 0) : 0;
					double to = raw.size() > 1 ? number(raw.get(1), Double.MAX_VALUE) : Double.MAX_VALUE;
					double price = number(shop.get("price"), 0);
					if (price < from || price > to) {
						return false;
					}
					continue;
				}
				List<String> values = new ArrayList<>();
				for (Object v : raw) {
					String s = String.valueOf(v).trim();
					if (!s.isEmpty() && !"0".equals(s)) {
						values.add(s);
					}
				}
				if (values.isEmpty() || KEY_DISTANCE.equals(key) || KEY_SORT.equals(key)) {
					continue;
				}
				boolean any = false;
				for (String value : values) {
					if (attribute(shop, key).contains(value)
							|| (parentKeys.containsKey(key) && attribute(shop, parentKeys.get(key)).contains(value))
							|| (KEY_CAR_BRAND.equals(key) && sellsBrand(shop, value))) {
						any = true;
						break;
					}
				}
				if (!any) {
					return false;
				}
			}
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	private boolean sellsBrand(Map<String, Object> shop, String brandId) {
		String carBrand;
		try {
			carBrand = carBrandNames.get(Long.parseLong(brandId));
		} catch (NumberFormatException e) {
			carBrand = null;
		}
		for (Object o : listOf(shop.get("brandobjlist"))) {
			Map<String, Object> brand = (Map<String, Object>) o;
			if (brandId.equals(text(brand.get("id"))) || (carBrand != null && carBrand.equals(text(brand.get("name"))))) {
				return true;
			}
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	private static List<String> attribute(Map<String, Object> shop, String key) {
		List<String> out = new ArrayList<>();
		Object attrs = shop.get("attrs");
		if (attrs instanceof Map) {
			for (Object v : listOf(((Map<String, Object>) attrs).get(key))) {
				out.add(String.valueOf(v));
			}
		}
		return out;
	}

	/** A shop as a map row (api.md shop fields), its distance from the centre of the first rect. */
	private Map<String, Object> row(Map<String, Object> shop, double[] centre) {
		long id = num(shop.get("id"));
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("id", id);
		row.put("name", shop.get("name"));
		row.put("address", text(shop.get("address")));
		row.put("icon", "");
		row.put("price", shop.get("price") == null ? "" : price(shop.get("price")));
		row.put("oldprice", text(shop.get("oldprice")));
		row.put("action", 0);
		row.put("value", "");
		row.put("distance", centre == null ? "" : distanceText(distance(shop, centre[0], centre[1])));
		List<Map<String, Object>> reviews = reviews(id);
		row.put("star", star(shop, reviews));
		row.put("lng", shop.get("lng"));
		row.put("lat", shop.get("lat"));
		row.put("servicetype", shop.get("type"));
		row.put("commentnum", reviews == null ? 0 : reviews.size());
		row.put("merchantid", shop.get("merchant") != null ? shop.get("merchant") : id);
		if (shop.get("gas_price") != null) {
			row.put("gas_price", shop.get("gas_price"));
		}
		row.put("brandobjlist", listOf(shop.get("brandobjlist")));
		row.put("opr_type", 1);
		row.put("phonenum", listOf(shop.get("phones")));
		row.put("pricedesc", text(shop.get("pricedesc")));
		return row;
	}

	/** The shop's reviews from CarlifeApi, or null when that module does not run. */
	private List<Map<String, Object>> reviews(long id) {
		CarlifeApi carlife = server == null ? null : server.module(CarlifeApi.class);
		return carlife == null ? null : carlife.reviewsOf(id);
	}

	/** The average of the reviews' stars, or the catalogue's star while there are none. */
	private static double star(Map<String, Object> shop, List<Map<String, Object>> reviews) {
		if (reviews == null || reviews.isEmpty()) {
			return number(shop.get("star"), 0);
		}
		double sum = 0;
		for (Map<String, Object> review : reviews) {
			sum += number(review.get("star"), 0);
		}
		return Math.round(sum / reviews.size() * 10) / 10.0;
	}

	// ---- filters ----

	/**
	 * The map's filter panel (style 3) for a service type: the type's own panel when it has one;
	 * otherwise one built from its choice filters, each a multi-choice section sent under its own
	 * key (a two-level filter gives one section per sub-list). Distance and order are left out. A
	 * type without choices has no panel.
	 */
	@SuppressWarnings("unchecked")
	private List<Object> mapFilters(int type) {
		List<Object> out = new ArrayList<>();
		Map<String, Object> typeInfo = (Map<String, Object>) types.get(String.valueOf(type));
		if (typeInfo == null) {
			return out;
		}
		List<Object> sections = new ArrayList<>();
		for (Object o : listOf(typeInfo.get("filters"))) {
			Map<String, Object> filter = (Map<String, Object>) o;
			String key = text(filter.get("controlkey"));
			int style = (int) number(filter.get("style"), 0);
			if (style == 3) {
				out.add(filter);
				return out;
			}
			if (KEY_DISTANCE.equals(key) || KEY_SORT.equals(key)) {
				continue;
			}
			if (style == 2) {
				for (Object c : listOf(filter.get("controldata"))) {
					Map<String, Object> sub = (Map<String, Object>) c;
					sections.add(section(text(sub.get("name")), text(sub.get("value")), listOf(sub.get("objs"))));
				}
			} else {
				sections.add(section(text(filter.get("controlname")), key, listOf(filter.get("controldata"))));
			}
		}
		if (!sections.isEmpty()) {
			Map<String, Object> panel = new LinkedHashMap<>();
			panel.put("controlkey", "more");
			panel.put("controlname", "筛选");
			panel.put("style", 3);
			panel.put("num", String.valueOf(sections.size()));
			panel.put("controldata", sections);
			out.add(panel);
		}
		return out;
	}

	private static Map<String, Object> section(String name, String key, List<Object> choices) {
		Map<String, Object> section = new LinkedHashMap<>();
		section.put("name", name);
		section.put("type", 2);
		section.put("sub_key", key);
		section.put("objs", choices);
		return section;
	}
}
