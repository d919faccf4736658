/*
 * Drives a meeting screen through Robolectric with a Phone, entering a room by an activemeeting:
 * link and then tapping views by their id names. It waits on the static state that engine
 * callbacks change on another thread: mUserList, the UserStatus flags and the static fields of
 * ActiveMeeting7Activity. Setup starts ApiServer, offers meeting version 1 and clears the static
 * login flags, so each test begins logged out. Teardown borrows MeetingTest.leave, which exits
 * every meeting started through MeetingTest.start. The helpers enter, menu, status and tapRow read
 * phone and the static user list, so they only work after start has run. Several tests set static
 * UserStatus fields by hand and restore them, so the order of steps inside a test matters.
 */
package com.gallelor.android.ActiveMeeting7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.gallelor.android.domain.ConfigEntity;
import com.gallelor.android.domain.ConfigService;
import com.gallelor.host.Phone;
import com.gallelor.stub.ApiServer;
import com.gallelor.stub.UpdateHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** Issue 7: attendees, chat, voice, settings and the server's dialogs inside a meeting (rooms of stubs/engine/rooms.txt). */
@RunWith(RobolectricTestRunner.class)
public class InMeetingTest {
	/**
	 * Set by start, or directly by tests that build their own link; it stays null until a test
	 * starts a phone.
	 */
	private Phone phone;

	@Before
	public void noUpdate() {
		ApiServer.start();
		// The kick test raises the offer to 2 so that an update dialog joins the other dialogs,
		// then lowers it back to 1.
		UpdateHandler.offerMeetingVersion(1);
		// These statics outlive an activity in the same JVM, so a login left from an earlier test
		// would otherwise make inMeeting true at once.
		ActiveMeeting7Activity.isLogined = false;
		ActiveMeeting7Activity.isAnonymous = false;
	}

	@After
	public void leave() {
		// Exits every meeting registered in MeetingTest.phones, then clears the engine data
		// property.
		new MeetingTest().leave();
	}

	/** amy (a chair: the engine gives a logged-in user type 1) enters the room. */
	private ActiveMeeting7Activity enter(int room) throws Exception {
		// start registers the phone, so teardown can exit the meeting.
		start(room);
		// A size above 1 means at least one attendee besides amy is listed; waitFor fails after
		// about 100 polls of 30 ms.
		MeetingTest.waitFor(phone, () -> MeetingTest.inMeeting(phone) && ActiveMeeting7Activity.mUserList.mUserList.size() > 1);
		return (ActiveMeeting7Activity) phone.current();
	}

	private void start(int room) {
		ActiveMeeting7Activity.isLogined = false;
		// Room 1001 gets classpwd 8888 and every other room gets 1234. For example, enter(1002)
		// builds "...&roomid=1002&classpwd=1234".
		phone = MeetingTest.start(new Intent(Intent.ACTION_VIEW,
				Uri.parse("activemeeting:&srvip=127.0.0.1&username=amy&password=x&roomid=" + room + "&classpwd=" + (room == 1001 ? "8888" : "1234"))));
	}

	/** a finger on the meeting's background brings up the bottom menu; then the menu entry */
	private void menu(String entry) {
		// The background is tapped only while layout_bottom is hidden, so the entry tap below
		// always meets a shown menu.
		if (!((ActiveMeeting7Activity) phone.current()).layout_bottom.isShown())
			phone.tap("1014");
		phone.tap(entry);
	}

	private int status(int userID) {
		// getUserById returns null for an id that is not listed, so this throws
		// NullPointerException when it is called for a removed user.
		return ActiveMeeting7Activity.mUserList.getUserById(userID).status;
	}

	/** taps an icon of the attendee's row in the attendees panel, as the start's `item LIST N NAME` does */
	private void tapRow(int userID, String icon) {
		// The grid row is taken to be the user's position in mUserList, so the panel is assumed to
		// list users in that order.
		int row = ActiveMeeting7Activity.mUserList.mUserList.indexOf(ActiveMeeting7Activity.mUserList.getUserById(userID));
		phone.item("imm_gridview_meetingid", row, icon);
	}

