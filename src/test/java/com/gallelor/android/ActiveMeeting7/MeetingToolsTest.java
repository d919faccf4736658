/*
 * Drives a running meeting screen through its tools: layout and camera switching, stream choice,
 * whiteboard, notepad, snapshot and invitations. Each test starts the API server and the cameras
 * in the setup, then enters a room through a VIEW intent that carries server, user and room. After
 * that it taps views by id name and reads the activity's state, much of it static fields on
 * ActiveMeeting7Activity. The static login flag is cleared before each test so that entering waits
 * for this test's own login, and the teardown exits only a meeting that was actually joined.
 */
package com.gallelor.android.ActiveMeeting7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.lanrator.utils.StartMeeting;

import com.gallelor.android.ewb.SurfaceEwb;
import com.gallelor.android.util.MySurfaceCLS;
import com.gallelor.host.Cameras;
import com.gallelor.host.Phone;
import com.gallelor.stub.ApiServer;
import com.gallelor.stub.UpdateHandler;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;

/** Issue 7 jobs 4-7 and 9: video, whiteboard, notepad, snapshot and invite in a meeting, with the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MeetingToolsTest {
	private Phone phone;
	private ActiveMeeting7Activity meeting;

	@Before
	public void phone() {
		ApiServer.start();
		// Offers version 1, so entering a room triggers no update dialog over the meeting tools.
		UpdateHandler.offerMeetingVersion(1);
		// the phone's front and back cameras, its media store and camera app
		Cameras.register();
		// isLogined is static, so a value left over from a previous test would make enter() stop
		// waiting too early.
		ActiveMeeting7Activity.isLogined = false;
	}

	@After
	public void leave() {
		// Exits only when a test entered and is still logged in; settle() runs the queued work so
		// nothing spills into the next test.
		if (meeting != null && ActiveMeeting7Activity.isLogined) {
			meeting.exit();
			phone.settle();
		}
	}

	/** Enters a room chosen in the app, as StartMeeting sends it, and waits for the engine's user list. */
	private void enter(String room, String password) throws Exception {
		// The meeting counts as ready once some slot shows video from user 201.
		enter(room, password, () -> slotOf(201) != null);
	}

	private void enter(String room, String password, BooleanSupplier ready) throws Exception {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("activemeeting:&srvip=127.0.0.1&srvtcpport=8090"
				+ "&anonymoususer=0&username=vic&password=x&nickname=vic&roomid=" + room + "&classpwd=" + password));
		intent.setClassName(RuntimeEnvironment.getApplication(), StartMeeting.MEETING_ACTIVITY);
		phone = Phone.start(intent);
		// Waits for the login and the caller's own condition together, so callers can wait for
		// more than the login.
		MeetingTest.waitFor(phone, () -> ActiveMeeting7Activity.isLogined && ready.getAsBoolean());
		meeting = (ActiveMeeting7Activity) phone.current();
	}

	/**
	 * Index 0 is skipped because it holds the own video; the method returns the first open slot
	 * whose source id matches, or null when there is none.
	 */
	private static MySurfaceCLS slotOf(int userID) {
		for (int i = 1; i < ActiveMeeting7Activity.m_MySurfaceList.size(); i++) {
			MySurfaceCLS slot = ActiveMeeting7Activity.m_MySurfaceList.get(i);
			if (slot.isOpen() && slot.getM_nSrcID() == userID) {
				return slot;
			}
		}
		return null;
	}

	/** a finger on the background brings up the bottom menu */
	private void menu() {
		// Taps only when the bottom menu is hidden, so a second tap never closes a menu that is
		// already open.
		if (!meeting.layout_bottom.isShown()) {
			phone.tap("1014");
		}
	}

	/** the MENU key brings up the toolbar */
	private void toolbar() {
		// Sends the key straight to the activity rather than through the phone, then settles so
		// the toolbar is shown before the next tap.
		meeting.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		phone.settle();
	}

	@Test
	public void layoutCycleAllVideoAndCameraSwitch() throws Exception {
		enter("1999", "");
		menu();
		phone.tap("imm_all_menu_fenping_layout");
		// The layout button cycles the state 0 → 5 → 1 → 0, so three taps bring it back to where
		// it started.
		assertEquals(5, meeting.mLayoutState);
		phone.tap("imm_all_menu_fenping_layout");
		assertEquals(1, meeting.mLayoutState);
		phone.tap("imm_all_menu_fenping_layout");
		assertEquals(0, meeting.mLayoutState);

		// Camera 0 is open after entering; the switch button must reopen on camera 1 and keep the
		// preview running.
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		phone.tap("imm_all_menu_camara_change_layout");
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(ActiveMeeting7Activity.vidEncWnd.mPreviewRunning);

		phone.tap("imm_all_menu_video_controll_layout");
		// Stopping the video also hides the layout button; a second tap restarts the preview and
		// shows it again.
		assertFalse(ActiveMeeting7Activity.vidEncWnd.mPreviewRunning);
		assertFalse(meeting.lay_Menu_Btn.findViewById(R.id.imm_all_menu_fenping_layout).isShown());
		menu();
		phone.tap("imm_all_menu_video_controll_layout");
		assertTrue(ActiveMeeting7Activity.vidEncWnd.mPreviewRunning);
		assertTrue(meeting.lay_Menu_Btn.findViewById(R.id.imm_all_menu_fenping_layout).isShown());

		// the layout built once more
		meeting.initLayout();
	}

	@Test
	public void hdAndSdStreamsOfALiveRoom() throws Exception {
		// Room 1003 with its password has two streams, so the test waits until both are listed
		// before it switches.
		enter("1003", "6666", () -> ActiveMeeting7Activity.m_StreamIDclsList.size() == 2);
		menu();
		View model = phone.find("imm_all_menu_video_model_layout");
		assertTrue(model.isShown());
		int stream = ActiveMeeting7Activity.m_nCurStreamID;
		String label = ((TextView) phone.find("imm_all_menu_video_model_text")).getText().toString();
		phone.tap("imm_all_menu_video_model_layout");
		// Each tap switches stream and label; the second tap must return to the stream that was
		// current at the start.
		MeetingTest.waitFor(phone, () -> ActiveMeeting7Activity.m_nCurStreamID != stream);
		assertNotEquals(label, ((TextView) phone.find("imm_all_menu_video_model_text")).getText().toString());
		phone.tap("imm_all_menu_video_model_layout");
		MeetingTest.waitFor(phone, () -> ActiveMeeting7Activity.m_nCurStreamID == stream);
	}

	@Test
	public void whiteboardShownAndHiddenFromTheMenu() throws Exception {
		// six video windows (the settings' max received videos), where the whiteboard takes a window when shown
		RuntimeEnvironment.getApplication().getSharedPreferences("ACTIVEMEETING_PREF", Activity.MODE_PRIVATE).edit()
				.putInt("max_rcvvideo", 6).commit();
		enter("1999", "");
		menu();
		View board = meeting.findViewById(1013);
		// A hidden whiteboard keeps a width of 1, and showing it must widen the view beyond that.
		assertEquals(1, board.getLayoutParams().width);
		phone.tap("imm_all_menu_electronic_whiteboard");
		assertTrue(ActiveMeeting7Activity.m_ShowLay_EwbScr);
		assertTrue(board.getLayoutParams().width > 1);
		phone.tap("imm_all_menu_electronic_whiteboard");
		assertFalse(ActiveMeeting7Activity.m_ShowLay_EwbScr);
		assertEquals(1, board.getLayoutParams().width);

		// six remote windows beside the own video: none is put in the own video's place
		boolean[] open = new boolean[7];
		for (int i = 1; i <= 6; i++) {
			open[i] = ActiveMeeting7Activity.m_MySurfaceList.get(i).isOpen();
			ActiveMeeting7Activity.m_MySurfaceList.get(i).setOpen(true);
		}
		// With all six remote slots forced open, a layout of 0 must place none of them at the own
		// video's margins.
		meeting.SetFixScreens(0);
		FrameLayout.LayoutParams own = (FrameLayout.LayoutParams) ActiveMeeting7Activity.m_MySurfaceList.get(0).getM_mySurface().getLayoutParams();
		for (int i = 1; i <= 6; i++) {
			FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) ActiveMeeting7Activity.m_MySurfaceList.get(i).getM_mySurface().getLayoutParams();
			assertFalse(i + "", p.leftMargin == own.leftMargin && p.topMargin == own.topMargin);
			ActiveMeeting7Activity.m_MySurfaceList.get(i).setOpen(open[i]);
		}

		// a picture for the whiteboard downloaded while there is no whiteboard
		SurfaceEwb surface = ActiveMeeting7Activity.surfaceEwb;
		// With surfaceEwb null, the status and data callbacks for a whiteboard file download must
		// return without throwing; the surface is put back afterwards for the teardown.
		ActiveMeeting7Activity.surfaceEwb = null;
		byte[] done = { 5, 0, 0, 0, 'a', '.', 'j', 'p', 'g', 4 };
		ActiveMeeting7Activity.callbackStatus(done, done.length, ActiveMeeting7Activity.CNTS_EWBFileDown);
		ActiveMeeting7Activity.callbackEWBData(done, done.length, ActiveMeeting7Activity.CNTS_EWBFileDown);
		ActiveMeeting7Activity.surfaceEwb = surface;
	}

	@Test
	public void notepadSavesToThePathAskedAndLoadsIt() throws Exception {
		enter("1999", "");
		File note = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.txt");
		toolbar();
		phone.tap("imm_button_notepad");
		assertTrue(phone.find("imm_edit_notepad").isShown());
		phone.type("imm_edit_notepad", "agenda: video");
		phone.tap("imm_btn_save");
		// The save dialog asks for a file path; the path is entered into the dialog's edit field
		// before OK writes the note.
		MeetingTest.editIn(phone.dialog().getWindow().getDecorView()).setText(note.getPath());
		phone.tap("OK");
		assertEquals("agenda: video", new String(Files.readAllBytes(note.toPath())));

		// The field is cleared first, so the text that load restores can only have come from the
		// file.
		phone.type("imm_edit_notepad", "");
		phone.tap("imm_btn_load");
		assertEquals("agenda: video", ((EditText) phone.find("imm_edit_notepad")).getText().toString());
		phone.tap("imm_btn_close");
		assertFalse(meeting.findViewById(R.id.imm_edit_notepad).isShown());
		// The chosen path is stored under NotePath when the meeting exits, which is why the check
		// follows exit().
		meeting.exit();
		phone.settle();
		assertEquals(note.getPath(), RuntimeEnvironment.getApplication()
				.getSharedPreferences("ACTIVEMEETING_PREF", Activity.MODE_PRIVATE).getString("NotePath", ""));
	}

	/** takes a picture with the toolbar's snapshot button: the camera app answers with its picture */
	private void snapshot() {
		toolbar();
		phone.tap("imm_button_snapshot");
		assertTrue(phone.find("imm_imageSnapshot").isShown());
	}

	@Test
	public void snapshotGoesToTheWhiteboardOrIsCancelled() throws Exception {
		enter("1999", "");
		SurfaceEwb.mbDraw = false;
		snapshot();
		// Sending the snapshot to the whiteboard sets SurfaceEwb.mbDraw and leaves the camera
		// preview running.
		phone.tap("imm_button_snapshot_ewb");
		assertTrue(SurfaceEwb.mbDraw);
		assertTrue(ActiveMeeting7Activity.vidEncWnd.mPreviewRunning);

		SurfaceEwb.mbDraw = false;
		snapshot();
		phone.tap("imm_button_snapshot_cancel");
		assertFalse(SurfaceEwb.mbDraw);
		// Cancelling removes the snapshot view entirely, so findViewById returns null rather than
		// a hidden view.
		assertEquals(null, meeting.findViewById(R.id.imm_imageSnapshot));
	}

	@Test
	public void inviteCallPhoneAndShare() throws Exception {
		enter("1999", "");
		menu();
		phone.tap("imm_all_menu_attendees_layout");
		phone.tap("imm_adduser");
		assertTrue(phone.current() instanceof InviteActivityInput);
		phone.back();
		// Going back must resume the same meeting instance, not a new one.
		assertTrue(phone.current() == meeting);

		menu();
		phone.tap("imm_all_menu_attendees_layout");
		phone.tap("imm_adduserphone");
		assertTrue(phone.current() instanceof CallPhoneActivity);
		phone.type("imm_call_phone_editid", "13800138000");
		phone.tap("imm_call_phone_id");
		// Waits for the toast the app shows after a successful call before cancelling the call
		// screen.
		MeetingTest.waitFor(phone, () -> "拨号成功".equals(phone.toast()));
		phone.tap("imm_call_phone_cancel_id");
		assertTrue(phone.current() == meeting);

		// the call screen left the attendees panel open
		phone.tap("imm_adduserweixin");
		assertTrue(ShadowLog.getLogsForTag("WXAPI").stream().anyMatch(log -> log.msg.startsWith("sendReq")));
	}
}
