/*
 * Account area of the backend stand-in (the app's user service can't be had), service user_service:
 * the users and sessions of the whole stand-in. Users are kept by id and by bound phone; a session
 * is an access token naming one user. Endpoints: funid 2 login (phone with the verify code this
 * module issued, or a third-party id), 3 bind a phone (with a verify code), 5 user data (fetch, or
 * save the profile when "userinfo" is sent), 8 my car (add or update), 10 avatar upload (the file
 * is kept and served at user_service/avatar/<userid>), 12 send a verify code (one code a phone, kept
 * until used), 13 logout (ends the session), 30 the mine tab's data (the layout in
 * data/account-mine.json, the amounts from the signed-in user); and the new-user red packet of
 * violation_service: 118 (op 0 asks, op 1 claims it after a login: the money goes to the user's
 * balance once) and 102 (show_new_gift 1 while the signed-in user has not claimed it).
 *
 * Other modules read users and sessions through the public methods below: userId(request) and
 * userByToken(token) answer who a request comes from; the static userOf, requireUser and owner do
 * so for any module (the token itself being the user while the stand-in runs without this one).
 */
package backend;

import static backend.BackendServer.trim;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AccountApi implements BackendServer.Module {

	public static final String SERVICE = "user_service";
	public static final String VIOLATION_SERVICE = "violation_service";
	/** The new-user red packet, in yuan. */
	public static final double RED_PACKET_MONEY = 5.0;
	private static final String AVATAR_PATH = SERVICE + "/avatar/";

	/** A refusal for requests that need a session and carry none (or an ended one). */
	public static final int CODE_NOT_SIGNED_IN = 401;
	/** A refusal for a phone number bound to another user. */
	public static final int CODE_PHONE_TAKEN = 1003;

	/** The number shown for a voice verify code (type 3). */
	private static final String VOICE_CALLER = "12590000";

	private static final int LOGIN_OK = 0;
	private static final int LOGIN_WRONG_CODE = 1;

	private final SecureRandom random = new SecureRandom();
	/** Users by id; each value is the user info map the app reads (api.md, userinfo). */
	private final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
	/** User ids by bound phone, and by third-party account ("type:uid"). */
	private final Map<String, String> byPhone = new LinkedHashMap<>();
	private final Map<String, String> byThirdParty = new LinkedHashMap<>();
	/** User ids by session token. */
	private final Map<String, String> sessions = new LinkedHashMap<>();
	/** The last verify code sent to each phone, kept until a login or binding uses it. */
	private final Map<String, String> codes = new LinkedHashMap<>();
	/** The users who claimed the new-user red packet. */
	private final Set<String> redPackets = new HashSet<>();
	/** Uploaded avatars by user id. */
	private final Map<String, byte[]> avatars = new LinkedHashMap<>();
	private long nextUserId = 10001;
	private long nextCarId = 1;
	private BackendServer server;

	@Override
	public void register(BackendServer server) {
		this.server = server;
		server.on(SERVICE, 2, this::login);
		server.on(SERVICE, 3, this::bindPhone);
		server.on(SERVICE, 5, this::userData);
		server.on(SERVICE, 8, this::myCar);
		server.on(SERVICE, 10, this::uploadAvatar);
		server.on(SERVICE, 12, this::sendCode);
		server.on(SERVICE, 13, this::logout);
		server.on(SERVICE, 30, this::mineData);
		server.onPath(AVATAR_PATH, this::avatarFile);
		server.on(VIOLATION_SERVICE, 102, this::newUserGift);
		server.on(VIOLATION_SERVICE, 118, this::redPacket);
	}

	// ---- public methods for tests and other modules ----

	/** The verify code last sent to this phone and not used yet, or null. */
	public synchronized String verifyCode(String phone) {
		return codes.get(phone);
	}

	/** The user id of the request's session (Request.token()), or null when it has none. */
	public synchronized String userId(BackendServer.Request r) {
		String token = r.token();
		return token == null ? null : sessions.get(token);
	}

	/** A copy of the user info of the session's user, or null for an unknown or ended token. */
	public synchronized Map<String, Object> userByToken(String token) {
		String id = token == null ? null : sessions.get(token);
		return id == null ? null : userById(id);
	}

	/** A copy of a user's info, or null for an unknown id. */
	public synchronized Map<String, Object> userById(String userId) {
		Map<String, Object> user = users.get(userId);
		return user == null ? null : copy(user);
	}

	/** The id of the user who bound this phone, or null. */
	public synchronized String userIdByPhone(String phone) {
		return byPhone.get(phone);
	}

	/** Signs in the user of this phone (made when new) without a code and returns the new token. */
	public synchronized String signIn(String phone) {
		return newSession(userForPhone(phone));
	}

	/** Puts these fields into a user's info (e.g. credit, balance, coupon); false for an unknown id. */
	public synchronized boolean updateUser(String userId, Map<String, Object> fields) {
		Map<String, Object> user = users.get(userId);
		if (user == null) {
			return false;
		}
		user.putAll(fields);
		return true;
	}

	/** True while the token names a session. */
	public synchronized boolean isSignedIn(String token) {
		return token != null && sessions.containsKey(token);
	}

	/** True once the user claimed the new-user red packet. */
	public synchronized boolean redPacketClaimed(String userId) {
		return redPackets.contains(userId);
	}

	/** The avatar file a user uploaded last, or null. */
	public synchronized byte[] avatar(String userId) {
		return avatars.get(userId);
	}

	// ---- user lookups for every module ----

	/** The account module of a server, or null while the stand-in runs without it. */
	public static AccountApi of(BackendServer server) {
		return server == null ? null : server.module(AccountApi.class);
	}

	/** The user a request comes from: its session's user, or the token itself without this module. */
	public static String userOf(BackendServer server, BackendServer.Request r) {
		AccountApi account = of(server);
		return account != null ? account.userId(r) : r.token();
	}

	/** The user of a session token, as userOf. */
	public static String userOfToken(BackendServer server, String token) {
		AccountApi account = of(server);
		if (account == null) {
			return token;
		}
		Map<String, Object> user = account.userByToken(token);
		return user == null || user.get("userid") == null ? null : String.valueOf(user.get("userid"));
	}

	/** The user, refused (CODE_NOT_SIGNED_IN) when there is none. */
	public static String requireUser(String userId) throws BackendServer.ApiError {
		if (userId == null || userId.isEmpty()) {
			throw new BackendServer.ApiError(CODE_NOT_SIGNED_IN, "请先登录");
		}
		return userId;
	}

	/** The user a request comes from, refused (CODE_NOT_SIGNED_IN) when there is none. */
	public static String requireUser(BackendServer server, BackendServer.Request r) throws BackendServer.ApiError {
		return requireUser(userOf(server, r));
	}

	/** Who keeps a request's data: "user:<id>" for a signed-in user, else "device:<phead phoneid>". */
	public static String owner(BackendServer server, BackendServer.Request r) {
		String user = userOf(server, r);
		if (user != null) {
			return "user:" + user;
		}
		Map<String, Object> phead = r.map("phead");
		Object device = phead == null ? null : phead.get("phoneid");
		return "device:" + (device == null ? "" : device);
	}

	// ---- endpoints ----

	/**
	 * funid 2: login_type 1 signs in with the phone ("username") and the code sent to it
	 * ("verificationcode"): a wrong code answers login_state 1. Types 2 to 5 (Sina, QQ, WeChat,
	 * Xiaomi) sign in the third-party id with its name, icon and sex. A new user answers isfirst 1.
	 */
	private synchronized Object login(BackendServer.Request r) throws BackendServer.ApiError {
		int type = r.num("login_type", 1);
		String account = trim(r.str("username"));
		if (account == null) {
			throw new BackendServer.ApiError(400, "请输入手机号");
		}
		Map<String, Object> out = new LinkedHashMap<>();
		String userId;
		boolean first;
		if (type == 1) {
			String code = trim(r.str("verificationcode"));
			String expected = codes.get(account);
			if (expected == null || !expected.equals(code)) {
				out.put("login_state", LOGIN_WRONG_CODE);
				return out;
			}
			codes.remove(account);
			first = !byPhone.containsKey(account);
			userId = userForPhone(account);
		} else if (type >= 2 && type <= 5) {
			String key = type + ":" + account;
			first = !byThirdParty.containsKey(key);
			userId = byThirdParty.get(key);
			if (userId == null) {
				userId = newUser();
				byThirdParty.put(key, userId);
				Map<String, Object> user = users.get(userId);
				putIfGiven(user, "petname", r.str("petname"));
				putIfGiven(user, "icon", r.str("icon"));
				user.put("sex", r.num("sex", 0));
			}
		} else {
			throw new BackendServer.ApiError(400, "unknown login_type: " + type);
		}
		Map<String, Object> user = users.get(userId);
		user.put("lastlogtime", now());
		out.put("login_state", LOGIN_OK);
		out.put("access_token", newSession(userId));
		out.put("userinfo", copy(user));
		out.put("isfirst", first ? 1 : 0);
		return out;
	}

	/**
	 * funid 3: binds "phone" to the session's user when "code" is the one sent to it: state 1;
	 * a wrong code answers state 0. A phone bound to another user is refused.
	 */
	private synchronized Object bindPhone(BackendServer.Request r) throws BackendServer.ApiError {
		String userId = requireUser(server, r);
		String phone = trim(r.str("phone"));
		String code = trim(r.str("code"));
		Map<String, Object> out = new LinkedHashMap<>();
		String expected = phone == null ? null : codes.get(phone);
		if (expected == null || !expected.equals(code)) {
			out.put("state", 0);
			return out;
		}
		String owner = byPhone.get(phone);
		if (owner != null && !owner.equals(userId)) {
			throw new BackendServer.ApiError(CODE_PHONE_TAKEN, "该手机号已绑定其他账号");
		}
		codes.remove(phone);
		Map<String, Object> user = users.get(userId);
		Object old = user.get("mobnum");
		if (old != null && userId.equals(byPhone.get(String.valueOf(old)))) {
			byPhone.remove(String.valueOf(old));
		}
		user.put("mobnum", phone);
		byPhone.put(phone, userId);
		out.put("state", 1);
		return out;
	}

	/**
	 * funid 5: with "userinfo", saves the profile fields the user may change (petname, sex, icon,
	 * birthday, city, checkinremind, auxiliarylist); without, fetches. Either way answers the
	 * session's token and the user info. The user is the session's; a token sent as "userid"
	 * (the app's loginByCode) names it too.
	 */
	private synchronized Object userData(BackendServer.Request r) throws BackendServer.ApiError {
		String token = r.token();
		String userId = token == null ? null : sessions.get(token);
		if (userId == null) {
			token = trim(r.str("userid"));
			userId = token == null ? null : sessions.get(token);
		}
		if (userId == null) {
			throw new BackendServer.ApiError(CODE_NOT_SIGNED_IN, "登录已失效，请重新登录");
		}
		Map<String, Object> user = users.get(userId);
		Map<String, Object> info = r.map("userinfo");
		if (info != null) {
			for (String key : new String[] {"petname", "sex", "icon", "birthday", "city", "checkinremind", "auxiliarylist"}) {
				if (info.containsKey(key)) {
					user.put(key, info.get(key));
				}
			}
		}
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("access_token", token);
		out.put("userinfo", copy(user));
		return out;
	}

	/**
	 * funid 8: action 1 adds "mycar" to the session's cars (the first one becomes the default),
	 * action 3 updates the car with its usercarid (or the default car when none is given).
	 */
	@SuppressWarnings("unchecked")
	private synchronized Object myCar(BackendServer.Request r) throws BackendServer.ApiError {
		String userId = requireUser(server, r);
		Map<String, Object> car = r.map("mycar");
		if (car == null) {
			throw new BackendServer.ApiError(400, "no car");
		}
		Map<String, Object> user = users.get(userId);
		List<Object> cars = (List<Object>) user.get("mycarlist");
		int action = r.num("action", 1);
		if (action == 1) {
			Map<String, Object> added = new LinkedHashMap<>(car);
			added.put("usercarid", nextCarId++);
			added.put("isdefault", cars.isEmpty() ? 1 : 0);
			cars.add(added);
		} else if (action == 3) {
			long id = ((Number) car.getOrDefault("usercarid", 0L)).longValue();
			Map<String, Object> target = null;
			for (Object o : cars) {
				Map<String, Object> c = (Map<String, Object>) o;
				long cid = ((Number) c.getOrDefault("usercarid", 0L)).longValue();
				if (id != 0 ? cid == id : ((Number) c.getOrDefault("isdefault", 0)).intValue() == 1) {
					target = c;
				}
			}
			if (target == null) {
				throw new BackendServer.ApiError(404, "no such car");
			}
			Object keepId = target.get("usercarid");
			Object keepDefault = target.get("isdefault");
			target.putAll(car);
			target.put("usercarid", keepId);
			target.put("isdefault", keepDefault);
		} else {
			throw new BackendServer.ApiError(400, "unknown action: " + action);
		}
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("userinfo", copy(user));
		return out;
	}

	/**
	 * funid 10: keeps the uploaded picture as the session's avatar and sets the user's icon to
	 * its address. A multipart body gives the first file part (the session from its "phead" or
	 * "access_token" part); any other non-JSON body is the file itself.
	 */
	private synchronized Object uploadAvatar(BackendServer.Request r) throws BackendServer.ApiError {
		byte[] file = null;
		Map<String, String> fields = new LinkedHashMap<>();
		List<byte[]> files = new ArrayList<>();
		if (r.multipart(fields, files, null)) {
			file = files.isEmpty() ? null : files.get(0);
		} else if (r.raw.length > 0 && r.body.isEmpty()) {
			file = r.raw;
		}
		String token = r.token(fields);
		String userId = requireUser(token == null ? null : sessions.get(token));
		if (file == null || file.length == 0) {
			throw new BackendServer.ApiError(400, "no file");
		}
		avatars.put(userId, file);
		String icon = server.baseUrl() + AVATAR_PATH + userId + "?v=" + System.currentTimeMillis();
		users.get(userId).put("icon", icon);
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("icon", icon);
		return out;
	}

	/** GET user_service/avatar/<userid>: the kept avatar file. */
	private synchronized Object avatarFile(BackendServer.Request r) throws BackendServer.ApiError {
		String id = r.path.substring(r.path.indexOf(AVATAR_PATH) + AVATAR_PATH.length());
		byte[] file = avatars.get(id);
		if (file == null) {
			throw new BackendServer.ApiError(404, "no avatar");
		}
		return new BackendServer.Raw(200, "image/jpeg", file);
	}

	/**
	 * funid 12: makes a six-digit code for "phone" (type 1 text, 3 voice call) and keeps it:
	 * state 1, with the calling number for a voice code; a phone that is no mobile number answers
	 * state 0.
	 */
	private synchronized Object sendCode(BackendServer.Request r) {
		String phone = trim(r.str("phone"));
		int type = r.num("type", 1);
		Map<String, Object> out = new LinkedHashMap<>();
		if (phone == null || !phone.matches("1\\d{10}")) {
			out.put("state", 0);
			return out;
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		out.put("state", 1);
		out.put("num", type == 3 ? VOICE_CALLER : "");
		return out;
	}

	/** funid 13: ends the request's session. */
	private synchronized Object logout(BackendServer.Request r) {
		String token = r.token();
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("logout", token != null && sessions.remove(token) != null ? 1 : 0);
		return out;
	}

	/**
	 * funid 30: the mine tab: the service grid, daily tasks and banners of account-mine.json, and
	 * the header actions with the signed-in user's amounts (balance, credit, coupon; zero when
	 * signed out). "{base}" in launch values becomes this server's base address.
	 */
	@SuppressWarnings("unchecked")
	private synchronized Object mineData(BackendServer.Request r) {
		Map<String, Object> seed = (Map<String, Object>) BackendServer.data("account-mine.json");
		String userId = userId(r);
		Map<String, Object> user = userId == null ? null : users.get(userId);
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("more_list", items((List<Object>) seed.get("more_list"), null));
		out.put("action_list", items((List<Object>) seed.get("actions"), user));
		out.put("daily_tasks", items((List<Object>) seed.get("daily_tasks"), null));
		out.put("first_banner", task((Map<String, Object>) seed.get("first_banner")));
		List<Object> ads = new ArrayList<>();
		for (Object o : (List<Object>) seed.get("ad_banners")) {
			ads.add(task((Map<String, Object>) o));
		}
		out.put("ad_banners", ads);
		List<Object> bottom = new ArrayList<>();
		for (Object o : (List<Object>) seed.get("bottom_banners")) {
			bottom.add(task((Map<String, Object>) o));
		}
		out.put("bottom_banners", bottom);
		out.put("unlogin_bg", seed.get("unlogin_bg"));
		return out;
	}

	/**
	 * violation_service 118: op 0 tells about the red packet (status 1 waiting, with its money and
	 * text; status 2 for a signed-in user who has it already); op 1, after a login, gives it to the
	 * session's user once: status 1 with the money added to the balance, or status 2 when it was
	 * given before. Both statuses carry the amount.
	 */
	private synchronized Object redPacket(BackendServer.Request r) throws BackendServer.ApiError {
		int op = r.num("op", 0);
		String userId = userId(r);
		String money = String.format("%.2f", RED_PACKET_MONEY);
		Map<String, Object> out = new LinkedHashMap<>();
		if (op == 0) {
			boolean claimed = userId != null && redPacketClaimed(userId);
			out.put("status", claimed ? 2 : 1);
			out.put("redpacket_money", claimed ? "" : money);
			out.put("msg", claimed ? "您已领取过新手红包" : "新用户登录即领" + money + "元红包");
			return out;
		}
		if (op != 1) {
			throw new BackendServer.ApiError(400, "unknown op: " + op);
		}
		if (userId == null) {
			throw new BackendServer.ApiError(CODE_NOT_SIGNED_IN, "请先登录");
		}
		Map<String, Object> user = users.get(userId);
		boolean claimed = redPacketClaimed(userId);
		if (!claimed) {
			redPackets.add(userId);
			double balance = 0;
			try {
				balance = Double.parseDouble(String.valueOf(user.get("balance")));
			} catch (NumberFormatException e) {
				// a balance that is no number counts as 0
			}
			user.put("balance", String.format("%.2f", balance + RED_PACKET_MONEY));
		}
		out.put("status", claimed ? 2 : 1);
		out.put("redpacket_money", money);
		out.put("msg", claimed ? "您已领取过新手红包" : "恭喜获得新手红包" + money + "元");
		if (!claimed) {
			Map<String, Object> info = new LinkedHashMap<>();
			info.put("coin", 0);
			info.put("money", RED_PACKET_MONEY);
			info.put("launch", "{\"launch\":\"launch_main_tab\",\"launchParams\":{\"key\":3}}");
			out.put("info", info);
		}
		return out;
	}

	/** violation_service 102: show_new_gift 1 while the session's user has not claimed the red packet. */
	private synchronized Object newUserGift(BackendServer.Request r) {
		String userId = userId(r);
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("show_new_gift", userId != null && !redPacketClaimed(userId) ? 1 : 0);
		return out;
	}

	// ---- helpers ----

	/** Items with their launch value as JSON text; an item naming a user "field" shows its amount. */
	@SuppressWarnings("unchecked")
	private List<Object> items(List<Object> seed, Map<String, Object> user) {
		List<Object> out = new ArrayList<>();
		for (Object o : seed) {
			Map<String, Object> item = new LinkedHashMap<>((Map<String, Object>) o);
			item.put("value", launchText(item.get("value")));
			Object field = item.remove("field");
			Object prefix = item.remove("prefix");
			if (field != null) {
				Object amount = user == null ? null : user.get(String.valueOf(field));
				item.put("content", (prefix == null ? "" : prefix) + amount(amount));
			}
			out.add(item);
		}
		return out;
	}

	private Map<String, Object> task(Map<String, Object> seed) {
		if (seed == null) {
			return null;
		}
		Map<String, Object> task = new LinkedHashMap<>(seed);
		task.put("action", launchText(task.get("action")));
		return task;
	}

	private String launchText(Object value) {
		String text = value instanceof String ? (String) value : Json.write(value);
		return text.replace("{base}", server.baseUrl());
	}

	private static String amount(Object value) {
		if (value == null) {
			return "0";
		}
		if (value instanceof Number) {
			double d = ((Number) value).doubleValue();
			return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
		}
		String s = String.valueOf(value);
		return s.isEmpty() ? "0" : s;
	}

	private String userForPhone(String phone) {
		String userId = byPhone.get(phone);
		if (userId == null) {
			userId = newUser();
			users.get(userId).put("mobnum", phone);
			byPhone.put(phone, userId);
		}
		return userId;
	}

	private String newUser() {
		String id = String.valueOf(nextUserId++);
		Map<String, Object> user = new LinkedHashMap<>();
		user.put("userid", id);
		user.put("petname", "");
		user.put("credit", 0);
		user.put("level", 1);
		user.put("leveltext", "");
		user.put("balance", "0");
		user.put("lastlogtime", now());
		user.put("createtime", now());
		user.put("sex", 0);
		user.put("icon", "");
		user.put("city", "");
		user.put("collect_num", 0);
		user.put("oil", "");
		user.put("coupon", 0);
		user.put("mycarlist", new ArrayList<Object>());
		user.put("auxiliarylist", new ArrayList<Object>());
		user.put("moneyfromshare", "0");
		user.put("checkinremind", 0);
		users.put(id, user);
		return id;
	}

	private String newSession(String userId) {
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		StringBuilder token = new StringBuilder();
		for (byte b : bytes) {
			token.append(String.format("%02x", b));
		}
		sessions.put(token.toString(), userId);
		return token.toString();
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> copy(Map<String, Object> user) {
		return (Map<String, Object>) Json.parse(Json.write(user));
	}

	private static void putIfGiven(Map<String, Object> user, String key, String value) {
		if (value != null && !value.isEmpty()) {
			user.put(key, value);
		}
	}

	private static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}
}
