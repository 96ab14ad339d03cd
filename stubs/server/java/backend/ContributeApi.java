/*
 * Contribute area of the backend stand-in (the app's live service can't be had): contributed shops
 * and corrections of shops, the picture uploads they bring and the shop gallery uploads.
 * Endpoints: live_service funid 5 contributes a new shop (a name, a known service type and an
 * address are required; the shop joins CarlifeApi's catalogue, so it lists under its type),
 * 13 corrects or reports one section of a known shop ("supply_type" names the section; the
 * fields sent are kept as a pending correction), 22 takes pictures of a shop's gallery (multipart:
 * the action fields and the files). Funid 5 and 13 answer a thank-you "html" and, for each
 * "imginfolist" entry, an upload task ("uploadobj": pictype, num, url, params); the task's url,
 * upload/<taskid>, takes its files (multipart, or one raw file) from the user who was given it.
 * (The coin sync that follows a contribution, miles_service funid 11, is PointsApi's.)
 * Uploaded files are kept in memory. Users are those of AccountApi (the token itself without it).
 */
package backend;

import static backend.BackendServer.trim;
import static backend.Json.number;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ContributeApi implements BackendServer.Module {

	public static final String SERVICE = "live_service";
	public static final String UPLOAD_PATH = "upload/";

	/** A refusal for a form without a required field, or an upload without files. */
	public static final int CODE_BAD_FORM = 400;
	/** A refusal for an upload to another user's task. */
	public static final int CODE_NOT_YOURS = 403;
	/** A refusal for an unknown shop or upload task. */
	public static final int CODE_NOT_FOUND = 404;

	/** Contributed shops, oldest first: the shop as sent, its new "merchantid" and "userid". */
	private final List<Map<String, Object>> contributions = new ArrayList<>();
	/** Corrections, oldest first: "merchantid", "supply_type", "userid" and the "fields" sent. */
	private final List<Map<String, Object>> corrections = new ArrayList<>();
	/** Upload tasks by id: "owner", "merchantid", "pictype", "num" and the received "files". */
	private final Map<Long, Map<String, Object>> tasks = new LinkedHashMap<>();
	/** Gallery pictures by shop id. */
	private final Map<Long, List<byte[]>> gallery = new LinkedHashMap<>();
	private long nextTaskId = 1;
	private long nextOwnShopId = 900001;
	private BackendServer server;

	@Override
	public void register(BackendServer server) {
		this.server = server;
		server.on(SERVICE, 5, this::contribute);
		server.on(SERVICE, 13, this::correct);
		server.on(SERVICE, 22, this::galleryUpload);
		server.onPath(UPLOAD_PATH, this::upload);
	}

	// ---- public methods for tests and other modules ----

	/** Copies of the contributed shops, oldest first. */
	public synchronized List<Map<String, Object>> contributions() {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> c : contributions) {
			out.add(new LinkedHashMap<>(c));
		}
		return out;
	}

	/** Copies of the corrections, oldest first. */
	public synchronized List<Map<String, Object>> corrections() {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> c : corrections) {
			out.add(new LinkedHashMap<>(c));
		}
		return out;
	}

	/** The files uploaded for a shop through its upload tasks, oldest first. */
	@SuppressWarnings("unchecked")
	public synchronized List<byte[]> uploadedFiles(long merchantId) {
		List<byte[]> out = new ArrayList<>();
		for (Map<String, Object> task : tasks.values()) {
			if (((Number) task.get("merchantid")).longValue() == merchantId) {
				out.addAll((List<byte[]>) task.get("files"));
			}
		}
		return out;
	}

	/** The pictures uploaded to a shop's gallery, oldest first. */
	public synchronized List<byte[]> galleryPictures(long merchantId) {
		List<byte[]> pictures = gallery.get(merchantId);
		return pictures == null ? new ArrayList<>() : new ArrayList<>(pictures);
	}

	/**
	 * Issues an upload task for up to num pictures of one kind about a shop, as an "uploadobj"
	 * description; only the owner may upload to it.
	 */
	public synchronized Map<String, Object> newUploadTask(String owner, long merchantId, int picType, int num) {
		long id = nextTaskId++;
		Map<String, Object> task = new LinkedHashMap<>();
		task.put("owner", owner);
		task.put("merchantid", merchantId);
		task.put("pictype", picType);
		task.put("num", num);
		task.put("files", new ArrayList<byte[]>());
		tasks.put(id, task);
		Map<String, Object> params = new LinkedHashMap<>();
		params.put("taskid", id);
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("pictype", picType);
		out.put("num", num);
		out.put("url", server.baseUrl() + UPLOAD_PATH + id);
		out.put("params", params);
		return out;
	}

	// ---- endpoints ----

	/** funid 5: a new shop, added to the catalogue. */
	private synchronized Object contribute(BackendServer.Request r) throws BackendServer.ApiError {
		String userId = AccountApi.requireUser(server, r);
		String name = trim(r.str("name"));
		int type = r.num("type", 0);
		String address = trim(r.str("address"));
		if (name == null) {
			throw new BackendServer.ApiError(CODE_BAD_FORM, "请填写名称");
		}
		if (type <= 0) {
			throw new BackendServer.ApiError(CODE_BAD_FORM, "请选择类型");
		}
		if (address == null) {
			throw new BackendServer.ApiError(CODE_BAD_FORM, "请填写地址");
		}
		Map<String, Object> shop = new LinkedHashMap<>();
		shop.put("type", type);
		shop.put("name", name);
		shop.put("address", address);
		shop.put("lat", number(r.str("lat"), 0));
		shop.put("lng", number(r.str("lng"), 0));
		shop.put("star", 0);
		putIfSent(shop, "oprtime", r.str("oprtime"));
		putIfSent(shop, "price_add", r.str("price_add"));
		putIfSent(shop, "introduce", r.str("summary"));
		putIfSent(shop, "parktypes", r.list("parktypelist"));
		putIfSent(shop, "parkspacetype", r.body.get("parkspacetype"));
		putIfSent(shop, "pricelist", r.list("pricelist"));
		putIfSent(shop, "phones", r.list("phone"));
		putIfSent(shop, "gas_price", r.list("gasprice"));
		Double price = firstPrice(r.list("pricelist"));
		if (price != null) {
			shop.put("price", price);
		}
		shop.put("attrs", new LinkedHashMap<>());
		shop.put("contributor", userId);

		CarlifeApi carlife = server.module(CarlifeApi.class);
		long merchantId = carlife != null ? carlife.addShop(new LinkedHashMap<>(shop)) : nextOwnShopId++;
		Map<String, Object> record = new LinkedHashMap<>(r.body);
		record.remove("phead");
		record.put("merchantid", merchantId);
		record.put("userid", userId);
		contributions.add(record);
		return answer(userId, merchantId, r, "感谢您添加了「" + name + "」，审核通过后即可获得积分。");
	}

	/** funid 13: a correction or report of one section of a known shop. */
	private synchronized Object correct(BackendServer.Request r) throws BackendServer.ApiError {
		String userId = AccountApi.requireUser(server, r);
		long merchantId = r.num("merchantid", -1);
		int supplyType = r.num("supply_type", -1);
		CarlifeApi carlife = server.module(CarlifeApi.class);
		if (merchantId < 0 || (carlife != null && !carlife.hasShop(merchantId))) {
			throw new BackendServer.ApiError(CODE_NOT_FOUND, "商户不存在");
		}
		if (supplyType <= 0) {
			throw new BackendServer.ApiError(CODE_BAD_FORM, "请选择要纠错的内容");
		}
		Map<String, Object> fields = new LinkedHashMap<>(r.body);
		fields.remove("phead");
		fields.remove("merchantid");
		fields.remove("supply_type");
		Map<String, Object> record = new LinkedHashMap<>();
		record.put("merchantid", merchantId);
		record.put("supply_type", supplyType);
		record.put("userid", userId);
		record.put("fields", fields);
		corrections.add(record);
		return answer(userId, merchantId, r, "感谢您的纠错，核实后即可获得积分。");
	}

	/** funid 22: pictures for a shop's gallery ("actionid" the shop). */
	private synchronized Object galleryUpload(BackendServer.Request r) throws BackendServer.ApiError {
		List<byte[]> files = readUpload(r);
		String userId = AccountApi.requireUser(server, r);
		long merchantId = r.num("actionid", -1);
		CarlifeApi carlife = server.module(CarlifeApi.class);
		if (merchantId < 0 || (carlife != null && !carlife.hasShop(merchantId))) {
			throw new BackendServer.ApiError(CODE_NOT_FOUND, "商户不存在");
		}
		if (files.isEmpty()) {
			throw new BackendServer.ApiError(CODE_BAD_FORM, "没有图片");
		}
		gallery.computeIfAbsent(merchantId, k -> new ArrayList<>()).addAll(files);
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("num", files.size());
		return out;
	}

	/** POST upload/<taskid>: the files of an upload task. */
	@SuppressWarnings("unchecked")
	private synchronized Object upload(BackendServer.Request r) throws BackendServer.ApiError {
		List<byte[]> files = readUpload(r);
		String userId = AccountApi.requireUser(server, r);
		long id;
		try {
			id = Long.parseLong(r.path.substring(r.path.indexOf(UPLOAD_PATH) + UPLOAD_PATH.length()));
		} catch (NumberFormatException e) {
			throw new BackendServer.ApiError(CODE_NOT_FOUND, "上传任务不存在");
		}
		Map<String, Object> task = tasks.get(id);
		if (task == null) {
			throw new BackendServer.ApiError(CODE_NOT_FOUND, "上传任务不存在");
		}
		if (!userId.equals(task.get("owner"))) {
			throw new BackendServer.ApiError(CODE_NOT_YOURS, "不能上传到他人的任务");
		}
		List<byte[]> received = (List<byte[]>) task.get("files");
		int num = ((Number) task.get("num")).intValue();
		if (files.isEmpty() || received.size() + files.size() > num) {
			throw new BackendServer.ApiError(CODE_BAD_FORM, "图片数量不符");
		}
		received.addAll(files);
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("taskid", id);
		out.put("received", received.size());
		return out;
	}

	// ---- helpers ----

	/** The thank-you page and one upload task per "imginfolist" entry ({type, num}) with pictures. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> answer(String userId, long merchantId, BackendServer.Request r, String thanks) {
		List<Object> uploads = new ArrayList<>();
		List<Object> infos = r.list("imginfolist");
		if (infos != null) {
			for (Object o : infos) {
				if (o instanceof Map) {
					Map<String, Object> info = (Map<String, Object>) o;
					int num = (int) number(info.get("num"), 0);
					if (num > 0) {
						uploads.add(newUploadTask(userId, merchantId, (int) number(info.get("type"), 0), num));
					}
				}
			}
		}
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("html", "<html><body><p>" + thanks + "</p></body></html>");
		out.put("merchantid", merchantId);
		if (!uploads.isEmpty()) {
			out.put("uploadobj", uploads);
		}
		return out;
	}

	/**
	 * The files of an upload: the file parts of a multipart body, whose text parts join the
	 * request's fields (so its "phead" names the session), or a raw body as one file.
	 */
	private static List<byte[]> readUpload(BackendServer.Request r) {
		List<byte[]> files = new ArrayList<>();
		Map<String, String> fields = new LinkedHashMap<>();
		if (r.multipart(fields, files, null)) {
			for (Map.Entry<String, String> e : fields.entrySet()) {
				String v = e.getValue().trim();
				r.body.put(e.getKey(), v.startsWith("{") || v.startsWith("[") ? Json.parse(v) : e.getValue());
			}
		} else if (r.raw.length > 0 && r.body.isEmpty()) {
			files.add(r.raw);
		}
		return files;
	}

	/** The first hourly price of a parking price list, shown as the shop's list price. */
	@SuppressWarnings("unchecked")
	private static Double firstPrice(List<Object> priceList) {
		if (priceList != null) {
			for (Object o : priceList) {
				if (o instanceof Map && ((Map<String, Object>) o).get("detailset") instanceof List) {
					for (Object d : (List<Object>) ((Map<String, Object>) o).get("detailset")) {
						if (d instanceof Map && number(((Map<String, Object>) d).get("price"), 0) > 0) {
							return number(((Map<String, Object>) d).get("price"), 0);
						}
					}
				}
			}
		}
		return null;
	}

	private static void putIfSent(Map<String, Object> shop, String key, Object value) {
		if (value != null && !(value instanceof String && ((String) value).trim().isEmpty())) {
			shop.put(key, value);
		}
	}
}
