/*
 * Replacement of the app's own server, for tests and local runs only (it never ships in the app).
 * Written from the app's calls in RestHttpClient: an in-memory HTTP API under /api answering in the
 * envelope MyAsyncHttpResponseHandler reads ({"status","message","data"}, with ErrorCode's codes),
 * the Qiniu stand-in's uploads at /upload, stored files at "/<key>" of any host (also as a proxy),
 * and the chat WebSocket (Chat). Only operators' data comes from stubs/server/seed.json, and the
 * pictures it names from stubs/server/pictures.
 */
package utserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.velmenia.utracker.ErrorCode;

import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Answers the app's HTTP API from in-memory tables that the constructor fills from the seed file
 * and the pictures folder beside it. After filling them, the constructor registers the routes,
 * starts the HTTP server and then starts the chat socket, waiting until that socket listens.
 * handle sends /api/ paths to api, which merges query and form fields into one map. It finds the
 * route by "METHOD path", or else by the path minus its last segment, which becomes the id. It
 * then wraps the result, or the Fail or other exception it throws, in the status/message/data
 * envelope, always with HTTP 200. Route bodies, upload token checks, file reads and Chat all lock
 * this object, so the tables change one request at a time. New rows take ids from the one counter
 * seq, which starts above the seed's highest user, goal and activity id.
 */
public class Server {
	static final Gson GSON = new Gson();
	static final long DAY = 24 * 3600 * 1000L;
	static final int PAGE = 20, MAX_GOALS = 20, MAX_GOAL_NAME = 20;
	/** Points for a goal's first check-in of a day, and a day's cap (UConfig.moneyToUbi, MAX_MONEY_POINT). */
	static final int POINTS_PER_GOAL = 10, POINTS_PER_DAY = 40;
	/** Errors the client has no code for (shown as a network error). */
	static final int BAD_REQUEST = 400, NO_SESSION = 401, FORBIDDEN = 403, NOT_FOUND = 404, CONFLICT = 409;

	/** A refused request: status is one of ErrorCode's codes where the client knows the case. */
	static class Fail extends RuntimeException {
		final int code;

		Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	// Rows. User and Goal keep the JSON names of UserTable and GoalVo so seed.json reads into them.
	static class User {
		Integer userId, height, weight;
		String account, password, nickname, gender = "k", sign = "", image = "", background = "", uuid, phone, sinaUid,
				tencentOpenId, sessionToken, roles, phoneinfo, contacts = "";
		int active, money;
	}

	static class Goal {
		int goalId, type, modifier, creator;
		long v1, v2;
		String name, extra = "", logo;
		Set<Integer> members = new LinkedHashSet<>();
	}

	static class Done {
		int uid, gid, gain;
		long time;
	}

	static class Post {
		int id, uid, gid, type;
		String content, img, source;
		String[] options = {};
		long time;
		Map<Integer, Long> diggs = new LinkedHashMap<>();
		Map<Integer, Integer> votes = new LinkedHashMap<>();
		Map<Integer, Long> voteTimes = new HashMap<>();
	}

	static class Comment {
		int id, pid, uid;
		String content;
		long time;
	}

	static class Msg {
		int id, from, to;
		String msg, icon;
		long time;
		boolean read;
	}

	static class Mail {
		int id, to, from, type, post;
		String content, val;
		long time;
		boolean read;
	}

	/** A money activity; its days count from the day the server started. */
	static class Activity {
		int id, gid, type, minNum, maxNum, applyMoney, aTotalMoney, applyStartDay, applyEndDay, startDay, endDay;
		String aName, aDescribe, aPicSrc = "";
		Set<Integer> joined = new LinkedHashSet<>();
	}

	static class Category {
		int category;
		String title, content, image;
		int[] goals;
	}

	static class Seed {
		List<User> users;
		List<Goal> goals;
		List<Activity> activities;
		List<Category> categories;
		List<String> blockedWords;
		JsonElement apps, version, share;
	}

	final Map<Integer, User> users = new LinkedHashMap<>();
	final Map<Integer, Goal> goals = new LinkedHashMap<>();
	final List<Done> dones = new ArrayList<>();
	final Map<Integer, Post> posts = new LinkedHashMap<>();
	final Map<Integer, Comment> comments = new LinkedHashMap<>();
	final Map<Integer, Msg> msgs = new LinkedHashMap<>();
	final Map<Integer, Mail> mails = new LinkedHashMap<>();
	final Map<Integer, Activity> activities = new LinkedHashMap<>();
	/** follower -> followed users */
	final Map<Integer, Set<Integer>> follows = new HashMap<>();
	/** "from/to/goal/day" of each poke */
	final Set<String> pokes = new HashSet<>();
	/** "me/other" -> the last chat id that "me" removed from the conversation */
	final Map<String, Integer> cleared = new HashMap<>();
	/** uid -> {phone, code} sent by "SMS" (printed) and not yet verified */
	final Map<Integer, String[]> sms = new HashMap<>();
	/** "app/uid", "loc/uid", "step/uid" -> uploaded records */
	final Map<String, List<JsonElement>> stats = new HashMap<>();
	/** reports, bug reports and store orders, kept for the operators */
	final List<Object> inbox = new ArrayList<>();
	final Set<String> uploadTokens = new HashSet<>();
	final Map<String, byte[]> files = new HashMap<>();
	final Seed seed;
	final long firstDay;
	final SecureRandom random = new SecureRandom();
	int seq;

	interface Route {
		Object run(Req r);
	}

	final Map<String, Route> routes = new HashMap<>();
	final HttpServer http;
	final Chat chat;

