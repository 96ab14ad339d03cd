/*
 * React Native area of the backend stand-in (the app's RN bundle service can't be had): the bundle
 * update query (rn_service funid 1), the bundle download (rn_service/bundle/<pkgName>.android.bundle)
 * and the RN error upload (rn_service funid 2). The bundles come from data/rn-bundles.json and the
 * bundle files beside it; their MD5 is computed when the module is made. Uploaded errors are kept.
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ReactNativeApi implements BackendServer.Module {

	public static final String SERVICE = "rn_service";
	private static final String BUNDLE_PATH = SERVICE + "/bundle/";
	private static final String BUNDLE_SUFFIX = ".android.bundle";

	/** One published bundle: its newest version, the versions below which the update is forced, its file and MD5. */
	static final class Bundle {
		final String pkgName;
		final int version;
		final int forceBelow;
		final byte[] content;
		final String md5;

		Bundle(String pkgName, int version, int forceBelow, byte[] content, String md5) {
			this.pkgName = pkgName;
			this.version = version;
			this.forceBelow = forceBelow;
			this.content = content;
			this.md5 = md5;
		}
	}

	private final Map<String, Bundle> bundles = new ConcurrentHashMap<>();
	private final List<Map<String, Object>> errors = Collections.synchronizedList(new ArrayList<>());
	private BackendServer server;

	@SuppressWarnings("unchecked")
	public ReactNativeApi() {
		Map<String, Object> seed = (Map<String, Object>) BackendServer.data("rn-bundles.json");
		for (Object o : (List<Object>) seed.get("bundles")) {
			Map<String, Object> b = (Map<String, Object>) o;
			byte[] content = BackendServer.dataBytes(String.valueOf(b.get("file")));
			String pkgName = String.valueOf(b.get("pkgName"));
			bundles.put(pkgName, new Bundle(pkgName, ((Number) b.get("version")).intValue(),
					((Number) b.get("forceBelow")).intValue(), content, md5(content)));
		}
	}

	@Override
	public void register(BackendServer server) {
		this.server = server;
		server.on(SERVICE, 1, this::updateInfo);
		server.on(SERVICE, 2, this::uploadError);
		server.onPath(BUNDLE_PATH, this::download);
	}

	/**
	 * Publishes a new version of a bundle. A null md5 announces the content's real MD5; any other
	 * value is announced as it is (a bundle whose MD5 does not match).
	 */
	public void publish(String pkgName, int version, int forceBelow, byte[] content, String md5) {
		bundles.put(pkgName, new Bundle(pkgName, version, forceBelow, content, md5 == null ? md5(content) : md5));
	}

	/** The MD5 announced for a bundle, null when there is none. */
	public String md5Of(String pkgName) {
		Bundle b = bundles.get(pkgName);
		return b == null ? null : b.md5;
	}

	/** The errors uploaded so far, oldest first. */
	public List<Map<String, Object>> errors() {
		synchronized (errors) {
			return new ArrayList<>(errors);
		}
	}

	/**
	 * pkgName, version on the device (0 for none). No bundle of that name, or the device already
	 * has the newest: updateType 0. Otherwise updateType 1 (the device has none) or 2 (the device
	 * replaces its own), forced below the bundle's forceBelow version.
	 */
	private Object updateInfo(BackendServer.Request r) throws BackendServer.ApiError {
		String pkgName = r.str("pkgName");
		if (pkgName == null || pkgName.isEmpty()) {
			throw new BackendServer.ApiError(400, "pkgName missing");
		}
		int version = r.num("version", 0);
		Bundle b = bundles.get(pkgName);
		Map<String, Object> out = new LinkedHashMap<>();
		if (b == null || version >= b.version) {
			out.put("updateType", 0);
			out.put("maxVersion", b == null ? 0 : b.version);
			out.put("force", false);
			out.put("downloadUrl", "");
			out.put("buzMd5", "");
		} else {
			out.put("updateType", version > 0 ? 2 : 1);
			out.put("maxVersion", b.version);
			out.put("force", version < b.forceBelow);
			out.put("downloadUrl", server.baseUrl() + BUNDLE_PATH + pkgName + BUNDLE_SUFFIX + "?version=" + b.version);
			out.put("buzMd5", b.md5);
		}
		return out;
	}

	private Object download(BackendServer.Request r) {
		String name = r.path.substring(r.path.lastIndexOf('/') + 1);
		Bundle b = name.endsWith(BUNDLE_SUFFIX) ? bundles.get(name.substring(0, name.length() - BUNDLE_SUFFIX.length())) : null;
		if (b == null) {
			return new BackendServer.Raw(404, "text/plain", ("no bundle " + name).getBytes(StandardCharsets.UTF_8));
		}
		return new BackendServer.Raw(200, "application/javascript", b.content);
	}

	/** Keeps the error with the session's token (null when signed out); answers its id. */
	private Object uploadError(BackendServer.Request r) {
		Map<String, Object> error = new LinkedHashMap<>(r.body);
		error.remove("phead");
		error.put("token", r.token());
		int id;
		synchronized (errors) {
			errors.add(error);
			id = errors.size();
		}
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("id", id);
		return out;
	}

	private static String md5(byte[] content) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(content)) {
				hex.append(String.format("%02x", x & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
