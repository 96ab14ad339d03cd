/*
 * Orders and payment area of the backend stand-in (the app's order service can't be had), service
 * order_service.
 *
 * Orders are kept by owner: a signed-in user (AccountApi's session), else the device (the phoneid
 * of the request's phead). An order pays for violation items: the records of
 * data/violation-vehicles.json, by id; its price is the sum of their "fee" (the fine "money" plus
 * the service fee). Statuses: 1 waiting for payment, 2 paid, 3 being handled, 4 refunding, 5
 * refunded, 6 finished, 7 refund failed, 0 cancelled, -1 closed. Pay types, status names, refund
 * reasons and the texts of violation orders come from data/order-config.json.
 *
 * A payment: funid 7 issues a trade for an order waiting for payment and answers the pay info its
 * pay type's SDK needs; after the SDK reports success, the app records the payment (funid 9), which
 * makes the order paid. A refund request (funid 4) makes a paid order refunding until the refund is
 * cancelled (funid 5, back to its status before) or done (completeRefund, the operator's step).
 *
 * Endpoints: funid 1 the owner's orders by page (newest first), 2 delete orders (one waiting for
 * payment is cancelled first), 3 one order's detail, 4 ask a refund, 5 cancel a refund request, 6
 * review an order, 7 pay info, 8 the order for committed violation items (the waiting order that
 * holds exactly them, or a new one), 9 record a payment.
 */
package backend;

