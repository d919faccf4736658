/*
 * Logs in to meetings and leaves them, through the login form, activemeeting: links, StartMeeting
 * and rooms booked at the API server, and checks the dialogs the server's refusals bring. Before
 * each test SERVER is written to a temporary file, and that file's path is put in the
 * am.engine.data system property. Every Phone made by start is kept in the static phones list, so
 * leave can exit any meeting still open and then clear the property. The other test classes share
 * waitFor, the polling helper. inMeeting requires both the meeting screen and the static isLogined
 * flag.
 */
package com.gallelor.android.ActiveMeeting7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.lanrator.utils.StartMeeting;
import cn.com.lanrator.vo.MeetingInfo;

import com.gallelor.android.domain.ConfigEntity;
import com.gallelor.android.domain.ConfigService;
import com.gallelor.android.util.MyTimer;
import com.gallelor.host.Phone;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Issue 6: logging in to a meeting and leaving it, with the engine stand-in answering. */
@RunWith(RobolectricTestRunner.class)
public class MeetingTest {

	/** The meeting server the engine stand-in plays in these tests. */
	static final String SERVER = "room 1001 - 0 Weekly meeting\nroom 1002 1234 0 Project review\n"
			+ "guest * 201 0 53 1 Alice\nuser carol carol123 0\nuser dave - 2\nuser erin - 6\nuser frank - 8\n"
			+ "user grace - 16\n";

	@Before
	public void server() throws Exception {
		// The file is deleted when the JVM exits. Its path goes into the am.engine.data system
		// property.
		File data = File.createTempFile("meeting", ".txt");
		data.deleteOnExit();
		Files.write(data.toPath(), SERVER.getBytes());
		System.setProperty("am.engine.data", data.getPath());
		com.gallelor.stub.UpdateHandler.offerMeetingVersion(1);
		// as in a new process: a meeting an earlier test left open does not count
		ActiveMeeting7Activity.isLogined = false;
	}

	/**
	 * It is static, so phones started from other test classes through start are exited by the same
	 * leave.
	 */
	static final List<Phone> phones = new ArrayList<Phone>();

	/** Leaves the meetings a test left open, so the next test (of any class) starts outside one. */
	@After
	public void leave() {
		// Only phones still in a meeting are exited; the others are just dropped from the list.
		for (Phone phone : phones)
			if (inMeeting(phone)) {
				((ActiveMeeting7Activity) phone.current()).exit();
				phone.settle();
			}
		phones.clear();
		// Clearing the property means the next server() call must write a fresh file before any
		// meeting starts.
		System.clearProperty("am.engine.data");
	}

