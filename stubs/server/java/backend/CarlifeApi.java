/*
 * Carlife area of the backend stand-in (the app's live service can't be had), service live_service:
 * the shop catalogue of one city (data/carlife-shops.json: parking lots, car washes, gas stations,
 * 4S shops and groupon products, with positions, filter attributes, prices, products and seed
 * reviews) and the car catalogue (data/carlife-cars.json: brands, series, models).
 * Endpoints: funid 2 lists by service type and 3 by keyword (filtered by the request's
 * "filtervalue", sorted and paged; the filter bar comes back as "controllist"), 4 a shop's reviews,
 * 7 a shop's detail, 11 posts, edits or deletes a review (a review without stars is refused),
 * 16 a shop's products, 17 the car picker (brands, then a brand's series with their models),
 * 19 adds or deletes favourites, 20 lists my favourites, 21 lists my reviews, 24 the services a
 * broke can be about; and search_service funid 1000, the keyword suggestions.
 * Reviews and favourites are kept per user: the user of the request's session (AccountApi), or
 * the token itself when the stand-in runs without the account module.
 */
package backend;

import static backend.BackendServer.distanceText;
import static backend.BackendServer.now;
import static backend.BackendServer.price;
import static backend.BackendServer.slice;
import static backend.Json.listOf;
import static backend.Json.num;
import static backend.Json.number;
import static backend.Json.text;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CarlifeApi implements BackendServer.Module {

	public static final String SERVICE = "live_service";
	public static final String SEARCH_SERVICE = "search_service";
	/** The funid the search overlay's suggestion request carries. */
	public static final int SEARCH_FUNID = 1000;

	/** A refusal for a review without stars or text. */
	public static final int CODE_BAD_REVIEW = 400;
	/** A refusal for editing or deleting another user's review. */
	public static final int CODE_NOT_YOURS = 403;
	/** A refusal for an unknown shop or review. */
	public static final int CODE_NOT_FOUND = 404;

	private static final int OP_ADD = 1;
	private static final int OP_EDIT = 2;
	private static final int OP_DELETE = 3;

	private final Map<String, Object> city;
	private final int pageSize;
	private final Map<String, Object> types;
	private final List<Object> searchFilters;
	/** Shops and products by id, in catalogue order. */
	private final Map<Long, Map<String, Object>> shops = new LinkedHashMap<>();
	private final List<Object> brokeServices;
	private final String brokeContent;
	private final List<Object> carBrands;
	private final String carTimestamp;

	/** Reviews by id; each holds "userid" (null for seed reviews) beside the fields the app reads. */
	private final Map<Long, Map<String, Object>> reviews = new LinkedHashMap<>();
	/** Favourites by user id, each keyed by the favourite's shop id ("busiid"). */
	private final Map<String, Map<Long, Map<String, Object>>> favourites = new LinkedHashMap<>();
	private long nextReviewId = 1;
	private BackendServer server;

	@SuppressWarnings("unchecked")
	public CarlifeApi() {
		Map<String, Object> data = (Map<String, Object>) BackendServer.data("carlife-shops.json");
		city = (Map<String, Object>) data.get("city");
		pageSize = ((Number) data.get("page_size")).intValue();
		types = (Map<String, Object>) data.get("types");
		searchFilters = (List<Object>) data.get("search_filters");
		for (Object o : (List<Object>) data.get("shops")) {
			Map<String, Object> shop = (Map<String, Object>) o;
			shops.put(num(shop.get("id")), shop);
		}
		brokeServices = (List<Object>) data.get("broke_services");
		brokeContent = String.valueOf(data.get("broke_content"));
		for (Object o : (List<Object>) data.get("reviews")) {
			Map<String, Object> seed = (Map<String, Object>) o;
			Map<String, Object> shop = shops.get(num(seed.get("merchant")));
			Map<String, Object> review = newReview(null, shop);
			review.put("author", seed.get("author"));
			review.put("star", seed.get("star"));
			review.put("content", seed.get("content"));
			review.put("ctime", seed.get("ctime"));
		}
		Map<String, Object> cars = (Map<String, Object>) BackendServer.data("carlife-cars.json");
		carBrands = (List<Object>) cars.get("brands");
		carTimestamp = String.valueOf(cars.get("timestamp"));
	}

	@Override
	public void register(BackendServer server) {
		this.server = server;
		server.on(SERVICE, 2, this::listByType);
		server.on(SERVICE, 3, this::listByKeyword);
		server.on(SERVICE, 4, this::shopReviews);
		server.on(SERVICE, 7, this::detail);
		server.on(SERVICE, 11, this::review);
		server.on(SERVICE, 16, this::products);
		server.on(SERVICE, 17, this::cars);
		server.on(SERVICE, 19, this::favourite);
		server.on(SERVICE, 20, this::myFavourites);
		server.on(SERVICE, 21, this::myReviews);
		server.on(SERVICE, 24, this::brokeServices);
		server.on(SEARCH_SERVICE, SEARCH_FUNID, this::suggestions);
	}

	// ---- public methods for tests ----

	/** The catalogue's shop names of one service type, in catalogue order. */
	public synchronized List<String> shopNames(int type) {
		List<String> names = new ArrayList<>();
		for (Map<String, Object> shop : shops.values()) {
			if (num(shop.get("type")) == type) {
				names.add(String.valueOf(shop.get("name")));
			}
		}
		return names;
	}

	/** Copies of the reviews of a shop, newest first. */
	public synchronized List<Map<String, Object>> reviewsOf(long merchantId) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> review : shopReviewList(merchantId)) {
			out.add(new LinkedHashMap<>(review));
		}
		return out;
	}

	/** Adds a shop (a contributed one; "imglist", its photo urls, optional) to the catalogue under a new id, which it returns. */
	public synchronized long addShop(Map<String, Object> shop) {
		long id = 1;
		for (long known : shops.keySet()) {
			id = Math.max(id, known + 1);
		}
		shop.put("id", id);
		shops.put(id, shop);
		return id;
	}

	/** True when the catalogue has a shop or product of this id. */
	public synchronized boolean hasShop(long id) {
		return shops.containsKey(id);
	}

	/** The ids of a user's own reviews, newest first (as "my reviews" lists them). */
	public synchronized List<Long> reviewIdsOf(String userId) {
		List<Long> ids = new ArrayList<>();
		for (Map<String, Object> review : reviews.values()) {
			if (userId != null && userId.equals(review.get("userid"))) {
				ids.add(0, num(review.get("reviewid")));
			}
		}
		return ids;
	}

	/** The shop ids a user keeps as favourites, in the order they were added. */
	public synchronized List<Long> favouriteIds(String userId) {
		Map<Long, Map<String, Object>> mine = favourites.get(userId);
		return mine == null ? new ArrayList<>() : new ArrayList<>(mine.keySet());
	}

	// ---- endpoints ----

	@SuppressWarnings("unchecked")
	private synchronized Object listByType(BackendServer.Request r) {
		int type = r.num("servicetype", 0);
		List<Map<String, Object>> found = new ArrayList<>();
		for (Map<String, Object> shop : shops.values()) {
			if (num(shop.get("type")) == type) {
				found.add(shop);
			}
		}
		Map<String, Object> typeInfo = (Map<String, Object>) types.get(String.valueOf(type));
		Map<String, Object> out = page(filter(found, r.list("filtervalue")), r.num("pageid", 0));
		out.put("controllist", typeInfo == null ? new ArrayList<>() : typeInfo.get("filters"));
		out.put("adh5", "");
		if (typeInfo != null && typeInfo.get("search_key") != null) {
			out.put("search_key", typeInfo.get("search_key"));
			out.put("service_data", typeInfo.get("service_data"));
		}
		return out;
	}

	/** An empty keyword matches every shop; filters and paging apply as for a type list. */
	private synchronized Object listByKeyword(BackendServer.Request r) {
		String key = r.str("key") == null ? "" : r.str("key").trim();
		List<Map<String, Object>> found = new ArrayList<>();
		for (Map<String, Object> shop : shops.values()) {
			if (matches(shop, key)) {
				found.add(shop);
			}
		}
		Map<String, Object> out = page(filter(found, r.list("filtervalue")), r.num("pageid", 0));
		out.put("controllist", searchFilters);
		out.put("adh5", "");
		return out;
	}

	private synchronized Object shopReviews(BackendServer.Request r) {
		long merchantId = r.num("merchantid", -1);
		long productId = r.num("prodid", -1);
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> review : shopReviewList(merchantId)) {
			if (productId <= 0 || productId == num(review.get("busied"))) {
				list.add(review);
			}
		}
		Map<String, Object> out = pageOf(list, r.num("pageid", 0));
		out.put("reviedlist", out.remove("list"));
		return out;
	}

	private synchronized Object detail(BackendServer.Request r) throws BackendServer.ApiError {
		Map<String, Object> shop = requireShop(r.num("merchantid", -1));
		String userId = AccountApi.userOf(server, r);
		long id = num(shop.get("id"));
		List<Map<String, Object>> shopReviews = shopReviewList(id);
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("name", shop.get("name"));
		out.put("imglist", shop.containsKey("imglist") ? shop.get("imglist") : new ArrayList<>());
		out.put("star", star(shop, shopReviews));
		out.put("merchantid", id);
		out.put("commentsnum", shopReviews.size());
		out.put("revieds", new ArrayList<>(shopReviews.subList(0, Math.min(3, shopReviews.size()))));
		boolean collected = userId != null && favourites.containsKey(userId) && favourites.get(userId).containsKey(id);
		out.put("collect", collected ? 1 : 0);
		List<Object> share = new ArrayList<>();
		Map<String, Object> content = new LinkedHashMap<>();
		content.put("media", 0);
		content.put("title", shop.get("name"));
		content.put("content", shop.get("address"));
		content.put("targetUrl", server.baseUrl() + SERVICE + "/pages/shop/index.jsp?id=" + id);
		content.put("iconUrl", "");
		content.put("shareId", "shop_" + id);
		share.add(content);
		out.put("share", share);
		out.put("type", shop.get("type"));
		out.put("servicescount", listOf(shop.get("services")).size());
		out.put("curprice", shop.get("price") == null ? "" : price(shop.get("price")));
		out.put("price_add", text(shop.get("price_add")));
		out.put("parktypelist", listOf(shop.get("parktypes")));
		out.put("parkspacetype", shop.get("parkspacetype") == null ? 0 : shop.get("parkspacetype"));
		out.put("brandid", shop.get("brandid") == null ? 0 : shop.get("brandid"));
		out.put("pricelist", shop.get("gas_price") != null ? shop.get("gas_price") : listOf(shop.get("pricelist")));
		out.put("services", productRows(shop));
		out.put("pluginlist", new ArrayList<>());
		out.put("groupbuy", grouponsOf(id));
		out.put("groupbuycount", grouponsOf(id).size());
		out.put("oprtime", text(shop.get("oprtime")));
		out.put("introduce", text(shop.get("introduce")));
		out.put("address", text(shop.get("address")));
		out.put("lng", shop.get("lng"));
		out.put("lat", shop.get("lat"));
		out.put("phone", listOf(shop.get("phones")));
		out.put("recommend", listOf(shop.get("recommend")));
		out.put("brandobjlist", listOf(shop.get("brandobjlist")));
		out.put("opr_type", 1);
		return out;
	}

	/**
	 * op 1 posts a review of the shop "merchantid" (a broke when "servicename" and "price" come
	 * with it), op 2 edits the review "opid" and op 3 deletes it; only its author may edit or
	 * delete it.
	 */
	private synchronized Object review(BackendServer.Request r) throws BackendServer.ApiError {
		String userId = AccountApi.requireUser(server, r);
		int op = r.num("op", OP_ADD);
		Map<String, Object> review;
		if (op == OP_ADD) {
			checkReview(r);
			review = newReview(userId, requireShop(r.num("merchantid", -1)));
		} else {
			review = reviews.get((long) r.num("opid", -1));
			if (review == null) {
				throw new BackendServer.ApiError(CODE_NOT_FOUND, "点评不存在");
			}
			if (!userId.equals(review.get("userid"))) {
				throw new BackendServer.ApiError(CODE_NOT_YOURS, "只能修改自己的点评");
			}
			if (op == OP_DELETE) {
				reviews.remove(num(review.get("reviewid")));
				Map<String, Object> out = new LinkedHashMap<>();
				out.put("html", "<p>点评已删除</p>");
				return out;
			}
			checkReview(r);
		}
		Map<String, Object> user = AccountApi.of(server) == null ? null : AccountApi.of(server).userById(userId);
		String petname = user == null ? "" : text(user.get("petname"));
		review.put("author", petname.isEmpty() ? "车主" + userId.substring(Math.max(0, userId.length() - 4)) : petname);
		review.put("headurl", user == null ? "" : text(user.get("icon")));
		review.put("star", r.num("star", 0));
		review.put("content", r.str("comment"));
		review.put("ctime", now());
		review.put("img", new ArrayList<>());
		if (r.num("prodid", -1) > 0) {
			review.put("busied", r.num("prodid", -1));
		}
		String serviceName = r.str("servicename");
		if (serviceName != null && !serviceName.isEmpty()) {
			Map<String, Object> broke = new LinkedHashMap<>();
			broke.put("servicename", serviceName);
			broke.put("price", r.str("price") == null ? "" : r.str("price"));
			review.put("serviceobj", broke);
			review.put("price", r.str("price") == null ? 0 : Double.parseDouble(r.str("price")));
		}
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("html", "<p>感谢您的点评</p>");
		return out;
	}

	private synchronized Object products(BackendServer.Request r) throws BackendServer.ApiError {
		Map<String, Object> shop = requireShop(r.num("merchantid", -1));
		Map<String, Object> out = pageOf(productRows(shop), r.num("pageid", 0));
		out.put("prodlist", out.remove("list"));
		return out;
	}

	/** Level 0 lists the brands; level 1 lists the series of brand "id", each with its models. */
	@SuppressWarnings("unchecked")
	private synchronized Object cars(BackendServer.Request r) throws BackendServer.ApiError {
		int level = r.num("level", 0);
		List<Object> list = new ArrayList<>();
		if (level == 0) {
			for (Object o : carBrands) {
				Map<String, Object> brand = new LinkedHashMap<>((Map<String, Object>) o);
				brand.remove("series");
				list.add(brand);
			}
		} else {
			long id = r.num("id", -1);
			Map<String, Object> brand = null;
			for (Object o : carBrands) {
				if (num(((Map<String, Object>) o).get("id")) == id) {
					brand = (Map<String, Object>) o;
				}
			}
			if (brand == null) {
				throw new BackendServer.ApiError(CODE_NOT_FOUND, "没有该品牌");
			}
			list.addAll((List<Object>) brand.get("series"));
		}
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("list", list);
		out.put("timestamp", carTimestamp);
		return out;
	}

	/** op 1 adds the listed shops to the user's favourites, op 2 deletes them. */
	@SuppressWarnings("unchecked")
	private synchronized Object favourite(BackendServer.Request r) throws BackendServer.ApiError {
		String userId = AccountApi.requireUser(server, r);
		int op = r.num("op", OP_ADD);
		List<Object> list = r.list("list");
		Map<Long, Map<String, Object>> mine = favourites.computeIfAbsent(userId, k -> new LinkedHashMap<>());
		if (list != null) {
			for (Object o : list) {
				Map<String, Object> item = (Map<String, Object>) o;
				long busiId = num(item.get("busiid"));
				if (op == OP_ADD) {
					requireShop(busiId);
					mine.put(busiId, new LinkedHashMap<>(item));
				} else {
					mine.remove(busiId);
				}
			}
		}
		if (AccountApi.of(server) != null) {
			Map<String, Object> count = new LinkedHashMap<>();
			count.put("collect_num", mine.size());
			AccountApi.of(server).updateUser(userId, count);
		}
		return new LinkedHashMap<>();
	}

	/** type 0 lists every favourite, another type those of that service type. */
	private synchronized Object myFavourites(BackendServer.Request r) throws BackendServer.ApiError {
		String userId = AccountApi.requireUser(server, r);
		int type = r.num("type", 0);
		List<Map<String, Object>> rows = new ArrayList<>();
		Map<Long, Map<String, Object>> mine = favourites.get(userId);
		if (mine != null) {
			for (Long id : mine.keySet()) {
				Map<String, Object> shop = shops.get(id);
				if (shop != null && (type == 0 || num(shop.get("type")) == type)) {
					rows.add(row(shop));
				}
			}
		}
		Map<String, Object> out = pageOf(rows, r.num("pageid", 0));
		out.put("sum", rows.size());
		return out;
	}

	private synchronized Object myReviews(BackendServer.Request r) throws BackendServer.ApiError {
		String userId = AccountApi.requireUser(server, r);
		List<Map<String, Object>> mine = new ArrayList<>();
		for (Map<String, Object> review : reviews.values()) {
			if (userId.equals(review.get("userid"))) {
				mine.add(0, review);
			}
		}
		Map<String, Object> out = pageOf(mine, r.num("pageid", 0));
		out.put("sum", mine.size());
		return out;
	}

	private synchronized Object brokeServices(BackendServer.Request r) {
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("servicelist", brokeServices);
		out.put("content", brokeContent);
		return out;
	}

	/**
	 * Rows [text, service type, count]: the service types whose name holds the keyword, with their
	 * shop counts, then the shops whose name holds it.
	 */
	@SuppressWarnings("unchecked")
	private synchronized Object suggestions(BackendServer.Request r) {
		String key = r.str("keywords") == null ? "" : r.str("keywords").trim();
		List<Object> rows = new ArrayList<>();
		if (!key.isEmpty()) {
			for (Map.Entry<String, Object> e : types.entrySet()) {
				String name = String.valueOf(((Map<String, Object>) e.getValue()).get("name"));
				int type = Integer.parseInt(e.getKey());
				if (name.contains(key)) {
					rows.add(suggestion(name, type, shopNames(type).size()));
				}
			}
			for (Map<String, Object> shop : shops.values()) {
				if (String.valueOf(shop.get("name")).contains(key)) {
					rows.add(suggestion(String.valueOf(shop.get("name")), (int) num(shop.get("type")), 1));
				}
			}
		}
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("datalist", rows);
		out.put("total", rows.size());
		return out;
	}

	// ---- the catalogue ----

	private boolean matches(Map<String, Object> shop, String key) {
		return key.isEmpty() || text(shop.get("name")).contains(key) || text(shop.get("address")).contains(key)
				|| text(shop.get("introduce")).contains(key);
	}

	/**
	 * Applies "filtervalue" ([{key: [values]}]): "sort" orders by distance, price or star,
	 * "distance" keeps shops within that many metres of the city centre, "price" keeps a
	 * [from, to] range, "keyword" matches the name, and any other key matches the shop's attribute
	 * of that name. The value "0" means no limit.
	 */
	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> filter(List<Map<String, Object>> found, List<Object> filterValue) {
		List<Map<String, Object>> out = new ArrayList<>(found);
		String sort = null;
		if (filterValue != null) {
			for (Object o : filterValue) {
				for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
					List<String> values = new ArrayList<>();
					for (Object v : listOf(e.getValue())) {
						String s = String.valueOf(v).trim();
						if (!s.isEmpty() && !"0".equals(s)) {
							values.add(s);
						}
					}
					String key = e.getKey();
					if ("price".equals(key)) {
						List<Object> range = listOf(e.getValue());
						double from = range.size() > 0 ? number(range.get(0), 0) : 0;
						double to = range.size() > 1 ? number(range.get(1), Double.MAX_VALUE) : Double.MAX_VALUE;
						out.removeIf(shop -> number(shop.get("price"), 0) < from || number(shop.get("price"), 0) > to);
					} else if (values.isEmpty()) {
						continue;
					} else if ("sort".equals(key)) {
						sort = values.get(0);
					} else if ("distance".equals(key)) {
						double max = number(values.get(0), Double.MAX_VALUE);
						out.removeIf(shop -> distance(shop) > max);
					} else if ("keyword".equals(key)) {
						out.removeIf(shop -> !matches(shop, values.get(0)));
					} else {
						out.removeIf(shop -> Collections.disjoint(attribute(shop, key), values));
					}
				}
			}
		}
		if ("distance".equals(sort)) {
			out.sort(Comparator.comparingDouble(this::distance));
		} else if ("price".equals(sort)) {
			out.sort(Comparator.comparingDouble(shop -> number(shop.get("price"), 0)));
		} else if ("star".equals(sort)) {
			out.sort(Comparator.comparingDouble(shop -> -star(shop, shopReviewList(num(shop.get("id"))))));
		}
		return out;
	}

	@SuppressWarnings("unchecked")
	private List<String> attribute(Map<String, Object> shop, String key) {
		List<String> out = new ArrayList<>();
		Object attrs = shop.get("attrs");
		if (attrs instanceof Map) {
			for (Object v : listOf(((Map<String, Object>) attrs).get(key))) {
				out.add(String.valueOf(v));
			}
		}
		return out;
	}

	/** One page of list rows: "prodlist", and "pageid" the next page or -1 after the last. */
	private Map<String, Object> page(List<Map<String, Object>> found, int pageId) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> shop : found) {
			rows.add(row(shop));
		}
		Map<String, Object> out = pageOf(rows, pageId);
		out.put("prodlist", out.remove("list"));
		return out;
	}

	private Map<String, Object> pageOf(List<Map<String, Object>> rows, int pageId) {
		int from = Math.max(0, pageId) * pageSize;
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("list", slice(rows, from, pageSize));
		out.put("pageid", from + pageSize < rows.size() ? Math.max(0, pageId) + 1 : -1);
		return out;
	}

	/** A shop as a list row (api.md shop fields). */
	private Map<String, Object> row(Map<String, Object> shop) {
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
		row.put("distance", distanceText(distance(shop)));
		row.put("star", star(shop, shopReviewList(id)));
		row.put("lng", shop.get("lng"));
		row.put("lat", shop.get("lat"));
		row.put("servicetype", shop.get("type"));
		row.put("commentnum", shopReviewList(id).size());
		row.put("merchantid", shop.get("merchant") != null ? shop.get("merchant") : id);
		if (shop.get("gas_price") != null) {
			row.put("gas_price", cityGasPrice(shop));
		}
		row.put("buynums", text(shop.get("buynums")));
		row.put("brandobjlist", listOf(shop.get("brandobjlist")));
		row.put("opr_type", 1);
		row.put("canorder", 0);
		row.put("phonenum", listOf(shop.get("phones")));
		row.put("pricedesc", text(shop.get("pricedesc")));
		return row;
	}

	/** A list row's gas price: the shop's first grade, keyed by the catalogue's city code as rows show it. */
	@SuppressWarnings("unchecked")
	private List<Object> cityGasPrice(Map<String, Object> shop) {
		List<Object> grades = listOf(shop.get("gas_price"));
		if (grades.isEmpty() || !(grades.get(0) instanceof Map)) {
			return grades;
		}
		Map<String, Object> price = new LinkedHashMap<>((Map<String, Object>) grades.get(0));
		price.put("key", text(city.get("code")));
		List<Object> out = new ArrayList<>();
		out.add(price);
		return out;
	}

	/** The shop's products as list rows, with the shop's service type. */
	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> productRows(Map<String, Object> shop) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Object o : listOf(shop.get("services"))) {
			Map<String, Object> product = (Map<String, Object>) o;
			long productId = num(product.get("id"));
			int comments = 0;
			for (Map<String, Object> review : shopReviewList(num(shop.get("id")))) {
				if (num(review.get("busied")) == productId) {
					comments++;
				}
			}
			Map<String, Object> row = new LinkedHashMap<>();
			row.put("id", productId);
			row.put("name", product.get("name"));
			row.put("price", text(product.get("price")));
			row.put("oldprice", text(product.get("oldprice")));
			row.put("servicetype", shop.get("type"));
			row.put("merchantid", shop.get("id"));
			row.put("commentnum", comments);
			rows.add(row);
		}
		return rows;
	}

	private List<Map<String, Object>> grouponsOf(long merchantId) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> shop : shops.values()) {
			if (shop.get("merchant") != null && num(shop.get("merchant")) == merchantId) {
				rows.add(row(shop));
			}
		}
		return rows;
	}

	/** The shop's reviews, newest first. */
	private List<Map<String, Object>> shopReviewList(long merchantId) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> review : reviews.values()) {
			if (num(review.get("merchantid")) == merchantId) {
				list.add(0, review);
			}
		}
		return list;
	}

	private Map<String, Object> newReview(String userId, Map<String, Object> shop) {
		long id = nextReviewId++;
		Map<String, Object> review = new LinkedHashMap<>();
		review.put("reviewid", id);
		review.put("userid", userId);
		review.put("title", "");
		review.put("author", "");
		review.put("headurl", "");
		review.put("img", new ArrayList<>());
		review.put("star", 0);
		review.put("ctime", now());
		review.put("content", "");
		review.put("tag", new ArrayList<>());
		review.put("mname", shop.get("name"));
		review.put("merchantid", shop.get("id"));
		review.put("busied", 0);
		review.put("lng", shop.get("lng"));
		review.put("lat", shop.get("lat"));
		review.put("dis", distanceText(distance(shop)));
		review.put("price", 0);
		review.put("servicetype", shop.get("type"));
		review.put("carname", new ArrayList<>());
		reviews.put(id, review);
		return review;
	}

	private static void checkReview(BackendServer.Request r) throws BackendServer.ApiError {
		int star = r.num("star", 0);
		if (star < 1 || star > 5) {
			throw new BackendServer.ApiError(CODE_BAD_REVIEW, "请为服务打分");
		}
		if (r.str("comment") == null || r.str("comment").trim().isEmpty()) {
			throw new BackendServer.ApiError(CODE_BAD_REVIEW, "请填写点评内容");
		}
	}

	/** The average of the reviews' stars, or the catalogue's star while the shop has none. */
	private static double star(Map<String, Object> shop, List<Map<String, Object>> shopReviews) {
		if (shopReviews.isEmpty()) {
			return number(shop.get("star"), 0);
		}
		double sum = 0;
		for (Map<String, Object> review : shopReviews) {
			sum += number(review.get("star"), 0);
		}
		return Math.round(sum / shopReviews.size() * 10) / 10.0;
	}

	/** Metres from the city centre. */
	private double distance(Map<String, Object> shop) {
		return BackendServer.distance(shop, number(city.get("lat"), 0), number(city.get("lng"), 0));
	}

	private static List<Object> suggestion(String text, int type, int count) {
		List<Object> row = new ArrayList<>();
		row.add(text);
		row.add(String.valueOf(type));
		row.add(count);
		return row;
	}

	// ---- helpers ----

	private Map<String, Object> requireShop(long id) throws BackendServer.ApiError {
		Map<String, Object> shop = shops.get(id);
		if (shop == null) {
			throw new BackendServer.ApiError(CODE_NOT_FOUND, "商户不存在");
		}
		return shop;
	}
}
