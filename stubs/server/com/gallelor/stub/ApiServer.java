/*
 * Stand-in for the app's API server (the real one cannot be had). A JDK HTTP server on
 * 127.0.0.1:18089 that keeps its state in memory and does the work the app asks for:
 *   /soa/<method>      the SOA calls (strings api_method_* / imm_api_method_*, base imm_app_host),
 *                      form-encoded POST, reply {"status":int,"info":text,"result":...};
 *   /ypapi/<module>    the signed calls of net.evrino.api.EvrinoApiCall (roomVerify, getUserHostRooms,
 *                      loginVerify, sendCodeLogin); it checks the sign and the timestamp and replies
 *                      {"ret":int, ...fields};
 *   /update/           the update check, served by UpdateHandler.
 * Users register with an SMS code; every SMS it "sends" is printed to its log (standard output).
 * A code (registration, phone login, one-time password) is in no reply: the app sends back the code
 * the user typed, and it is checked here against the one sent to that phone or user.
 * The organisation (departments, people, their rooms) is read from stubs/server/org.txt.
 * Each room it creates or changes is written to target/api-rooms.txt (emptied at its start) as a line
 * "room <id> <password> <type> <name>", which the meeting engine stand-in reads on every connect.
 * Card recharge is billing: it answers unpaid (405) unless a test calls acceptCards(true); no system
 * property, environment or file given from outside turns it on.
 */
