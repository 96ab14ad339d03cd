/*
 * Push area of the backend stand-in (the app's push service can't be had), service push_service:
 * binding a device's push id to its platform and session (funid 666), the view and click log of push
 * messages (funid 100, kept), the body of a message that arrived without one (the url such a
 * message names: push_service/message?id=N, bodies from data/push-messages.json or published by a
 * test), and the background data packages that operate-2 messages point at
 * (push_service/datapackage/<name>.zip: a zip holding one file, made from data/push-<name>.json:
 * citylist, violation-cities, point-tips).
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class PushApi implements BackendServer.Module {

	public static final String SERVICE = "push_service";
	private static final String MESSAGE_PATH = SERVICE + "/message";
	private static final String PACKAGE_PATH = SERVICE + "/datapackage/";
	private static final String PACKAGE_SUFFIX = ".zip";
	private static final Pattern PACKAGE_NAME = Pattern.compile("[a-z0-9-]+");

	/** Platform types the app sends: 1 other (Getui), 2 MIUI, 3 EMUI, 4 Flyme. */
	private static final int TYPE_MIN = 1;
	private static final int TYPE_MAX = 4;

	/** One device's registration on one push platform. */
	public static final class Binding {
		public final String deviceId;
		public final int type;
		/** The platform's client id; null until one was sent. */
		public volatile String pushId;
		/** The signed-in user the device receives pushes for; null when signed out. */
		public volatile String userId;

		Binding(String deviceId, int type) {
			this.deviceId = deviceId;
			this.type = type;
		}
	}

	private final Map<String, Binding> bindings = new ConcurrentHashMap<>();
	private final List<Map<String, Object>> logs = Collections.synchronizedList(new ArrayList<>());
	private final Map<String, Map<String, Object>> messages = new ConcurrentHashMap<>();
	private final AtomicLong nextMessageId = new AtomicLong(1);
	private BackendServer server;

	@SuppressWarnings("unchecked")
	public PushApi() {
		for (Object o : (List<Object>) BackendServer.data("push-messages.json")) {
			Map<String, Object> body = (Map<String, Object>) o;
			String id = String.valueOf(body.get("server_id"));
			messages.put(id, body);
			try {
				nextMessageId.set(Math.max(nextMessageId.get(), Long.parseLong(id) + 1));
			} catch (NumberFormatException e) {
				// a non-numeric seed id leaves the counter as it is
			}
		}
	}

	@Override
	public void register(BackendServer server) {
		this.server = server;
		server.on(SERVICE, 666, this::bind);
		server.on(SERVICE, 100, this::log);
		server.onPath(MESSAGE_PATH, this::message);
		server.onPath(PACKAGE_PATH, this::dataPackage);
	}

	/** Keeps a message body for the fetch and returns its id (the body's server_id is set to it). */
	public String publishMessage(Map<String, Object> body) {
		String id = String.valueOf(nextMessageId.getAndIncrement());
		Map<String, Object> copy = new LinkedHashMap<>(body);
		copy.put("server_id", id);
		messages.put(id, copy);
		return id;
	}

	/** The url a body-less message names to fetch the body with this id. */
	public String messageUrl(String id) {
		return server.baseUrl() + MESSAGE_PATH + "?id=" + id;
	}

	/** The url of a data package (citylist, violation-cities, point-tips). */
	public String packageUrl(String name) {
		return server.baseUrl() + PACKAGE_PATH + name + PACKAGE_SUFFIX;
	}

	/** The binding of a device on a platform, null when it never registered there. */
	public Binding binding(String deviceId, int type) {
		return bindings.get(deviceId + "#" + type);
	}

	/** Every binding so far. */
	public List<Binding> bindings() {
		return new ArrayList<>(bindings.values());
	}

	/** The view and click logs received so far, oldest first. */
	public List<Map<String, Object>> logs() {
		synchronized (logs) {
			return new ArrayList<>(logs);
		}
	}

	private static String deviceId(BackendServer.Request r) {
		Map<String, Object> phead = r.map("phead");
		Object id = phead != null ? phead.get("phoneid") : null;
		return id == null ? "unknown" : String.valueOf(id);
	}

	/**
	 * funid 666: binds the client id (gtId) of a platform (type) to this device and the session's
	 * user. A logoutToken names the user who just signed out here, whose pushes stop. An empty gtId
	 * only reports the platform.
	 */
	private Object bind(BackendServer.Request r) throws BackendServer.ApiError {
		int type = r.num("type", 0);
		if (type < TYPE_MIN || type > TYPE_MAX) {
			throw new BackendServer.ApiError(400, "unknown push platform: " + r.str("type"));
		}
		String device = deviceId(r);
		Binding b = bindings.computeIfAbsent(device + "#" + type, k -> new Binding(device, type));
		String logoutToken = r.str("logoutToken");
		if (logoutToken != null && !logoutToken.isEmpty() && logoutToken.equals(b.userId)) {
			b.userId = null;
		}
		String user = r.token();
		if (user != null) {
			b.userId = user;
		}
		String gtId = r.str("gtId");
		if (gtId != null && !gtId.isEmpty()) {
			b.pushId = gtId;
		}
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("type", type);
		out.put("gtId", b.pushId);
		out.put("bound", b.pushId != null);
		out.put("userid", b.userId);
		return out;
	}

	/** funid 100: keeps a message's view or click log. */
	private Object log(BackendServer.Request r) throws BackendServer.ApiError {
		String logType = r.str("log_type");
		if (!"view".equals(logType) && !"click".equals(logType)) {
			throw new BackendServer.ApiError(400, "unknown log_type: " + logType);
		}
		Map<String, Object> entry = new LinkedHashMap<>();
		entry.put("log_type", logType);
		entry.put("ck_module", r.str("ck_module"));
		entry.put("functionid", r.str("functionid"));
		entry.put("contentid", r.str("contentid"));
		entry.put("device", deviceId(r));
		entry.put("userid", r.token());
		entry.put("time", System.currentTimeMillis());
		logs.add(entry);
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("count", logs.size());
		return out;
	}

	/**
	 * The body of a message: {"invalid":0,"message":"<message JSON>"}; an unknown id, or a body
	 * whose expire_time (ms) has passed, answers invalid 1 and no message.
	 */
	private Object message(BackendServer.Request r) {
		String id = r.str("id");
		Map<String, Object> body = id == null ? null : messages.get(id);
		Object expire = body == null ? null : body.get("expire_time");
		boolean expired = expire instanceof Number && ((Number) expire).longValue() < System.currentTimeMillis();
		Map<String, Object> out = new LinkedHashMap<>();
		if (body == null || expired) {
			out.put("invalid", 1);
			out.put("message", "");
		} else {
			Map<String, Object> message = new LinkedHashMap<>(body);
			message.put("server_id", id);
			message.remove("expire_time");
			if (!message.containsKey("send_time")) {
				message.put("send_time", System.currentTimeMillis());
			}
			out.put("invalid", 0);
			out.put("message", Json.write(message));
		}
		return out;
	}

	/** A data package: a zip with one entry <name>.json, the content of data/push-<name>.json. */
	private Object dataPackage(BackendServer.Request r) {
		String file = r.path.substring(r.path.indexOf(PACKAGE_PATH) + PACKAGE_PATH.length());
		String name = file.endsWith(PACKAGE_SUFFIX) ? file.substring(0, file.length() - PACKAGE_SUFFIX.length()) : "";
		byte[] content;
		try {
			if (!PACKAGE_NAME.matcher(name).matches()) {
				throw new IllegalArgumentException(file);
			}
			content = BackendServer.dataBytes("push-" + name + ".json");
		} catch (IllegalArgumentException e) {
			return new BackendServer.Raw(404, "text/plain", ("no data package " + file).getBytes(StandardCharsets.UTF_8));
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry(name + ".json"));
			zip.write(content);
			zip.closeEntry();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return new BackendServer.Raw(200, "application/zip", bytes.toByteArray());
	}
}
