/*
 * Carlife home area of the backend stand-in (the app's live service can't be had), service
 * live_service: the home data of the request's city (funid 1: banners, the icon row, the around
 * services, the ad page, the gift bell, the headline-refresh entry and the info feed rows (the info
 * cards), from data/home-data.json, chosen and worded by the phead's cityid), the gift lists of
 * the gift pages (funid 6, by "type": 3 the home bar's gifts, 4 the gas recharge gifts), one info
 * card of a style for the home info list (funid 36, the cards of that style served in turn), the
 * record of service icon clicks (funid 44, kept in a list) and the Taobao affiliate id of a user
 * (funid 48, one per user or device), plus the pictures these name (home/img/<name>.png, plain
 * coloured images made on request).
 */
package backend;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public final class HomeApi implements BackendServer.Module {

	public static final String SERVICE = "live_service";
	public static final int FUNID_HOME = 1;
	public static final int FUNID_GIFTS = 6;
	public static final int FUNID_INFO_CARD = 36;
	public static final int FUNID_ICON_CLICK = 44;
	public static final int FUNID_TAOBAOKE_ID = 48;
	private static final String IMAGE_PATH = "home/img/";

	private final Map<String, Object> cities;
	private final double bannerScrollTime;
	private final List<Object> banners;
	private final List<Object> icons;
	private final List<Object> around;
	private final Map<String, Object> smallBell;
	private final Map<String, Object> headlineRefresh;
	private final List<Object> gifts;
	private final List<Object> infoCards;
	private final String taobaokePrefix;

	private volatile String adHtml;
	/** How many info cards of each style were served, so the next request gets the next card. */
	private final Map<Integer, Integer> servedCards = new LinkedHashMap<>();
	private final List<Map<String, Object>> iconClicks = Collections.synchronizedList(new ArrayList<>());
	private final Map<String, String> taobaokeIds = new LinkedHashMap<>();
	private BackendServer server;

	@SuppressWarnings("unchecked")
	public HomeApi() {
		Map<String, Object> data = (Map<String, Object>) BackendServer.data("home-data.json");
		cities = (Map<String, Object>) data.get("cities");
		bannerScrollTime = ((Number) data.get("banner_scroll_time")).doubleValue();
		adHtml = String.valueOf(data.get("adh5"));
		banners = (List<Object>) data.get("banners");
		icons = (List<Object>) data.get("icons");
		around = (List<Object>) data.get("around");
		smallBell = (Map<String, Object>) data.get("small_bell");
		headlineRefresh = (Map<String, Object>) data.get("head_line_refresh");
		gifts = (List<Object>) data.get("gifts");
		infoCards = (List<Object>) data.get("info_cards");
		taobaokePrefix = String.valueOf(data.get("taobaoke_prefix"));
	}

	@Override
	public void register(BackendServer server) {
		this.server = server;
		server.on(SERVICE, FUNID_HOME, this::home);
		server.on(SERVICE, FUNID_GIFTS, this::gifts);
		server.on(SERVICE, FUNID_INFO_CARD, this::infoCard);
		server.on(SERVICE, FUNID_ICON_CLICK, this::iconClick);
		server.on(SERVICE, FUNID_TAOBAOKE_ID, this::taobaokeId);
		server.onPath(IMAGE_PATH, this::image);
	}

	// ---- public methods for tests ----

	/** The ad page the home shows under its icons ("" for none); "{city}" reads as the city's name. */
	public void setAdHtml(String html) {
		adHtml = html == null ? "" : html;
	}

	/** The name of a city code of the home data, or null for an unknown code. */
	public String cityName(String cityId) {
		Object name = cityId == null ? null : cities.get(cityId);
		return name == null ? null : String.valueOf(name);
	}

	/** The names of the icon row ("icons") or of the around services ("around") a city's home shows. */
	public List<String> itemNames(String list, String cityId) {
		List<String> out = new ArrayList<>();
		for (Object o : "icons".equals(list) ? icons : around) {
			Map<String, Object> e = entry(o, cityId, cityName(cityId));
			if (e != null) {
				out.add(String.valueOf(e.get("name")));
			}
		}
		return out;
	}

	/** The titles of a city's home banners (type 0) or of its gifts of a type (3 or 4). */
	public List<String> bannerTitles(int type, String cityId) {
		List<String> out = new ArrayList<>();
		for (Object o : type == 0 ? banners : gifts) {
			Map<String, Object> e = entry(o, cityId, cityName(cityId));
			if (e != null && (type == 0 || ((Number) e.get("type")).intValue() == type)) {
				out.add(String.valueOf(e.get("title")));
			}
		}
		return out;
	}

	/** The titles of the info feed rows a city's home shows, in order. */
	public List<String> infoTitles(String cityId) {
		List<String> out = new ArrayList<>();
		for (Object o : infoCards) {
			Map<String, Object> e = entry(o, cityId, cityName(cityId));
			if (e != null) {
				out.add(String.valueOf(e.get("title")));
			}
		}
		return out;
	}

	/** Copies of the recorded icon clicks ("icontype", "name", "user"), oldest first. */
	public List<Map<String, Object>> iconClicks() {
		synchronized (iconClicks) {
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> click : iconClicks) {
				out.add(new LinkedHashMap<>(click));
			}
			return out;
		}
	}

	// ---- endpoints ----

	private Object home(BackendServer.Request r) {
		String cityId = cityId(r);
		String city = cityName(cityId);
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("pageid", r.num("pageid", 0));
		out.put("banner_scroll_time", bannerScrollTime);
		List<Object> bannerList = new ArrayList<>();
		for (Object o : banners) {
			Map<String, Object> banner = entry(o, cityId, city);
			if (banner != null) {
				bannerList.add(banner(banner));
			}
		}
		out.put("bannerlist", bannerList);
		out.put("top_small_icon", items(icons, cityId, city));
		out.put("arountlist", items(around, cityId, city));
		out.put("adh5", city == null ? adHtml.replace("{city}", "") : adHtml.replace("{city}", city));
		out.put("small_bell", item(smallBell));
		out.put("head_line_refresh", item(headlineRefresh));
		List<Object> infoList = new ArrayList<>();
		for (Object o : infoCards) {
			Map<String, Object> card = entry(o, cityId, city);
			if (card != null) {
				infoList.add(infoCardOf(card));
			}
		}
		out.put("infolist", infoList);
		out.put("tabbadgelist", new ArrayList<>());
		out.put("show_popup", 0);
		return out;
	}

	private Object gifts(BackendServer.Request r) {
		int type = r.num("type", 3);
		String cityId = cityId(r);
		String city = cityName(cityId);
		List<Object> list = new ArrayList<>();
		for (Object o : gifts) {
			Map<String, Object> gift = entry(o, cityId, city);
			if (gift != null && ((Number) gift.get("type")).intValue() == type) {
				list.add(banner(gift));
			}
		}
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("type", type);
		out.put("bannerlist", list);
		return out;
	}

	@SuppressWarnings("unchecked")
	private synchronized Object infoCard(BackendServer.Request r) {
		int style = r.num("style", -1);
		int pos = r.num("pos", 0);
		List<Map<String, Object>> ofStyle = new ArrayList<>();
		for (Object o : infoCards) {
			Map<String, Object> card = (Map<String, Object>) o;
			if (((Number) card.get("style")).intValue() == style) {
				ofStyle.add(card);
			}
		}
		List<Object> list = new ArrayList<>();
		if (!ofStyle.isEmpty()) {
			int served = servedCards.getOrDefault(style, 0);
			servedCards.put(style, served + 1);
			list.add(infoCardOf(ofStyle.get((served + Math.max(pos, 0)) % ofStyle.size())));
		}
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("list", list);
		return out;
	}

	private Object iconClick(BackendServer.Request r) {
		Map<String, Object> click = new LinkedHashMap<>();
		click.put("icontype", r.num("icontype", 0));
		click.put("name", r.str("name"));
		click.put("user", user(r));
		iconClicks.add(click);
		return new LinkedHashMap<>();
	}

	private synchronized Object taobaokeId(BackendServer.Request r) {
		String user = user(r);
		String id = taobaokeIds.get(user);
		if (id == null) {
			id = taobaokePrefix + (1000 + taobaokeIds.size());
			taobaokeIds.put(user, id);
		}
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("taobaoke_id", id);
		return out;
	}

	/** A plain picture in a colour of its name: banners and gifts wide, icons square. */
	private Object image(BackendServer.Request r) {
		String name = r.path.substring(r.path.lastIndexOf('/') + 1).replace(".png", "");
		boolean wide = name.startsWith("banner") || name.startsWith("gift") || name.startsWith("info");
		BufferedImage img = new BufferedImage(wide ? 320 : 96, wide ? 160 : 96, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", bytes);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return new BackendServer.Raw(200, "image/png", bytes.toByteArray());
	}

	// ---- helpers ----

	/** The phead's cityid, "" when the app knows no city yet. */
	private static String cityId(BackendServer.Request r) {
		Map<String, Object> phead = r.map("phead");
		Object id = phead == null ? null : phead.get("cityid");
		return id == null ? "" : String.valueOf(id);
	}

	/** The signed-in user, else the session token, else the device. */
	private String user(BackendServer.Request r) {
		String user = AccountApi.userOf(server, r);
		if (user == null) {
			user = r.token();
		}
		if (user == null) {
			Map<String, Object> phead = r.map("phead");
			user = phead == null || phead.get("phoneid") == null ? "" : String.valueOf(phead.get("phoneid"));
		}
		return user;
	}

	/**
	 * A copy of a data entry worded for the city, or null when it is not shown there: entries
	 * naming "cities" show in those alone, "per_city" entries in every known city.
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> entry(Object o, String cityId, String city) {
		Map<String, Object> e = (Map<String, Object>) o;
		List<Object> only = (List<Object>) e.get("cities");
		if (only != null && !only.contains(cityId)) {
			return null;
		}
		if (Boolean.TRUE.equals(e.get("per_city")) && city == null) {
			return null;
		}
		return (Map<String, Object>) Json.parse(Json.write(e).replace("{city}", city == null ? "" : city));
	}

	private List<Object> items(List<Object> entries, String cityId, String city) {
		List<Object> out = new ArrayList<>();
		for (Object o : entries) {
			Map<String, Object> e = entry(o, cityId, city);
			if (e != null) {
				out.add(item(e));
			}
		}
		return out;
	}

	/** An icon entry as the app reads it: the value as launch JSON text, the picture as a URL. */
	private Map<String, Object> item(Map<String, Object> e) {
		Map<String, Object> item = new LinkedHashMap<>();
		item.put("id", e.get("id"));
		item.put("action", e.get("action"));
		item.put("name", e.get("name"));
		item.put("icon", imageUrl(e.get("img")));
		item.put("af_icon", imageUrl(e.get("img")));
		item.put("value", Json.write(e.get("value")));
		if (e.get("badge") != null) {
			item.put("badge", e.get("badge"));
		}
		return item;
	}

	/** A banner or gift as the app reads it (show_type 1): picture URL and launch JSON text. */
	private Map<String, Object> banner(Map<String, Object> e) {
		Map<String, Object> banner = new LinkedHashMap<>();
		banner.put("id", e.get("id"));
		banner.put("title", e.get("title"));
		banner.put("show_type", e.get("show_type"));
		banner.put("imgurl", imageUrl(e.get("img")));
		banner.put("launch_params", Json.write(e.get("launch_params")));
		return banner;
	}

	private Map<String, Object> infoCardOf(Map<String, Object> card) {
		Map<String, Object> out = new LinkedHashMap<>();
		Object id = card.get("id");
		out.put("id", id);
		out.put("title", card.get("title"));
		out.put("img", imageUrl(card.get("img")));
		out.put("publish_time", new SimpleDateFormat("MM-dd").format(new Date()));
		out.put("summary", card.get("summary"));
		out.put("source", card.get("source"));
		out.put("style", card.get("style"));
		out.put("tag", card.get("tag"));
		out.put("reading", card.get("reading"));
		List<Object> thumbs = new ArrayList<>();
		int count = card.get("thumbs") == null ? 1 : ((Number) card.get("thumbs")).intValue();
		for (int i = 0; i < count; i++) {
			thumbs.add(imageUrl(card.get("img") + "_" + i));
		}
		out.put("thumb_list", thumbs);
		out.put("show_stat_list", new ArrayList<>());
		out.put("click_stat_list", new ArrayList<>());
		Map<String, Object> params = new LinkedHashMap<>();
		params.put("htmlUrl", server.baseUrl() + "discovery_service/common?funid=12&detailid=" + id);
		params.put("title", card.get("title"));
		Map<String, Object> launch = new LinkedHashMap<>();
		launch.put("launch", "launch_vc_webView");
		launch.put("launchParams", params);
		out.put("action", Json.write(launch));
		out.put("html", "");
		out.put("share_url", "");
		// 1: tapping the card fetches another one of its style in its place
		out.put("type", 1);
		return out;
	}

	private String imageUrl(Object name) {
		return server.baseUrl() + IMAGE_PATH + name + ".png";
	}
}