	@Test
	public void attendeesAndRoomControl() throws Exception {
		ActiveMeeting7Activity meeting = enter(1002);
		// the panel opens before amy has the chair's control; the control, when it comes, brings the mode row
		UserStatus.bIsAdmin = false;
		menu("imm_all_menu_attendees_layout");
		assertFalse(phone.show().contains("imm_room_mode_layout"));
		UserStatus.bIsAdmin = true;
		meeting.m_Meeting_GridView_Dlg.updateUserList();
		String panel = phone.show();
		assertTrue(panel, panel.contains("Online: 3") && panel.contains("Henry") && panel.contains("Ivy"));

		phone.tap("imm_room_mode_layout");
		// bAdminMode changes only when the engine answers the tap, so this waits instead of
		// asserting.
		MeetingTest.waitFor(phone, () -> UserStatus.bAdminMode);
		// the mic to Henry, then to Ivy, and back from both
		tapRow(201, "imm_imageAudio");
		MeetingTest.waitFor(phone, () -> (status(201) & UserStatus.ST_VOICECAST) != 0);
		tapRow(202, "imm_imageAudio");
		MeetingTest.waitFor(phone, () -> (status(202) & UserStatus.ST_VOICECAST) != 0);
		tapRow(202, "imm_imageAudio");
		tapRow(201, "imm_imageAudio");
		// The two statuses are ORed before masking, so the check is 0 only when neither user still
		// has ST_VOICECAST.
		MeetingTest.waitFor(phone, () -> ((status(201) | status(202)) & UserStatus.ST_VOICECAST) == 0);
		tapRow(202, "imm_imageSpeaker");
		MeetingTest.waitFor(phone, () -> (status(202) & UserStatus.ST_SPEAKER) != 0);
		tapRow(201, "imm_imageVideo");
		MeetingTest.waitFor(phone, () -> (status(201) & UserStatus.ST_VIDEOCAST) != 0);
		phone.tap("imm_room_mode_layout");
		MeetingTest.waitFor(phone, () -> !UserStatus.bAdminMode);

		// Back closes the attendees panel, so that menu can reach the bottom menu again.
		phone.back();
		// Id 101 is amy's own id. Two taps on the hands entry set ST_HANDUP and then clear it.
		menu("imm_all_menu_electronic_hands");
		MeetingTest.waitFor(phone, () -> (status(101) & UserStatus.ST_HANDUP) != 0);
		menu("imm_all_menu_electronic_hands");
		MeetingTest.waitFor(phone, () -> (status(101) & UserStatus.ST_HANDUP) == 0);
	}

	private String chatView() {
		WebView web = (WebView) phone.find("imm_web_chat");
		// Returns "" when the view is absent or nothing has been loaded yet. contains then gives
		// false, and split gives one part.
		ShadowWebView.LoadDataWithBaseURL data = web == null ? null : shadowOf(web).getLastLoadDataWithBaseURL();
		return data == null ? "" : data.data;
	}

	@Test
	public void chatShowsTheGuestsLinesAndOwnLinesOnce() throws Exception {
		enter(1001);
		// panel closed: Henry's line (an event of the room) shows in the strip
		MeetingTest.waitFor(phone, () -> phone.show().contains("imm_tv_chat TextView \"Henry: Welcome, everyone"));
		menu("imm_all_menu_written_communication");
		phone.type("imm_edit_input", "hello all");
		phone.tap("imm_btn_send");
		// the web chat holds Henry's line and the own line, once (the server sends it to the others only)
		Thread.sleep(300);
		phone.settle();
		String screen = phone.show();
		assertTrue(screen, screen.contains("imm_web_chat WebView \"Henry:\u00a0Welcome, everyone / amy:\u00a0hello all\""));

		// mistakes: empty text, text while it is banned: nothing goes out, the input is cleared
		phone.tap("imm_btn_send");
		UserStatus.bBanText = true;
		phone.type("imm_edit_input", "not allowed");
		phone.tap("imm_btn_send");
		UserStatus.bBanText = false;
		Thread.sleep(300);
		phone.settle();
		assertFalse(chatView().contains("not allowed"));
		// Two parts from split("amy:") means exactly one own line. For example, "Henry: … / amy:
		// hello all" splits in two, while a duplicate would give three.
		assertEquals(2, chatView().split("amy:").length);
	}

	@Test
	public void speakOnAndOffFromTheMenu() throws Exception {
		enter(1002);
		menu("imm_all_menu_voicetospeak_layout");
		MeetingTest.waitFor(phone, () -> (status(101) & UserStatus.ST_VOICECAST) != 0);
		assertTrue(ActiveMeeting7Activity.audio.m_bRecording);
		menu("imm_all_menu_voicetospeak_layout");
		MeetingTest.waitFor(phone, () -> (status(101) & UserStatus.ST_VOICECAST) == 0);
		assertFalse(ActiveMeeting7Activity.audio.m_bRecording);
	}

	/** Voice opens its settings in a mode that newer targets (7.0 on) allow too, when it is the first to open them. */
	@Test
	public void voiceSettingsOpenOnNewerTargets() {
		// get() returns the activity without driving it through onCreate.
		ActiveMeeting7Activity meeting = Robolectric.buildActivity(ActiveMeeting7Activity.class).get();
		// The test asserts nothing: it passes when setParams returns without throwing under target
		// 24. The target is set back to 19 afterwards.
		meeting.getApplicationInfo().targetSdkVersion = 24;
		new AudioRecPlay(meeting).setParams();
		meeting.getApplicationInfo().targetSdkVersion = 19;
	}

