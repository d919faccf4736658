/*
 * Each meeting test enters room 1999 on a local engine through the same ACTION_VIEW intent the app
 * sends. It then waits, by settling the phone in a loop, until the meeting screen is up, and reads
 * the activity's static state: m_MySurfaceList, whose slot 0 is the own camera and whose other
 * slots are remote windows, mUserList for the attendees, and vidEncWnd for the own camera. The
 * encoder test stays outside the meeting. It registers a Robolectric MediaCodec encoder whose
 * outputs are fixed, feeds AvcEncoder one NV21 frame at a time, and compares the frames handed
 * over and the bytes sent. After each test the meeting is exited if it is still the current
 * screen.
 */
package com.gallelor.android.ActiveMeeting7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import cn.com.lanrator.utils.StartMeeting;

import com.gallelor.android.util.MySurfaceCLS;
import com.gallelor.host.Phone;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

/**
 * Video in a meeting: a room the engine stand-in makes up for the id asked (1999), where attendee 201
 * (a guest of every room in its data file) has a camera.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
	private Phone phone;

	private interface Condition {
		/**
		 * Lets await take a lambda that is checked again after every settle.
		 */
		boolean holds();
	}

	/** the engine answers over UDP: settle until the condition holds or 5 s are over */
	private boolean await(Condition condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		// Polls every 20 ms. The final holds() after the loop means a condition met just at the
		// deadline still counts, and false means 5 s went by without it.
		while (!condition.holds() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			phone.settle();
		}
		return condition.holds();
	}

	private void enterRoom() throws InterruptedException {
		// the intent StartMeeting sends for a room chosen in the app
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("activemeeting:&srvip=127.0.0.1&srvtcpport=8090"
				+ "&anonymoususer=0&username=vic&password=x&nickname=vic&roomid=1999&classpwd="));
		intent.setClassName(RuntimeEnvironment.getApplication(), StartMeeting.MEETING_ACTIVITY);
		// a fresh app: a meeting another test left open must not count as logged in here
		ActiveMeeting7Activity.isLogined = false;
		com.gallelor.stub.UpdateHandler.offerMeetingVersion(1);
		phone = Phone.start(intent);
		// logged in when the meeting screen (with its bottom bar) replaces the waiting screen
		assertTrue(await(() -> phone.current() instanceof ActiveMeeting7Activity
				&& phone.current().findViewById(R.id.imm_online_time) != null));
	}

	/** a finger on the own video brings up the bottom menu (a second touch would hide it) */
	private void showMenu() {
		// A touch toggles the menu, so touching again while it shows would hide it.
		if (((ActiveMeeting7Activity) phone.current()).layout_bottom.isShown()) {
			return;
		}
		// Slot 0 of m_MySurfaceList is the own camera's surface, which is why slotOf starts at 1.
		View own = ActiveMeeting7Activity.m_MySurfaceList.get(0).getM_mySurface();
		own.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
				MotionEvent.ACTION_DOWN, 1, 1, 0));
		phone.settle();
	}

	/** taps the video icon of the attendee's row in the attendees panel */
	private void tapVideoIconOf(int userID) {
		ListView list = (ListView) phone.find("imm_gridview_meetingid");
		int row = 0;
		// The attendee must be in mUserList, since the search has no end check.
		while (ActiveMeeting7Activity.mUserList.mUserList.get(row).userID != userID) {
			row++;
		}
		// The row view is built straight from the adapter for that position, so the row need not
		// be on screen for its icon to be clicked.
		list.getAdapter().getView(row, null, list).findViewById(R.id.imm_imageVideo).performClick();
		phone.settle();
	}

	private MySurfaceCLS slotOf(int userID) {
		for (int i = 1; i < ActiveMeeting7Activity.m_MySurfaceList.size(); i++) {
			MySurfaceCLS slot = ActiveMeeting7Activity.m_MySurfaceList.get(i);
			// Only open slots count, so a closed window gives null; that is how the test waits for
			// a window to close.
			if (slot.isOpen() && slot.getM_nSrcID() == userID) {
				return slot;
			}
		}
		return null;
	}

	@Test
	public void ownCameraAndRemoteWindowsOpenAndClose() throws Exception {
		enterRoom();
		// the own camera runs from the start; all video off and on again from the menu
		assertTrue(ActiveMeeting7Activity.vidEncWnd.mPreviewRunning);
		showMenu();
		// The same menu item turns all video off and, tapped again, back on.
		phone.tap("imm_all_menu_video_controll_layout");
		assertFalse(ActiveMeeting7Activity.vidEncWnd.mPreviewRunning);
		showMenu();
		phone.tap("imm_all_menu_video_controll_layout");
		assertTrue(ActiveMeeting7Activity.vidEncWnd.mPreviewRunning);

		// in a free room the attendees' cameras open by themselves: 201's window is open
		assertTrue(await(() -> slotOf(201) != null));
		MySurfaceCLS window = slotOf(201);
		assertTrue(window.m_VidDecWindow.m_bOpen);
		// 201's window is the only remote video open.
		assertEquals(1, ((ActiveMeeting7Activity) phone.current()).getVideoCount());

		// closed and opened again from the attendees panel; the engine answers with its video cast
		showMenu();
		phone.tap("imm_all_menu_attendees_layout");
		tapVideoIconOf(201);
		assertTrue(await(() -> slotOf(201) == null));
		// The window object kept from before now reports itself closed.
		assertFalse(window.m_VidDecWindow.m_bOpen);
		tapVideoIconOf(201);
		assertTrue(await(() -> slotOf(201) != null));
		assertTrue(slotOf(201).m_VidDecWindow.m_bOpen);
	}

	/**
	 * The hardware encoder path, with a planar encoder that hands out SPS/PPS, an SEI before an IDR,
	 * and two P frames (with and without a start code): each goes out whole, after the engine's 26-byte head.
	 */
	@Test
	public void hardwareEncoderSendsEachFrameWholeAndSpsBeforeTheIdr() throws Exception {
		byte[][] frames = { { 0, 0, 0, 1, 0x67, 1, 0, 0, 0, 1, 0x68, 2 }, { 0, 0, 0, 1, 6, 5, 5, 0, 0, 0, 1, 0x65, 9, 9 },
				{ 0, 0, 0, 1, 0x41, 7, 7 }, { 0x41, 8, 8, 8, 8 } };
		List<byte[]> encoded = new ArrayList<byte[]>();
		ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.enc").setIsEncoder(true)
				.setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
						.setMediaFormat(MediaFormat.createVideoFormat("video/avc", 16, 16))
						.setColorFormats(new int[] { CodecCapabilities.COLOR_FormatYUV420Planar }).build()).build());
		// Input buffers are 384 bytes, one 16x16 NV21 frame (256 luma + 128 chroma). Each input is
		// copied into encoded and answered with one of the frames.
		ShadowMediaCodec.addEncoder("avc.enc", new ShadowMediaCodec.CodecConfig(384, 64, (in, out) -> {
			byte[] frame = new byte[in.remaining()];
			in.get(frame);
			encoded.add(frame);
			// Input 1 gets frames[0], input 2 frames[1], input 3 frames[2], and every later input
			// frames[3].
			out.put(frames[Math.min(encoded.size() - 1, 3)]);
		}));
		System.loadLibrary("amProtocolJni_2.2");
		AvcEncoder encoder = new AvcEncoder(null, 16, 16, 15, 100);
		// an NV21 frame whose chroma pairs are (V i, U 64 + i): planar, the planes hold 0..127 in order
		byte[] nv21 = new byte[384], planar = new byte[128];
		for (int i = 0; i < 64; i++) {
			// Even chroma offsets get 0..63 and odd ones 64..127, so a correct split into planes
			// gives the bytes 0..127 in order.
			nv21[256 + 2 * i] = (byte) i;
			nv21[257 + 2 * i] = (byte) (64 + i);
		}
		for (int i = 0; i < 128; i++)
			planar[i] = (byte) i;
		List<byte[]> sent = new ArrayList<byte[]>();
		// Up to eight frames are offered, stopping at three sends, because frames[0] does not go
		// out alone but only ahead of the next frame.
		for (int i = 0; i < 8 && sent.size() < 3; i++) {
			byte[] output = new byte[100];
			int len = encoder.offerEncoder(nv21.clone(), output);
			// len counts only the payload after the 26-byte head; 0 or less means nothing was sent
			// for this input.
			if (len > 0)
				sent.add(Arrays.copyOfRange(output, 26, 26 + len));
		}
		assertArrayEquals(planar, Arrays.copyOfRange(encoded.get(0), 256, 384));
		// The first send is frames[0] followed by frames[1] from its second start code on, so the
		// bytes between the two start codes of frames[1] are dropped.
		assertArrayEquals(new byte[] { 0, 0, 0, 1, 0x67, 1, 0, 0, 0, 1, 0x68, 2, 0, 0, 0, 1, 0x65, 9, 9 }, sent.get(0));
		assertArrayEquals(frames[2], sent.get(1));
		// frames[3] has no 0,0,0,1 prefix; it is sent with one put in front.
		assertArrayEquals(new byte[] { 0, 0, 0, 1, 0x41, 8, 8, 8, 8 }, sent.get(2));
	}

	@After
	public void leave() {
		// The meeting screen is exited only if a test got that far and it is still current.
		if (phone != null && phone.current() instanceof ActiveMeeting7Activity) {
			((ActiveMeeting7Activity) phone.current()).exit();
			phone.settle();
		}
	}
}
