/*
 * Points area of the backend stand-in (the app's miles and points-mall services can't be had),
 * service miles_service: the user's coins (the "credit" of the user info kept by AccountApi), the
 * daily check-in and its reminder setting, the point-tip config and the point wall (apps a user
 * earns coins with by installing them), from data/points-config.json.
 * Endpoints: funid 11 the point-tip config sync (CoinSyncRequest: the config's "timestamp" and its
 * tips as "coin_condition"), 12 an install from the point wall (PointWallNetController: the app's
 * coins once per user and package), 13 the check-in of the day (its coins once a day, counting the
 * days in a row), 14 the check-in reminder on or off ("open"; kept as the user info's
 * "checkinremind", which the app reads with the user data), 20 the user's coins and check-in days
 * (MilesService). Pages: the daily check-in page (miles_service/pages/daily_checkin/daily_checkin.jsp,
 * which checks in and switches the reminder through 13/14 and the bridge's checkinFinish and
 * checkinRemindSwitch, and lists the point wall's apps for Platform.downloadFile), the miles page
 * (miles_service/pages/milesbase.jsp), the points mall (points_mall_service/pages/index.jsp) and the
 * point wall's app files (miles_service/pointwall/<package>.apk, a few placeholder bytes).
 * The user is the request's session (AccountApi), also when the token only comes in the phead
 * header a page load sends; without the account module the token itself is the user.
 */
package backend;