import static backend.BackendServer.escape;
import static backend.BackendServer.now;
import static backend.Json.listOf;
import static backend.Json.number;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class OrderApi implements BackendServer.Module {

	public static final String SERVICE = "order_service";
	public static final int SERVICE_TYPE_VIOLATION = 14;

	public static final int STATUS_CLOSED = -1;
	public static final int STATUS_CANCELLED = 0;
	public static final int STATUS_WAIT_PAY = 1;
	public static final int STATUS_PAID = 2;
	public static final int STATUS_HANDLING = 3;
	public static final int STATUS_REFUNDING = 4;
	public static final int STATUS_REFUNDED = 5;
	public static final int STATUS_FINISHED = 6;
	public static final int STATUS_REFUND_FAILED = 7;

	public static final int CODE_BAD_REQUEST = 400;
	public static final int CODE_NO_ORDER = 2001;
	public static final int CODE_WRONG_STATUS = 2002;
	public static final int CODE_NO_ITEM = 2003;
	public static final int CODE_ITEM_IN_ORDER = 2004;
	public static final int CODE_PAY_TYPE = 2005;
	public static final int CODE_NOT_STARTED = 2006;

	/** One order: the fields the app reads, and what the stand-in keeps beside them. */
	private static final class Order {
		long orderId;
		String owner;
		int serviceType;
		String name;
		String icon;
		String description;
		String phone;
		double total;
		List<Object> priceList = new ArrayList<>();
		List<Object> content = new ArrayList<>();
		List<Object> prompts = new ArrayList<>();
		List<Object> reviews = new ArrayList<>();
		List<Long> items = new ArrayList<>();
		int status;
		long createdAt;
		/** The status a refund request came from, restored when it is cancelled. */
		int statusBeforeRefund;
		List<Object> refundReasons = new ArrayList<>();
		String refundText;
		/** The trade issued by funid 7 and its pay type; a payment is recorded against it. */
		String trade;
		int tradeType;
		int payType;
	}

	private final Map<String, Object> config;
	/** Violation records by id, each with the plate of its vehicle as "car_num". */
	private final Map<Long, Map<String, Object>> records = new LinkedHashMap<>();
	/** Orders by id, oldest first. */
	private final Map<Long, Order> orders = new LinkedHashMap<>();
	private long nextOrderId = 100001;
	private long nextReviewId = 1;
	private int trades;
	private BackendServer server;

	@SuppressWarnings("unchecked")
	public OrderApi() {
		config = (Map<String, Object>) BackendServer.data("order-config.json");
		Map<String, Object> vehicles = (Map<String, Object>) BackendServer.data("violation-vehicles.json");
		for (Object v : listOf(vehicles.get("vehicles"))) {
			Map<String, Object> vehicle = (Map<String, Object>) v;
			for (Object r : listOf(vehicle.get("records"))) {
				Map<String, Object> record = new LinkedHashMap<>((Map<String, Object>) r);
				record.put("car_num", vehicle.get("car_num"));
				records.put(num(record.get("id")), record);
			}
		}
	}

	@Override
	public void register(BackendServer server) {
		this.server = server;
		server.on(SERVICE, 1, this::orderPage);
		server.on(SERVICE, 2, this::deleteOrders);
		server.on(SERVICE, 3, this::detail);
		server.on(SERVICE, 4, this::askRefund);
		server.on(SERVICE, 5, this::cancelRefund);
		server.on(SERVICE, 6, this::review);
		server.on(SERVICE, 7, this::payInfo);
		server.on(SERVICE, 8, this::orderForViolations);
		server.on(SERVICE, 9, this::recordPayment);
	}

	// ---- public methods for tests and other modules ----

	/** The order as the app reads it (plus "owner" and "items"), or null for an unknown id. */
	public synchronized Map<String, Object> order(long orderId) {
		Order order = orders.get(orderId);
		if (order == null) {
			return null;
		}
		Map<String, Object> out = toJson(order);
		out.put("owner", order.owner);
		out.put("items", new ArrayList<Object>(order.items));
		return out;
	}

	/** The ids of every order kept, oldest first. */
	public synchronized List<Long> orderIds() {
		return new ArrayList<>(orders.keySet());
	}

	/** The status of an order, or null for an unknown id. */
	public synchronized Integer status(long orderId) {
		Order order = orders.get(orderId);
		return order == null ? null : order.status;
	}

	/** The operator's step: a refunding order is refunded. False for an unknown or other order. */
	public synchronized boolean completeRefund(long orderId) {
		Order order = orders.get(orderId);
		if (order == null || order.status != STATUS_REFUNDING) {
			return false;
		}
		order.status = STATUS_REFUNDED;
		return true;
	}

	/** The operator's step: puts an order into a status (e.g. 3 being handled, 6 finished). */
	public synchronized boolean setStatus(long orderId, int status) {
		Order order = orders.get(orderId);
		if (order == null) {
			return false;
		}
		order.status = status;
		return true;
	}

	/** The id of the live order (not cancelled, closed or refunded) holding this violation record, or 0. */
	public synchronized long orderIdOfRecord(long recordId) {
		Order order = liveOrderOf(recordId);
		return order == null ? 0 : order.orderId;
	}

	// ---- endpoints ----

	/** funid 1: page "pageid" of the owner's orders, newest first; "pageid" answers the next page. */
	private synchronized Object orderPage(BackendServer.Request r) {
		String owner = AccountApi.owner(server, r);
		int page = Math.max(0, r.num("pageid", 0));
		int size = (int) num(config.get("page_size"));
		List<Order> mine = new ArrayList<>();
		for (Order order : orders.values()) {
			if (order.owner.equals(owner)) {
				mine.add(0, order);
			}
		}
		List<Object> out = new ArrayList<>();
		for (int i = page * size; i < Math.min(mine.size(), (page + 1) * size); i++) {
			out.add(toJson(mine.get(i)));
		}
		Map<String, Object> data = new LinkedHashMap<>();
		// An empty page answers its own number, so asking again never skips orders.
		data.put("pageid", out.isEmpty() ? page : page + 1);
		data.put("order", out);
		data.put("paylist", listOf(config.get("paylist")));
		return data;
	}

	/** funid 2: deletes the owner's orders "orderid" (a list); only closed, waiting, refunded or finished ones. */
	private synchronized Object deleteOrders(BackendServer.Request r) throws BackendServer.ApiError {
		String owner = AccountApi.owner(server, r);
		List<Order> found = new ArrayList<>();
		for (Long id : ids(r, "orderid")) {
			Order order = find(owner, id);
			int s = order.status;
			if (s != STATUS_CLOSED && s != STATUS_CANCELLED && s != STATUS_WAIT_PAY && s != STATUS_REFUNDED
					&& s != STATUS_FINISHED) {
				throw new BackendServer.ApiError(CODE_WRONG_STATUS, "订单" + id + "当前不能删除");
			}
			found.add(order);
		}
		List<Object> deleted = new ArrayList<>();
		for (Order order : found) {
			if (order.status == STATUS_WAIT_PAY) {
				order.status = STATUS_CANCELLED;
			}
			orders.remove(order.orderId);
			deleted.add(order.orderId);
		}
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("orderid", deleted);
		return data;
	}

	/** funid 3: the order "orderid" with its reviews, the refund reasons and, while it waits for payment, the pay types. */
	private synchronized Object detail(BackendServer.Request r) throws BackendServer.ApiError {
		Order order = find(AccountApi.owner(server, r), id(r, "orderid"));
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("order", toJson(order));
		data.put("revied", new ArrayList<Object>(order.reviews));
		data.put("reason", listOf(config.get("refund_reasons")));
		data.put("coupon", new ArrayList<Object>());
		data.put("paylist", order.status == STATUS_WAIT_PAY ? listOf(config.get("paylist")) : new ArrayList<Object>());
		return data;
	}

	/** funid 4: a paid, handled or refund-failed order becomes refunding, with reasons "reason" (ids) and "cus_reason". */
	private synchronized Object askRefund(BackendServer.Request r) throws BackendServer.ApiError {
		Order order = find(AccountApi.owner(server, r), id(r, "orderid"));
		if (order.status != STATUS_PAID && order.status != STATUS_HANDLING && order.status != STATUS_REFUND_FAILED) {
			throw new BackendServer.ApiError(CODE_WRONG_STATUS, "该订单当前不能申请退款");
		}
		Set<Long> known = new HashSet<>();
		for (Object reason : listOf(config.get("refund_reasons"))) {
			known.add(num(((Map<?, ?>) reason).get("id")));
		}
		List<Object> reasons = new ArrayList<>();
		List<Object> sent = r.list("reason");
		if (sent != null) {
			for (Object id : sent) {
				if (!known.contains(num(id))) {
					throw new BackendServer.ApiError(CODE_BAD_REQUEST, "退款原因不存在");
				}
				reasons.add(num(id));
			}
		}
		order.statusBeforeRefund = order.status;
		order.status = STATUS_REFUNDING;
		order.refundReasons = reasons;
		order.refundText = r.str("cus_reason");
		return new LinkedHashMap<String, Object>();
	}

	/** funid 5: a refunding order goes back to the status it had before the request. */
	private synchronized Object cancelRefund(BackendServer.Request r) throws BackendServer.ApiError {
		Order order = find(AccountApi.owner(server, r), id(r, "orderid"));
		if (order.status != STATUS_REFUNDING) {
			throw new BackendServer.ApiError(CODE_WRONG_STATUS, "该订单没有退款申请");
		}
		order.status = order.statusBeforeRefund;
		order.refundReasons = new ArrayList<>();
		order.refundText = null;
		return new LinkedHashMap<String, Object>();
	}

	/** funid 6: keeps a review ("star", "comment") of a paid order; no images are taken (no "uploadobj"). */
	private synchronized Object review(BackendServer.Request r) throws BackendServer.ApiError {
		Order order = find(AccountApi.owner(server, r), id(r, "orderid"));
		if (order.status != STATUS_PAID && order.status != STATUS_HANDLING && order.status != STATUS_FINISHED) {
			throw new BackendServer.ApiError(CODE_WRONG_STATUS, "该订单当前不能评价");
		}
		String comment = r.str("comment");
		if (comment == null || comment.trim().isEmpty()) {
			throw new BackendServer.ApiError(CODE_BAD_REQUEST, "请填写评价内容");
		}
		Map<String, Object> review = new LinkedHashMap<>();
		long reviewId = nextReviewId++;
		review.put("reviewid", reviewId);
		review.put("title", order.name);
		review.put("author", "");
		review.put("headurl", "");
		review.put("img", new ArrayList<Object>());
		review.put("star", Math.max(0, Math.min(5, r.num("star", 0))));
		review.put("ctime", now());
		review.put("content", comment.trim());
		review.put("tag", new ArrayList<Object>());
		order.reviews.add(review);
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("filestag", reviewId);
		return data;
	}

	/** funid 7: issues a trade for an order waiting for payment and answers the pay info of pay type "type". */
	private synchronized Object payInfo(BackendServer.Request r) throws BackendServer.ApiError {
		Order order = find(AccountApi.owner(server, r), id(r, "orderid"));
		if (order.status != STATUS_WAIT_PAY) {
			throw new BackendServer.ApiError(CODE_WRONG_STATUS, "该订单不是待付款状态");
		}
		int type = r.num("type", 0);
		Map<?, ?> payType = payType(type);
		order.trade = "T" + order.orderId + "-" + (++trades);
		order.tradeType = type;
		String amount = String.format(Locale.US, "%.2f", order.total);
		String content;
		switch (type) {
			case 1:
				content = "out_trade_no=\"" + order.trade + "\"&subject=\"" + order.name + "\"&total_fee=\"" + amount + "\"";
				break;
			case 3: {
				Map<String, Object> cup = new LinkedHashMap<>();
				cup.put("orderInfo", order.trade);
				cup.put("mode", "01");
				content = Json.write(cup);
				break;
			}
			case 2: {
				Map<String, Object> wechat = new LinkedHashMap<>();
				wechat.put("prepayid", order.trade);
				wechat.put("package", "Sign=WXPay");
				wechat.put("noncestr", Long.toHexString(order.orderId * 31 + trades));
				wechat.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
				content = Json.write(wechat);
				break;
			}
			default: {
				Map<String, Object> wft = new LinkedHashMap<>();
				wft.put("token_id", order.trade);
				content = Json.write(wft);
				break;
			}
		}
		Map<String, Object> info = new LinkedHashMap<>();
		info.put("name", payType.get("name"));
		info.put("icon", payType.get("icon"));
		info.put("type", type);
		info.put("content", content);
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("payinfo", info);
		return data;
	}

	/**
	 * funid 8: the order for the violation records "violateids": the owner's waiting order that
	 * holds exactly them, or a new one. A record in another live order is refused.
	 */
	private synchronized Object orderForViolations(BackendServer.Request r) throws BackendServer.ApiError {
		String owner = AccountApi.owner(server, r);
		List<Long> ids = ids(r, "violateids");
		if (ids.isEmpty()) {
			throw new BackendServer.ApiError(CODE_BAD_REQUEST, "请选择要办理的违章");
		}
		Set<Long> wanted = new HashSet<>(ids);
		Order same = null;
		for (Long id : wanted) {
			if (!records.containsKey(id)) {
				throw new BackendServer.ApiError(CODE_NO_ITEM, "违章记录不存在");
			}
			Order live = liveOrderOf(id);
			if (live != null) {
				if (live.owner.equals(owner) && live.status == STATUS_WAIT_PAY && new HashSet<>(live.items).equals(wanted)) {
					same = live;
				} else {
					throw new BackendServer.ApiError(CODE_ITEM_IN_ORDER, "所选违章已在其他订单中");
				}
			}
		}
		Order order = same != null ? same : newViolationOrder(r, owner, new ArrayList<>(wanted));
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("orderid", order.orderId);
		data.put("order", toJson(order));
		return data;
	}

	/**
	 * funid 9: records that the orders "orderid" (a list) are paid with pay type "type": each must
	 * wait for payment with a trade of that type issued (funid 7). Answers the paid orders.
	 */
	private synchronized Object recordPayment(BackendServer.Request r) throws BackendServer.ApiError {
		String owner = AccountApi.owner(server, r);
		int type = r.num("type", 0);
		List<Order> found = new ArrayList<>();
		for (Long id : ids(r, "orderid")) {
			Order order = find(owner, id);
			if (order.status != STATUS_WAIT_PAY) {
				throw new BackendServer.ApiError(CODE_WRONG_STATUS, "该订单不是待付款状态");
			}
			if (order.trade == null || order.tradeType != type) {
				throw new BackendServer.ApiError(CODE_NOT_STARTED, "该订单未发起支付");
			}
			found.add(order);
		}
		if (found.isEmpty()) {
			throw new BackendServer.ApiError(CODE_BAD_REQUEST, "缺少订单号");
		}
		List<Object> out = new ArrayList<>();
		for (Order order : found) {
			order.status = STATUS_PAID;
			order.payType = type;
			out.add(toJson(order));
		}
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("order", out);
		return data;
	}

	// ---- helpers ----

	@SuppressWarnings("unchecked")
	private Order newViolationOrder(BackendServer.Request r, String owner, List<Long> ids) {
		Map<String, Object> texts = (Map<String, Object>) config.get("violation");
		ids.sort(null);
		Order order = new Order();
		order.orderId = nextOrderId++;
		order.owner = owner;
		order.serviceType = SERVICE_TYPE_VIOLATION;
		order.icon = String.valueOf(texts.get("icon"));
		order.status = STATUS_WAIT_PAY;
		order.createdAt = System.currentTimeMillis();
		order.items.addAll(ids);
		double fines = 0;
		double fees = 0;
		List<String> plates = new ArrayList<>();
		StringBuilder html = new StringBuilder();
		for (Long id : ids) {
			Map<String, Object> record = records.get(id);
			double money = number(record.get("money"), 0);
			double fee = number(record.get("fee"), 0);
			fines += money;
			fees += fee;
			String plate = String.valueOf(record.get("car_num"));
			if (!plates.contains(plate)) {
				plates.add(plate);
			}
			html.append("<p>").append(escape(plate)).append(' ').append(escape(String.valueOf(record.get("date"))))
					.append("<br/>").append(escape(String.valueOf(record.get("area"))))
					.append("<br/>").append(escape(String.valueOf(record.get("act"))))
					.append("<br/>罚款").append(money(money)).append("元，扣").append(num(record.get("fen"))).append("分</p>");
		}
		order.name = texts.get("name") + " " + String.join("、", plates);
		order.description = html.toString();
		order.total = fees;
		order.content.add(String.join("、", plates) + " 违章" + ids.size() + "条");
		order.priceList.add(price(String.valueOf(texts.get("fine_name")), fines));
		order.priceList.add(price(String.valueOf(texts.get("fee_name")), fees - fines));
		order.prompts.addAll(listOf(texts.get("prompts")));
		AccountApi account = server.module(AccountApi.class);
		String user = owner.startsWith("user:") ? owner.substring(5) : null;
		Map<String, Object> userInfo = account != null && user != null ? account.userById(user) : null;
		order.phone = userInfo != null && userInfo.get("mobnum") != null ? String.valueOf(userInfo.get("mobnum")) : "";
		orders.put(order.orderId, order);
		return order;
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> toJson(Order order) {
		Map<String, Object> texts = (Map<String, Object>) config.get("violation");
		Map<String, Object> names = (Map<String, Object>) config.get("status_names");
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", num(texts.get("product_id")));
		m.put("orderid", order.orderId);
		m.put("name", order.name);
		m.put("icon", order.icon);
		m.put("description", order.description);
		m.put("phone", order.phone);
		m.put("price", order.total);
		m.put("oldprice", order.total);
		m.put("total", order.total);
		m.put("num", order.items.size());
		m.put("servicetype", order.serviceType);
		m.put("refundable", 1);
		m.put("status", order.status);
		m.put("status_str", names.get(String.valueOf(order.status)));
		m.put("ctime", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(order.createdAt)));
		m.put("order_content", new ArrayList<Object>(order.content));
		m.put("pricelist", new ArrayList<Object>(order.priceList));
		m.put("prompts", new ArrayList<Object>(order.prompts));
		m.put("offers", new ArrayList<Object>());
		return m;
	}

	private Order liveOrderOf(long recordId) {
		for (Order order : orders.values()) {
			if (order.items.contains(recordId) && order.status != STATUS_CANCELLED && order.status != STATUS_CLOSED
					&& order.status != STATUS_REFUNDED) {
				return order;
			}
		}
		return null;
	}

	private Order find(String owner, long orderId) throws BackendServer.ApiError {
		Order order = orders.get(orderId);
		if (order == null || !order.owner.equals(owner)) {
			throw new BackendServer.ApiError(CODE_NO_ORDER, "订单不存在");
		}
		return order;
	}

	@SuppressWarnings("unchecked")
	private Map<?, ?> payType(int type) throws BackendServer.ApiError {
		boolean supported = false;
		for (Object t : listOf(config.get("paylist"))) {
			supported |= num(t) == type;
		}
		Map<String, Object> types = (Map<String, Object>) config.get("pay_types");
		Object payType = types.get(String.valueOf(type));
		if (!supported || !(payType instanceof Map)) {
			throw new BackendServer.ApiError(CODE_PAY_TYPE, "不支持该支付方式");
		}
		return (Map<?, ?>) payType;
	}

	/** A single id field. */
	private static long id(BackendServer.Request r, String key) throws BackendServer.ApiError {
		Object v = r.body.containsKey(key) ? r.body.get(key) : r.query.get(key);
		try {
			return num(v);
		} catch (NumberFormatException e) {
			throw new BackendServer.ApiError(CODE_BAD_REQUEST, "缺少" + key);
		}
	}

	/** A list of ids (a single id reads as a list of one). */
	private static List<Long> ids(BackendServer.Request r, String key) throws BackendServer.ApiError {
		List<Long> out = new ArrayList<>();
		List<Object> values = r.list(key);
		if (values == null && r.body.get(key) != null) {
			values = new ArrayList<>();
			values.add(r.body.get(key));
		}
		if (values != null) {
			for (Object v : values) {
				try {
					out.add(num(v));
				} catch (NumberFormatException e) {
					throw new BackendServer.ApiError(CODE_BAD_REQUEST, "无效的" + key);
				}
			}
		}
		return out;
	}

	private static Map<String, Object> price(String name, double amount) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("name", name);
		m.put("price", "￥" + String.format(Locale.US, "%.2f", amount));
		return m;
	}

	private static String money(double amount) {
		return amount == Math.rint(amount) ? String.valueOf((long) amount) : String.format(Locale.US, "%.2f", amount);
	}

	private static long num(Object v) {
		if (v instanceof Number) {
			return ((Number) v).longValue();
		}
		if (v == null) {
			throw new NumberFormatException("null");
		}
		return (long) Double.parseDouble(String.valueOf(v).trim());
	}
}