	/** page, row, label of the rows of the settings dialog (the received-video count picks from a list) */
	static final String[][] ROWS = { { "video", "set1", "imm_tv_video_compact" }, { "video", "set2", "imm_tv_camara_fps" },
			{ "video", "set4", "imm_setting_camara_quality" }, { "video", "set5", "imm_setting_camara_flow" },
			{ "audio", "set2_1", "imm_tv_checkbox_aec" }, { "audio", "set2_2", "imm_tv_audioalgorithm" },
			{ "others", "sethard_solution", "imm_tv_setting_hard_solution" }, { "others", "set6", "imm_setting_camara_hardware_expedite" },
			{ "others", "settcpudp", "imm_tv_tcpudp" }, { "others", "setshowvideo", "imm_tv_showvedioinfo" } };

	/**
	 * For example, ROWS[0] taps imm_setting_video_title_layout and then reads
	 * imm_tv_video_compact.
	 */
	private String label(String[] row) {
		phone.tap("imm_setting_" + row[0] + "_title_layout");
		return ((TextView) phone.find(row[2])).getText().toString();
	}

	@Test
	public void settingsCycleAreSavedAndReachTheMeeting() throws Exception {
		ActiveMeeting7Activity meeting = enter(1002);
		menu("imm_all_menu_setting_layout");
		String[] shown = new String[ROWS.length];
		for (int i = 0; i < ROWS.length; i++) {
			String before = label(ROWS[i]);
			// The row's tap target is "imm_linearLayout" plus its suffix, for example
			// imm_linearLayoutset1. Every tap must change the label.
			phone.tap("imm_linearLayout" + ROWS[i][1]);
			shown[i] = label(ROWS[i]);
			assertFalse(ROWS[i][1], before.equals(shown[i]));
		}
		phone.back();
		// closed: the meeting (AudioRecPlay, VidEncWindow, the engine) works with what was saved
		ConfigEntity saved = ConfigService.LoadConfig(meeting);
		assertEquals(saved.protocol, meeting.configEntity.protocol);
		assertEquals(saved.frameRate, meeting.configEntity.frameRate);
		assertEquals(saved.isShowVideoInfo, meeting.configEntity.isShowVideoInfo);
		// The AEC choice is kept under isAECEnable1 in the "setting" preferences, with 0 for
		// isAECEnable ≥ 1 and 2 otherwise. For example, 1 gives 0. The default of -1 makes a
		// missing key fail.
		assertEquals(saved.isAECEnable >= 1 ? 0 : 2, meeting.getSharedPreferences("setting", 0).getInt("isAECEnable1", -1));

		menu("imm_all_menu_setting_layout");
		// Reopening must show each changed label, so the dialog reads back what it saved.
		for (int i = 0; i < ROWS.length; i++)
			assertEquals(ROWS[i][1], shown[i], label(ROWS[i]));
		phone.back();

		// a change while the audio object is not made yet: the rest of it still reaches the meeting
		AudioRecPlay audio = ActiveMeeting7Activity.audio;
		// Clearing the static audio makes the dialog close with no AudioRecPlay. The object is
		// restored before the assertion, so the teardown's exit sees it.
		ActiveMeeting7Activity.audio = null;
		menu("imm_all_menu_setting_layout");
		// label(ROWS[9]) opens the others page, where the setshowvideo row lives.
		label(ROWS[9]);
		phone.tap("imm_linearLayout" + ROWS[9][1]);
		phone.back();
		ActiveMeeting7Activity.audio = audio;
		assertEquals(meeting.configEntity.isShowVideoInfo, ActiveMeeting7Activity.m_ShowVideoInfo);
	}

