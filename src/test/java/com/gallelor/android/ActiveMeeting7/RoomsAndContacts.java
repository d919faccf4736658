/*
 * Holds the helpers that the room, contact and account tests use against the API server: raw form
 * POSTs to its /soa/ methods, unique mobiles and room names, registration and stored logins. The
 * server's output is copied from System.out into a buffer as soon as this class loads, and sms()
 * reads verification codes from that buffer to complete a registration. login() sets the static
 * userId, which addContact() then sends. watchMeetings() records the data of each meeting screen
 * that is created, so tests can check which room a flow opened even if the screen closes at once.
 */
package com.gallelor.android.ActiveMeeting7;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;

import cn.com.lanrator.utils.SpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gallelor.stub.ApiServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.RuntimeEnvironment;

/** Input the rooms and contacts tests make on the API stand-in, and the login the app would store. */
public class RoomsAndContacts {

	/**
	 * Set by login() and sent by addContact(); the two must be called in that order.
	 */
	public static int userId;

	/** the stand-in's log, where the SMS it "sends" appear; read from the first use of this class on */
	static final ByteArrayOutputStream log = new ByteArrayOutputStream();

	static {
		// Every byte still reaches the real System.out and is copied into log as well; the copy is
		// synchronized because sms() reads the buffer while other threads can print.
		final PrintStream out = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				out.write(b);
				synchronized (log) {
					log.write(b);
				}
			}
		}, true));
	}

	/** Starts the API stand-in; the SMS it sends from now on can be read. */
	public static void server() {
		ApiServer.start();
	}

	/** The code in the latest SMS to this phone. */
	static String sms(String phone) {
		String code = null;
		synchronized (log) {
			// Scans the whole log and keeps the last match, so the code returned is the newest one
			// for this phone, or null if none was printed.
			Matcher m = Pattern.compile("SMS to " + phone + ": .* is (\\d+)").matcher(log.toString());
			while (m.find()) {
				code = m.group(1);
			}
		}
		return code;
	}

	/** the data of each VIEW intent that started the meeting screen, once watchMeetings ran */
	public static List<String> meetings = new ArrayList<String>();

	/** Records the meetings started from now on (the meeting screen may close again at once). */
	public static void watchMeetings() {
		meetings.clear();
		// Adds a callback each time it is called; only ActiveMeeting7Activity creations are
		// recorded, by their intent data string.
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle b) {
				if (a instanceof ActiveMeeting7Activity) {
					meetings.add(a.getIntent().getDataString());
				}
			}
			public void onActivityStarted(Activity a) {
			}
			public void onActivityResumed(Activity a) {
			}
			public void onActivityPaused(Activity a) {
			}
			public void onActivityStopped(Activity a) {
			}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {
			}
			public void onActivityDestroyed(Activity a) {
			}
		});
	}

	/** The latest meeting started. */
	public static String lastMeeting() {
		// Returns an empty string when no meeting was recorded.
		return meetings.isEmpty() ? "" : meetings.get(meetings.size() - 1);
	}

	/** Stores the Amway login (AmwayLoginUser) of an organisation person; no userId. */
	public static void amwayLogin(String username, String password, String nickname) {
		SharedPreferences.Editor ed = SpUtil.getSharePerference(RuntimeEnvironment.getApplication()).edit();
		ed.putString("loginInfo_username", username);
		ed.putString("loginInfo_userPass", password);
		ed.putString("amway_nickname", nickname);
		ed.commit();
	}

	public static String pref(String key) {
		return SpUtil.getSharePerference(RuntimeEnvironment.getApplication()).getString(key, "");
	}

	/** POSTs a SOA call to the stand-in; returns the reply. */
	public static JSONObject soa(String method, String... keyValues) {
		try {
			StringBuilder form = new StringBuilder();
			// keyValues alternates name and value; only values are URL-encoded, so names must
			// already be form-safe.
			for (int i = 0; i < keyValues.length; i += 2) {
				form.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
						.append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18089/soa/" + method).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = c.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = c.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Read returns -1 at the end, and a non-empty buffer means it never returns 0 before
			// that.
			for (int n; (n = in.read(buf)) > 0;) {
				bytes.write(buf, 0, n);
			}
			return JSON.parseObject(new String(bytes.toByteArray(), "UTF-8"));
		} catch (Exception e) {
			// Any failure is rethrown unchecked, including an odd number of keyValues, which
			// overruns the array.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Seeded from the clock so separate runs start apart; for example, millis ending in 1234567
	 * give 12345670.
	 */
	private static long seq = System.currentTimeMillis() % 10000000L * 10;

	/** A mobile number no user has yet (the stand-in may outlive one test run). */
	public static String newMobile() {
		// Eight digits after the prefix: the seed 12345670 gives 13712345670. The counter is
		// shared with newName, so both calls advance it.
		return "137" + String.format("%08d", seq++ % 100000000L);
	}

	/** A room name no room has yet. */
	public static String newName(String name) {
		// Only the last three digits are appended, for example "Team 670".
		return name + " " + (seq++ % 1000);
	}

	/** A new personal user (with the sign-up credit), or the one already registered with this mobile. */
	public static int register(String mphone) {
		// Registration goes ahead only when a code was sent (status 200); any other status is
		// taken to mean the number is already registered, and the method logs in either way with
		// "pw".
		if (soa("verifycode_get", "mphone", mphone).getIntValue("status") == 200) {
			soa("user_register_rt", "mphone", mphone, "code", sms(mphone), "password", "pw");
		}
		return soa("login", "username", mphone, "password", "pw").getJSONObject("result").getIntValue("userId");
	}

	/** Stores the login as LoginActivity does, with the user type. */
	public static void login(int id, String loginname, int userType) {
		userId = id;
		SharedPreferences.Editor ed = SpUtil.getSharePerference(RuntimeEnvironment.getApplication()).edit();
		ed.putInt("userId", id);
		ed.putString("loginname", loginname);
		ed.putString("username", loginname);
		ed.putString("password", "pw");
		ed.putString("nickname", loginname);
		ed.putInt("userType", userType);
		ed.commit();
	}

	/** Adds a server contact; returns its id. */
	public static int addContact(String name, String mphone) {
		return soa("contact_edit", "userId", "" + userId, "name", name, "mphone", mphone).getIntValue("result");
	}

	/** The id of the room of this name that the user hosts, or 0. */
	public static int roomId(int hostId, String name) {
		// Returns the first room whose name matches exactly.
		JSONArray rooms = soa("host_room_get", "userId", "" + hostId).getJSONArray("result");
		for (int i = 0; i < rooms.size(); i++) {
			if (name.equals(rooms.getJSONObject(i).getString("roomName"))) {
				return rooms.getJSONObject(i).getIntValue("roomId");
			}
		}
		return 0;
	}

	/** The names of the user's server contacts. */
	public static List<String> contactNames(int id) {
		List<String> names = new ArrayList<String>();
		JSONArray groups = soa("contacts_get", "userId", "" + id).getJSONArray("result");
		for (int i = 0; i < groups.size(); i++) {
			JSONArray people = groups.getJSONObject(i).getJSONArray("contacts");
			// Groups without a contacts array are skipped; a name found in several groups is
			// listed once, in the order first seen.
			for (int j = 0; people != null && j < people.size(); j++) {
				if (!names.contains(people.getJSONObject(j).getString("name"))) {
					names.add(people.getJSONObject(j).getString("name"));
				}
			}
		}
		return names;
	}
}
