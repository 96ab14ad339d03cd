/*
 * Violation area of the backend stand-in (the app's violation service can't be had), service
 * violation_service, and the licence-photo upload host that stands in for Qiniu's form upload.
 *
 * Cars are kept by owner: a signed-in user (AccountApi's session), else the device (the phoneid
 * of the request's phead). The registered vehicles and their violation records come from
 * data/violation-vehicles.json: a query (funid 3) answers the records of the vehicle whose plate
 * is given, when every engine or frame number given is the end of the registered one; a mismatch
 * answers code 200206 with its message, and a plate nobody registered has no records. The city
 * rules and plate prefixes come from data/violation-cities.json.
 *
 * Endpoints: funid 1 add (op 1), delete (op 2) or update (op 3) a car, answering its id and, for
 * a licence photo sent as a local path, the key and upload token to send it under; 2 the home
 * data (the signed-in user's cars with their last records, counts, tips, limits); 3 query a car's
 * violations; 6 merge local cars into the signed-in user's; 9 city rules; 12 and 114 statistics
 * (kept); 25 report a wrong result (kept); 35 one car; 38 the remind time; 39 plate prefix to city;
 * 75 and 100 a car's model; 101 car config. Funids 102 and 118 (red packets) are AccountApi's.
 * Path qiniu/upload takes a multipart form upload (token, key, file) with a token this module
 * issued and keeps the file in memory; qiniu/files/<key> serves it.
 */
package backend;