	/** The engine answers over UDP on its own thread: let the phone settle until it has. */
	static void waitFor(Phone phone, BooleanSupplier done) throws Exception {
		// Runs up to 100 rounds of a 30 ms sleep plus a settle, about 3 s in all. A condition that
		// is already true returns without sleeping.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(30);
			phone.settle();
		}
		// The failure message carries the whole screen dump, so a timeout shows what was on
		// screen.
		assertTrue("timed out: " + phone.show(), done.getAsBoolean());
	}

	static Phone meeting(String params) {
		// no class named: the manifest routes activemeeting: to the meeting screen
		return start(new Intent(Intent.ACTION_VIEW, Uri.parse("activemeeting:" + params)));
	}

	static Phone start(Intent intent) {
		Phone phone = Phone.start(intent);
		phones.add(phone);
		return phone;
	}

	static boolean inMeeting(Phone phone) {
		// Both are needed, since isLogined is static and can outlive the activity that set it.
		return phone.current() instanceof ActiveMeeting7Activity && ActiveMeeting7Activity.isLogined;
	}

	/**
	 * A depth-first search returns the first EditText in child order, or null when there is none.
	 * The tests use it to reach a dialog's password field.
	 */
	static EditText editIn(View view) {
		if (view instanceof EditText)
			return (EditText) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText edit = editIn(((ViewGroup) view).getChildAt(i));
				if (edit != null)
					return edit;
			}
		return null;
	}

	@Test
	public void loginFormEntersSingleRoomWithTypedMeetingPasswordAndKeepsSavedFieldsAndOptions() throws Exception {
		// With no link, the meeting class opens the login form.
		Phone phone = start(new Intent(RuntimeEnvironment.getApplication(), ActiveMeeting7Activity.class));
		assertTrue(phone.current() instanceof Login1Activity);
		phone.type("imm_editServerIP", "127.0.0.1");
		phone.type("imm_editLoginUserName", "amy");
		phone.type("imm_editLoginPassword", "amy-secret");
		// "done" on the keyboard of the password field writes no password to the log
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		((EditText) phone.find("imm_editLoginPassword")).onEditorAction(EditorInfo.IME_ACTION_DONE);
		System.setOut(out);
		assertFalse(log.toString(), log.toString().contains("amy-secret"));
		phone.type("imm_editLoginPasswordMeeting", "1234");
		phone.type("imm_editRoomID", "1002");
		// The advanced panel is opened, TCP is chosen, and the panel is closed before login.
		phone.tap("imm_checkbox_savePwd");
		phone.tap("imm_btnAdvance");
		phone.tap("imm_radioTCP");
		phone.tap("imm_btnAdvance");
		phone.tap("imm_btnLogin");
		waitFor(phone, () -> inMeeting(phone));
		assertEquals("Project review", ActiveMeeting7Activity.mRoomName);

		// TCP is saved as protocol 0.
		assertEquals(0, ConfigService.LoadConfig(RuntimeEnvironment.getApplication()).protocol);
		// The new form is started without start, so leave does not track it. It only has to show
		// the saved fields.
		Phone again = Phone.start(Login1Activity.class);
		assertEquals("amy", ((EditText) again.find("imm_editLoginUserName")).getText().toString());
		assertEquals("amy-secret", ((EditText) again.find("imm_editLoginPassword")).getText().toString());
		assertEquals("1234", ((EditText) again.find("imm_editLoginPasswordMeeting")).getText().toString());
		again.tap("imm_btnAdvance");
		assertTrue(((RadioButton) again.find("imm_radioTCP")).isChecked());
	}

	/** A link while auto-login is on connects once: the link's own login, not a second one. */
	@Test
	public void linkWithAutoLoginConnectsOnce() throws Exception {
		ConfigEntity config = ConfigService.LoadConfig(RuntimeEnvironment.getApplication());
		config.isAutoLogin = true;
		ConfigService.SaveConfig(RuntimeEnvironment.getApplication(), config);
		Phone phone = meeting("&srvip=127.0.0.1&username=amy&password=x&roomid=1001");
		waitFor(phone, () -> inMeeting(phone));
		// Counts the log lines under the Login1Activity tag that carry "&hid=". Exactly one such
		// line means one connect.
		assertEquals(1, ShadowLog.getLogsForTag("Login1Activity").stream().filter(l -> l.msg.contains("&hid=")).count());
	}

	/** The meeting clock counts from zero again when started after a stop. */
	@Test
	public void meetingClockCountsAgainWhenStartedAfterStop() throws Exception {
		MyTimer clock = new MyTimer(RuntimeEnvironment.getApplication());
		// A stop before the start is what is under test. The 2.6 s sleep and the idle of the main
		// looper let the pending ticks run.
		clock.stop();
		clock.start();
		Thread.sleep(2600);
		shadowOf(Looper.getMainLooper()).idle();
		// The text is compared as a string, which orders correctly for fixed-width hh:mm:ss. For
		// example, "00:00:02" is not less than "00:00:02".
		assertTrue(clock.getText().toString(), clock.getText().toString().compareTo("00:00:02") >= 0);
	}

	@Test
	public void loginFormListsRoomsAndAsksTheRoomPassword() throws Exception {
		Phone phone = start(new Intent(RuntimeEnvironment.getApplication(), ActiveMeeting7Activity.class));
		phone.type("imm_editServerIP", "127.0.0.1");
		phone.type("imm_editLoginUserName", "amy");
		// An empty room id makes the login list the rooms instead of entering one.
		phone.type("imm_editRoomID", "");
		phone.tap("imm_btnLogin");
		waitFor(phone, () -> phone.show().contains("Project review"));

		// Row 1 is the second listed room, and choosing it opens a password dialog.
		phone.item("imm_listMeeting", 1);
		editIn(phone.dialog().getWindow().getDecorView()).setText("999");
		phone.tap("OK");
		// A wrong room password leaves the user on the login form.
		assertEquals("Wrong room password", phone.toast());
		assertTrue(phone.current() instanceof Login1Activity);

		phone.item("imm_listMeeting", 1);
		editIn(phone.dialog().getWindow().getDecorView()).setText("1234");
		phone.tap("OK");
		waitFor(phone, () -> inMeeting(phone));
		assertEquals("Project review", ActiveMeeting7Activity.mRoomName);
	}

	@Test
	public void roomChosenInTheAppOpensTheMeetingWithoutTheForm() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		MeetingInfo info = new MeetingInfo();
		info.roomId = 1001;
		info.username = "amy";
		info.userpass = "x";
		info.nickname = "Amy";
		new StartMeeting().start(app, info);
		// The intent that StartMeeting fired is taken from the application's shadow and started in
		// a tracked Phone.
		Phone phone = start(shadowOf(app).getNextStartedActivity());
		waitFor(phone, () -> inMeeting(phone) && ActiveMeeting7Activity.mUserList.mUserList.size() > 1);
		assertEquals("Weekly meeting", ActiveMeeting7Activity.mRoomName);
		// The room name must also reach the bottom bar of the meeting.
		assertEquals("Weekly meeting", ((TextView) ((ActiveMeeting7Activity) phone.current()).layout_bottom.findViewById(R.id.imm_meeting_name)).getText().toString());
	}

	/** Issue 11: a room booked, or renamed, at the API server is one the meeting server opens, by its name and password. */
	@Test
	public void bookedAndRenamedRoomsOpenWithTheirNamesAndPasswords() throws Exception {
		com.gallelor.stub.ApiServer.start();
		String mobile = RoomsAndContacts.newMobile();
		int user = RoomsAndContacts.register(mobile);
		String day = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		// The room is booked for the whole of today, so it is open when the test enters it.
		RoomsAndContacts.soa("room_create", "userId", "" + user, "roomName", "Budget talk", "startTime", day + " 0:00",
				"endTime", day + " 23:59", "roomType", "2", "roomStd", "384", "roomUCount", "2");
		RoomsAndContacts.login(user, mobile, 0);
		Phone settings = Phone.start(RoomInfoSettingActivity.class);
		// The room is renamed on the settings screen before the rooms are fetched.
		settings.type("room_info_name", "Family corner");
		settings.tap("edit_roominfo_btn");
		com.alibaba.fastjson.JSONArray rooms = RoomsAndContacts.soa("host_room_get", "userId", "" + user).getJSONArray("result");
		// The names follow the order of host_room_get's result: the renamed room first, then the
		// booked one.
		String[] names = { "Family corner", "Budget talk" };
		for (int i = 0; i < 2; i++) {
			String room = "&srvip=127.0.0.1&username=amy&password=x&roomid=" + rooms.getJSONObject(i).getString("roomId") + "&classpwd=";
			Phone wrong = meeting(room + "0000");
			// A wrong classpwd of "0000" must only bring a toast.
			waitFor(wrong, () -> "No room to enter".equals(wrong.toast()));
			Phone phone = meeting(room + rooms.getJSONObject(i).getString("roomPass"));
			waitFor(phone, () -> inMeeting(phone));
			assertEquals(names[i], ActiveMeeting7Activity.mRoomName);
			leave();
		}
	}

	@Test
	public void engineErrorsShowTheirDialogsAndForcedLoginSucceeds() throws Exception {
		// Each case gives a user name, a password and the dialog text that refusal must show.
		String[][] cases = { { "carol", "wrong", "Wrong user name or password" }, { "erin", "x", "The room is full" },
				{ "frank", "x", "No server available" }, { "grace", "x", "No permission to enter" } };
		for (String[] c : cases) {
			Phone phone = meeting("&srvip=127.0.0.1&username=" + c[0] + "&password=" + c[1] + "&roomid=1001");
			waitFor(phone, () -> phone.show().contains(c[2]));
			phone.tap("OK");
			// OK on a refusal dialog must finish the meeting screen.
			assertTrue(phone.ended());
		}
		Phone empty = start(new Intent(RuntimeEnvironment.getApplication(), ActiveMeeting7Activity.class));
		// An empty server IP must end in Network error rather than in a login.
		empty.type("imm_editServerIP", "");
		empty.type("imm_editRoomID", "1001");
		empty.tap("imm_btnLogin");
		waitFor(empty, () -> empty.show().contains("Network error"));
		empty.tap("OK");
		assertTrue(empty.ended());

		Phone phone = meeting("&srvip=127.0.0.1&username=dave&password=x&roomid=1001");
		waitFor(phone, () -> phone.show().contains("logged in elsewhere"));
		// The positive button of the "logged in elsewhere" dialog forces the login through.
		phone.tap("imm_custom_positiveButton");
		waitFor(phone, () -> inMeeting(phone));
	}

	@Test
	public void leavingIsConfirmedAndLogsOut() throws Exception {
		Phone phone = meeting("&srvip=127.0.0.1&username=amy&password=x&roomid=1001");
		waitFor(phone, () -> inMeeting(phone));
		phone.back();
		assertTrue(phone.show().contains("Leave the meeting?"));
		// Cancel must keep the meeting open; only OK ends it and clears isLogined.
		phone.tap("Cancel");
		assertTrue(inMeeting(phone));
		phone.back();
		phone.tap("OK");
		assertTrue(phone.ended());
		assertTrue(!ActiveMeeting7Activity.isLogined);

		Phone again = meeting("&srvip=127.0.0.1&username=amy&password=x&roomid=1001");
		waitFor(again, () -> inMeeting(again));
		((ActiveMeeting7Activity) again.current()).lay_Menu_Btn.findViewById(R.id.imm_all_menu_hangup_layout).performClick();
		again.settle();
		assertTrue(again.ended());
	}
}
