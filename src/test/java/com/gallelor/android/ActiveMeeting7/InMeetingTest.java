package com.gallelor.android.ActiveMeeting7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallelor.android.domain.ConfigEntity;
import com.gallelor.android.domain.ConfigService;
import com.gallelor.host.Phone;
import com.gallelor.stub.UpdateHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** Issue 7: attendees, chat, voice, settings and the server's dialogs inside a meeting (rooms of stubs/engine/rooms.txt). */
@RunWith(RobolectricTestRunner.class)
public class InMeetingTest {
	private Phone phone;

	@Before
	public void noUpdate() {
		UpdateHandler.offerMeetingVersion(1);
		ActiveMeeting7Activity.isLogined = false;
	}

	@After
	public void leave() {
		new MeetingTest().leave();
	}

	/** amy (a chair: the engine gives a logged-in user type 1) enters the room. */
	private ActiveMeeting7Activity enter(int room) throws Exception {
		start(room);
		MeetingTest.waitFor(phone, () -> MeetingTest.inMeeting(phone) && ActiveMeeting7Activity.mUserList.mUserList.size() > 1);
		return (ActiveMeeting7Activity) phone.current();
	}

	private void start(int room) {
		ActiveMeeting7Activity.isLogined = false;
		phone = MeetingTest.start(new Intent(Intent.ACTION_VIEW,
				Uri.parse("activemeeting:&srvip=127.0.0.1&username=amy&password=x&roomid=" + room + "&classpwd=1234")));
	}

	/** a finger on the meeting's background brings up the bottom menu; then the menu entry */
	private void menu(String entry) {
		if (!((ActiveMeeting7Activity) phone.current()).layout_bottom.isShown())
			phone.tap("1014");
		phone.tap(entry);
	}

	private int status(int userID) {
		return ActiveMeeting7Activity.mUserList.getUserById(userID).status;
	}

	/** taps an icon of the attendee's row in the attendees panel */
	private void tapRow(int userID, int icon) {
		ListView list = (ListView) phone.find("imm_gridview_meetingid");
		int row = ActiveMeeting7Activity.mUserList.mUserList.indexOf(ActiveMeeting7Activity.mUserList.getUserById(userID));
		list.getAdapter().getView(row, null, list).findViewById(icon).performClick();
		phone.settle();
	}

	@Test
	public void attendeesAndRoomControl() throws Exception {
		enter(1002);
		menu("imm_all_menu_attendees_layout");
		String panel = phone.show();
		assertTrue(panel, panel.contains("Online: 3") && panel.contains("Henry") && panel.contains("Ivy"));

		phone.tap("imm_room_mode_layout");
		MeetingTest.waitFor(phone, () -> UserStatus.bAdminMode);
		tapRow(202, R.id.imm_imageAudio);
		MeetingTest.waitFor(phone, () -> (status(202) & UserStatus.ST_VOICECAST) != 0);
		tapRow(202, R.id.imm_imageSpeaker);
		MeetingTest.waitFor(phone, () -> (status(202) & UserStatus.ST_SPEAKER) != 0);
		tapRow(201, R.id.imm_imageVideo);
		MeetingTest.waitFor(phone, () -> (status(201) & UserStatus.ST_VIDEOCAST) != 0);
		phone.tap("imm_room_mode_layout");
		MeetingTest.waitFor(phone, () -> !UserStatus.bAdminMode);

		phone.back();
		menu("imm_all_menu_electronic_hands");
		MeetingTest.waitFor(phone, () -> (status(101) & UserStatus.ST_HANDUP) != 0);
		menu("imm_all_menu_electronic_hands");
		MeetingTest.waitFor(phone, () -> (status(101) & UserStatus.ST_HANDUP) == 0);
	}

	private String chatView() {
		WebView web = (WebView) phone.find("imm_web_chat");
		ShadowWebView.LoadDataWithBaseURL data = web == null ? null : shadowOf(web).getLastLoadDataWithBaseURL();
		return data == null ? "" : data.data;
	}

	@Test
	public void chatLineComesBackFromTheEngine() throws Exception {
		enter(1002);
		menu("imm_all_menu_written_communication");
		phone.type("imm_edit_input", "hello all");
		phone.tap("imm_btn_send");
		// the chat view shows the line the engine sends back, once
		MeetingTest.waitFor(phone, () -> chatView().contains("amy:</a>&nbsp;hello all"));
		assertEquals(2, chatView().split("hello all").length);

		// mistakes: empty text, text while it is banned: nothing goes out, the input is cleared
		phone.tap("imm_btn_send");
		UserStatus.bBanText = true;
		phone.type("imm_edit_input", "not allowed");
		phone.tap("imm_btn_send");
		UserStatus.bBanText = false;
		Thread.sleep(300);
		phone.settle();
		assertFalse(chatView().contains("not allowed"));
		assertEquals(2, chatView().split("amy:").length);

		// panel closed: a line that arrives shows in the strip
		menu("imm_all_menu_written_communication");
		assertFalse(phone.show().contains("imm_edit_input"));
		MeetingRulesTest.send(11, "<span><Font color=228800><a href=\"iapp:userid=201\">Henry:</a>&nbsp;hi amy<br>  </Font></span>".getBytes());
		MeetingTest.waitFor(phone, () -> phone.show().contains("imm_tv_chat TextView \"Henry: hi amy"));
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

	/** page, row, label of the rows of the settings dialog (the received-video count picks from a list) */
	static final String[][] ROWS = { { "video", "set1", "imm_tv_video_compact" }, { "video", "set2", "imm_tv_camara_fps" },
			{ "video", "set4", "imm_setting_camara_quality" }, { "video", "set5", "imm_setting_camara_flow" },
			{ "audio", "set2_1", "imm_tv_checkbox_aec" }, { "audio", "set2_2", "imm_tv_audioalgorithm" },
			{ "others", "sethard_solution", "imm_tv_setting_hard_solution" }, { "others", "set6", "imm_setting_camara_hardware_expedite" },
			{ "others", "settcpudp", "imm_tv_tcpudp" }, { "others", "setshowvideo", "imm_tv_showvedioinfo" } };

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
		assertEquals(saved.isAECEnable >= 1 ? 0 : 2, meeting.getSharedPreferences("setting", 0).getInt("isAECEnable1", -1));

		menu("imm_all_menu_setting_layout");
		for (int i = 0; i < ROWS.length; i++)
			assertEquals(ROWS[i][1], shown[i], label(ROWS[i]));
		phone.back();
	}

	@Test
	public void kickedOutLostAndReceivedFileShowTheirDialogs() throws Exception {
		// rooms whose server sends a file, drops the network, puts the user out, soon after entering
		start(1013);
		MeetingTest.waitFor(phone, () -> phone.show().contains("agenda.txt"));
		phone.tap("imm_button_receive");
		MeetingTest.waitFor(phone, () -> String.valueOf(phone.toast()).contains("agenda.txt"));
		leave();

		start(1012);
		MeetingTest.waitFor(phone, () -> phone.show().contains("网络中断") && !ActiveMeeting7Activity.isLogined);
		phone.tap("OK");
		((ActiveMeeting7Activity) phone.current()).exit();
		phone.settle();

		start(1011);
		MeetingTest.waitFor(phone, () -> phone.show().contains("您被请出会议"));
		phone.tap("确定");
		assertTrue(phone.ended());
	}
}