	/** amy as an anonymous guest (no chair in the room), after a chair elsewhere turned on admin mode */
	@Test
	public void guestsHandAndTheEndOfADoubleStream() throws Exception {
		// An anonymous link carries a nickname and no password.
		phone = MeetingTest.start(new Intent(Intent.ACTION_VIEW,
				Uri.parse("activemeeting:&srvip=127.0.0.1&anonymoususer=1&nickname=amy&roomid=1002&classpwd=1234")));
		MeetingTest.waitFor(phone, () -> MeetingTest.inMeeting(phone) && ActiveMeeting7Activity.mUserList.mUserList.size() > 2);
		ActiveMeeting7Activity meeting = (ActiveMeeting7Activity) phone.current();
		// Admin mode is turned on and speak-free mode off directly on the meeting. Their flags are
		// set asynchronously, so the next line waits for them.
		meeting.nativeChangeClassStatus(UserStatus.TUT_ADMIN_MODE, true);
		meeting.nativeChangeClassStatus(UserStatus.TUT_SPEAKFREE_MODE, false);
		MeetingTest.waitFor(phone, () -> UserStatus.bAdminMode && !UserStatus.bSpeakFreeMode);
		// speak raises the hand, the hand button lowers it
		menu("imm_all_menu_voicetospeak_layout");
		MeetingTest.waitFor(phone, () -> (status(101) & UserStatus.ST_HANDUP) != 0);
		menu("imm_all_menu_electronic_hands");
		MeetingTest.waitFor(phone, () -> (status(101) & UserStatus.ST_HANDUP) == 0);

		// Henry, a speaker, ends his double stream in this room without a chair: he stays a speaker
		ActiveMeeting7Activity.nativeUserStatus(201, UserStatus.ST_SPEAKER, true);
		MeetingTest.waitFor(phone, () -> (status(201) & UserStatus.ST_SPEAKER) != 0);
		// This ends user 201's second stream. After a fixed sleep, the speaker bit must still be
		// set.
		meeting.SetCNTS_VideoCast2(110, false, 201, -1);
		Thread.sleep(300);
		phone.settle();
		assertTrue((status(201) & UserStatus.ST_SPEAKER) != 0);
	}

	@Test
	public void refusalWithoutACodeShowsTheNetworkError() throws Exception {
		phone = MeetingTest.start(new Intent(Intent.ACTION_VIEW,
				Uri.parse("activemeeting:&srvip=127.0.0.1&username=full&password=x&roomid=1002&classpwd=1234")));
		MeetingTest.waitFor(phone, () -> phone.show().contains("The room is full"));
		// A LoginFailed callback with an empty buffer comes after the room-full dialog, and the
		// screen must then show Network error.
		ActiveMeeting7Activity.callbackStatus(new byte[0], 0, ActiveMeeting7Activity.CNTS_LoginFailed);
		phone.settle();
		assertTrue(phone.show(), phone.show().contains("Network error"));
	}

	@Test
	public void nineReceivedVideosAreChosenAndKeptAfterEnteringAgain() throws Exception {
		enter(1002);
		menu("imm_all_menu_setting_layout");
		phone.tap("imm_setting_others_title_layout");
		phone.tap("imm_linearmaxrcvvideo");
		// The received-video count is picked from a list, so the entry "9" is tapped as a list
		// item.
		phone.tap("9");
		assertEquals("9", ((TextView) phone.find("imm_tv_maxrcvvideo")).getText().toString());
		phone.back();
		// The meeting is left and entered again, so the static m_RcvVideoMaxCount must come from
		// the saved setting.
		leave();
		// in effect after a restart: nine windows, whose layout the layout entry does not change
		ActiveMeeting7Activity meeting = enter(1002);
		assertEquals(9, ActiveMeeting7Activity.m_RcvVideoMaxCount);
		menu("imm_all_menu_fenping_layout");
		assertEquals(0, meeting.mLayoutState);
		// The toast text is compared word for word.
		assertEquals("当前模式，无法切换布局", phone.toast());
	}

	@Test
	public void kickedOutLostAndReceivedFileShowTheirDialogs() throws Exception {
		// rooms whose server sends a file, drops the network, puts the user out, soon after entering;
		// the file offer and the update offer come in either order: each is answered once the newer has gone
		UpdateHandler.offerMeetingVersion(2);
		start(1013);
		// Counts only the dialogs that are still showing. At least two are needed: the file offer
		// and the update offer.
		MeetingTest.waitFor(phone, () -> ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()).count() >= 2);
		for (int i = 0; i < 2; i++)
			phone.tap(phone.show().contains("imm_button_receive") ? "imm_button_receive" : "取消");
		// String.valueOf turns a missing toast into "null", so contains does not throw while
		// polling.
		MeetingTest.waitFor(phone, () -> String.valueOf(phone.toast()).contains("agenda.txt"));
		UpdateHandler.offerMeetingVersion(1);
		leave();

		start(1012);
		// Both the dialog and the cleared login flag are needed before OK is tapped.
		MeetingTest.waitFor(phone, () -> phone.show().contains("网络中断") && !ActiveMeeting7Activity.isLogined);
		phone.tap("OK");
		((ActiveMeeting7Activity) phone.current()).exit();
		phone.settle();

		start(1011);
		MeetingTest.waitFor(phone, () -> phone.show().contains("您被请出会议"));
		phone.tap("确定");
		// Confirming the dialog must finish the activity.
		assertTrue(phone.ended());
	}
}