	public Server(int port, int socketPort, String seedFile) throws IOException, InterruptedException {
		try (Reader in = Files.newBufferedReader(Paths.get(seedFile))) {
			seed = GSON.fromJson(in, Seed.class);
		}
		// The pictures the seed names, a placeholder of one colour each, served at their URLs' paths.
		try (DirectoryStream<Path> pictures = Files.newDirectoryStream(Paths.get(seedFile).resolveSibling("pictures"))) {
			for (Path p : pictures) files.put(p.getFileName().toString().replace(".png", ""), Files.readAllBytes(p));
		}
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		firstDay = c.getTimeInMillis();
		for (User u : seed.users) {
			u.sessionToken = token();
			users.put(u.userId, u);
			seq = Math.max(seq, u.userId);
		}
		for (Goal g : seed.goals) {
			g.members.add(g.creator);
			goals.put(g.goalId, g);
			seq = Math.max(seq, g.goalId);
		}
		for (Activity a : seed.activities) {
			activities.put(a.id, a);
			seq = Math.max(seq, a.id);
		}
		routes();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "utserver-http");
			t.setDaemon(true);
			return t;
		}));
		http.start();
		chat = new Chat(this, socketPort);
		chat.start();
		chat.started.await();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public int socketPort() {
		return chat.getPort();
	}

	/** The code last "sent by SMS" to this phone number by /phone/input, or null. */
	public synchronized String smsCode(String phone) {
		return sms.values().stream().filter(s -> s[0].equals(phone)).map(s -> s[1]).findFirst().orElse(null);
	}

	/** Whether a chat socket is signed in as this user (a private message reaches only those). */
	public synchronized boolean online(int userId) {
		return chat.getConnections().stream().anyMatch(w -> Integer.valueOf(userId).equals(w.getAttachment()));
	}

	public void stop() throws InterruptedException {
		http.stop(0);
		chat.stop();
	}

	// ------------------------------ HTTP ------------------------------

	/** One request: its id (the path's last segment where the route has none), fields and session. */
	class Req {
		final HttpExchange ex;
		final String id;
		final Map<String, String> p;
		final User user;

		Req(HttpExchange ex, String id, Map<String, String> p, User user) {
			this.ex = ex;
			this.id = id;
			this.p = p;
			this.user = user;
		}

		String s(String k) {
			return p.get(k);
		}

		int i(String k) {
			String v = p.get(k);
			return v == null || v.isEmpty() ? 0 : Integer.parseInt(v.trim());
		}

		long l(String k) {
			String v = p.get(k);
			return v == null || v.isEmpty() ? 0 : Long.parseLong(v.trim());
		}

		int id() {
			return Integer.parseInt(id);
		}

		User me() {
			if (user == null) throw new Fail(NO_SESSION, "not logged in");
			return user;
		}

		int uid() {
			return user == null ? 0 : user.userId;
		}

		/** Starts the user's session (the cookie loopj keeps) and answers the user as UserTable. */
		Object login(User u) {
			ex.getResponseHeaders().add("Set-Cookie", "UTSESSION=" + u.sessionToken + "; Path=/");
			return userJson(u, true);
		}

		String base() {
			return "http://" + ex.getRequestHeaders().getFirst("Host") + "/api";
		}
	}

	void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
			if (path.startsWith("/api/")) {
				api(ex, method, path.substring(4));
			} else if (path.equals("/upload") && method.equals("POST")) {
				upload(ex);
			} else {
				byte[] file;
				synchronized (this) {
					file = files.get(path.substring(1));
				}
				if (file == null) send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
				else send(ex, 200, "application/octet-stream", file);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	void api(HttpExchange ex, String method, String path) throws IOException {
		Map<String, String> p = new HashMap<>();
		form(ex.getRequestURI().getRawQuery(), p);
		form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
		Object data;
		int status = 0;
		String message = "ok";
		synchronized (this) {
			Route route = routes.get(method + " " + path);
			String id = null;
			if (route == null) {
				int k = path.lastIndexOf('/');
				id = path.substring(k + 1);
				route = routes.get(method + " " + path.substring(0, Math.max(k, 0)));
			}
			if (route == null) {
				send(ex, 404, "text/plain", ("no route " + method + " " + path).getBytes(StandardCharsets.UTF_8));
				return;
			}
			try {
				data = route.run(new Req(ex, id, p, session(ex)));
			} catch (Fail f) {
				status = f.code;
				message = f.getMessage();
				data = null;
			} catch (RuntimeException e) {
				status = BAD_REQUEST;
				message = String.valueOf(e);
				data = null;
			}
		}
		Object body = o("status", status, "message", message, "data", data == null ? new JsonObject() : data);
		send(ex, 200, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
	}

	static void form(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int k = kv.indexOf('=');
			if (k > 0) into.put(decode(kv.substring(0, k)), decode(kv.substring(k + 1)));
		}
	}

	static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	User session(HttpExchange ex) {
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		Matcher m = Pattern.compile("UTSESSION=([\\w-]+)").matcher(cookie == null ? "" : cookie);
		if (!m.find()) return null;
		return users.values().stream().filter(u -> m.group(1).equals(u.sessionToken)).findFirst().orElse(null);
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	/** The Qiniu stand-in's multipart POST: token (one that /users/upload-token gave), key (optional), file. */
	void upload(HttpExchange ex) throws IOException {
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
		Map<String, byte[]> parts = new HashMap<>();
		if (b.find()) {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
			for (String part : body.split(Pattern.quote("--" + b.group(1)))) {
				int h = part.indexOf("\r\n\r\n");
				Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part.substring(0, Math.max(h, 0)));
				if (h < 0 || !name.find()) continue;
				String value = part.substring(h + 4);
				parts.put(name.group(1), value.substring(0, value.length() - (value.endsWith("\r\n") ? 2 : 0)).getBytes(StandardCharsets.ISO_8859_1));
			}
		}
		String answer;
		int code = 200;
		synchronized (this) {
			String token = text(parts.get("token")), key = parts.containsKey("key") ? text(parts.get("key")) : "Fu" + token().replace("-", "").substring(0, 20);
			// An upload token from /users/upload-token is never removed, so it works for any
			// number of uploads while this server runs. Qiniu's upload tokens carry an expiry in
			// their policy.
			if (!uploadTokens.contains(token) || !parts.containsKey("file")) {
				code = 401;
				answer = GSON.toJson(o("error", "bad token or no file"));
			} else {
				// An upload under a key that is already stored replaces the old bytes without a
				// check. Qiniu by default refuses to overwrite an existing key that holds
				// different content unless the token's policy names that key.
				files.put(key, parts.get("file"));
				answer = GSON.toJson(o("hash", key, "key", key));
			}
		}
		send(ex, code, "application/json", answer.getBytes(StandardCharsets.UTF_8));
	}

	static String text(byte[] b) {
		return b == null ? null : new String(b, StandardCharsets.UTF_8);
	}

	// ------------------------------ helpers ------------------------------

	static Map<String, Object> o(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static <T> List<T> page(List<T> list, int page) {
		return list.subList(Math.min(list.size(), page * PAGE), Math.min(list.size(), page * PAGE + PAGE));
	}

	static <T> List<T> newestFirst(Collection<T> rows, Predicate<T> keep) {
		List<T> list = rows.stream().filter(keep).collect(Collectors.toList());
		Collections.reverse(list);
		return list;
	}

	static String fmt(long t) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t));
	}

	static String day(long t) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(t));
	}

	static String today() {
		return day(System.currentTimeMillis());
	}

	static boolean filled(String s) {
		return s != null && !s.isEmpty();
	}

	String token() {
		return new UUID(random.nextLong(), random.nextLong()).toString();
	}

	User user(int id) {
		User u = users.get(id);
		if (u == null) throw new Fail(ErrorCode.MSG_TYPE_ERROR_4, "no such user");
		return u;
	}

	Goal goal(int id) {
		Goal g = goals.get(id);
		if (g == null) throw new Fail(NOT_FOUND, "no such goal");
		return g;
	}

	Post post(int id) {
		Post p = posts.get(id);
		if (p == null) throw new Fail(NOT_FOUND, "no such post");
		return p;
	}

	Activity activity(int id) {
		Activity a = activities.get(id);
		if (a == null) throw new Fail(NOT_FOUND, "no such activity");
		return a;
	}

	Set<Integer> following(int uid) {
		return follows.computeIfAbsent(uid, k -> new LinkedHashSet<>());
	}

	Set<Integer> fans(int uid) {
		return follows.entrySet().stream().filter(e -> e.getValue().contains(uid)).map(Map.Entry::getKey).collect(Collectors.toCollection(LinkedHashSet::new));
	}

	Stream<Done> dones(int uid, int gid) {
		return dones.stream().filter(d -> d.uid == uid && (gid == 0 || d.gid == gid));
	}

	boolean doneOn(int uid, int gid, String day) {
		return dones(uid, gid).anyMatch(d -> day(d.time).equals(day));
	}

	/** Days in a row up to today (or yesterday, while today is still open) with the goal achieved. */
	int streak(int uid, int gid) {
		Set<String> days = dones(uid, gid).map(d -> day(d.time)).collect(Collectors.toSet());
		long t = System.currentTimeMillis();
		if (!days.contains(day(t))) t -= DAY;
		int n = 0;
		for (; days.contains(day(t)); t -= DAY) n++;
		return n;
	}

	int pointsToday(int uid) {
		return dones(uid, 0).filter(d -> day(d.time).equals(today())).mapToInt(d -> d.gain).sum();
	}

	long diggsOn(int uid) {
		return posts.values().stream().filter(p -> p.uid == uid).mapToInt(p -> p.diggs.size()).sum();
	}

	long commentsOf(Predicate<Comment> keep) {
		return comments.values().stream().filter(keep).count();
	}

	Post addPost(int uid, int gid, int type, String content, String img, String source, String[] options) {
		Post p = new Post();
		p.id = ++seq;
		p.uid = uid;
		p.gid = gid;
		p.type = type;
		p.content = content == null ? "" : content;
		p.img = img == null ? "" : img;
		p.source = source;
		p.options = options == null ? new String[0] : options;
		p.time = System.currentTimeMillis();
		posts.put(p.id, p);
		return p;
	}

	void mail(int to, int from, int type, String content, int post) {
		if (to == from) return;
		Mail m = new Mail();
		m.id = ++seq;
		m.to = to;
		m.from = from;
		m.type = type;
		m.content = content;
		m.post = post;
		m.val = post > 0 ? GSON.toJson(o("post", post)) : "";
		m.time = System.currentTimeMillis();
		mails.put(m.id, m);
	}

	Msg chat(int from, int to, String text, String icon) {
		user(to);
		Msg m = new Msg();
		m.id = ++seq;
		m.from = from;
		m.to = to;
		m.msg = text == null ? "" : text;
		m.icon = icon;
		m.time = System.currentTimeMillis();
		msgs.put(m.id, m);
		return m;
	}

	boolean between(Msg m, int me, int other) {
		return (m.from == me && m.to == other || m.from == other && m.to == me) && m.id > cleared.getOrDefault(me + "/" + other, 0);
	}

	void checkGoalRoom(User u) {
		if (goals.values().stream().filter(g -> g.members.contains(u.userId)).count() >= MAX_GOALS)
			throw new Fail(ErrorCode.MSG_TYPE_ERROR_1005, "at most " + MAX_GOALS + " goals");
	}

	// ------------------------------ answers in the client's vo shapes ------------------------------

	/** UserTable; another user's row leaves out what only its owner may see. */
	Object userJson(User u, boolean own) {
		JsonObject j = GSON.toJsonTree(u).getAsJsonObject();
		for (String k : new String[]{"roles", "phoneinfo", "contacts", "money"}) j.remove(k);
		if (!own) for (String k : new String[]{"account", "password", "uuid", "phone", "sessionToken"}) j.remove(k);
		return j;
	}

	/** GoalVo as seen by viewer; done and puked are about subject (the listed user) today. */
	Object goalJson(Goal g, int viewer, int subject) {
		return o("goalId", g.goalId, "type", g.type, "modifier", g.modifier, "extra", g.extra, "v1", g.v1, "v2", g.v2, "name", g.name,
				"logo", g.logo, "pi", g.members.size(), "joined", g.members.contains(viewer),
				"done", doneOn(subject, g.goalId, today()) ? 1 : 0,
				"puked", pokes.contains(viewer + "/" + subject + "/" + g.goalId + "/" + today()) ? 1 : 0);
	}

	Map<String, Object> diggJson(Post p, int uid, long time, String content) {
		User u = users.get(uid);
		return o("uid", uid, "nickname", u.nickname, "postId", p.id, "image", u.image, "content", content, "lasttime", fmt(time));
	}

	/** GoalPostVo as seen by viewer. */
	Object postJson(Post p, int viewer) {
		User u = users.get(p.uid);
		Goal g = goals.get(p.gid);
		Map<String, Object> m = o("postId", p.id, "userName", u.nickname, "userLogo", u.image, "userId", p.uid, "content", p.content,
				"img", p.img, "goalId", p.gid, "goalType", g.type, "goalName", g.name, "totalAchieve", dones(p.uid, p.gid).count(),
				"postType", p.type, "continuous", streak(p.uid, p.gid), "timestamp", fmt(p.time),
				"diggusers", p.diggs.entrySet().stream().map(e -> diggJson(p, e.getKey(), e.getValue(), p.content)).toArray(),
				"diggcnt", p.diggs.size(), "commentNum", commentsOf(c -> c.pid == p.id),
				"vote_choice_number", p.options.length, "voted", p.votes.containsKey(viewer), "votedIndex", p.votes.getOrDefault(viewer, 0));
		for (int i = 0; i < p.options.length && i < 4; i++) {
			int choice = i;
			m.put("vote" + (i + 1) + "_name", p.options[i]);
			m.put("vote" + (i + 1) + "_number", p.votes.values().stream().filter(v -> v == choice).count());
		}
		return m;
	}

	Object commentJson(Comment c) {
		User u = users.get(c.uid);
		return o("cid", c.id, "uid", c.uid, "uname", u.nickname, "ulogo", u.image, "nickname", u.nickname, "content", c.content,
				"lasttime", fmt(c.time));
	}

	/** MsgVo, as the socket delivers a private message and /chats/history lists it. */
	Object msgJson(Msg m) {
		User u = users.get(m.from);
		return o("c", "private", "userId", m.from, "toid", m.to, "msg", m.msg, "chooseIcon", m.icon, "nickName", u.nickname,
				"uname", u.nickname, "ulogo", u.image, "lasttime", fmt(m.time), "chatId", m.id);
	}

	Object mailJson(Mail m) {
		User u = users.get(m.from);
		return o("mid", m.id, "uid", String.valueOf(m.from), "uname", u.nickname, "ulogo", u.image, "content", m.content, "val", m.val,
				"date", fmt(m.time), "status", m.read ? 1 : 0, "type", m.type, "digg_post_id", m.type == 2 ? m.post : 0);
	}

	Map<String, Object> followJson(User u, int viewer) {
		return o("userId", u.userId, "nickname", u.nickname, "image", u.image, "isFollow", following(viewer).contains(u.userId) ? 1 : 0);
	}

	long at(int day) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(firstDay);
		c.add(Calendar.DAY_OF_MONTH, day);
		return c.getTimeInMillis();
	}

	/** {apply start, apply end, start, end} of an activity, each end the last second of its day. */
	long[] times(Activity a) {
		return new long[]{at(a.applyStartDay), at(a.applyEndDay + 1) - 1000, at(a.startDay), at(a.endDay + 1) - 1000};
	}

	/** ActivityVo: its state follows ActivityVo's STATE_ codes. */
	Object activityJson(Activity a, int viewer) {
		long[] t = times(a);
		long now = System.currentTimeMillis();
		int state = now < t[0] ? 0 : now <= t[1] ? 1 : now < t[2] ? 2 : now <= t[3] ? 4 : 5;
		return o("id", a.id, "gid", a.gid, "type", a.type, "state", state, "aName", a.aName, "aDescribe", a.aDescribe, "aPicSrc", a.aPicSrc,
				"applyStartTime", fmt(t[0]), "applyEndTime", fmt(t[1]), "startTime", fmt(t[2]), "endTime", fmt(t[3]), "serverTime", fmt(now),
				"minNum", a.minNum, "maxNum", a.maxNum, "currentNum", a.joined.size(), "joined", a.joined.contains(viewer) ? 1 : 0,
				"aTotalMoney", a.aTotalMoney, "applyMoney", a.applyMoney, "gname", goals.containsKey(a.gid) ? goals.get(a.gid).name : null);
	}

	/** TIMELINE_POST_TYPE_: 1 achievements, 2 with a picture, 3 text only, 4 all but achievements, else all. */
	static boolean ofType(Post p, int type) {
		switch (type) {
			case 1: return p.type == 1000;
			case 2: return filled(p.img);
			case 3: return p.type != 1000 && !filled(p.img);
			case 4: return p.type != 1000;
			default: return true;
		}
	}

	Object feed(Req r, Predicate<Post> keep) {
		return page(newestFirst(posts.values(), p -> keep.test(p) && ofType(p, r.i("type"))), r.i("page")).stream()
				.map(p -> postJson(p, r.uid())).toArray();
	}

	/** A user's own feed: their posts, those of whom they follow and those in their goals. */
	Predicate<Post> news(int uid) {
		return p -> p.uid == uid || following(uid).contains(p.uid) || goals.get(p.gid).members.contains(uid);
	}

	Object plaza(Req r) {
		return o("top", goals.values().stream().filter(g -> filled(g.logo)).sorted(Comparator.comparingInt(g -> -g.members.size())).limit(5)
				.map(g -> o("goal_id", g.goalId, "goal_name", g.name, "image", g.logo)).toArray(), "list", seed.categories);
	}

	Object bind(Req r, boolean sina) {
		User u = r.me();
		String uid = r.s("uid");
		if (!filled(uid)) throw new Fail(BAD_REQUEST, "uid needed");
		if (users.values().stream().anyMatch(x -> x != u && uid.equals(sina ? x.sinaUid : x.tencentOpenId)))
			throw new Fail(CONFLICT, "bound to another user");
		if (sina) u.sinaUid = uid;
		else u.tencentOpenId = uid;
		u.nickname = r.s("nickname");
		u.image = r.s("image");
		u.active = 1;
		return userJson(u, true);
	}

	Object socialLogin(Req r, boolean sina) {
		String uid = r.s("uid");
		return r.login(users.values().stream().filter(x -> uid != null && uid.equals(sina ? x.sinaUid : x.tencentOpenId)).findFirst()
				.orElseThrow(() -> new Fail(ErrorCode.MSG_TYPE_ERROR_4, "no user bound")));
	}

	User newUser() {
		User u = new User();
		u.userId = ++seq;
		u.nickname = "用户" + u.userId;
		u.sessionToken = token();
		users.put(u.userId, u);
		return u;
	}

	// ------------------------------ routes: RestHttpClient's paths ------------------------------

	void on(String route, Route r) {
		routes.put(route, r);
	}

	/** A route whose answer carries no data (the client's ResultNull). */
	void act(String route, Consumer<Req> r) {
		on(route, q -> {
			r.accept(q);
			return null;
		});
	}

	void routes() {
		// accounts and profiles
		on("POST /uuid/register", r -> {
			String uuid = r.s("uuid");
			User u = users.values().stream().filter(x -> uuid != null && uuid.equals(x.uuid)).findFirst().orElse(null);
			if (u == null) {
				u = newUser();
				u.uuid = u.account = uuid;
				u.password = token();
			}
			return r.login(u);
		});
		on("POST /uuid/bind", r -> {
			User u = r.me();
			String name = r.s("name");
			if (!filled(name) || !filled(r.s("password"))) throw new Fail(BAD_REQUEST, "name and password needed");
			if (users.values().stream().anyMatch(x -> x != u && name.equals(x.account))) throw new Fail(ErrorCode.MSG_TYPE_ERROR_3, "name taken");
			u.account = name;
			u.password = r.s("password");
			u.active = 1;
			return null;
		});
		on("POST /login", r -> {
			String name = r.s("name"), phone = r.s("phone");
			User u = users.values().stream().filter(x -> name != null ? name.equals(x.account) : phone != null && phone.equals(x.phone))
					.findFirst().orElseThrow(() -> new Fail(ErrorCode.MSG_TYPE_ERROR_4, "no such user"));
			if (!Objects.equals(u.password, r.s("password"))) throw new Fail(ErrorCode.LOGIN_PASSWORD_ERROR, "wrong password");
			return r.login(u);
		});
		on("POST /sina/bind", r -> bind(r, true));
		on("POST /tencent/bind", r -> bind(r, false));
		on("POST /sina/login", r -> socialLogin(r, true));
		on("POST /tencent/login", r -> socialLogin(r, false));
		act("POST /phone", r -> r.me().phoneinfo = r.s("phone"));
		on("GET /phone/input", r -> {
			User u = r.me();
			String phone = r.s("phone");
			if (!filled(phone)) throw new Fail(ErrorCode.BINDING_PHONE_NEED_NUMBER, "no phone number");
			if (users.values().stream().anyMatch(x -> x != u && phone.equals(x.phone))) throw new Fail(ErrorCode.BINDING_PHONE_DUPLICATE, "phone taken");
			String code = String.format("%04d", random.nextInt(10000));
			sms.put(u.userId, new String[]{phone, code});
			System.out.println("[utserver] SMS to " + phone + ": " + code);
			return true;
		});
		on("GET /phone/verify", r -> {
			User u = r.me();
			String[] sent = sms.get(u.userId);
			if (sent == null || !sent[1].equals(r.s("token"))) throw new Fail(ErrorCode.BINDING_PHONE_NOT_VERIFIED, "wrong code");
			u.phone = sent[0];
			sms.remove(u.userId);
			return null;
		});
		on("POST /changenickname", r -> {
			User u = r.me();
			if (!filled(r.s("nickname")) || r.s("nickname").trim().isEmpty()) return o("msg", ErrorCode.MSG_TYPE_ERROR_1001);
			u.nickname = r.s("nickname");
			u.image = r.s("image");
			u.sign = r.s("sign");
			u.background = r.s("bg");
			u.height = r.i("height");
			u.weight = r.i("weight");
			u.gender = r.s("gender");
			return o("msg", 0);
		});
		on("GET /profile", r -> {
			User u = user(r.id());
			int me = r.uid();
			return o("user", userJson(u, u.userId == me),
					"goals", goals.values().stream().filter(g -> g.members.contains(u.userId)).map(g -> goalJson(g, me, u.userId)).toArray(),
					"newscnt", posts.values().stream().filter(p -> p.uid == u.userId).count(), "followerscnt", following(u.userId).size(),
					"fanscnt", fans(u.userId).size(), "isfollow", fans(u.userId).contains(me) ? 1 : 0,
					"commentcnt", commentsOf(c -> posts.get(c.pid).uid == u.userId), "diggcnt", diggsOn(u.userId), "moneypoint", u.money,
					"isShowNews", true, "isShowMsg", true, "isShowStore", true, "isShowUbi", true, "phoneinfo", u.phoneinfo);
		});
		on("GET /users/roles", r -> {
			if (!filled(r.me().roles)) throw new Fail(FORBIDDEN, "no roles");
			return r.me().roles;
		});
		on("GET /users/upload-token", r -> {
			r.me();
			String t = token();
			uploadTokens.add(t);
			return t;
		});
		on("GET /users/stat", r -> {
			User u = r.me();
			return o("tpoint", dones(u.userId, 0).mapToInt(d -> d.gain).sum(), "posts", posts.values().stream().filter(p -> p.uid == u.userId).count(),
					"chats", commentsOf(c -> c.uid == u.userId), "digged", diggsOn(u.userId), "goals", dones(u.userId, 0).count(), "moneypoint", u.money);
		});
		on("GET /users/rank", r -> {
			List<User> ranked = users.values().stream().filter(u -> dones(u.userId, 0).count() > 0)
					.sorted(Comparator.comparingLong(u -> -dones(u.userId, 0).count())).collect(Collectors.toList());
			List<Object> list = new ArrayList<>();
			for (User u : ranked)
				list.add(o("userId", u.userId, "all_goals", dones(u.userId, 0).count(), "nickname", u.nickname, "rank", list.size() + 1,
						"max_continuous_goals", goals.keySet().stream().mapToInt(g -> streak(u.userId, g)).max().orElse(0)));
			return list;
		});
		on("GET /users/popular", r -> users.values().stream().filter(u -> u.userId != r.uid())
				.sorted(Comparator.comparingInt(u -> -fans(u.userId).size())).limit(PAGE).map(u -> followJson(u, r.uid())).toArray());
		on("GET /users/newest", r -> newestFirst(users.values(), u -> u.userId != r.uid()).stream().limit(PAGE).map(u -> followJson(u, r.uid())).toArray());
		act("POST /users/contacts", r -> r.me().contacts = String.valueOf(r.s("data")));
		on("GET /users/contacts-friends", r -> users.values().stream().filter(u -> u != r.me() && filled(u.phone) && r.me().contacts.contains(u.phone))
				.map(u -> {
					Map<String, Object> m = followJson(u, r.uid());
					m.put("phone_number", u.phone);
					return m;
				}).toArray());
		on("GET /search", r -> {
			String q = String.valueOf(r.s("data"));
			return o("userVo", users.values().stream().filter(u -> u.nickname != null && u.nickname.contains(q) || q.equals(u.phone))
					.map(u -> userJson(u, false)).toArray());
		});
		on("POST /follow/user", r -> {
			User to = user(r.id());
			if (to == r.me()) throw new Fail(BAD_REQUEST, "cannot follow oneself");
			following(r.me().userId).add(to.userId);
			return null;
		});
		act("DELETE /follow/user", r -> following(r.me().userId).remove(r.id()));
		on("GET /follow/user", r -> following(user(r.id()).userId).stream().map(id -> followJson(users.get(id), r.uid())).toArray());
		on("GET /follow/fans", r -> fans(user(r.id()).userId).stream().map(id -> followJson(users.get(id), r.uid())).toArray());

		// goals and achievements
		on("POST /goals/create", r -> {
			User u = r.me();
			String name = String.valueOf(r.s("name")).trim();
			if (name.isEmpty() || seed.blockedWords.stream().anyMatch(name::contains)) throw new Fail(ErrorCode.INVALID_GOAL_NAME, "name refused");
			if (name.length() > MAX_GOAL_NAME) throw new Fail(ErrorCode.TOO_LONG_GOAL_NAME, "name too long");
			if (goals.values().stream().anyMatch(g -> g.name.equalsIgnoreCase(name))) throw new Fail(ErrorCode.DUPLICATE_GOAL_NAME, "name taken");
			checkGoalRoom(u);
			Goal g = new Goal();
			g.goalId = ++seq;
			g.name = name;
			g.type = r.i("type");
			g.modifier = r.i("modifier");
			g.v1 = r.l("v1");
			g.v2 = r.l("v2");
			g.extra = r.s("extra");
			g.creator = u.userId;
			g.members.add(u.userId);
			goals.put(g.goalId, g);
			return g.goalId;
		});
		on("POST /goals/join", r -> {
			User u = r.me();
			Goal g = goal(r.id());
			if (!g.members.contains(u.userId)) {
				checkGoalRoom(u);
				g.members.add(u.userId);
			}
			return goalJson(g, u.userId, u.userId);
		});
		on("POST /goals/quit", r -> {
			User u = r.me();
			Goal g = goal(r.id());
			if (activities.values().stream().anyMatch(a -> a.gid == g.goalId && a.joined.contains(u.userId) && System.currentTimeMillis() <= times(a)[3]))
				throw new Fail(ErrorCode.ACTIVITY_NO_EXIT_GOAL_ERROR, "goal of a running activity");
			g.members.remove(u.userId);
			return null;
		});
		on("POST /goals/done", r -> {
			User u = r.me();
			Goal g = goal(r.id());
			if (!g.members.contains(u.userId)) throw new Fail(ErrorCode.MSG_TYPE_ERROR_106, "join the goal first");
			int before = pointsToday(u.userId), gain = 0;
			if (!doneOn(u.userId, g.goalId, today())) { // a second check-in of the day (a late sync) changes nothing
				gain = Math.max(0, Math.min(POINTS_PER_GOAL, POINTS_PER_DAY - before));
				Done d = new Done();
				d.uid = u.userId;
				d.gid = g.goalId;
				d.gain = gain;
				d.time = System.currentTimeMillis();
				dones.add(d);
				u.money += gain;
				addPost(u.userId, g.goalId, 1000, r.s("comment"), r.s("imgurl"), null, null);
			}
			return o("gid", g.goalId, "moneyPoint", u.money, "moneyPointMax", before + gain, "moneyPointTemp", gain);
		});
		on("GET /goals/past", r -> dones(r.me().userId, 0).map(d -> o("finishDate", fmt(d.time), "goalId", d.gid)).toArray());
		on("GET /goals/info", r -> goalJson(goal(r.id()), r.uid(), r.uid()));
		on("POST /goals/search", r -> {
			String q = String.valueOf(r.s("d")).trim().toLowerCase();
			return page(goals.values().stream().filter(g -> g.name.toLowerCase().contains(q)).collect(Collectors.toList()), r.i("page"))
					.stream().map(g -> goalJson(g, r.uid(), r.uid())).toArray();
		});
		on("POST /goals/puke", r -> {
			User u = r.me(), to = user(r.i("user_id"));
			Goal g = goal(r.i("goal_id"));
			pokes.add(u.userId + "/" + to.userId + "/" + g.goalId + "/" + today());
			mail(to.userId, u.userId, 0, u.nickname + " 戳了你一下：该完成「" + g.name + "」啦", 0);
			return null;
		});
		on("GET /goals/news", r -> feed(r, p -> p.gid == r.id()));
		on("GET /goals/timeline", r -> {
			int my = r.i("my"), uid = my == 2 ? r.i("uid") : r.uid();
			return feed(r, my == 1 ? news(uid) : p -> p.uid == uid);
		});
		on("GET /timeline", r -> feed(r, news(r.me().userId)));
		on("GET /share/achievements", r -> dones.size());

		// posts, comments, likes and polls
		on("POST /post/create", r -> {
			User u = r.me();
			Goal g = goal(r.i("goal_id"));
			String[] options = r.s("extra") == null ? null : GSON.fromJson(r.s("extra"), String[].class);
			Post p = addPost(u.userId, g.goalId, options == null ? 1001 : 1002, r.s("content"), r.s("img"), r.s("source"), options);
			// a post that is the goal's own proof (a picture, a picture with text, a poll) achieves it
			boolean proof = g.type == 5 && filled(p.img) || g.type == 12 && filled(p.img) && filled(p.content) || g.type == 14 && options != null;
			return o("done", proof && g.members.contains(u.userId) && !doneOn(u.userId, g.goalId, today()), "voteIndex", 0);
		});
		on("DELETE /post/it", r -> {
			Post p = post(r.id());
			if (p.uid != r.me().userId) throw new Fail(FORBIDDEN, "not your post");
			comments.values().removeIf(c -> c.pid == p.id);
			posts.remove(p.id);
			return null;
		});
		on("GET /post/one", r -> postJson(post(r.id()), r.uid()));
		on("GET /post/comments", r -> page(comments.values().stream().filter(c -> c.pid == r.id()).collect(Collectors.toList()), r.i("page"))
				.stream().map(this::commentJson).toArray());
		on("POST /comment/create", r -> {
			User u = r.me();
			Post p = post(r.i("post_id"));
			if (!filled(r.s("content"))) throw new Fail(BAD_REQUEST, "empty comment");
			Comment c = new Comment();
			c.id = ++seq;
			c.pid = p.id;
			c.uid = u.userId;
			c.content = r.s("content");
			c.time = System.currentTimeMillis();
			comments.put(c.id, c);
			mail(p.uid, u.userId, 3, u.nickname + " 评论了你：" + c.content, p.id);
			return commentJson(c);
		});
		on("DELETE /comment/it", r -> {
			Comment c = comments.get(r.id());
			if (c == null) throw new Fail(NOT_FOUND, "no such comment");
			if (c.uid != r.me().userId && posts.get(c.pid).uid != r.me().userId) throw new Fail(FORBIDDEN, "not your comment");
			comments.remove(c.id);
			return null;
		});
		on("POST /digg/do", r -> {
			User u = r.me();
			Post p = post(r.id());
			if (p.diggs.containsKey(u.userId)) throw new Fail(CONFLICT, "already liked");
			p.diggs.put(u.userId, System.currentTimeMillis());
			mail(p.uid, u.userId, 2, u.nickname + " 赞了你的动态", p.id);
			return null;
		});
		on("GET /post/diggs", r -> {
			Post p = post(r.id());
			return p.diggs.entrySet().stream().map(e -> diggJson(p, e.getKey(), e.getValue(), p.content)).toArray();
		});
		on("GET /digg/users", r -> {
			List<Object> list = new ArrayList<>();
			for (Post p : newestFirst(posts.values(), p -> p.uid == r.me().userId))
				p.diggs.forEach((uid, time) -> list.add(diggJson(p, uid, time, p.content)));
			return list;
		});
		on("POST /post/vote", r -> {
			User u = r.me();
			Post p = post(r.i("post_id"));
			int choice = r.i("choice");
			if (choice < 0 || choice >= p.options.length) throw new Fail(BAD_REQUEST, "no such choice");
			boolean first = !p.votes.containsKey(u.userId);
			if (first) {
				p.votes.put(u.userId, choice);
				p.voteTimes.put(u.userId, System.currentTimeMillis());
			}
			Goal g = goals.get(p.gid);
			return o("done", first && g.type == 14 && g.members.contains(u.userId) && !doneOn(u.userId, g.goalId, today()),
					"voteIndex", p.votes.get(u.userId));
		});
		on("GET /post/vote", r -> {
			Post p = post(r.id());
			return p.votes.entrySet().stream().map(e -> {
				Map<String, Object> m = diggJson(p, e.getKey(), p.voteTimes.get(e.getKey()), p.options[e.getValue()]);
				m.put("choice", e.getValue());
				return m;
			}).toArray();
		});
		act("POST /post/report", r -> inbox.add(o("report", post(r.id()).id, "by", r.me().userId, "reason", r.s("reason"))));
		act("POST /post/bug", r -> inbox.add(o("bug", r.s("data"), "by", r.uid())));

		// the community
		on("GET /plaza", this::plaza);
		on("GET /areana/plazav1", this::plaza);
		on("GET /areana/plazav2", this::plaza);
		on("GET /areana/areanahotgoal", r -> goals.values().stream().sorted(Comparator.comparingInt(g -> -g.members.size()))
				.map(g -> newestFirst(posts.values(), p -> p.gid == g.goalId).stream().findFirst().orElse(null)).filter(Objects::nonNull)
				.limit(10).map(p -> postJson(p, r.uid())).toArray());
		// category 0 (the search screen opened without one): the goals that all categories recommend
		on("GET /plaza/category", r -> seed.categories.stream().filter(c -> r.id() == 0 || c.category == r.id()).flatMapToInt(c -> Arrays.stream(c.goals)).distinct()
				.mapToObj(goals::get).filter(Objects::nonNull).map(g -> goalJson(g, r.uid(), r.uid())).toArray());
		on("POST /share/create", r -> {
			Post p = post(r.i("post_id"));
			return o("title", goals.get(p.gid).name, "description", p.content, "url", r.base() + "/post/one/" + p.id);
		});
		on("POST /share/goal", r -> {
			Goal g = goal(r.i("goal_id"));
			return o("title", g.name, "description", g.members.size() + "人参与", "url", r.base() + "/goals/info/" + g.goalId);
		});
		on("POST /share/more", r -> seed.share);

		// chat and mail
		on("GET /chats/history", r -> {
			List<Msg> shown = page(newestFirst(msgs.values(), m -> between(m, r.me().userId, r.id())), r.i("page"));
			shown.forEach(m -> m.read |= m.to == r.me().userId); // the chat shows them: read, as the list's badge expects
			return shown.stream().map(this::msgJson).toArray();
		});
		on("GET /chats/people-talked", r -> {
			int me = r.me().userId;
			Map<Integer, Msg> last = new LinkedHashMap<>();
			for (Msg m : newestFirst(msgs.values(), m -> m.from == me || m.to == me)) {
				int other = m.from == me ? m.to : m.from;
				if (between(m, me, other)) last.putIfAbsent(other, m);
			}
			return last.entrySet().stream().map(e -> {
				User u = users.get(e.getKey());
				return o("c", "private", "userId", u.userId, "nickName", u.nickname, "ulogo", u.image, "lastmsg", e.getValue().msg,
						"lasttime", fmt(e.getValue().time), "chatId", e.getValue().id,
						"unread", msgs.values().stream().filter(m -> !m.read && m.to == me && between(m, me, u.userId)).count());
			}).toArray();
		});
		on("GET /chats/unread", r -> msgs.values().stream().filter(m -> !m.read && m.to == r.me().userId && between(m, m.to, m.from)).count());
		on("POST /chats/read", r -> {
			Msg m = msgs.get(r.id());
			if (m == null || m.to != r.me().userId) throw new Fail(NOT_FOUND, "no such message");
			m.read = true;
			return null;
		});
		on("POST /chats/remove", r -> {
			int me = r.me().userId;
			msgs.values().stream().filter(m -> m.to == me && m.from == r.id()).forEach(m -> m.read = true);
			cleared.put(me + "/" + r.id(), seq);
			return null;
		});
		on("GET /mail/unread", r -> mails.values().stream().filter(m -> m.to == r.me().userId && !m.read).count());
		on("GET /mail/all", r -> {
			List<Mail> mine = newestFirst(mails.values(), m -> m.to == r.me().userId);
			Object[] answer = mine.stream().map(this::mailJson).toArray();
			mine.forEach(m -> m.read = true);
			return answer;
		});
		on("DELETE /mail/it", r -> {
			Mail m = mails.get(r.id());
			if (m == null || m.to != r.me().userId) throw new Fail(NOT_FOUND, "no such mail");
			mails.remove(m.id);
			return null;
		});

		// money activities, the store and more apps
		on("GET /activity/money-list", r -> activities.values().stream().map(a -> activityJson(a, r.uid())).toArray());
		on("POST /activity/money-join", r -> {
			User u = r.me();
			Activity a = activity(r.id());
			long[] t = times(a);
			long now = System.currentTimeMillis();
			if (a.joined.contains(u.userId)) throw new Fail(ErrorCode.ACTIVITY_DUPLICATE_JOIN, "already joined");
			if (now > t[3]) throw new Fail(ErrorCode.ACTIVITY_EXPIRED_DATE, "activity over");
			if (now < t[0] || now > t[1]) throw new Fail(ErrorCode.ACTIVITY_NO_DAY_ERROR, "not open for applications");
			if (a.joined.size() >= a.maxNum) throw new Fail(ErrorCode.ACTIVITY_MAX_REACHED, "activity full");
			if (!filled(u.phone)) throw new Fail(ErrorCode.ACTIVITY_PHONE_VERIFY, "bind a phone first");
			if (u.money < a.applyMoney) throw new Fail(ErrorCode.ACTIVITY_NO_MONEY, "not enough points");
			u.money -= a.applyMoney;
			a.joined.add(u.userId);
			return null;
		});
		on("GET /activity/money-details", r -> {
			Activity a = activity(r.id());
			List<Object> days = new ArrayList<>();
			for (int n = a.startDay; n <= a.endDay; n++) {
				String day = day(at(n));
				days.add(o("show", at(n) <= System.currentTimeMillis() ? 1 : 0, "date", day, "list", a.joined.stream()
						.filter(uid -> doneOn(uid, a.gid, day)).sorted(Comparator.comparing(uid -> uid != r.uid())).toArray()));
			}
			return days;
		});
		on("POST /market/exchange", r -> {
			User u = r.me();
			int points = r.i("scores");
			if (points <= 0 || !filled(r.s("name"))) throw new Fail(BAD_REQUEST, "product and points needed");
			if (u.money < points) throw new Fail(ErrorCode.ACTIVITY_NO_MONEY, "not enough points");
			u.money -= points;
			inbox.add(o("order", r.s("name"), "by", u.userId, "points", points));
			return null;
		});
		on("GET /more-apps", r -> seed.apps);
		on("GET /version", r -> seed.version);

		// recorded statistics
		act("POST /stats/app", r -> stats.computeIfAbsent("app/" + r.me().userId, k -> new ArrayList<>())
				.addAll(Arrays.asList(GSON.fromJson(r.s("d"), JsonElement[].class))));
		act("POST /stats/loc", r -> stats.computeIfAbsent("loc/" + r.me().userId, k -> new ArrayList<>())
				.addAll(Arrays.asList(GSON.fromJson(r.s("d"), JsonElement[].class))));
		act("POST /stats/step", r -> stats.computeIfAbsent("step/" + r.me().userId, k -> new ArrayList<>())
				.add(GSON.toJsonTree(o("start", r.l("start"), "end", r.l("end"), "number", r.l("number")))));
		on("GET /stats/download", r -> stats.getOrDefault("app/" + r.me().userId, Collections.emptyList()));
	}
}
