/*
 * The backend stand-in: the app's own server can't be had, so this small working server takes its
 * place. JDK only (com.sun.net.httpserver), on 127.0.0.1 and a free port, started in-process by the
 * tests and by the start command. Requests are `{base}{service}/common?funid=N` POSTs with a JSON
 * body (common params plus request fields) and a few literal paths. Answers are computed from the
 * request, the state kept in memory by the modules and the data files beside this code:
 * {"code":0,"msg":"","data":{...}}, or a non-zero code with its message.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class BackendServer {

	/** One area's endpoints and state. */
	public interface Module {
		void register(BackendServer server);
	}

	/** Answers a request: a Map (or List) is wrapped in the envelope, a Raw goes out as it is. */
	public interface Handler {
		Object handle(Request request) throws ApiError;
	}

	/** A refusal with the server's code and message. */
	public static class ApiError extends Exception {
		public final int code;

		public ApiError(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** A response sent without the envelope (files, pages, bundles). */
	public static class Raw {
		public final int status;
		public final String contentType;
		public final byte[] body;

		public Raw(int status, String contentType, byte[] body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}
	}

	public static class Request {
		public String method;
		public String path;
		public String service;
		public int funid = -1;
		public final Map<String, String> query = new LinkedHashMap<>();
		public final Map<String, String> headers = new LinkedHashMap<>();
		public Map<String, Object> body = new LinkedHashMap<>();
		public byte[] raw = new byte[0];

		public String str(String key) {
			Object v = body.get(key);
			if (v == null) {
				v = query.get(key);
			}
			return v == null ? null : String.valueOf(v);
		}

		public int num(String key, int def) {
			String v = str(key);
			try {
				return v == null || v.isEmpty() ? def : (int) Double.parseDouble(v);
			} catch (NumberFormatException e) {
				return def;
			}
		}

		@SuppressWarnings("unchecked")
		public Map<String, Object> map(String key) {
			Object v = body.get(key);
			if (v instanceof String) {
				v = Json.parse((String) v);
			}
			return v instanceof Map ? (Map<String, Object>) v : null;
		}

		@SuppressWarnings("unchecked")
		public List<Object> list(String key) {
			Object v = body.get(key);
			if (v instanceof String) {
				v = Json.parse((String) v);
			}
			return v instanceof List ? (List<Object>) v : null;
		}

		/** The session token, wherever the client put it: the body, its phead, or a header. */
		public String token() {
			String t = str("access_token");
			Map<String, Object> phead = map("phead");
			if ((t == null || t.isEmpty()) && phead != null && phead.get("access_token") != null) {
				t = String.valueOf(phead.get("access_token"));
			}
			if ((t == null || t.isEmpty()) && headers.get("access_token") != null) {
				t = headers.get("access_token");
			}
			return t == null || t.isEmpty() ? null : t;
		}

		/** The session token, else the one a multipart form names in its "phead" or "access_token" part. */
		public String token(Map<String, String> form) {
			String t = token();
			if (t == null && form.get("phead") != null) {
				Object phead = Json.parse(form.get("phead"));
				if (phead instanceof Map && ((Map<?, ?>) phead).get("access_token") != null) {
					t = String.valueOf(((Map<?, ?>) phead).get("access_token"));
				}
			}
			return t != null ? t : form.get("access_token");
		}

		/**
		 * Reads a multipart/form-data body: the text parts into fields, the file parts into files and
		 * their types into fileTypes (when given). False when the body is not multipart.
		 */
		public boolean multipart(Map<String, String> fields, List<byte[]> files, List<String> fileTypes) {
			String type = headers.getOrDefault("content-type", "");
			if (!type.startsWith("multipart/form-data")) {
				return false;
			}
			int at = type.indexOf("boundary=");
			if (at < 0) {
				return true;
			}
			String boundary = type.substring(at + "boundary=".length()).replace("\"", "").trim();
			int semicolon = boundary.indexOf(';');
			if (semicolon >= 0) {
				boundary = boundary.substring(0, semicolon);
			}
			byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			byte[] separator = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
			int pos = indexOf(raw, delimiter, 0);
			while (pos >= 0) {
				int start = pos + delimiter.length;
				int next = indexOf(raw, delimiter, start);
				if (next < 0) {
					break;
				}
				int headerEnd = indexOf(raw, separator, start);
				if (headerEnd > 0 && headerEnd < next) {
					String partHeaders = new String(raw, start, headerEnd - start, StandardCharsets.UTF_8);
					int dataStart = headerEnd + separator.length;
					byte[] data = Arrays.copyOfRange(raw, dataStart, Math.max(dataStart, next - 2));
					String name = partName(partHeaders);
					if (partHeaders.contains("filename=")) {
						files.add(data);
						if (fileTypes != null) {
							String partType = headerLine(partHeaders, "Content-Type:");
							fileTypes.add(partType != null ? partType : "application/octet-stream");
						}
					} else if (name != null) {
						fields.put(name, new String(data, StandardCharsets.UTF_8));
					}
				}
				pos = next;
			}
			return true;
		}
	}

	private final HttpServer http;
	private final Map<String, Handler> routes = new ConcurrentHashMap<>();
	private final Map<Class<?>, Module> modules = new ConcurrentHashMap<>();
	private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());

	private BackendServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::serve);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend-stand-in");
			t.setDaemon(true);
			return t;
		}));
	}

	/** Starts the stand-in with every area's module on a free port of 127.0.0.1. */
	public static BackendServer start(Module... modules) {
		try {
			BackendServer server = new BackendServer();
			for (Module m : modules) {
				server.modules.put(m.getClass(), m);
				m.register(server);
			}
			server.http.start();
			return server;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public void stop() {
		http.stop(0);
	}

	/** Base URL ending with '/', as the app's ServerConfig expects. */
	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	@SuppressWarnings("unchecked")
	public <T extends Module> T module(Class<T> type) {
		return (T) modules.get(type);
	}

	/** Every request received, oldest first. */
	public List<Request> requests() {
		synchronized (requests) {
			return new ArrayList<>(requests);
		}
	}

	/** The requests received for one service and function id. */
	public List<Request> requests(String service, int funid) {
		List<Request> out = new ArrayList<>();
		for (Request r : requests()) {
			if (service.equals(r.service) && r.funid == funid) {
				out.add(r);
			}
		}
		return out;
	}

	/** Registers the handler of `{service}/common?funid=N` (and other paths of that service with that funid). */
	public void on(String service, int funid, Handler handler) {
		routes.put(service + "#" + funid, handler);
	}

	/** Registers the handler of a literal path prefix such as "share/appclickstat". */
	public void onPath(String pathPrefix, Handler handler) {
		routes.put("/" + pathPrefix, handler);
	}

	/** Reads a data file that ships beside the stand-in (stubs/server/data). */
	public static Object data(String name) {
		return Json.parse(new String(dataBytes(name), StandardCharsets.UTF_8));
	}

	public static byte[] dataBytes(String name) {
		try (InputStream in = BackendServer.class.getClassLoader().getResourceAsStream("server/" + name)) {
			if (in == null) {
				throw new IllegalArgumentException("no data file " + name);
			}
			return readAll(in);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- helpers the modules share ----

	/** A text without its surrounding blanks, or null when it is blank. */
	public static String trim(String s) {
		return s == null || s.trim().isEmpty() ? null : s.trim();
	}

	/** The time now as the answers show it, "yyyy-MM-dd HH:mm:ss". */
	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	/** A price as the lists show it: whole yuan without decimals, else two decimals. */
	public static String price(Object v) {
		double d = Json.number(v, 0);
		return d == Math.rint(d) ? String.valueOf((long) d) : String.format("%.2f", d);
	}

	/** A text for an HTML page, its markup characters escaped. */
	public static String escape(Object o) {
		return String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** Metres between a shop ("lat", "lng") and a position. */
	public static double distance(Map<String, Object> shop, double lat, double lng) {
		double lat1 = Math.toRadians(lat);
		double lat2 = Math.toRadians(Json.number(shop.get("lat"), 0));
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(Json.number(shop.get("lng"), 0) - lng);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** A distance as the lists show it: metres below a kilometre, else kilometres with one decimal. */
	public static String distanceText(double metres) {
		return metres < 1000 ? Math.round(metres) + "m" : String.format("%.1fkm", metres / 1000);
	}

	/** A copy of at most count elements of a list from index from on (empty past its end): one page. */
	public static <T> List<T> slice(List<T> list, int from, int count) {
		int start = Math.min(list.size(), Math.max(0, from));
		return new ArrayList<>(list.subList(start, Math.min(list.size(), start + count)));
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private void serve(HttpExchange ex) throws IOException {
		Request r = new Request();
		try {
			r.method = ex.getRequestMethod();
			String path = ex.getRequestURI().getPath();
			r.path = path;
			String q = ex.getRequestURI().getRawQuery();
			if (q != null) {
				parseForm(q, r.query);
			}
			for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
				r.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
			}
			r.raw = readAll(ex.getRequestBody());
			String type = r.headers.getOrDefault("content-type", "");
			String text = new String(r.raw, StandardCharsets.UTF_8).trim();
			if (text.startsWith("{")) {
				r.body = Json.obj(text);
			} else if (type.startsWith("application/x-www-form-urlencoded") && !text.isEmpty()) {
				Map<String, String> form = new LinkedHashMap<>();
				parseForm(text, form);
				for (Map.Entry<String, String> e : form.entrySet()) {
					String v = e.getValue();
					r.body.put(e.getKey(), v.startsWith("{") || v.startsWith("[") ? Json.parse(v) : v);
				}
				if (r.body.size() == 1 && r.body.values().iterator().next() instanceof Map) {
					r.body = (Map<String, Object>) r.body.values().iterator().next();
				}
			}
			String[] parts = path.substring(1).split("/");
			r.service = parts.length > 0 ? parts[0] : "";
			if (r.query.containsKey("funid")) {
				r.funid = Integer.parseInt(r.query.get("funid"));
			}
			requests.add(r);
			Handler h = r.funid >= 0 ? routes.get(r.service + "#" + r.funid) : null;
			if (h == null) {
				String best = null;
				for (String k : routes.keySet()) {
					if (k.startsWith("/") && path.startsWith(k) && (best == null || k.length() > best.length())) {
						best = k;
					}
				}
				h = best == null ? null : routes.get(best);
			}
			if (h == null) {
				send(ex, 404, "application/json", envelope(404, "no such endpoint: " + path + (r.funid >= 0 ? "?funid=" + r.funid : ""), null));
				return;
			}
			Object out = h.handle(r);
			if (out instanceof Raw) {
				Raw raw = (Raw) out;
				send(ex, raw.status, raw.contentType, raw.body);
			} else {
				send(ex, 200, "application/json;charset=utf-8", envelope(0, "", out));
			}
		} catch (ApiError e) {
			send(ex, 200, "application/json;charset=utf-8", envelope(e.code, e.getMessage(), null));
		} catch (RuntimeException e) {
			send(ex, 500, "application/json;charset=utf-8", envelope(500, String.valueOf(e), null));
		}
	}

	private static byte[] envelope(int code, String msg, Object data) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("code", code);
		m.put("msg", msg);
		m.put("data", data == null ? new LinkedHashMap<>() : data);
		return Json.write(m).getBytes(StandardCharsets.UTF_8);
	}

	private static void parseForm(String s, Map<String, String> into) {
		for (String kv : s.split("&")) {
			if (kv.isEmpty()) {
				continue;
			}
			int eq = kv.indexOf('=');
			String k = eq < 0 ? kv : kv.substring(0, eq);
			String v = eq < 0 ? "" : kv.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	/** The value of a multipart part's name="..." header parameter, or null. */
	private static String partName(String headers) {
		int at = headers.indexOf(" name=\"");
		if (at < 0) {
			at = headers.indexOf(";name=\"");
		}
		if (at < 0) {
			return null;
		}
		int start = at + " name=\"".length();
		int end = headers.indexOf('"', start);
		return end < 0 ? null : headers.substring(start, end);
	}

	/** The value of one header line ("Name:") of a multipart part, or null. */
	private static String headerLine(String headers, String name) {
		for (String line : headers.split("\r\n")) {
			if (line.regionMatches(true, 0, name, 0, name.length())) {
				return line.substring(name.length()).trim();
			}
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
