/*
 * Covers recharge by card, the recharge record search with its date rules, and the media settings
 * screen, all against the API server started once per class. Tests that need an account register
 * and log in through the main screen first. Results are read from toasts, from the current
 * activity and from stored preferences.
 */
package com.gallelor.android.ActiveMeeting7;

import static com.gallelor.android.ActiveMeeting7.AccountTest.registerAndLogin;
import static com.gallelor.android.ActiveMeeting7.AccountTest.str;
import static com.gallelor.android.ActiveMeeting7.AccountTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.widget.ListView;

import cn.com.lanrator.calendar.CalendarActivity;
import cn.com.lanrator.utils.DateUtils;

import com.evnolia.android.ActiveMeeting7.R;
import com.gallelor.host.Phone;
import com.gallelor.stub.ApiServer;

import java.util.Calendar;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Recharge, recharge records and media settings, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

	@BeforeClass
	public static void server() {
		RoomsAndContacts.server();
	}

	@Test
	public void rechargeByCard() {
		// Registering and logging in first gives the recharge screen a user to credit.
		registerAndLogin(Phone.start(MainActivity.class), "pw");
		Phone phone = Phone.start(RechargeActivity.class);
		phone.type("recharge_pass", "card-pass");
		phone.tap("recharge_btn");
		// A password with no card number is rejected with the card-number hint toast before
		// anything is sent.
		assertEquals(str(R.string.setting_recharge_sid_hint), phone.toast());
		// nanoTime keeps the card number unique, because the server can keep state between runs.
		phone.type("recharge_sid", "CARD-" + System.nanoTime());
		// unpaid, also with the switch given from outside (-Dapiserver.acceptCards=true)
		System.setProperty("apiserver.acceptCards", "true");
		phone.tap("recharge_btn");
		// The card is still rejected after the system property is set, so only
		// ApiServer.acceptCards switches acceptance in this test; the finally block turns it off
		// again for other tests.
		assertEquals(str(R.string.setting_recharge_novalid), phone.toast());
		ApiServer.acceptCards(true);
		try {
			phone.tap("recharge_btn");
		} finally {
			ApiServer.acceptCards(false);
		}
		// The accepted card credits 150.0, which is shown after the OK text; the screen then
		// closes.
		assertEquals(str(R.string.setting_recharge_ok) + "150.0", phone.toast());
		assertTrue(phone.ended());
	}

	@Test
	public void rechargeRecords() {
		registerAndLogin(Phone.start(MainActivity.class), "pw");
		Phone phone = Phone.start(RechargeSearchActivity.class);
		phone.type("startDate", "2000-01-01");
		phone.tap("recharge_search_btn");
		// A start date far in the past makes the range too long, and the search is refused.
		assertEquals(str(R.string.setting_recharge_sc_time_big), phone.toast());
		String today = DateUtils.long2DateString(System.currentTimeMillis());
		phone.type("startDate", today);
		phone.type("endDate", "");
		// Tapping the empty end-date field opens the calendar; tapping today's day number fills in
		// today.
		phone.tap("endDate");
		assertTrue(phone.current() instanceof CalendarActivity);
		phone.tap(String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));
		assertEquals(today, text(phone, "endDate"));
		phone.tap("recharge_search_btn");
		assertTrue(phone.current() instanceof RechargeRecordActivity);
		assertEquals(1, ((ListView) phone.find("recharge_list")).getCount());
	}

	@Test
	public void dateRangeRules() {
		Phone phone = Phone.start(RechargeSearchActivity.class);
		long today = DateUtils.dateString2Long(DateUtils.long2DateString(System.currentTimeMillis()));
		// The start date defaults to 30 days before today.
		assertEquals(DateUtils.long2DateString(DateUtils.getEndValidDate4Day(today, -30)), text(phone, "startDate"));
		// An end date one day before the start is refused. A span of 31 days is then too long, and
		// a span of 30 days is accepted and opens the record list.
		phone.type("startDate", "2026-03-02");
		phone.type("endDate", "2026-03-01");
		phone.tap("recharge_search_btn");
		assertEquals(str(R.string.setting_recharge_sc_ebs), phone.toast());
		phone.type("endDate", "2026-04-02");
		phone.tap("recharge_search_btn");
		assertEquals(str(R.string.setting_recharge_sc_time_big), phone.toast());
		phone.type("endDate", "2026-04-01");
		phone.tap("recharge_search_btn");
		assertTrue(phone.current() instanceof RechargeRecordActivity);
	}

	@Test
	public void mediaSettings() {
		Phone phone = Phone.start(JoinRoomActivity.class);
		phone.tap("buttom_user_setting");
		phone.tap("setting_system");
		assertTrue(phone.current() instanceof AmwaySettingActivity);
		String size = text(phone, "imm_setting_camara_size");
		phone.tap("imm_linearLayoutset3");
		phone.tap("imm_linearLayoutset1");
		phone.tap("imm_linearLayoutset2_2");
		phone.tap("imm_linearLayoutsettcpudp");
		phone.tap("title_come_back");
		phone.tap("setting_system");
		// The four rows are tapped, then the screen is left and reopened, so the checks read the
		// saved values and not just what is on screen.
		assertTrue(!size.equals(text(phone, "imm_setting_camara_size")));
		assertEquals("High", text(phone, "imm_tv_video_compact"));
		assertEquals("Algorithm 3", text(phone, "imm_tv_audioalgorithm"));
		assertEquals("TCP", text(phone, "imm_tv_tcpudp"));
		// the audio side reads its settings from "setting"
		assertEquals(2, RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE)
				.getInt("audioAlgorithm", -1));
	}

	/** a camera with one size of the list keeps the whole list; the back key releases the camera */
	@Test
	public void settingsWithOneCameraSize() {
		// Opens camera 1 when there is more than one, otherwise camera 0, and narrows its preview
		// sizes to a single entry; finally puts back the two-entry list for later tests.
		Camera.Parameters parameters = Camera.open(Camera.getNumberOfCameras() > 1 ? 1 : 0).getParameters();
		parameters.set("preview-size-values", "640x480");
		try {
			Phone phone = Phone.start(AmwaySettingActivity.class);
			assertEquals("Standard", text(phone, "imm_setting_camara_size"));
			Camera camera = ((AmwaySettingActivity) phone.current()).camera;
			phone.back();
			// Back must close the screen and release the camera the screen held.
			assertTrue(phone.ended() && shadowOf(camera).isReleased());
		} finally {
			parameters.set("preview-size-values", "320x240,640x480");
		}
	}
}