import static backend.Json.number;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PointsApi implements BackendServer.Module {

	public static final String SERVICE = "miles_service";
	private static final String CHECKIN_PAGE_PATH = SERVICE + "/pages/daily_checkin/";
	private static final String MILES_PAGE_PATH = SERVICE + "/pages/milesbase.jsp";
	private static final String POINT_WALL_FILE_PATH = SERVICE + "/pointwall/";
	private static final String MALL_PATH = "points_mall_service/pages/";

	public static final int FUNID_TIP_SYNC = 11;
	public static final int FUNID_INSTALL = 12;
	public static final int FUNID_CHECKIN = 13;
	public static final int FUNID_REMIND = 14;
	public static final int FUNID_MILES = 20;

	/** A refusal for a second check-in on one day. */
	public static final int CODE_CHECKED_IN = 1201;
	/** A refusal for an install report of a package the point wall does not offer. */
	public static final int CODE_NOT_OFFERED = 404;

	private final int checkinCoin;
	private final List<Map<String, Object>> pointWall = new ArrayList<>();
	private final List<Object> mall;
	private String tips;
	private long tipsTimestamp;

	/** Per user: the day of the last check-in, the days in a row, the packages credited. */
	private final Map<String, LocalDate> lastCheckin = new LinkedHashMap<>();
	private final Map<String, Integer> checkinDays = new LinkedHashMap<>();
	private final Map<String, Set<String>> installs = new LinkedHashMap<>();
	/** Coins and reminder settings of users the account module doesn't know (runs without it). */
	private final Map<String, Integer> ownCredit = new LinkedHashMap<>();
	private final Map<String, Integer> ownRemind = new LinkedHashMap<>();
	/** The day the stand-in takes as today; null for the clock's. */
	private LocalDate today;
	private BackendServer server;

	@SuppressWarnings("unchecked")
	public PointsApi() {
		Map<String, Object> data = (Map<String, Object>) BackendServer.data("points-config.json");
		checkinCoin = ((Number) data.get("checkin_coin")).intValue();
		tipsTimestamp = ((Number) data.get("tips_timestamp")).longValue();
		tips = Json.write(data.get("tips"));
		for (Object o : (List<Object>) data.get("point_wall")) {
			pointWall.add((Map<String, Object>) o);
		}
		mall = (List<Object>) data.get("mall");
	}

	@Override
	public void register(BackendServer server) {
		this.server = server;
		server.on(SERVICE, FUNID_TIP_SYNC, this::tipSync);
		server.on(SERVICE, FUNID_INSTALL, this::install);
		server.on(SERVICE, FUNID_CHECKIN, this::checkin);
		server.on(SERVICE, FUNID_REMIND, this::remind);
		server.on(SERVICE, FUNID_MILES, this::miles);
		server.onPath(CHECKIN_PAGE_PATH, this::checkinPage);
		server.onPath(MILES_PAGE_PATH, this::milesPage);
		server.onPath(POINT_WALL_FILE_PATH, this::pointWallFile);
		server.onPath(MALL_PATH, this::mallPage);
	}

	// ---- public methods for tests ----

	/** Replaces the point-tip config (JSON text with a "points" array); the sync then hands it out. */
	public synchronized void setTips(String json) {
		tips = json;
		tipsTimestamp++;
	}

	public synchronized long tipsTimestamp() {
		return tipsTimestamp;
	}

	/** Sets the day the stand-in takes as today (null: the clock's). */
	public synchronized void setToday(LocalDate day) {
		today = day;
	}

	/** The user's coins. */
	public synchronized int credit(String userId) {
		return creditOf(userId);
	}

	/** The days in a row the user checked in, up to the last check-in (0 before the first). */
	public synchronized int checkinDays(String userId) {
		Integer days = checkinDays.get(userId);
		return days == null ? 0 : days;
	}

	public synchronized boolean checkedInToday(String userId) {
		return day().equals(lastCheckin.get(userId));
	}

	/** True while the user's check-in reminder is on. */
	public synchronized boolean remindOn(String userId) {
		return remindOf(userId) == 1;
	}

	/** The point-wall packages whose install earned the user coins, in that order. */
	public synchronized List<String> installsCredited(String userId) {
		Set<String> mine = installs.get(userId);
		return mine == null ? new ArrayList<>() : new ArrayList<>(mine);
	}

	// ---- endpoints ----

	/** The config's timestamp and tips; the app stores the tips when the timestamp is new to it. */
	private synchronized Object tipSync(BackendServer.Request r) {
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("timestamp", tipsTimestamp);
		out.put("coin_condition", tips);
		return out;
	}

	/** An installed point-wall app: its coins go to the user the first time only. */
	private synchronized Object install(BackendServer.Request r) throws BackendServer.ApiError {
		String userId = AccountApi.requireUser(server, r);
		String pkgName = r.str("pkgname");
		Map<String, Object> app = offered(pkgName);
		if (app == null) {
			throw new BackendServer.ApiError(CODE_NOT_OFFERED, "该应用不在积分墙中");
		}
		int coin = 0;
		if (installs.computeIfAbsent(userId, k -> new LinkedHashSet<>()).add(pkgName)) {
			coin = ((Number) app.get("coin")).intValue();
			addCredit(userId, coin);
		}
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("pkgname", pkgName);
		out.put("coin", coin);
		out.put("credit", creditOf(userId));
		return out;
	}

	/** The check-in of the day: its coins, and the days in a row (reset after a day without). */
	private synchronized Object checkin(BackendServer.Request r) throws BackendServer.ApiError {
		String userId = AccountApi.requireUser(server, r);
		LocalDate day = day();
		LocalDate last = lastCheckin.get(userId);
		if (day.equals(last)) {
			throw new BackendServer.ApiError(CODE_CHECKED_IN, "今天已经签到过了");
		}
		int days = last != null && last.plusDays(1).equals(day) ? checkinDays(userId) + 1 : 1;
		lastCheckin.put(userId, day);
		checkinDays.put(userId, days);
		addCredit(userId, checkinCoin);
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("checkin", 1);
		out.put("days", days);
		out.put("coin", checkinCoin);
		out.put("credit", creditOf(userId));
		return out;
	}

	/** "open" 1 turns the user's check-in reminder on, 0 off. */
	private synchronized Object remind(BackendServer.Request r) throws BackendServer.ApiError {
		String userId = AccountApi.requireUser(server, r);
		int open = r.num("open", 0) == 1 ? 1 : 0;
		Map<String, Object> fields = new LinkedHashMap<>();
		fields.put("checkinremind", open);
		if (AccountApi.of(server) == null || !AccountApi.of(server).updateUser(userId, fields)) {
			ownRemind.put(userId, open);
		}
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("checkinremind", open);
		return out;
	}

	private synchronized Object miles(BackendServer.Request r) throws BackendServer.ApiError {
		String userId = AccountApi.requireUser(server, r);
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("credit", creditOf(userId));
		out.put("checkin_days", checkinDays(userId));
		out.put("checkin_today", checkedInToday(userId) ? 1 : 0);
		out.put("checkinremind", remindOf(userId));
		return out;
	}

	// ---- pages ----

	/**
	 * The daily check-in page: the user's days and coins, a check-in button (funid 13, then
	 * Platform.checkinFinish()), the reminder switch (funid 14, then
	 * Platform.checkinRemindSwitch(open)) and the point wall's apps (Platform.downloadFile).
	 */
	private synchronized Object checkinPage(BackendServer.Request r) throws BackendServer.ApiError {
		if (!r.path.endsWith("daily_checkin.jsp")) {
			throw new BackendServer.ApiError(404, "no such page: " + r.path);
		}
		String userId = pageUser(r);
		StringBuilder body = new StringBuilder();
		body.append("<h1>每日签到</h1>");
		if (userId == null) {
			body.append("<p id=\"status\">请先登录</p>");
		} else {
			body.append("<p id=\"status\">").append(checkedInToday(userId) ? "今日已签到" : "今日未签到")
					.append("，已连续签到").append(checkinDays(userId)).append("天，金币").append(creditOf(userId))
					.append("</p>");
			body.append("<button id=\"checkin\" onclick=\"checkin()\">签到 +").append(checkinCoin).append("金币</button>");
			int remind = remindOf(userId);
			body.append("<label><input type=\"checkbox\" id=\"remind\"").append(remind == 1 ? " checked" : "")
					.append(" onchange=\"remind(this.checked)\">每天8点提醒我签到</label>");
		}
		body.append("<h2>下载应用赚金币</h2><ul>");
		for (Map<String, Object> app : pointWall) {
			String pkg = String.valueOf(app.get("pkgname"));
			String url = server.baseUrl() + POINT_WALL_FILE_PATH + pkg + ".apk";
			body.append("<li><a href=\"#\" onclick=\"download('").append(app.get("name")).append("','").append(url)
					.append("','").append(pkg).append("')\">").append(app.get("name")).append(" +")
					.append(app.get("coin")).append("金币</a></li>");
		}
		body.append("</ul>");
		String script = "function post(funid, fields, done) {"
				+ " var body = fields; body.phead = window.Platform ? JSON.parse(Platform.getPheadJsonString()) : {};"
				+ " var x = new XMLHttpRequest(); x.open('POST', '/" + SERVICE + "/common?funid=' + funid);"
				+ " x.setRequestHeader('Content-Type', 'application/json');"
				+ " x.onload = function() { var r = JSON.parse(x.responseText); if (r.code == 0) { done(r.data); }"
				+ " else if (window.Platform) { Platform.toast(r.msg); } };"
				+ " x.send(JSON.stringify(body)); }"
				+ "function checkin() { post(" + FUNID_CHECKIN + ", {}, function(d) {"
				+ " document.getElementById('status').innerText = '今日已签到，已连续签到' + d.days + '天，金币' + d.credit;"
				+ " if (window.Platform) { Platform.checkinFinish(); } }); }"
				+ "function remind(on) { post(" + FUNID_REMIND + ", {open: on ? 1 : 0}, function(d) {"
				+ " if (window.Platform) { Platform.checkinRemindSwitch(d.checkinremind); } }); }"
				+ "function download(name, url, pkg) { if (window.Platform) { Platform.downloadFile(name, url, pkg); } }"
				+ "if (window.Platform) { Platform.loadFinish(); }";
		return html("每日签到", body.toString(), script);
	}

	private synchronized Object milesPage(BackendServer.Request r) {
		String userId = pageUser(r);
		String body = "<h1>我的金币</h1><p id=\"credit\">"
				+ (userId == null ? "请先登录" : "金币" + creditOf(userId) + "，已连续签到" + checkinDays(userId) + "天") + "</p>";
		return html("我的金币", body, "if (window.Platform) { Platform.loadFinish(); }");
	}

	/** The points mall: the user's coins and what they buy ("from" names the entry: 11 or 12). */
	@SuppressWarnings("unchecked")
	private synchronized Object mallPage(BackendServer.Request r) throws BackendServer.ApiError {
		if (!r.path.endsWith("index.jsp")) {
			throw new BackendServer.ApiError(404, "no such page: " + r.path);
		}
		String userId = pageUser(r);
		StringBuilder body = new StringBuilder("<h1>积分商城</h1><p id=\"credit\">");
		body.append(userId == null ? "登录后查看金币" : "我的金币：" + creditOf(userId)).append("</p><ul>");
		for (Object o : mall) {
			Map<String, Object> item = (Map<String, Object>) o;
			body.append("<li>").append(item.get("name")).append(" ").append(item.get("price")).append("金币</li>");
		}
		body.append("</ul><p id=\"from\">").append(r.str("from") == null ? "" : r.str("from")).append("</p>");
		return html("积分商城", body.toString(), "if (window.Platform) { Platform.loadFinish(); }");
	}

	/** A point-wall app's file: a few placeholder bytes named after the package. */
	private Object pointWallFile(BackendServer.Request r) throws BackendServer.ApiError {
		String name = r.path.substring(r.path.lastIndexOf('/') + 1);
		String pkg = name.endsWith(".apk") ? name.substring(0, name.length() - 4) : name;
		if (offered(pkg) == null) {
			throw new BackendServer.ApiError(CODE_NOT_OFFERED, "no such app: " + pkg);
		}
		return new BackendServer.Raw(200, "application/vnd.android.package-archive",
				("placeholder package " + pkg).getBytes(StandardCharsets.UTF_8));
	}

	private static BackendServer.Raw html(String title, String body, String script) {
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
				+ body + "<script>" + script + "</script></body></html>";
		return new BackendServer.Raw(200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	// ---- helpers ----

	private LocalDate day() {
		return today != null ? today : LocalDate.now();
	}

	private Map<String, Object> offered(String pkgName) {
		for (Map<String, Object> app : pointWall) {
			if (String.valueOf(app.get("pkgname")).equals(pkgName)) {
				return app;
			}
		}
		return null;
	}

	private int creditOf(String userId) {
		Map<String, Object> user = AccountApi.of(server) == null ? null : AccountApi.of(server).userById(userId);
		if (user != null) {
			return (int) number(user.get("credit"), 0);
		}
		Integer own = ownCredit.get(userId);
		return own == null ? 0 : own;
	}

	private void addCredit(String userId, int coin) {
		int credit = creditOf(userId) + coin;
		Map<String, Object> fields = new LinkedHashMap<>();
		fields.put("credit", credit);
		if (AccountApi.of(server) == null || !AccountApi.of(server).updateUser(userId, fields)) {
			ownCredit.put(userId, credit);
		}
	}

	private int remindOf(String userId) {
		Map<String, Object> user = AccountApi.of(server) == null ? null : AccountApi.of(server).userById(userId);
		if (user != null) {
			return (int) number(user.get("checkinremind"), 0);
		}
		Integer own = ownRemind.get(userId);
		return own == null ? 0 : own;
	}

	/** A page load's user: as for requests, or from the phead header the app sends with the load. */
	private String pageUser(BackendServer.Request r) {
		String userId = AccountApi.userOf(server, r);
		String phead = r.headers.get("phead");
		if (userId == null && phead != null && phead.trim().startsWith("{")) {
			Object token = Json.obj(phead).get("access_token");
			if (token != null) {
				userId = AccountApi.userOfToken(server, String.valueOf(token));
			}
		}
		return userId;
	}
}