package com.gallelor.stub;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class ApiServer {

	public static final int PORT = 18089;
	/** the organisation data file, relative to the project root */
	public static final String ORG_FILE = "stubs/server/org.txt";
	/**
	 * kept in the system properties so that every class loader sees the same switch, as a Boolean,
	 * which no -D option (a String) can give
	 */
	private static final String ACCEPT_CARDS = "apiserver.acceptCards";
	/** the rooms it creates or changes, for the meeting engine stand-in; relative to the project root */
	public static final String ENGINE_ROOMS = "target/api-rooms.txt";
	/** a signed call may be this far from the server's clock */
	private static final long TIMESTAMP_WINDOW = 10 * 60 * 1000L;
	/** an SMS code is good for this long */
	private static final long CODE_LIFE = 10 * 60 * 1000L;
	/** what a new personal user finds on the account */
	private static final float SIGN_UP_CREDIT = 50f;
	/** what an accepted card adds */
	private static final float CARD_VALUE = 100f;

	private static HttpServer server;

	/** Starts the server once; later calls (also from another class loader) do nothing. */
	public static synchronized void start() {
		if (server != null) {
			return;
		}
		try {
			load(ORG_FILE);
			HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
			s.createContext("/soa/", new SoaHandler());
			s.createContext("/ypapi/", new SignedHandler());
			s.createContext("/update/", new UpdateHandler());
			s.setExecutor(Executors.newCachedThreadPool());
			s.start();
			server = s;
			Files.write(Paths.get(ENGINE_ROOMS), new byte[0]);
			log("listening on 127.0.0.1:" + PORT);
		} catch (BindException e) {
			log("port " + PORT + " in use: the stand-in is already running");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Billing switch for tests: true lets card recharge credit the account. */
	public static void acceptCards(boolean accept) {
		System.getProperties().put(ACCEPT_CARDS, Boolean.valueOf(accept));
	}

	static void log(String text) {
		System.out.println("[ApiServer] " + text);
		System.out.flush();
	}

	// ------------------------------------------------------------------ state

	static class User {
		int id;
		String loginname, password, nickname, email = "", mphone;
		int userType; // 0 personal, 1 organisation person
		int deptId;
		int canMt = 1;
		float balance;
		List<JSONObject> recharges = new ArrayList<JSONObject>();
	}

	static class Room {
		int roomId, courseId;
		String name, pass;
		int loginMode = 2, roomType = 2, roomStd = 384, maxUsers;
		int hostId;
		boolean perm, course, org;
		String startTime = "", endTime = "", subject = "";
		Set<Integer> members = new LinkedHashSet<Integer>();
		Set<String> invitedPhones = new LinkedHashSet<String>();
	}

	static class Contact {
		int id, owner;
		String name, mphone;
		Set<Integer> groups = new LinkedHashSet<Integer>();
	}

	static class Group {
		int id, owner;
		String name;
	}

	static class Dept {
		int id, pid;
		String name;
	}

	static class Code {
		String code;
		long time;
		Code(String code) {
			this.code = code;
			this.time = System.currentTimeMillis();
		}
		boolean fresh() {
			return System.currentTimeMillis() - time < CODE_LIFE;
		}
	}

	static final Object lock = new Object();
	static String orgName = "", appKey = "";
	static int orgMaxUsers = 50;
	static final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	static final Map<Integer, Room> rooms = new LinkedHashMap<Integer, Room>();
	static final Map<Integer, Contact> contacts = new LinkedHashMap<Integer, Contact>();
	static final Map<Integer, Group> groups = new LinkedHashMap<Integer, Group>();
	static final Map<Integer, Dept> depts = new LinkedHashMap<Integer, Dept>();
	/** registration codes by mobile */
	static final Map<String, Code> regCodes = new HashMap<String, Code>();
	/** phone login codes by mobile */
	static final Map<String, Code> loginCodes = new HashMap<String, Code>();
	/** one-time passwords by user id */
	static final Map<Integer, Code> dynamicPasses = new HashMap<Integer, Code>();
	static final Set<String> usedCards = new HashSet<String>();
	static int nextUserId = 10001, nextRoomId = 2001, nextCourseId = 1, nextContactId = 1, nextGroupId = 1;
	static final Random random = new Random();

	private static void load(String file) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split("\\s+");
				if (f[0].equals("org")) {
					orgName = f[1];
					appKey = f[2];
					orgMaxUsers = Integer.parseInt(f[3]);
				} else if (f[0].equals("dept")) {
					Dept d = new Dept();
					d.id = Integer.parseInt(f[1]);
					d.pid = Integer.parseInt(f[2]);
					d.name = rest(line, 3);
					depts.put(d.id, d);
				} else if (f[0].equals("person")) {
					User u = new User();
					u.id = Integer.parseInt(f[1]);
					u.deptId = Integer.parseInt(f[2]);
					u.loginname = f[3];
					u.password = f[4];
					u.mphone = f[5];
					u.canMt = Integer.parseInt(f[6]);
					u.nickname = rest(line, 7);
					u.userType = 1;
					users.put(u.id, u);
				} else if (f[0].equals("room")) {
					Room r = new Room();
					r.roomId = Integer.parseInt(f[1]);
					r.pass = f[2];
					r.loginMode = Integer.parseInt(f[3]);
					r.hostId = Integer.parseInt(f[4]);
					r.roomType = Integer.parseInt(f[5]);
					r.name = rest(line, 6);
					r.perm = true;
					r.org = true;
					r.maxUsers = orgMaxUsers;
					rooms.put(r.roomId, r);
				} else if (f[0].equals("member")) {
					Room r = rooms.get(Integer.parseInt(f[1]));
					for (int i = 2; i < f.length; i++) {
						r.members.add(Integer.parseInt(f[i]));
					}
				}
			}
		} finally {
			in.close();
		}
	}

	/** tells the meeting engine stand-in a room as it is now (a later line of the same id wins) */
	static void publish(Room r) {
		String line = "room " + r.roomId + " " + r.pass + " " + (r.roomType == 1 ? 1 : 0) + " " + r.name + "\n";
		try {
			Files.write(Paths.get(ENGINE_ROOMS), line.getBytes("UTF-8"), StandardOpenOption.CREATE,
					StandardOpenOption.APPEND);
		} catch (IOException e) {
			log("cannot write " + ENGINE_ROOMS + ": " + e);
		}
	}

	/** the fields of a line from field n on (a name with spaces) */
	private static String rest(String line, int n) {
		String[] f = line.split("\\s+", n + 1);
		return f.length > n ? f[n] : "";
	}

	// ------------------------------------------------------------------ HTTP plumbing

	static Map<String, String> form(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			bytes.write(buf, 0, n);
		}
		String body = new String(bytes.toByteArray(), "UTF-8");
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			body = body.isEmpty() ? query : body + "&" + query;
		}
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			params.put(key, value);
		}
		return params;
	}

	static void send(HttpExchange ex, int code, String text) throws IOException {
		byte[] out = text.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(code, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	/** the one SOA reply shape */
	static String reply(int status, String info, Object result) {
		JSONObject o = new JSONObject(true);
		o.put("status", status);
		o.put("info", info);
		o.put("result", result);
		return JSON.toJSONString(o, com.alibaba.fastjson.serializer.SerializerFeature.WriteMapNullValue);
	}

	static int intParam(Map<String, String> p, String key, int def) {
		try {
			return Integer.parseInt(p.get(key).trim());
		} catch (Exception e) {
			return def;
		}
	}

	static String str(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v.trim();
	}

	static String newCode() {
		return String.format("%06d", random.nextInt(1000000));
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	/** parses "yyyy-MM-dd H:mm", with or without seconds; null when it is none of them */
	static Date parseTime(String s) {
		String[] patterns = { "yyyy-MM-dd H:mm:ss", "yyyy-MM-dd H:mm", "yyyy-MM-dd" };
		for (String pattern : patterns) {
			try {
				SimpleDateFormat f = new SimpleDateFormat(pattern);
				f.setLenient(false);
				return f.parse(s.trim());
			} catch (ParseException e) {
				// next pattern
			}
		}
		return null;
	}

	static float money(float f) {
		return Math.round(f * 100) / 100f;
	}

	// ------------------------------------------------------------------ lookups

	static User userByName(String name) {
		for (User u : users.values()) {
			if (name.equals(u.loginname) || name.equals(u.mphone)) {
				return u;
			}
		}
		return null;
	}

	static User userByPhone(String mphone) {
		for (User u : users.values()) {
			if (mphone.equals(u.mphone)) {
				return u;
			}
		}
		return null;
	}

	static User orgUserByPhone(String mphone) {
		User u = userByPhone(mphone);
		return u != null && u.userType == 1 ? u : null;
	}

	static Room personalRoom(User u) {
		for (Room r : rooms.values()) {
			if (r.hostId == u.id && r.perm && !r.org) {
				return r;
			}
		}
		return null;
	}

	/** a room by its id, or the personal room of the user with that mobile */
	static Room roomByKey(String key) {
		try {
			Room r = rooms.get(Integer.parseInt(key));
			if (r != null) {
				return r;
			}
		} catch (NumberFormatException e) {
			// a mobile
		}
		User u = userByPhone(key);
		return u == null ? null : personalRoom(u);
	}

	static boolean courseOpen(Room r) {
		Date end = parseTime(r.endTime);
		return end != null && end.after(new Date());
	}

	static String hostName(Room r) {
		User host = users.get(r.hostId);
		return host == null ? "" : host.nickname;
	}

	/** a room as RoomParser reads it, seen by user u (null = anonymous) */
	static JSONObject roomJson(Room r, User u) {
		JSONObject o = new JSONObject(true);
		o.put("roomId", r.roomId);
		o.put("courseId", r.courseId);
		o.put("roomName", r.name);
		o.put("roomPass", r.pass);
		o.put("isPermRoom", r.perm ? 1 : 0);
		o.put("userRole", u != null && r.hostId == u.id ? 1 : 2);
		o.put("isCourseRoom", r.course ? 1 : 0);
		o.put("startTime", r.startTime);
		o.put("hostName", hostName(r));
		return o;
	}

	/** whether user u may see room r in the join list */
	static boolean mayJoin(Room r, User u, Set<String> phones) {
		if (u != null && (r.hostId == u.id || r.members.contains(u.id))) {
			return true;
		}
		if (u != null && u.userType == 1 && r.org && r.loginMode != 0) {
			return true;
		}
		for (String phone : phones) {
			if (r.invitedPhones.contains(phone)) {
				return true;
			}
		}
		return false;
	}

	/** the fee rule: one unit per attendee per 384K of bandwidth, half again for a lecture */
	static float fee(int roomType, int roomStd, int users) {
		float f = users * (roomStd / 384f);
		if (roomType == 1) {
			f = f * 1.5f;
		}
		return money(f);
	}

	static boolean validStd(int roomStd) {
		return roomStd == 384 || roomStd == 512 || roomStd == 768 || roomStd == 1024;
	}

	static JSONObject recharge(User u, int type, float amount) {
		u.balance = money(u.balance + amount);
		JSONObject rec = new JSONObject(true);
		rec.put("rechargeTime", now());
		rec.put("rechargeType", type);
		rec.put("rechargeMoney", amount);
		rec.put("balance", u.balance);
		u.recharges.add(rec);
		return rec;
	}

	/** a user's contact groups with their contacts, then the contacts in no group */
	static JSONArray contactGroups(User u) {
		JSONArray list = new JSONArray();
		List<Contact> mine = new ArrayList<Contact>();
		for (Contact c : contacts.values()) {
			if (c.owner == u.id) {
				mine.add(c);
			}
		}
		if (mine.isEmpty()) {
			return list;
		}
		for (Group g : groups.values()) {
			if (g.owner != u.id) {
				continue;
			}
			JSONArray members = new JSONArray();
			for (Contact c : mine) {
				if (c.groups.contains(g.id)) {
					members.add(contactJson(c));
				}
			}
			JSONObject o = new JSONObject(true);
			o.put("name", g.name);
			o.put("contacts", members);
			list.add(o);
		}
		JSONArray rest = new JSONArray();
		for (Contact c : mine) {
			if (c.groups.isEmpty()) {
				rest.add(contactJson(c));
			}
		}
		JSONObject o = new JSONObject(true);
		o.put("name", "Ungrouped");
		o.put("contacts", rest);
		list.add(o);
		return list;
	}

	static JSONObject contactJson(Contact c) {
		JSONObject o = new JSONObject(true);
		o.put("id", c.id);
		o.put("name", c.name);
		o.put("mphone", c.mphone);
		return o;
	}

	static JSONObject groupJson(Group g) {
		JSONObject o = new JSONObject(true);
		o.put("gid", g.id);
		o.put("gname", g.name);
		o.put("ggrade", 0);
		return o;
	}

	/** sets a contact's groups from "4,7" (only groups of the contact's owner) */
	static void setGroups(Contact c, String gids) {
		c.groups.clear();
		for (String s : gids.split(",")) {
			try {
				Group g = groups.get(Integer.parseInt(s.trim()));
				if (g != null && g.owner == c.owner) {
					c.groups.add(g.id);
				}
			} catch (NumberFormatException e) {
				// empty part
			}
		}
	}

	// ------------------------------------------------------------------ SOA calls

	static class SoaHandler implements HttpHandler {
		public void handle(HttpExchange ex) throws IOException {
			try {
				String method = ex.getRequestURI().getPath().substring("/soa/".length());
				Map<String, String> p = form(ex);
				String answer;
				synchronized (lock) {
					answer = soa(method, p);
				}
				if (answer == null) {
					send(ex, 404, reply(404, "no such method: " + method, null));
				} else {
					send(ex, 200, answer);
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
				send(ex, 500, reply(500, e.toString(), null));
			}
		}
	}

	/** one SOA call; null for an unknown method */
	static String soa(String method, Map<String, String> p) {
		User u = users.get(intParam(p, "userId", 0));
		if (method.equals("verifycode_get")) {
			String mphone = str(p, "mphone");
			if (!mphone.matches("1\\d{10}")) {
				return reply(405, "not a mobile number", null);
			}
			if (userByPhone(mphone) != null) {
				return reply(400, "already registered", null);
			}
			Code code = new Code(newCode());
			regCodes.put(mphone, code);
			log("SMS to " + mphone + ": your registration code is " + code.code);
			return reply(200, "ok", null);
		}
		if (method.equals("user_register_rt")) {
			String mphone = str(p, "mphone");
			String password = str(p, "password");
			Code code = regCodes.get(mphone);
			if (userByPhone(mphone) != null) {
				return reply(400, "already registered", null);
			}
			if (code == null || !code.fresh() || !code.code.equals(str(p, "code"))) {
				return reply(405, "wrong or expired code", null);
			}
			if (password.isEmpty()) {
				return reply(406, "no password", null);
			}
			regCodes.remove(mphone);
			User n = new User();
			n.id = nextUserId++;
			n.loginname = mphone;
			n.mphone = mphone;
			n.password = password;
			n.nickname = mphone;
			users.put(n.id, n);
			recharge(n, 4, SIGN_UP_CREDIT);
			Room r = new Room();
			r.roomId = nextRoomId++;
			r.name = mphone;
			r.pass = String.format("%04d", random.nextInt(10000));
			r.hostId = n.id;
			r.perm = true;
			r.maxUsers = 20;
			rooms.put(r.roomId, r);
			publish(r);
			log("registered user " + n.id + " (" + mphone + ") with room " + r.roomId);
			return reply(200, "ok", n.id);
		}
		if (method.equals("login")) {
			User l = userByName(str(p, "username"));
			if (l == null) {
				return reply(400, "no such user", null);
			}
			if (!l.password.equals(str(p, "password"))) {
				return reply(405, "wrong password", null);
			}
			JSONObject o = new JSONObject(true);
			o.put("userId", l.id);
			o.put("loginname", l.loginname);
			o.put("username", l.loginname);
			o.put("password", l.password);
			o.put("nickname", l.nickname);
			o.put("mailaddr", l.email);
			o.put("mphone", l.mphone);
			o.put("userType", l.userType);
			if (l.userType == 1) {
				o.put("enterprisename", orgName);
				o.put("orgloginname", l.loginname);
			}
			return reply(200, "ok", o);
		}
		if (method.equals("user_send_dynamic_pass")) {
			User l = userByName(str(p, "username"));
			if (l == null) {
				return reply(400, "no such user", null);
			}
			Code code = new Code(newCode());
			dynamicPasses.put(l.id, code);
			log("SMS to " + l.mphone + ": your one-time password is " + code.code);
			JSONObject o = new JSONObject(true);
			o.put("username", l.loginname);
			return reply(200, "ok", o);
		}
		if (method.equals("user_edit_pass")) {
			User l = userByName(str(p, "username"));
			if (l == null) {
				return reply(400, "no such user", null);
			}
			Code code = dynamicPasses.get(l.id);
			if (code == null || !code.fresh() || !code.code.equals(str(p, "code"))) {
				return reply(405, "wrong or expired one-time password", null);
			}
			if (str(p, "pass").isEmpty()) {
				return reply(406, "no password", null);
			}
			dynamicPasses.remove(l.id);
			l.password = str(p, "pass");
			return reply(200, "ok", null);
		}
		if (method.equals("user_get")) {
			if (u == null) {
				return reply(400, "no such user", null);
			}
			JSONObject o = new JSONObject(true);
			o.put("username", u.loginname);
			o.put("nickname", u.nickname);
			o.put("password", u.password);
			o.put("email", u.email);
			o.put("balance", u.balance);
			JSONArray list = new JSONArray();
			for (Room r : rooms.values()) {
				if (r.hostId == u.id) {
					list.add(roomJson(r, u));
				}
			}
			o.put("roomInfo", list);
			return reply(200, "ok", o);
		}
		if (method.equals("user_edit")) {
			if (u == null) {
				return reply(400, "no such user", null);
			}
			if (str(p, "password").isEmpty() || str(p, "nickname").isEmpty()) {
				return reply(405, "password and nickname are needed", null);
			}
			u.nickname = str(p, "nickname");
			u.email = str(p, "email");
			u.password = str(p, "password");
			return reply(200, "ok", null);
		}
		if (method.equals("room_edit_info")) {
			Room r = u == null ? null : personalRoom(u);
			if (r == null) {
				return reply(400, "no personal room", null);
			}
			if (str(p, "roompass").isEmpty() || str(p, "defRoomName").isEmpty()) {
				return reply(405, "name and password are needed", null);
			}
			r.pass = str(p, "roompass");
			r.name = str(p, "defRoomName");
			publish(r);
			return reply(200, "ok", null);
		}
		if (method.equals("user_fee_recharge")) {
			if (u == null) {
				return reply(408, "no such user", null);
			}
			String sid = str(p, "sid");
			if (!Boolean.TRUE.equals(System.getProperties().get(ACCEPT_CARDS))) {
				log("card " + sid + " refused: not paid for");
				return reply(405, "card not paid for", null);
			}
			if (sid.isEmpty()) {
				return reply(400, "no such card", null);
			}
			if (usedCards.contains(sid)) {
				return reply(406, "card already used", null);
			}
			if (str(p, "pass").isEmpty()) {
				return reply(407, "wrong card password", null);
			}
			usedCards.add(sid);
			recharge(u, 1, CARD_VALUE);
			JSONObject o = new JSONObject(true);
			o.put("balance", u.balance);
			return reply(200, "ok", o);
		}
		if (method.equals("user_fee_recharge_get")) {
			if (u == null) {
				return reply(400, "no such user", null);
			}
			String start = str(p, "startDate");
			String end = str(p, "endDate");
			JSONArray list = new JSONArray();
			for (JSONObject rec : u.recharges) {
				String day = rec.getString("rechargeTime").substring(0, 10);
				if (day.compareTo(start) >= 0 && day.compareTo(end) <= 0) {
					list.add(rec);
				}
			}
			return reply(200, "ok", list);
		}
		if (method.equals("host_room_get")) {
			if (u == null) {
				return reply(400, "no such user", null);
			}
			JSONArray list = new JSONArray();
			for (Room r : rooms.values()) {
				if (r.hostId == u.id) {
					list.add(roomJson(r, u));
				}
			}
			return reply(200, "ok", list);
		}
		if (method.equals("room_exists_course")) {
			if (u == null) {
				return reply(400, "no such user", null);
			}
			for (Room r : rooms.values()) {
				if (r.hostId == u.id && r.course && courseOpen(r)) {
					return reply(200, "a booked meeting exists", r.roomId);
				}
			}
			return reply(405, "no booked meeting", null);
		}
		if (method.equals("join_room_get")) {
			int userId = intParam(p, "userId", 0);
			if (userId != 0 && u == null) {
				return reply(0, "no such user", null);
			}
			Set<String> phones = new HashSet<String>();
			for (String s : str(p, "mobiles").split(",")) {
				if (!s.trim().isEmpty()) {
					phones.add(s.trim());
				}
			}
			if (u != null && u.mphone != null) {
				phones.add(u.mphone);
			}
			JSONArray list = new JSONArray();
			for (Room r : rooms.values()) {
				if (mayJoin(r, u, phones)) {
					list.add(roomJson(r, u));
				}
			}
			return reply(200, "ok", list);
		}
		if (method.equals("join_room_search")) {
			if (u == null) {
				return reply(400, "no such user", null);
			}
			String value = str(p, "searchValue").toLowerCase();
			JSONArray list = new JSONArray();
			for (Room r : rooms.values()) {
				boolean visible = mayJoin(r, u, new HashSet<String>());
				if (visible && (r.name.toLowerCase().contains(value) || String.valueOf(r.roomId).contains(value))) {
					list.add(roomJson(r, u));
				}
			}
			return reply(200, "ok", list);
		}
		if (method.equals("room_join_verify_rt")) {
			Room r = roomByKey(str(p, "roomKey"));
			if (r == null) {
				return reply(400, "no such room", null);
			}
			if (!r.pass.equals(str(p, "roompass"))) {
				return reply(405, "wrong room password", null);
			}
			JSONObject o = new JSONObject(true);
			o.put("roomId", r.roomId);
			o.put("roomLoginMode", r.loginMode);
			return reply(200, "ok", o);
		}
		if (method.equals("room_create_fee")) {
			if (u == null) {
				return reply(400, "no such user", null);
			}
			int type = intParam(p, "roomType", 0);
			int std = intParam(p, "roomStd", 0);
			int count = intParam(p, "roomUCount", 0);
			if ((type != 1 && type != 2) || !validStd(std) || count <= 0) {
				return reply(405, "unknown room type, standard or size", null);
			}
			float fee = fee(type, std, count);
			JSONObject o = new JSONObject(true);
			o.put("userBalance", u.balance);
			o.put("currentFee", fee);
			o.put("afterFeeBalance", money(u.balance - fee));
			return reply(200, "ok", o);
		}
		if (method.equals("room_create")) {
			return createRoom(u, p);
		}
		if (method.equals("room_get_limits")) {
			if (u == null || u.userType != 1) {
				return reply(400, "not an organisation user", null);
			}
			JSONObject o = new JSONObject(true);
			o.put("maxUser", orgMaxUsers);
			// long meetings get the narrower standard
			o.put("maxBandwidth", intParam(p, "meetingHour", 1) <= 2 ? 512 : 384);
			return reply(200, "ok", o);
		}
		if (method.equals("room_info_user")) {
			Room r = rooms.get(intParam(p, "roomId", 0));
			if (r == null) {
				return reply(400, "no such room", null);
			}
			JSONArray list = new JSONArray();
			Set<String> names = new LinkedHashSet<String>();
			names.add(hostName(r));
			for (int id : r.members) {
				User m = users.get(id);
				if (m != null) {
					names.add(m.nickname);
				}
			}
			names.addAll(r.invitedPhones);
			for (String name : names) {
				JSONObject o = new JSONObject(true);
				o.put("userName", name);
				list.add(o);
			}
			return reply(200, "ok", list);
		}
		if (method.equals("org_user_cancmt")) {
			if (u == null || u.userType != 1) {
				return reply(400, "not an organisation user", null);
			}
			JSONObject o = new JSONObject(true);
			o.put("canMt", u.canMt);
			return reply(200, "ok", o);
		}
		if (method.equals("contacts_depart_get")) {
			if (u == null || u.userType != 1) {
				return reply(400, "not an organisation user", null);
			}
			int deptId = intParam(p, "deptId", -1);
			JSONArray list = new JSONArray();
			for (Dept d : depts.values()) {
				if (d.pid == deptId) {
					JSONObject o = new JSONObject(true);
					o.put("orgId", 1);
					o.put("pid", d.pid);
					o.put("id", d.id);
					o.put("name", d.name);
					o.put("type", 0);
					list.add(o);
				}
			}
			for (User m : users.values()) {
				if (m.userType == 1 && m.deptId == deptId) {
					JSONObject o = new JSONObject(true);
					o.put("orgId", 1);
					o.put("pid", m.deptId);
					o.put("id", m.id);
					o.put("name", m.nickname);
					o.put("type", 1);
					list.add(o);
				}
			}
			return reply(200, "ok", list);
		}
		if (method.equals("contacts_get") || method.equals("imm_contacts_get")) {
			if (u == null) {
				return reply(400, "no such user", null);
			}
			return reply(200, "ok", contactGroups(u));
		}
		if (method.equals("contact_group_get")) {
			if (u == null) {
				return reply(400, "no such user", null);
			}
			JSONArray list = new JSONArray();
			for (Group g : groups.values()) {
				if (g.owner == u.id) {
					list.add(groupJson(g));
				}
			}
			return reply(200, "ok", list);
		}
		if (method.equals("contact_group_edit")) {
			if (u == null) {
				return reply(400, "no such user", null);
			}
			String name = str(p, "name");
			if (name.isEmpty()) {
				return reply(405, "no group name", null);
			}
			int gid = intParam(p, "gid", 0);
			Group g = groups.get(gid);
			if (gid != 0 && (g == null || g.owner != u.id)) {
				return reply(400, "no such group", null);
			}
			if (g == null) {
				g = new Group();
				g.id = nextGroupId++;
				g.owner = u.id;
				groups.put(g.id, g);
			}
			g.name = name;
			return reply(200, "ok", g.id);
		}
		if (method.equals("contact_groups")) {
			Contact c = contacts.get(intParam(p, "contactId", 0));
			if (c == null) {
				return reply(400, "no such contact", null);
			}
			JSONArray list = new JSONArray();
			for (int gid : c.groups) {
				list.add(groupJson(groups.get(gid)));
			}
			return reply(200, "ok", list);
		}
		if (method.equals("contact_edit")) {
			String name = str(p, "name");
			String mphone = str(p, "mphone");
			if (name.isEmpty() || mphone.isEmpty()) {
				return reply(405, "name and mobile are needed", null);
			}
			Contact c;
			if (p.containsKey("id")) {
				c = contacts.get(intParam(p, "id", 0));
				if (c == null) {
					return reply(400, "no such contact", null);
				}
			} else {
				if (u == null) {
					return reply(400, "no such user", null);
				}
				c = new Contact();
				c.id = nextContactId++;
				c.owner = u.id;
				contacts.put(c.id, c);
			}
			c.name = name;
			c.mphone = mphone;
			setGroups(c, str(p, "groups"));
			return reply(200, "ok", c.id);
		}
		if (method.equals("contact_remove")) {
			int removed = 0;
			for (String s : str(p, "ids").split(",")) {
				try {
					if (contacts.remove(Integer.parseInt(s.trim())) != null) {
						removed++;
					}
				} catch (NumberFormatException e) {
					// empty part
				}
			}
			if (removed == 0) {
				return reply(400, "no such contact", null);
			}
			return reply(200, "ok", removed);
		}
		if (method.equals("contacts_sync")) {
			if (u == null) {
				return reply(400, "no such user", null);
			}
			JSONArray list;
			try {
				list = JSON.parseObject(str(p, "contacts")).getJSONArray("contacts");
			} catch (Exception e) {
				return reply(405, "bad contacts", null);
			}
			int added = 0;
			for (int i = 0; list != null && i < list.size(); i++) {
				JSONObject o = list.getJSONObject(i);
				String mphone = o.getString("mphone");
				boolean known = false;
				for (Contact c : contacts.values()) {
					known |= c.owner == u.id && c.mphone.equals(mphone);
				}
				if (mphone == null || mphone.isEmpty() || known) {
					continue;
				}
				Contact c = new Contact();
				c.id = nextContactId++;
				c.owner = u.id;
				c.name = o.getString("name");
				c.mphone = mphone;
				contacts.put(c.id, c);
				added++;
			}
			return reply(200, "ok", added);
		}
		if (method.equals("imm_invite")) {
			Room r = rooms.get(intParam(p, "roomId", 0));
			if (r == null) {
				return reply(400, "no such room", null);
			}
			int sent = 0;
			for (String phone : str(p, "attendees").split(",")) {
				if (!phone.trim().isEmpty()) {
					r.invitedPhones.add(phone.trim());
					log("SMS to " + phone.trim() + ": you are invited to room " + r.roomId + " (" + r.name
							+ "), password " + r.pass);
					sent++;
				}
			}
			return reply(sent > 0 ? 200 : 405, sent > 0 ? "ok" : "nobody to invite", sent);
		}
		return null;
	}

	/** room_create: a booked meeting of a personal user (paid from the balance) or of an organisation person */
	static String createRoom(User u, Map<String, String> p) {
		if (u == null) {
			return reply(400, "no such user", null);
		}
		String name = str(p, "roomName");
		Date start = parseTime(str(p, "startTime"));
		Date end = parseTime(str(p, "endTime"));
		int type = intParam(p, "roomType", 0);
		int std = intParam(p, "roomStd", 0);
		int count = intParam(p, "roomUCount", 0);
		if (name.isEmpty() || start == null || end == null || !end.after(start)) {
			return reply(405, "name, start and end are needed, the end after the start", null);
		}
		if ((type != 1 && type != 2) || !validStd(std) || count <= 0) {
			return reply(405, "unknown room type, standard or size", null);
		}
		Room r = new Room();
		if (u.userType == 1) {
			if (u.canMt == 0) {
				return reply(407, "may not create meetings", null);
			}
			if (count > orgMaxUsers) {
				return reply(408, "too many attendees", null);
			}
			r.org = true;
			for (String s : str(p, "roomInvites").split(",")) {
				try {
					User m = users.get(Integer.parseInt(s.trim()));
					if (m != null && m.userType == 1) {
						r.members.add(m.id);
					}
				} catch (NumberFormatException e) {
					// empty part
				}
			}
		} else {
			float fee = fee(type, std, count);
			if (u.balance < fee) {
				return reply(406, "balance too low", null);
			}
			u.balance = money(u.balance - fee);
			for (String s : str(p, "roomInvites").split("[\\s,;]+")) {
				if (!s.isEmpty()) {
					r.invitedPhones.add(s);
					log("invitation to " + s + ": \"" + name + "\" at " + str(p, "startTime"));
				}
			}
		}
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		r.roomId = nextRoomId++;
		r.courseId = nextCourseId++;
		r.name = name;
		r.pass = String.format("%04d", random.nextInt(10000));
		r.hostId = u.id;
		r.course = true;
		r.roomType = type;
		r.roomStd = std;
		r.maxUsers = count;
		r.startTime = f.format(start);
		r.endTime = f.format(end);
		r.subject = str(p, "roomSubject");
		rooms.put(r.roomId, r);
		publish(r);
		log("user " + u.id + " booked room " + r.roomId + " \"" + name + "\", password " + r.pass);
		return reply(200, "ok", r.roomId);
	}

	// ------------------------------------------------------------------ signed calls

	static class SignedHandler implements HttpHandler {
		public void handle(HttpExchange ex) throws IOException {
			try {
				String module = ex.getRequestURI().getPath().substring("/ypapi/".length());
				Map<String, String> p = form(ex);
				JSONObject answer = new JSONObject(true);
				synchronized (lock) {
					int ret = checkSign(p);
					if (ret != 0) {
						answer.put("ret", ret);
						answer.put("msg", ret == 6001 ? "bad sign" : ret == 6002 ? "bad timestamp" : "unknown organisation");
					} else if (!signed(module, p, answer)) {
						send(ex, 404, "");
						return;
					}
				}
				send(ex, 200, answer.toJSONString());
			} catch (RuntimeException e) {
				e.printStackTrace();
				send(ex, 500, "");
			}
		}
	}

	/** 0 when the sign, the timestamp and the organisation are right; else the ret to answer */
	static int checkSign(Map<String, String> p) {
		TreeMap<String, String> sorted = new TreeMap<String, String>(p);
		String sign = sorted.remove("sign");
		StringBuilder base = new StringBuilder(appKey);
		for (Map.Entry<String, String> e : sorted.entrySet()) {
			base.append(e.getKey()).append(e.getValue());
		}
		try {
			String expected = md5(URLEncoder.encode(base.toString(), "utf-8"));
			if (sign == null || !sign.equals(expected)) {
				return 6001;
			}
		} catch (Exception e) {
			return 6001;
		}
		try {
			long ts = Long.parseLong(str(p, "timestamp"));
			if (Math.abs(System.currentTimeMillis() - ts) > TIMESTAMP_WINDOW) {
				return 6002;
			}
		} catch (NumberFormatException e) {
			return 6002;
		}
		if (!orgName.equals(str(p, "orgname"))) {
			return 6003;
		}
		return 0;
	}

	static String md5(String s) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	/** one signed call, answered into o; false for an unknown module */
	static boolean signed(String module, Map<String, String> p, JSONObject o) {
		if (module.equals("sendCodeLogin")) {
			String mphone = str(p, "mphone");
			User u = orgUserByPhone(mphone);
			if (u == null) {
				o.put("ret", 6016);
				return true;
			}
			Code code = new Code(newCode());
			loginCodes.put(mphone, code);
			log("SMS to " + mphone + ": your login code is " + code.code);
			o.put("ret", 0);
			return true;
		}
		if (module.equals("loginVerify")) {
			String mphone = str(p, "mphone");
			User u = orgUserByPhone(mphone);
			Code code = loginCodes.get(mphone);
			if (u == null) {
				o.put("ret", 6016);
			} else if (code == null || !code.fresh() || !code.code.equals(str(p, "code"))) {
				// not the code sent to this phone lately
				o.put("ret", 6004);
			} else {
				loginCodes.remove(mphone);
				o.put("ret", 0);
				o.put("username", u.loginname);
				o.put("mphone", u.mphone);
				o.put("userPass", u.password);
				o.put("nickname", u.nickname);
			}
			return true;
		}
		if (module.equals("roomVerify")) {
			Room r = null;
			try {
				r = rooms.get(Integer.parseInt(str(p, "roomId")));
			} catch (NumberFormatException e) {
				// no such room
			}
			User u = p.containsKey("uid") ? userByName(str(p, "uid")) : null;
			if (r == null) {
				o.put("ret", 6006);
			} else if (!r.pass.equals(str(p, "roomPass"))) {
				o.put("ret", 6007);
			} else if (p.containsKey("uid") && (u == null || u.userType != 1)) {
				o.put("ret", 6008);
			} else if (u != null && r.loginMode == 0 && r.hostId != u.id && !r.members.contains(u.id)) {
				o.put("ret", 6009);
			} else {
				o.put("ret", 0);
				o.put("roomLoginMode", r.loginMode);
				o.put("roomName", r.name);
				o.put("roomPass", r.pass);
				o.put("roomId", r.roomId);
			}
			return true;
		}
		if (module.equals("getUserHostRooms")) {
			User u = userByName(str(p, "username"));
			if (u == null || u.userType != 1) {
				o.put("ret", 6016);
				return true;
			}
			JSONArray list = new JSONArray();
			for (Room r : rooms.values()) {
				if (r.hostId == u.id) {
					JSONObject j = new JSONObject(true);
					j.put("roomId", r.roomId);
					j.put("roomName", r.name);
					j.put("roomPass", r.pass);
					j.put("loginMode", r.loginMode);
					j.put("roomUsers", r.maxUsers);
					j.put("startTime", r.startTime);
					j.put("endTime", r.endTime);
					j.put("roomType", r.roomType);
					list.add(j);
				}
			}
			o.put("ret", 0);
			o.put("roomList", list);
			return true;
		}
		return false;
	}
}
