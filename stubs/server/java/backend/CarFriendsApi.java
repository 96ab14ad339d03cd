/*
 * Car-friends area of the backend stand-in (the app's own server can't be had), service
 * carfriends_service (a name of this stand-in's choosing: the app's module names none): group
 * types, groups, notes and replies. Funids: 1 the group types, 2 the groups of a type (paged),
 * 3 join and 4 quit a group (kept per user), 5 a group with its notes (paged, newest first), 6 a
 * note with its replies (paged, by floor), 7 a new note, 8 a reply to a note or to one of its
 * replies, 9 delete one's own note or reply, 10 report a note or reply, 11 the hot words, 12 search
 * (the groups and the notes a keyword is found in, notes paged), 13 the featured page (banners,
 * featured groups, featured notes paged), 14 the pictures of a new note or reply (a multipart POST
 * of the files with noteid or replyid); the pictures are served at carfriends_service/picture/<id>.
 * Writes need a signed-in user: the user of the request's session (AccountApi), or the token
 * itself when no account module runs. Groups, notes and replies are seeded from
 * data/carfriends-groups.json and data/carfriends-notes.json.
 */
package backend;

import static backend.BackendServer.slice;
import static backend.Json.num;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class CarFriendsApi implements BackendServer.Module {

	public static final String SERVICE = "carfriends_service";
	private static final String PICTURE_PATH = SERVICE + "/picture/";

	/** A delete of someone else's note or reply. */
	public static final int CODE_NOT_AUTHOR = 403;
	/** An unknown (or deleted) group, note or reply. */
	public static final int CODE_NOT_FOUND = 404;
	/** A note without a title or text. */
	public static final int CODE_EMPTY_NOTE = 1001;

	private static final int TARGET_NOTE = 1;
	private static final int TARGET_REPLY = 2;

	private final int pageSize;
	private final List<Map<String, Object>> types = new ArrayList<>();
	/** Groups by id: id, typeid, name, icon, introduction, usercount (members before the stand-in's own), featured. */
	private final Map<Long, Map<String, Object>> groups = new LinkedHashMap<>();
	/** The users who joined each group. */
	private final Map<Long, Set<String>> members = new LinkedHashMap<>();
	/** Notes by id: id, groupid, title, content, userid, username, usericon, time, location, pictures, featured. */
	private final Map<Long, Map<String, Object>> notes = new LinkedHashMap<>();
	/** Replies by note id, by floor: id, noteid, floor, content, userid, username, usericon, time, pictures, replyfloor, replycontent. */
	private final Map<Long, List<Map<String, Object>>> replies = new LinkedHashMap<>();
	private final List<Map<String, Object>> banners = new ArrayList<>();
	private final List<String> hotwords = new ArrayList<>();
	/** Reports made: id, type, userid. */
	private final List<Map<String, Object>> reports = new ArrayList<>();
	/** Uploaded pictures by id, with their content types. */
	private final Map<Long, byte[]> pictures = new LinkedHashMap<>();
	private final Map<Long, String> pictureTypes = new LinkedHashMap<>();
	private long nextNoteId = 2001;
	private long nextReplyId = 6001;
	private long nextPictureId = 1;
	private BackendServer server;

	@SuppressWarnings("unchecked")
	public CarFriendsApi() {
		Map<String, Object> groupData = (Map<String, Object>) BackendServer.data("carfriends-groups.json");
		pageSize = ((Number) groupData.get("page_size")).intValue();
		for (Object o : (List<Object>) groupData.get("types")) {
			types.add((Map<String, Object>) o);
		}
		for (Object o : (List<Object>) groupData.get("groups")) {
			Map<String, Object> group = new LinkedHashMap<>((Map<String, Object>) o);
			long id = num(group.get("id"));
			groups.put(id, group);
			members.put(id, new HashSet<>());
		}
		for (Object o : (List<Object>) groupData.get("banners")) {
			banners.add((Map<String, Object>) o);
		}
		for (Object o : (List<Object>) groupData.get("hotwords")) {
			hotwords.add(String.valueOf(o));
		}
		Map<String, Object> noteData = (Map<String, Object>) BackendServer.data("carfriends-notes.json");
		for (Object o : (List<Object>) noteData.get("notes")) {
			Map<String, Object> note = new LinkedHashMap<>((Map<String, Object>) o);
			long id = num(note.get("id"));
			List<Map<String, Object>> noteReplies = new ArrayList<>();
			Object seeded = note.remove("replies");
			if (seeded instanceof List) {
				for (Object r : (List<Object>) seeded) {
					Map<String, Object> reply = new LinkedHashMap<>((Map<String, Object>) r);
					reply.put("noteid", id);
					fillReplyTo(noteReplies, reply);
					noteReplies.add(reply);
				}
			}
			if (!(note.get("pictures") instanceof List)) {
				note.put("pictures", new ArrayList<>());
			}
			notes.put(id, note);
			replies.put(id, noteReplies);
		}
	}

	@Override
	public void register(BackendServer server) {
		this.server = server;
		server.on(SERVICE, 1, this::groupTypes);
		server.on(SERVICE, 2, this::groupsOfType);
		server.on(SERVICE, 3, r -> joinOrQuit(r, true));
		server.on(SERVICE, 4, r -> joinOrQuit(r, false));
		server.on(SERVICE, 5, this::groupNotes);
		server.on(SERVICE, 6, this::noteDetail);
		server.on(SERVICE, 7, this::createNote);
		server.on(SERVICE, 8, this::reply);
		server.on(SERVICE, 9, this::delete);
		server.on(SERVICE, 10, this::report);
		server.on(SERVICE, 11, r -> {
			Map<String, Object> out = new LinkedHashMap<>();
			out.put("hotwords", new ArrayList<>(hotwords));
			return out;
		});
		server.on(SERVICE, 12, this::search);
		server.on(SERVICE, 13, this::featured);
		server.on(SERVICE, 14, this::uploadPictures);
		server.onPath(PICTURE_PATH, this::picture);
	}

	// ---- public methods for tests ----

	/** True once the user joined the group (and did not quit it since). */
	public synchronized boolean isMember(long groupId, String userId) {
		Set<String> users = members.get(groupId);
		return users != null && userId != null && users.contains(userId);
	}

	/** Copies of a group's notes, newest first. */
	public synchronized List<Map<String, Object>> notesOfGroup(long groupId) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> note : notesNewestFirst()) {
			if (num(note.get("groupid")) == groupId) {
				out.add(new LinkedHashMap<>(note));
			}
		}
		return out;
	}

	/** Copies of a note's replies, by floor. */
	public synchronized List<Map<String, Object>> repliesOf(long noteId) {
		List<Map<String, Object>> out = new ArrayList<>();
		List<Map<String, Object>> list = replies.get(noteId);
		if (list != null) {
			for (Map<String, Object> reply : list) {
				out.add(new LinkedHashMap<>(reply));
			}
		}
		return out;
	}

	/** Copies of the reports made so far. */
	public synchronized List<Map<String, Object>> reports() {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> report : reports) {
			out.add(new LinkedHashMap<>(report));
		}
		return out;
	}

	// ---- endpoints ----

	private synchronized Object groupTypes(BackendServer.Request r) {
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("types", new ArrayList<>(types));
		return out;
	}

	private synchronized Object groupsOfType(BackendServer.Request r) {
		long typeId = r.num("typeid", -1);
		String user = AccountApi.userOf(server, r);
		List<Map<String, Object>> found = new ArrayList<>();
		for (Map<String, Object> group : groups.values()) {
			if (num(group.get("typeid")) == typeId) {
				found.add(groupJson(group, user));
			}
		}
		return page(found, r.num("page", 0), "groups");
	}

	private synchronized Object joinOrQuit(BackendServer.Request r, boolean join) throws BackendServer.ApiError {
		String user = AccountApi.requireUser(server, r);
		long groupId = r.num("groupid", -1);
		if (!groups.containsKey(groupId)) {
			throw new BackendServer.ApiError(CODE_NOT_FOUND, "车友圈不存在");
		}
		if (join) {
			members.get(groupId).add(user);
		} else {
			members.get(groupId).remove(user);
		}
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("groupid", groupId);
		out.put("joinstate", join ? 1 : 0);
		return out;
	}

	private synchronized Object groupNotes(BackendServer.Request r) throws BackendServer.ApiError {
		long groupId = r.num("groupid", -1);
		Map<String, Object> group = groups.get(groupId);
		if (group == null) {
			throw new BackendServer.ApiError(CODE_NOT_FOUND, "车友圈不存在");
		}
		String user = AccountApi.userOf(server, r);
		List<Map<String, Object>> found = new ArrayList<>();
		for (Map<String, Object> note : notesNewestFirst()) {
			if (num(note.get("groupid")) == groupId) {
				found.add(noteJson(note, user));
			}
		}
		Map<String, Object> out = page(found, r.num("page", 0), "notes");
		out.put("group", groupJson(group, user));
		return out;
	}

	private synchronized Object noteDetail(BackendServer.Request r) throws BackendServer.ApiError {
		long noteId = r.num("noteid", -1);
		Map<String, Object> note = notes.get(noteId);
		if (note == null) {
			throw new BackendServer.ApiError(CODE_NOT_FOUND, "帖子不存在或已删除");
		}
		String user = AccountApi.userOf(server, r);
		List<Map<String, Object>> found = new ArrayList<>();
		for (Map<String, Object> reply : replies.get(noteId)) {
			found.add(replyJson(reply, user));
		}
		Map<String, Object> out = page(found, r.num("page", 0), "replies");
		out.put("note", noteJson(note, user));
		return out;
	}

	private synchronized Object createNote(BackendServer.Request r) throws BackendServer.ApiError {
		String user = AccountApi.requireUser(server, r);
		long groupId = r.num("groupid", -1);
		if (!groups.containsKey(groupId)) {
			throw new BackendServer.ApiError(CODE_NOT_FOUND, "车友圈不存在");
		}
		String title = trim(r.str("title"));
		String content = trim(r.str("content"));
		if (title.isEmpty() || content.isEmpty()) {
			throw new BackendServer.ApiError(CODE_EMPTY_NOTE, "标题和内容不能为空");
		}
		Map<String, Object> note = new LinkedHashMap<>();
		long id = nextNoteId++;
		note.put("id", id);
		note.put("groupid", groupId);
		note.put("title", title);
		note.put("content", content);
		putAuthor(note, user);
		note.put("time", System.currentTimeMillis());
		note.put("location", trim(r.str("location")));
		note.put("pictures", new ArrayList<>());
		note.put("featured", false);
		notes.put(id, note);
		replies.put(id, new ArrayList<>());
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("note", noteJson(note, user));
		return out;
	}

	private synchronized Object reply(BackendServer.Request r) throws BackendServer.ApiError {
		String user = AccountApi.requireUser(server, r);
		long noteId = r.num("noteid", -1);
		List<Map<String, Object>> noteReplies = replies.get(noteId);
		if (!notes.containsKey(noteId) || noteReplies == null) {
			throw new BackendServer.ApiError(CODE_NOT_FOUND, "帖子不存在或已删除");
		}
		Map<String, Object> reply = new LinkedHashMap<>();
		long id = nextReplyId++;
		reply.put("id", id);
		reply.put("noteid", noteId);
		int floor = 0;
		for (Map<String, Object> other : noteReplies) {
			floor = Math.max(floor, (int) num(other.get("floor")));
		}
		reply.put("floor", floor + 1);
		reply.put("content", trim(r.str("content")));
		putAuthor(reply, user);
		reply.put("time", System.currentTimeMillis());
		reply.put("location", trim(r.str("location")));
		reply.put("pictures", new ArrayList<>());
		long replyTo = r.num("replyid", -1);
		for (Map<String, Object> other : noteReplies) {
			if (num(other.get("id")) == replyTo) {
				reply.put("replyfloor", other.get("floor"));
				reply.put("replycontent", other.get("content"));
			}
		}
		noteReplies.add(reply);
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("reply", replyJson(reply, user));
		return out;
	}

	private synchronized Object delete(BackendServer.Request r) throws BackendServer.ApiError {
		String user = AccountApi.requireUser(server, r);
		long id = r.num("id", -1);
		Map<String, Object> target = target(id, r.num("type", TARGET_NOTE));
		if (!user.equals(String.valueOf(target.get("userid")))) {
			throw new BackendServer.ApiError(CODE_NOT_AUTHOR, "只能删除自己发的内容");
		}
		if (r.num("type", TARGET_NOTE) == TARGET_REPLY) {
			replies.get(num(target.get("noteid"))).remove(target);
		} else {
			notes.remove(id);
			replies.remove(id);
		}
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("id", id);
		return out;
	}

	private synchronized Object report(BackendServer.Request r) throws BackendServer.ApiError {
		String user = AccountApi.requireUser(server, r);
		long id = r.num("id", -1);
		int type = r.num("type", TARGET_NOTE);
		target(id, type);
		Map<String, Object> report = new LinkedHashMap<>();
		report.put("id", id);
		report.put("type", type);
		report.put("userid", user);
		reports.add(report);
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("id", id);
		return out;
	}

	private synchronized Object search(BackendServer.Request r) {
		String keyword = trim(r.str("keyword"));
		String user = AccountApi.userOf(server, r);
		int pageIndex = r.num("page", 0);
		List<Map<String, Object>> foundNotes = new ArrayList<>();
		for (Map<String, Object> note : notesNewestFirst()) {
			if (!keyword.isEmpty() && (contains(note.get("title"), keyword) || contains(note.get("content"), keyword))) {
				foundNotes.add(noteJson(note, user));
			}
		}
		Map<String, Object> out = page(foundNotes, pageIndex, "notes");
		if (pageIndex == 0) {
			List<Map<String, Object>> foundGroups = new ArrayList<>();
			for (Map<String, Object> group : groups.values()) {
				if (!keyword.isEmpty() && (contains(group.get("name"), keyword) || contains(group.get("introduction"), keyword))) {
					foundGroups.add(groupJson(group, user));
				}
			}
			out.put("groups", foundGroups);
		}
		return out;
	}

	private synchronized Object featured(BackendServer.Request r) {
		String user = AccountApi.userOf(server, r);
		int pageIndex = r.num("page", 0);
		List<Map<String, Object>> found = new ArrayList<>();
		for (Map<String, Object> note : notesNewestFirst()) {
			if (Boolean.TRUE.equals(note.get("featured"))) {
				found.add(noteJson(note, user));
			}
		}
		Map<String, Object> out = page(found, pageIndex, "notes");
		if (pageIndex == 0) {
			List<Map<String, Object>> featuredGroups = new ArrayList<>();
			for (Map<String, Object> group : groups.values()) {
				if (Boolean.TRUE.equals(group.get("featured"))) {
					featuredGroups.add(groupJson(group, user));
				}
			}
			List<Map<String, Object>> shownBanners = new ArrayList<>();
			for (Map<String, Object> banner : banners) {
				if (notes.containsKey(num(banner.get("noteid")))) {
					shownBanners.add(banner);
				}
			}
			out.put("banners", shownBanners);
			out.put("groups", featuredGroups);
		}
		return out;
	}

	private synchronized Object uploadPictures(BackendServer.Request r) throws BackendServer.ApiError {
		Map<String, String> fields = new LinkedHashMap<>();
		List<byte[]> files = new ArrayList<>();
		List<String> fileTypes = new ArrayList<>();
		r.multipart(fields, files, fileTypes);
		String user = AccountApi.requireUser(AccountApi.userOfToken(server, r.token(fields)));
		Map<String, Object> target;
		if (fields.get("replyid") != null) {
			target = target(num(fields.get("replyid")), TARGET_REPLY);
		} else {
			target = target(num(fields.get("noteid")), TARGET_NOTE);
		}
		if (!user.equals(String.valueOf(target.get("userid")))) {
			throw new BackendServer.ApiError(CODE_NOT_AUTHOR, "只能给自己发的内容加图片");
		}
		@SuppressWarnings("unchecked")
		List<Object> urls = (List<Object>) target.get("pictures");
		List<Object> added = new ArrayList<>();
		for (int i = 0; i < files.size(); i++) {
			long id = nextPictureId++;
			pictures.put(id, files.get(i));
			pictureTypes.put(id, fileTypes.get(i));
			String url = server.baseUrl() + PICTURE_PATH + id;
			urls.add(url);
			added.add(url);
		}
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("pictures", added);
		return out;
	}

	private synchronized Object picture(BackendServer.Request r) throws BackendServer.ApiError {
		long id = num(r.path.substring(r.path.lastIndexOf('/') + 1));
		byte[] data = pictures.get(id);
		if (data == null) {
			return new BackendServer.Raw(404, "text/plain", "no such picture".getBytes(StandardCharsets.UTF_8));
		}
		return new BackendServer.Raw(200, pictureTypes.get(id), data);
	}

	// ---- helpers ----

	private void putAuthor(Map<String, Object> item, String user) {
		AccountApi account = AccountApi.of(server);
		Map<String, Object> info = account != null ? account.userById(user) : null;
		Object name = info != null ? info.get("petname") : null;
		item.put("userid", user);
		item.put("username", name != null && !String.valueOf(name).isEmpty() ? String.valueOf(name) : "车友" + user);
		item.put("usericon", info != null && info.get("icon") != null ? String.valueOf(info.get("icon")) : "");
	}

	/** The note (type 1) or reply (type 2) with this id. */
	private Map<String, Object> target(long id, int type) throws BackendServer.ApiError {
		if (type == TARGET_REPLY) {
			for (List<Map<String, Object>> list : replies.values()) {
				for (Map<String, Object> reply : list) {
					if (num(reply.get("id")) == id) {
						return reply;
					}
				}
			}
			throw new BackendServer.ApiError(CODE_NOT_FOUND, "回复不存在或已删除");
		}
		Map<String, Object> note = notes.get(id);
		if (note == null) {
			throw new BackendServer.ApiError(CODE_NOT_FOUND, "帖子不存在或已删除");
		}
		return note;
	}

	private static void fillReplyTo(List<Map<String, Object>> earlier, Map<String, Object> reply) {
		Object replyFloor = reply.get("replyfloor");
		if (replyFloor == null) {
			return;
		}
		for (Map<String, Object> other : earlier) {
			if (num(other.get("floor")) == num(replyFloor)) {
				reply.put("replycontent", other.get("content"));
			}
		}
	}

	private List<Map<String, Object>> notesNewestFirst() {
		List<Map<String, Object>> list = new ArrayList<>(notes.values());
		list.sort((a, b) -> Long.compare(num(b.get("time")), num(a.get("time"))));
		return list;
	}

	private Map<String, Object> groupJson(Map<String, Object> group, String user) {
		long id = num(group.get("id"));
		int noteCount = 0;
		int todayCount = 0;
		long today = startOfToday();
		for (Map<String, Object> note : notes.values()) {
			if (num(note.get("groupid")) == id) {
				noteCount++;
				if (num(note.get("time")) >= today) {
					todayCount++;
				}
			}
		}
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("id", id);
		out.put("typeid", group.get("typeid"));
		out.put("name", group.get("name"));
		out.put("icon", group.get("icon"));
		out.put("introduction", group.get("introduction"));
		out.put("usercount", num(group.get("usercount")) + members.get(id).size());
		out.put("notecount", noteCount);
		out.put("todaycount", todayCount);
		out.put("joinstate", isMember(id, user) ? 1 : 0);
		return out;
	}

	private Map<String, Object> noteJson(Map<String, Object> note, String user) {
		long groupId = num(note.get("groupid"));
		Map<String, Object> group = groups.get(groupId);
		Map<String, Object> out = new LinkedHashMap<>();
		for (String key : Arrays.asList("id", "groupid", "title", "content", "userid", "username", "usericon", "time", "location")) {
			out.put(key, note.get(key) != null ? note.get(key) : "");
		}
		out.put("groupname", group != null ? group.get("name") : "");
		out.put("replycount", replies.get(num(note.get("id"))).size());
		out.put("pictures", new ArrayList<>((List<?>) note.get("pictures")));
		out.put("isjoin", isMember(groupId, user) ? 1 : 0);
		out.put("ismine", user != null && user.equals(String.valueOf(note.get("userid"))) ? 1 : 0);
		return out;
	}

	private Map<String, Object> replyJson(Map<String, Object> reply, String user) {
		Map<String, Object> out = new LinkedHashMap<>();
		for (String key : Arrays.asList("id", "noteid", "floor", "content", "userid", "username", "usericon", "time",
				"replyfloor", "replycontent", "location")) {
			if (reply.get(key) != null) {
				out.put(key, reply.get(key));
			}
		}
		Object replyPictures = reply.get("pictures");
		out.put("pictures", replyPictures instanceof List ? new ArrayList<>((List<?>) replyPictures) : new ArrayList<>());
		out.put("ismine", user != null && user.equals(String.valueOf(reply.get("userid"))) ? 1 : 0);
		return out;
	}

	/** One page of a list under key, with hasmore. */
	private Map<String, Object> page(List<Map<String, Object>> all, int pageIndex, String key) {
		int from = Math.max(0, pageIndex) * pageSize;
		Map<String, Object> out = new LinkedHashMap<>();
		out.put(key, slice(all, from, pageSize));
		out.put("hasmore", from + pageSize < all.size());
		return out;
	}

	private static long startOfToday() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	private static boolean contains(Object text, String keyword) {
		return text != null && String.valueOf(text).toLowerCase().contains(keyword.toLowerCase());
	}

	private static String trim(String s) {
		return s == null ? "" : s.trim();
	}
}
