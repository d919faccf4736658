/*
 * Drives the account screens under Robolectric through Phone: registration with an SMS code,
 * password login, login on the contacts tab, password reset with a one-time code, phone-code login
 * online and offline, joining a room without an account, editing user and room details, and
 * logout. sms(number) reads the code sent to a number, so a test can type it. Results are checked
 * through toasts, the current activity and the values left in the SpUtil preferences, which carry
 * over between steps.
 */
package com.gallelor.android.ActiveMeeting7;

import static com.gallelor.android.ActiveMeeting7.RoomsAndContacts.sms;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import cn.com.lanrator.utils.SpUtil;

import com.evnolia.android.ActiveMeeting7.R;
import com.gallelor.host.Phone;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import net.evrino.api.EvrinoApiCall;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The account jobs, through the screens as the program joins them, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Runs once before all tests, which then share what the server holds; registering therefore
	 * uses a fresh random number each time.
	 */
	@BeforeClass
	public static void server() {
		RoomsAndContacts.server();
	}

	static String text(Phone phone, String name) {
		return ((TextView) phone.find(name)).getText().toString();
	}

	/**
	 * Resolves a string resource so assertions compare against the text the app shows.
	 */
	static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * The preferences the app writes login details to, read back to check what a login stored.
	 */
	static SharedPreferences sp() {
		return SpUtil.getSharePerference(RuntimeEnvironment.getApplication());
	}

	/**
	 * Presses the positive button of the dialog Phone shows, then settles so the click's effects
	 * are done before the next assertion.
	 */
	static void confirm(Phone phone) {
		((AlertDialog) phone.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		phone.settle();
	}

	/** registers a new phone number from the home screen and logs in with it; the phone ends in the room lists */
	static String registerAndLogin(Phone phone, String password) {
		// 137 followed by a zero-padded 8-digit random number always gives 11 digits: 42 gives
		// 13700000042.
		String mphone = String.format("137%08d", new Random().nextInt(100000000));
		phone.tap("btn_reg");
		phone.type("et_phoneNumber", mphone);
		phone.tap("btn_next");
		assertTrue(phone.current() instanceof RegisterVerifyActivity);
		// The code sent to this number is typed as a user would copy it from the message.
		phone.type("verifycode", sms(mphone));
		phone.type("loginpass", password);
		phone.tap("reg_btn");
		// Registration can take more than one settle, so it settles up to 100 times until a toast
		// shows; if none appears, the next assertion fails on null.
		for (int i = 0; i < 100 && phone.toast() == null; i++) {
			phone.settle();
		}
		assertEquals(str(R.string.reg_success), phone.toast());
		// Registration ends on the login screen without logging in; the login that follows must
		// land on the room lists.
		assertTrue(phone.current() instanceof LoginActivity);
		phone.type("username", mphone);
		phone.type("password", password);
		phone.tap("login");
		assertTrue(phone.current() instanceof JoinRoomActivity);
		return mphone;
	}

	@Test
	public void register() {
		Phone phone = Phone.start(MainActivity.class);
		phone.tap("btn_reg");
		// Five digits are not a valid number, so the error text appears among what the screen
		// shows.
		phone.type("et_phoneNumber", "12345");
		phone.tap("btn_next");
		assertTrue(phone.show().contains(str(R.string.phoneNumber_is_notValid)));
		// Two backs return to the home screen, where registerAndLogin expects to start.
		phone.back();
		phone.back();
		String mphone = registerAndLogin(phone, "pw1");
		// The stored login name is the number used, and a positive userId shows the server
		// assigned one.
		assertEquals(mphone, sp().getString("loginname", null));
		assertTrue(sp().getInt("userId", 0) > 0);
	}

	@Test
	public void passwordLogin() {
		Phone phone = Phone.start(LoginActivity.class);
		phone.type("username", "alice");
		phone.type("password", "wrong");
		phone.tap("login");
		// A wrong password keeps the login screen and shows the password error toast.
		assertEquals(str(R.string.login_password_error), phone.toast());
		phone.type("password", "alice123");
		phone.tap("login");
		assertTrue(phone.current() instanceof JoinRoomActivity);
		// After the correct password, userId and nickname in preferences hold what the server has
		// for this account.
		assertEquals(501, sp().getInt("userId", 0));
		assertEquals("Alice", sp().getString("nickname", null));
	}

	@Test
	public void loginOnContactsTab() {
		Phone phone = Phone.start(JoinRoomActivity.class);
		// buttom_invoice opens the contacts tab, whose login form is used here.
		phone.tap("buttom_invoice");
		phone.type("username", "bob");
		phone.type("password", "bob123");
		phone.tap("login");
		assertEquals(502, sp().getInt("userId", 0));
		// userType 1 with the organization name and login name stored goes with the tab switching
		// to the organization contacts fragment.
		assertEquals(1, sp().getInt("userType", 0));
		assertEquals("DemoOrg", sp().getString("enterprisename", null));
		assertEquals("bob", sp().getString("orgloginname", null));
		JoinRoomActivity host = (JoinRoomActivity) phone.current();
		assertTrue(host.getSupportFragmentManager().findFragmentById(R.id.fl_content)
				instanceof cn.com.lanrator.fragment.OrgContactFatherFragment);
	}

	@Test
	public void oneTimePassword() {
		Phone phone = Phone.start(MainActivity.class);
		String mphone = registerAndLogin(phone, "old");
		phone = Phone.start(LoginDynamicActivity.class);
		phone.type("dy_login_username", mphone);
		// The same button is tapped first with only the number filled in, then to submit each
		// attempt.
		phone.tap("dy_login_btn");
		// a part of the code changes no password
		phone.type("pass_verifycode", sms(mphone).substring(0, 1));
		phone.type("pass_new", "new1");
		phone.type("pass_new_cfg", "new1");
		phone.tap("dy_login_btn");
		assertEquals(str(R.string.verify_code_error), phone.toast());
		phone.type("pass_verifycode", sms(mphone));
		phone.type("pass_new_cfg", "new2");
		phone.tap("dy_login_btn");
		// A right code with a confirmation that differs from the new password gets its own refusal
		// toast.
		assertEquals(str(R.string.dy_login_pass_new_cfg_not), phone.toast());
		phone.type("pass_new_cfg", "new1");
		phone.tap("dy_login_btn");
		assertTrue(phone.current() instanceof JoinRoomActivity);
		// After the successful attempt the stored password is the new one.
		assertEquals("new1", sp().getString("password", null));
	}

	@Test
	public void phoneCodeLogin() {
		Phone phone = Phone.start(AmwayLoginUser.class);
		phone.type("telphone", "13900000004");
		// Each screen requests a code for one number, so both numbers have been sent codes before
		// any login attempt.
		phone.tap("get_validate_num_btn");
		phone = Phone.start(AmwayLoginUser.class);
		phone.type("telphone", "13900000003");
		phone.tap("get_validate_num_btn");
		// Carol's code does not log in Dave, though Dave was sent one too
		phone.type("telphone", "13900000004");
		phone.type("validate_num", sms("13900000003"));
		phone.tap("login");
		// The code sent to the other number does not log this one in.
		assertEquals(str(R.string.dy_login_pass_iserror), phone.toast());
		phone.type("telphone", "13900000003");
		// A code with one extra leading character is refused too, so only the code as sent is
		// accepted.
		phone.type("validate_num", "x" + sms("13900000003"));
		phone.tap("login");
		assertEquals(str(R.string.dy_login_pass_iserror), phone.toast());
		phone.type("validate_num", sms("13900000003"));
		phone.tap("login");
		assertTrue(phone.current() instanceof JoinRoomActivity);
		// The settings tab shows the nickname and username of the account the code logged in.
		phone.tap("buttom_user_setting");
		assertEquals("Carol", text(phone, "nickname"));
		assertEquals("carol", text(phone, "username"));
	}

	@Test
	public void phoneCodeLoginOffline() {
		Phone phone = Phone.start(AmwayLoginUser.class);
		phone.type("telphone", "13900000003");
		phone.tap("get_validate_num_btn");
		phone.type("validate_num", sms("13900000003"));
		// then no network: every call goes to a proxy that is not there, and the API call answers ""
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "9");
		// An empty http.nonProxyHosts leaves no host exempt from the proxy, local ones included,
		// which the JDK default would exempt.
		System.setProperty("http.nonProxyHosts", "");
		try {
			phone.tap("login");
		} finally {
			// The properties are cleared in finally, so later tests reach the server again even if
			// the tap throws.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			System.clearProperty("http.nonProxyHosts");
		}
		assertEquals(str(R.string.get_data_from_fail), phone.toast());
	}

	/** the codes sent by SMS, and the passwords, are not in the replies to the calls that send them */
	@Test
	public void sentCodesStayOnServer() {
		String mphone = RoomsAndContacts.newMobile();
		String reply = RoomsAndContacts.soa("verifycode_get", "mphone", mphone).toJSONString();
		// Each reply is the assertion message, so a failing check prints what was sent back.
		assertFalse(reply, reply.contains(sms(mphone)));
		reply = RoomsAndContacts.soa("user_send_dynamic_pass", "username", "dave").toJSONString();
		assertFalse(reply, reply.contains(sms("13900000004")) || reply.contains("dave123"));
		Map<String, String> map = new HashMap<String, String>();
		map.put("orgname", str(R.string.yp_orgname));
		map.put("mphone", "13900000002");
		// The third request goes straight through apiCall with the address and app key from string
		// resources.
		reply = new EvrinoApiCall().apiCall(str(R.string.ypapi_url), "sendCodeLogin", str(R.string.yp_appkey), map);
		assertFalse(reply, reply.contains(sms("13900000002")));
	}

	@Test
	public void anonymousJoin() throws Exception {
		Phone phone = Phone.start(AmwayLoginAnyone.class);
		phone.type("nickname", "Guest");
		phone.type("room_id", "1002");
		phone.type("room_pwd", "0000");
		phone.tap("login");
		// A wrong room password shows a toast and keeps the screen.
		assertEquals(str(R.string.join_roompass_error), phone.toast());
		phone.type("room_pwd", "1234");
		// the hand-off to the meeting: its intent is taken here, so the meeting itself does not start
		phone.find("login").performClick();
		// The click bypasses phone.tap, and the loop idles the main looper up to 500 times with 10
		// ms sleeps, about five seconds, until a started activity's intent appears; if none
		// arrives, meeting stays null and getAction fails the test.
		Intent meeting = null;
		for (int i = 0; i < 500 && meeting == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			meeting = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		// The typed nickname is stored in preferences under amway_nickname.
		assertEquals("Guest", sp().getString("amway_nickname", null));
		assertEquals(Intent.ACTION_VIEW, meeting.getAction());
		String uri = meeting.getDataString();
		// The intent's data URI carries the room id, room password, the anonymous flag and the
		// nickname as query parameters.
		assertTrue(uri, uri.startsWith("activemeeting:") && uri.contains("&roomid=1002&classpwd=1234")
				&& uri.contains("&anonymoususer=1") && uri.contains("&nickname=Guest"));
	}

	@Test
	public void userAndRoomInfo() {
		Phone phone = Phone.start(MainActivity.class);
		registerAndLogin(phone, "pw");
		phone = Phone.start(UserInfoSettingActivity.class);
		phone.tap("title_edit");
		phone.type("user_info_nickname", "Neo");
		phone.type("user_info_email", "neo-at-example");
		phone.tap("edit_userinfo_btn");
		// An address without an @ is refused with the email error toast.
		assertEquals(str(R.string.setting_userinfo_email_error), phone.toast());
		phone.type("user_info_email", "neo@example.com");
		phone.tap("edit_userinfo_btn");
		assertEquals(str(R.string.setting_ok), phone.toast());
		// Opening the screen again reads back the saved values, so the check covers storage and
		// not just the text fields.
		phone = Phone.start(UserInfoSettingActivity.class);
		assertEquals("Neo", text(phone, "user_info_nickname"));
		assertEquals("neo@example.com", text(phone, "user_info_email"));

		phone = Phone.start(RoomInfoSettingActivity.class);
		phone.type("room_info_name", "Neo's room");
		phone.type("room_info_pass", "4321");
		phone.tap("edit_roominfo_btn");
		assertEquals(str(R.string.setting_ok), phone.toast());
		phone = Phone.start(RoomInfoSettingActivity.class);
		assertEquals("Neo's room", text(phone, "room_info_name"));
		assertEquals("4321", text(phone, "room_info_pass"));
	}

	@Test
	public void settingsTabLogout() {
		// Login state is put straight into preferences; commit writes synchronously, so the values
		// are in place before the activity starts.
		sp().edit().putInt("userType", 1).putString("loginInfo_username", "dave")
				.putString("loginInfo_nickname", "Dave").commit();
		Phone phone = Phone.start(JoinRoomActivity.class);
		phone.tap("buttom_user_setting");
		// The version line begins with the version label from resources.
		assertTrue(text(phone, "tv_login_version").startsWith(str(R.string.setting_version)));
		assertEquals("Dave", text(phone, "nickname"));
		phone.tap("exit_rl");
		confirm(phone);
		// Confirming logout leaves the phone-code login screen on top and removes the stored
		// username.
		assertTrue(phone.current() instanceof AmwayLoginUser);
		assertEquals(null, sp().getString("loginInfo_username", null));
	}
}