import static backend.Json.number;
import static backend.Json.text;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ViolationApi implements BackendServer.Module {

	public static final String SERVICE = "violation_service";
	public static final String UPLOAD_PATH = "qiniu/upload";
	public static final String FILES_PATH = "qiniu/files/";

	public static final int OP_ADD = 1;
	public static final int OP_DELETE = 2;
	public static final int OP_UPDATE = 3;

	public static final int CODE_NO_CAR_NUM = 1001;
	public static final int CODE_SAME_CAR = 1002;
	public static final int CODE_CAR_LIMIT = 1003;
	public static final int CODE_NO_CAR = 1004;
	public static final int CODE_UNKNOWN_PREFIX = 1005;
	public static final int CODE_BAD_REQUEST = 400;

	private final Map<String, Object> data;
	private final Map<String, Object> cityData;

	/** Cars by owner, newest first; each car is the car map the app reads (api.md, car). */
	private final Map<String, List<Map<String, Object>>> cars = new LinkedHashMap<>();
	/** Record ids each owner has seen per plate, for new_weizhang_num. */
	private final Map<String, Set<Object>> seenRecords = new LinkedHashMap<>();
	private final Set<String> queriedPlates = new HashSet<>();
	private final List<Map<String, Object>> errorReports = new ArrayList<>();
	private final List<Map<String, Object>> statistics = new ArrayList<>();
	private final Map<String, String> remindTimes = new LinkedHashMap<>();
	/** Upload tokens issued, with the key each one allows. */
	private final Map<String, String> uploadTokens = new LinkedHashMap<>();
	/** Uploaded files by key. */
	private final Map<String, byte[]> files = new LinkedHashMap<>();
	private long nextCarId = 1;
	private int queries;
	private int recordsAnswered;
	private BackendServer server;

	@SuppressWarnings("unchecked")
	public ViolationApi() {
		data = (Map<String, Object>) BackendServer.data("violation-vehicles.json");
		cityData = (Map<String, Object>) BackendServer.data("violation-cities.json");
	}

	@Override
	public void register(BackendServer server) {
		this.server = server;
		server.on(SERVICE, 1, this::carOperation);
		server.on(SERVICE, 2, this::homeData);
		server.on(SERVICE, 3, this::query);
		server.on(SERVICE, 6, this::mergeCars);
		server.on(SERVICE, 9, this::cityRules);
		server.on(SERVICE, 12, this::statistics);
		server.on(SERVICE, 25, this::reportError);
		server.on(SERVICE, 35, this::oneCar);
		server.on(SERVICE, 38, this::remindTime);
		server.on(SERVICE, 39, this::carPrefix);
		server.on(SERVICE, 75, this::carModel);
		server.on(SERVICE, 100, this::carModel);
		server.on(SERVICE, 101, this::carConfig);
		server.on(SERVICE, 114, this::statistics);
		server.onPath(UPLOAD_PATH, this::upload);
		server.onPath(FILES_PATH, this::file);
	}

	// ---- public methods for tests ----

	/** Copies of the cars a signed-in user keeps here. */
	public synchronized List<Map<String, Object>> carsOfUser(String userId) {
		return copies(cars.get("user:" + userId));
	}

	/** Copies of the cars every owner keeps here (signed-in users and devices). */
	public synchronized List<Map<String, Object>> allCars() {
		List<Map<String, Object>> out = new ArrayList<>();
		for (List<Map<String, Object>> list : cars.values()) {
			out.addAll(copies(list));
		}
		return out;
	}

	/** The wrong-result reports received (funid 25). */
	public synchronized List<Map<String, Object>> errorReports() {
		return copies(errorReports);
	}

	/** The statistics received (funids 12 and 114), each with its "funid". */
	public synchronized List<Map<String, Object>> statistics() {
		return copies(statistics);
	}

	/** An uploaded licence photo, or null. */
	public synchronized byte[] uploadedFile(String key) {
		return files.get(key);
	}

	/** The keys of the uploaded photos, oldest first. */
	public synchronized List<String> uploadedKeys() {
		return new ArrayList<>(files.keySet());
	}

	// ---- endpoints ----

	/** funid 1: op 1 adds, 2 deletes, 3 updates the car "car" of the request's owner. */
	private synchronized Object carOperation(BackendServer.Request r) throws BackendServer.ApiError {
		int op = r.num("op", 0);
		Map<String, Object> car = r.map("car");
		if (car == null) {
			throw new BackendServer.ApiError(CODE_BAD_REQUEST, "缺少车辆信息");
		}
		String owner = AccountApi.owner(server, r);
		List<Map<String, Object>> list = carsOf(owner);
		Map<String, Object> out = new LinkedHashMap<>();
		switch (op) {
			case OP_ADD: {
				String carNum = carNum(car);
				Map<String, Object> same = findByNum(list, carNum);
				if (same != null && isUser(owner)) {
					throw new BackendServer.ApiError(CODE_SAME_CAR, "该车辆已添加");
				}
				if (same == null && list.size() >= carLimit()) {
					throw new BackendServer.ApiError(CODE_CAR_LIMIT, "最多只能添加" + carLimit() + "辆车");
				}
				Map<String, Object> stored = same != null ? same : new LinkedHashMap<>();
				if (same == null) {
					stored.put("id", nextCarId++);
					list.add(0, stored);
				}
				storeFields(stored, car, out);
				out.put("id", stored.get("id"));
				out.put("tips", "车辆添加成功");
				break;
			}
			case OP_DELETE: {
				// Deleting is idempotent: a car already gone answers as deleted.
				Map<String, Object> stored;
				try {
					stored = find(list, car);
					list.remove(stored);
				} catch (BackendServer.ApiError gone) {
					stored = car;
				}
				out.put("id", stored.get("id") == null ? 0 : stored.get("id"));
				out.put("tips", "车辆已删除");
				break;
			}
			case OP_UPDATE: {
				Map<String, Object> stored;
				try {
					stored = find(list, car);
				} catch (BackendServer.ApiError notFound) {
					// A local car whose plate changed on the device is kept anew.
					if (!Boolean.TRUE.equals(car.get("is_from_db")) || list.size() >= carLimit()) {
						throw notFound;
					}
					stored = new LinkedHashMap<>();
					stored.put("id", nextCarId++);
					list.add(0, stored);
				}
				Map<String, Object> same = findByNum(list, carNum(car));
				if (same != null && same != stored) {
					throw new BackendServer.ApiError(CODE_SAME_CAR, "该车辆已添加");
				}
				storeFields(stored, car, out);
				out.put("id", stored.get("id"));
				out.put("tips", "车辆信息已保存");
				break;
			}
			default:
				throw new BackendServer.ApiError(CODE_BAD_REQUEST, "未知操作: " + op);
		}
		return out;
	}

	/** funid 2: the violation home. A signed-out request's own cars stay on its device. */
	private synchronized Object homeData(BackendServer.Request r) {
		String owner = AccountApi.owner(server, r);
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("cars", isUser(owner) ? copies(carsOf(owner)) : new ArrayList<>());
		out.put("bindText", data.get("bind_text"));
		out.put("show_customer_service", 1);
		out.put("car_limit", carLimit());
		out.put("ServiceInfo", data.get("service_icons"));
		out.put("NotBindIcon", data.get("not_bind_icons"));
		out.put("violation_pv", String.valueOf(recordsAnswered));
		out.put("violation_uv", String.valueOf(queriedPlates.size()));
		out.put("violation_query", String.valueOf(queries));
		out.put("finish_list", data.get("finish_list"));
		out.put("bannerlist", new ArrayList<>());
		out.put("vip_status", isUser(owner) ? 1 : 0);
		return out;
	}

	/**
	 * funid 3: the violations of "carinfo" (or of the owner's car "carid"). The records are kept
	 * on the owner's car of that plate.
	 */
	@SuppressWarnings("unchecked")
	private synchronized Object query(BackendServer.Request r) throws BackendServer.ApiError {
		String owner = AccountApi.owner(server, r);
		Map<String, Object> car = r.map("carinfo");
		if (car == null) {
			car = findById(carsOf(owner), r.str("carid"));
			if (car == null) {
				car = findById(allCarsLive(), r.str("carid"));
			}
			if (car == null) {
				throw new BackendServer.ApiError(CODE_NO_CAR, "车辆不存在");
			}
		}
		String carNum = carNum(car);
		if (carNum.isEmpty()) {
			throw new BackendServer.ApiError(CODE_NO_CAR_NUM, "车牌号码不能为空");
		}
		List<Object> records = new ArrayList<>();
		Map<String, Object> vehicle = vehicle(carNum);
		if (vehicle != null) {
			if (!numbersMatch(vehicle, text(car.get("eng_num")), text(car.get("shelf_num")))) {
				throw new BackendServer.ApiError((int) number(data.get("mismatch_code"), 200206), text(data.get("mismatch_msg")));
			}
			for (Object o : (List<Object>) vehicle.get("records")) {
				records.add(new LinkedHashMap<>((Map<String, Object>) o));
			}
		}
		queries++;
		recordsAnswered += records.size();
		queriedPlates.add(carNum);

		Set<Object> seen = seenRecords.computeIfAbsent(owner + "|" + carNum, k -> new HashSet<>());
		int newCount = 0;
		for (Object o : records) {
			if (seen.add(((Map<String, Object>) o).get("id"))) {
				newCount++;
			}
		}
		long now = System.currentTimeMillis();
		Map<String, Object> stored = findByNum(carsOf(owner), carNum);
		if (stored != null) {
			stored.put("weizhang", records);
			stored.put("violate_update_time", now);
		}

		Map<String, Object> vip = (Map<String, Object>) data.get("vip");
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("weizhangs", records);
		out.put("question_list", data.get("question_list"));
		out.put("violation_pv", String.valueOf(recordsAnswered));
		out.put("violation_uv", String.valueOf(queriedPlates.size()));
		out.put("finish_list", data.get("finish_list"));
		out.put("campaign_list", data.get("campaign_list"));
		out.put("show_customer_service", 1);
		// A second look at another source is offered while a first query finds nothing.
		out.put("query_again", records.isEmpty() && r.num("again", 0) == 0 ? 1 : 0);
		out.put("new_weizhang_num", newCount);
		out.put("no_weizhang_tips", data.get("no_weizhang_tips"));
		out.put("weizhang_vip_title", vip.get("title"));
		out.put("weizhang_vip_tips", vip.get("tips"));
		out.put("weizhang_vip_url", server.baseUrl() + vip.get("url_path"));
		out.put("click_tips1", "");
		out.put("click_url1", "");
		out.put("click_launch_url1", "");
		out.put("click_img_url1", "");
		out.put("click_tips2", "");
		out.put("click_url2", "");
		out.put("click_launch_url2", "");
		out.put("click_img_url2", "");
		return out;
	}

	/** funid 6: the signed-in user takes over the local cars of "car"; answers all the user's cars. */
	@SuppressWarnings("unchecked")
	private synchronized Object mergeCars(BackendServer.Request r) throws BackendServer.ApiError {
		String owner = AccountApi.owner(server, r);
		if (!isUser(owner)) {
			throw new BackendServer.ApiError(AccountApi.CODE_NOT_SIGNED_IN, "请先登录");
		}
		List<Map<String, Object>> list = carsOf(owner);
		List<Object> sent = r.list("car");
		if (sent != null) {
			for (Object o : sent) {
				if (!(o instanceof Map) || carNum((Map<String, Object>) o).isEmpty()) {
					continue;
				}
				Map<String, Object> car = (Map<String, Object>) o;
				Map<String, Object> stored = findByNum(list, carNum(car));
				if (stored == null) {
					if (list.size() >= carLimit()) {
						continue;
					}
					stored = new LinkedHashMap<>();
					stored.put("id", nextCarId++);
					list.add(0, stored);
				}
				storeFields(stored, car, null);
			}
		}
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("cars", copies(list));
		return out;
	}

	/** funid 9: every city rule, as the JSON-array text the app imports, with the data's timestamp. */
	private Object cityRules(BackendServer.Request r) {
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("violation_condition", Json.write(cityData.get("cities")));
		out.put("timestamp", cityData.get("timestamp"));
		return out;
	}

	/** funids 12 and 114: kept, answered empty. */
	private synchronized Object statistics(BackendServer.Request r) {
		Map<String, Object> stat = new LinkedHashMap<>(r.body);
		stat.remove("phead");
		stat.put("funid", r.funid);
		statistics.add(stat);
		return new LinkedHashMap<>();
	}

	/** funid 25: a report that a query's result is wrong. */
	private synchronized Object reportError(BackendServer.Request r) throws BackendServer.ApiError {
		String errMsg = r.str("err_msg");
		if (errMsg == null || errMsg.isEmpty()) {
			throw new BackendServer.ApiError(CODE_BAD_REQUEST, "请选择原因");
		}
		Map<String, Object> report = new LinkedHashMap<>();
		for (String key : new String[]{"err_msg", "car_id", "car_num", "eng_num", "shelf_num", "phone"}) {
			if (r.str(key) != null) {
				report.put(key, r.str(key));
			}
		}
		report.put("owner", AccountApi.owner(server, r));
		errorReports.add(report);
		return new LinkedHashMap<>();
	}

	/** funid 35: one car of the owner (any owner's, for a web page that only knows its id). */
	private synchronized Object oneCar(BackendServer.Request r) throws BackendServer.ApiError {
		Map<String, Object> car = findById(carsOf(AccountApi.owner(server, r)), r.str("carid"));
		if (car == null) {
			car = findById(allCarsLive(), r.str("carid"));
		}
		if (car == null) {
			throw new BackendServer.ApiError(CODE_NO_CAR, "车辆不存在");
		}
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("car", new LinkedHashMap<>(car));
		return out;
	}

	/** funid 38: keeps the owner's remind time "yyyy-MM-dd HH:mm:ss" (op 0 clears it). */
	private synchronized Object remindTime(BackendServer.Request r) throws BackendServer.ApiError {
		String owner = AccountApi.owner(server, r);
		String time = r.str("remind_time");
		if (r.num("op", 1) == 0) {
			remindTimes.remove(owner);
			time = "";
		} else {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			format.setLenient(false);
			try {
				format.parse(time == null ? "" : time);
			} catch (ParseException e) {
				throw new BackendServer.ApiError(CODE_BAD_REQUEST, "提醒时间格式有误");
			}
			remindTimes.put(owner, time);
		}
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("remind_time", time);
		return out;
	}

	/** funid 39: the city of a plate prefix (province abbreviation and letter, or the abbreviation). */
	@SuppressWarnings("unchecked")
	private Object carPrefix(BackendServer.Request r) throws BackendServer.ApiError {
		String prefix = r.str("car_prefix");
		Map<String, Object> prefixes = (Map<String, Object>) cityData.get("prefixes");
		Object city = null;
		if (prefix != null && !prefix.isEmpty()) {
			city = prefixes.get(prefix.toUpperCase());
			if (city == null) {
				city = prefixes.get(prefix.substring(0, 1));
			}
		}
		if (city == null) {
			throw new BackendServer.ApiError(CODE_UNKNOWN_PREFIX, "未知的车牌前缀");
		}
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("city", city);
		return out;
	}

	/** funids 75 and 100: the model ("car_model", "model_img") of the owner's car "carid". */
	private synchronized Object carModel(BackendServer.Request r) throws BackendServer.ApiError {
		Map<String, Object> car = findById(carsOf(AccountApi.owner(server, r)), r.str("carid"));
		if (car == null) {
			throw new BackendServer.ApiError(CODE_NO_CAR, "车辆不存在");
		}
		if (r.str("car_model") != null) {
			car.put("car_model", r.str("car_model"));
		}
		if (r.str("model_img") != null) {
			car.put("model_img", r.str("model_img"));
		}
		return new LinkedHashMap<>();
	}

	/** funid 101: the car settings of this service. */
	private Object carConfig(BackendServer.Request r) {
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("car_limit", carLimit());
		return out;
	}

	/** POST qiniu/upload: a Qiniu form upload (token, key, file) under a token issued here. */
	private synchronized Object upload(BackendServer.Request r) {
		Map<String, String> fields = new LinkedHashMap<>();
		List<byte[]> parts = new ArrayList<>();
		r.multipart(fields, parts, null);
		byte[] file = parts.isEmpty() ? null : parts.get(parts.size() - 1);
		String token = fields.get("token");
		String key = fields.get("key");
		// The token is only looked up among the tokens issued here and checked for its key. Qiniu
		// also verifies the token's HMAC-SHA1 signature and refuses a token past its policy
		// deadline. This code never reads the deadline or any signature, so an issued token stays
		// usable for as long as the module lives.
		if (token == null || key == null || !key.equals(uploadTokens.get(token))) {
			return qiniuAnswer(401, "{\"error\":\"bad token\"}");
		}
		if (file == null || file.length == 0) {
			return qiniuAnswer(400, "{\"error\":\"no file\"}");
		}
		files.put(key, file);
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("key", key);
		// Qiniu answers "hash" as its etag of the file content. Here it is only Java's
		// Arrays.hashCode of the bytes in hex, so it will not match an etag a client computes the
		// Qiniu way.
		out.put("hash", Integer.toHexString(Arrays.hashCode(file)));
		return qiniuAnswer(200, Json.write(out));
	}

	/** GET qiniu/files/<key>: an uploaded photo. */
	private synchronized Object file(BackendServer.Request r) throws BackendServer.ApiError {
		String key = r.path.substring(r.path.indexOf(FILES_PATH) + FILES_PATH.length());
		byte[] file = files.get(key);
		if (file == null) {
			throw new BackendServer.ApiError(404, "no such file");
		}
		return new BackendServer.Raw(200, "image/jpeg", file);
	}

	// ---- helpers ----

	private static boolean isUser(String owner) {
		return owner.startsWith("user:");
	}

	private List<Map<String, Object>> carsOf(String owner) {
		return cars.computeIfAbsent(owner, k -> new ArrayList<>());
	}

	private List<Map<String, Object>> allCarsLive() {
		List<Map<String, Object>> out = new ArrayList<>();
		for (List<Map<String, Object>> list : cars.values()) {
			out.addAll(list);
		}
		return out;
	}

	private int carLimit() {
		return (int) number(data.get("car_limit"), 5);
	}

	/**
	 * The stored car of the sent car's id, else of its plate. A car from the app's local database
	 * (is_from_db) carries that database's id, so only its plate counts.
	 */
	private Map<String, Object> find(List<Map<String, Object>> list, Map<String, Object> car)
			throws BackendServer.ApiError {
		boolean local = Boolean.TRUE.equals(car.get("is_from_db"));
		Map<String, Object> stored = local ? null : findById(list, text(car.get("id")));
		if (stored == null) {
			stored = findByNum(list, carNum(car));
		}
		if (stored == null) {
			throw new BackendServer.ApiError(CODE_NO_CAR, "车辆不存在");
		}
		return stored;
	}

	private static Map<String, Object> findById(List<Map<String, Object>> list, String id) {
		if (id == null || id.isEmpty() || id.equals("0")) {
			return null;
		}
		for (Map<String, Object> car : list) {
			if (id.equals(text(car.get("id")))) {
				return car;
			}
		}
		return null;
	}

	private static Map<String, Object> findByNum(List<Map<String, Object>> list, String carNum) {
		if (carNum.isEmpty()) {
			return null;
		}
		for (Map<String, Object> car : list) {
			if (carNum.equalsIgnoreCase(carNum(car))) {
				return car;
			}
		}
		return null;
	}

	/**
	 * Copies the sent fields onto the stored car. A licence photo sent as a local path (not a
	 * URL) gets a key and an upload token in out, and the stored car the address it will have.
	 */
	private void storeFields(Map<String, Object> stored, Map<String, Object> car, Map<String, Object> out)
			throws BackendServer.ApiError {
		if (carNum(car).isEmpty()) {
			throw new BackendServer.ApiError(CODE_NO_CAR_NUM, "车牌号码不能为空");
		}
		for (String key : new String[]{"car_num", "eng_num", "shelf_num", "owner_name", "owner_phone",
				"remind_time", "car_type", "car_model", "model_img", "registerno", "city"}) {
			if (car.containsKey(key)) {
				stored.put(key, car.get(key));
			}
		}
		licence(stored, car, "license", "key", "token", out);
		licence(stored, car, "license_back", "key_back", "token_back", out);
		stored.putIfAbsent("weizhang", new ArrayList<>());
		stored.putIfAbsent("violate_update_time", 0L);
	}

	private void licence(Map<String, Object> stored, Map<String, Object> car, String field,
			String keyName, String tokenName, Map<String, Object> out) {
		String value = text(car.get(field));
		if (value.isEmpty()) {
			return;
		}
		if (value.startsWith("http://") || value.startsWith("https://")) {
			stored.put(field, value);
			return;
		}
		String key = "license/" + stored.get("id") + "_" + field + "_" + System.nanoTime() + ".jpg";
		String policy = "{\"scope\":\"violate-license:" + key + "\",\"deadline\":"
				+ (System.currentTimeMillis() / 1000 + 3600) + "}";
		// A Qiniu upload token is the access key, an HMAC-SHA1 signature and the encoded put
		// policy, joined by colons. Here the first part is a fixed word and the second is the
		// key's String.hashCode in hex. Nothing in the token is signed, and it works only because
		// upload finds it in uploadTokens.
		String token = "standin:" + Integer.toHexString(key.hashCode()) + ":"
				+ Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
		uploadTokens.put(token, key);
		stored.put(field, server.baseUrl() + FILES_PATH + key);
		if (out != null) {
			out.put(keyName, key);
			out.put(tokenName, token);
		}
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> vehicle(String carNum) {
		for (Object o : (List<Object>) data.get("vehicles")) {
			Map<String, Object> vehicle = (Map<String, Object>) o;
			if (carNum.equalsIgnoreCase(text(vehicle.get("car_num")))) {
				return vehicle;
			}
		}
		return null;
	}

	/**
	 * True when at least one number is given and each given one ends the registered number (the
	 * cities ask for the last digits only).
	 */
	private static boolean numbersMatch(Map<String, Object> vehicle, String engine, String shelf) {
		boolean any = false;
		if (!engine.isEmpty()) {
			if (!text(vehicle.get("eng_num")).toUpperCase().endsWith(engine.toUpperCase())) {
				return false;
			}
			any = true;
		}
		if (!shelf.isEmpty()) {
			if (!text(vehicle.get("shelf_num")).toUpperCase().endsWith(shelf.toUpperCase())) {
				return false;
			}
			any = true;
		}
		return any;
	}

	private static String carNum(Map<String, Object> car) {
		return text(car.get("car_num")).trim();
	}

	private static List<Map<String, Object>> copies(List<Map<String, Object>> list) {
		List<Map<String, Object>> out = new ArrayList<>();
		if (list != null) {
			for (Map<String, Object> m : list) {
				out.add(new LinkedHashMap<>(m));
			}
		}
		return out;
	}

	private static BackendServer.Raw qiniuAnswer(int status, String json) {
		return new BackendServer.Raw(status, "application/json", json.getBytes(StandardCharsets.UTF_8));
	}
}
