/*
 * Each test signs in with amwayLogin or login, opens one room screen through Phone, drives it by
 * view id or visible text, and checks what came out: the meeting string lastMeeting() returns, a
 * stored preference, a toast, or what the API server now holds. The API server and the meeting
 * watch are set up again before every test. Tests that need a clean account register a fresh
 * mobile, so rooms made in earlier runs cannot match. Tests that use fixed accounts (501, 503)
 * rely on the rooms and people the server already has for them.
 */
package com.gallelor.android.ActiveMeeting7;

import static com.gallelor.android.ActiveMeeting7.RoomsAndContacts.amwayLogin;
import static com.gallelor.android.ActiveMeeting7.RoomsAndContacts.lastMeeting;
import static com.gallelor.android.ActiveMeeting7.RoomsAndContacts.login;
import static com.gallelor.android.ActiveMeeting7.RoomsAndContacts.newMobile;
import static com.gallelor.android.ActiveMeeting7.RoomsAndContacts.newName;
import static com.gallelor.android.ActiveMeeting7.RoomsAndContacts.pref;
import static com.gallelor.android.ActiveMeeting7.RoomsAndContacts.register;
import static com.gallelor.android.ActiveMeeting7.RoomsAndContacts.roomId;
import static com.gallelor.android.ActiveMeeting7.RoomsAndContacts.soa;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.lanrator.vo.CreateRoomInfo;
import cn.com.lanrator.vo.Room;

import com.gallelor.host.Phone;
import com.gallelor.stub.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 4: join, host, create, members and the hand-off to the meeting, as the app joins the screens. */
@RunWith(RobolectricTestRunner.class)
public class RoomsTest {

	@Before
	public void setUp() {
		ApiServer.start();
		// Runs before any screen starts, so a meeting started from a screen is recorded and can be
		// read by lastMeeting() and RoomsAndContacts.meetings.
		RoomsAndContacts.watchMeetings();
		com.gallelor.stub.UpdateHandler.offerMeetingVersion(1);
	}

	static String text(Phone phone, String id) {
		// The view found under the id must be a TextView; any other kind fails here with a
		// ClassCastException.
		return ((TextView) phone.find(id)).getText().toString();
	}

	/** scrolls a list to its end, as a finger would, so its footers show */
	static void scrollDown(Phone phone, String list) {
		ListView view = (ListView) phone.find(list);
		// getCount counts the list's footer rows as well, so the last position is a footer; settle
		// then lets the layout run so that footer exists to be tapped.
		view.setSelection(view.getCount() - 1);
		phone.settle();
	}

	/** job 1: join tab by id and password; the room heads the recent list, whose row joins again */
	@Test
	public void joinTabJoinsAndRemembers() {
		amwayLogin("alice", "alice123", "Alice");
		Phone phone = Phone.start(JoinRoomActivity.class);
		// a volume key is left to the window
		assertFalse(phone.current().onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		// The first tap has both fields empty, so the empty-id check answers before anything is
		// sent.
		phone.tap("login");
		assertEquals("Enter the room id", phone.toast());
		phone.type("join_room_edit_id", "1002");
		phone.type("join_room_edit_pass", "1234");
		phone.tap("login");
		// The meeting string is also the assertion message, so a failure shows the whole string.
		assertTrue(lastMeeting(), lastMeeting().contains("&roomid=1002&classpwd=1234"));
		// The recent list is one string of "name|id|password" entries, each ending in a comma.
		assertEquals("Project review|1002|1234,", pref("loged.room.infos.storage"));

		phone = Phone.start(JoinRoomActivity.class);
		// Row 0 is the room just remembered; tapping it starts a second meeting, so the count goes
		// from 1 to 2.
		phone.item("lv_join_roomList", 0);
		assertEquals(2, RoomsAndContacts.meetings.size());
	}

	/** job 2: create tab lists the hosted rooms; a wrong password is refused; a row joins its room */
	@Test
	public void createTabJoinsHostedRoom() {
		amwayLogin("alice", "alice123", "Alice");
		Phone phone = Phone.start(JoinRoomActivity.class);
		phone.tap("buttom_create_room");
		phone.type("join_room_edit_id", "1001");
		phone.type("join_room_edit_pass", "0000");
		phone.tap("login");
		// The typed password 0000 is refused, but tapping the row named "Weekly meeting" joins
		// with 8888, so a hosted row carries its own password, not the one in the field.
		assertEquals("Wrong room password", phone.toast());
		phone.tap("Weekly meeting");
		assertTrue(lastMeeting(), lastMeeting().contains("&roomid=1001&classpwd=8888"));
	}

	/** job 3: the join screen of its own, loading while the room is checked */
	@Test
	public void amwayJoinRoomActivityJoins() {
		amwayLogin("alice", "alice123", "Alice");
		Phone phone = Phone.start(AmwayJoinRoomActivity.class);
		phone.type("join_room_edit_id", "1003");
		phone.type("join_room_edit_pass", "6666");
		// performClick does not settle the phone, so the loading dialog is still open on the next
		// line; settle then lets the room check finish and close it.
		phone.find("login").performClick();
		Dialog loading = phone.dialog();
		assertTrue(loading instanceof ProgressDialog);
		phone.settle();
		assertFalse(loading.isShowing());
		assertTrue(lastMeeting(), lastMeeting().contains("&roomid=1003"));
	}

	/** job 4: joinable rooms with the demo rooms; a search, then the row tapped is the row shown */
	@Test
	public void joinListSearchesAndJoins() throws Exception {
		login(501, "alice", 1);
		Phone phone = Phone.start(JoinRoomActivity.class);
		ListView list = (ListView) phone.find("lv_join_roomList");
		// the demo rooms come after the server's rooms, before the two footers
		assertEquals("Demo room 2", ((Room) list.getItemAtPosition(list.getCount() - 3)).roomName);
		phone.type("search_input", "Live");
		// Wall-clock time passes before settle, so the search typed into search_input has run
		// before the list is read.
		Thread.sleep(1200);
		phone.settle();
		assertEquals("Live lecture", ((Room) list.getItemAtPosition(2)).roomName);
		// Position 2 of the filtered list is "Live lecture", and tapping it joins 1003, so a tap
		// maps to the row shown after filtering.
		phone.item("lv_join_roomList", 2);
		assertTrue(lastMeeting(), lastMeeting().contains("&roomid=1003"));
	}

	/** job 4: the footer's other way: by room key and password, then kept as recent */
	@Test
	public void joinOthersByKey() {
		login(501, "alice", 1);
		Phone phone = Phone.start(JoinRoomActivity.class);
		scrollDown(phone, "lv_join_roomList");
		phone.tap("join_list_item_footer_layout");
		phone.tap("ll_join_room_other_btn");
		// Both fields are empty here, so this way refuses with its own message, which also allows
		// a mobile.
		assertEquals("Enter the room id or mobile", phone.toast());
		phone.type("join_room_edit_id", "1002");
		phone.type("join_room_edit_pass", "1234");
		phone.tap("ll_join_room_other_btn");
		assertTrue(lastMeeting(), lastMeeting().contains("&roomid=1002"));
		// Joined this way, the entry holds only "id|password", with no room name in front.
		assertEquals("1002|1234,", pref("loged.room.infos.storage"));
	}

	/** job 5: my rooms; a row opens the invite picker, the footer the room form (server says 405) */
	@Test
	public void createListOpensPickerAndForm() {
		String mobile = newMobile();
		login(register(mobile), mobile, 0);
		Phone phone = Phone.start(JoinRoomActivity.class);
		phone.tap("buttom_create_room");
		// The fresh user's own room shows up as a row with the user's mobile as its text.
		phone.tap(mobile);
		assertTrue(phone.current() instanceof ContactFragmentActivity);
		// Back returns to the create list, so the footer can be reached by scrolling.
		phone.back();
		scrollDown(phone, "lv_join_roomList");
		phone.tap("join_list_item_footer_layout");
		assertTrue(phone.current() instanceof CreateRoomActivity);
	}

	/** job 5: an organisation user who may not create rooms gets no create footer */
	@Test
	public void orgCreateListRefusesWithoutRight() {
		login(503, "carol", 1);
		Phone phone = Phone.start(JoinRoomActivity.class);
		phone.tap("buttom_create_room");
		// For user 503 the list shows this text where the create footer would be, and tapping it
		// opens nothing.
		phone.tap("You may not create rooms");
		assertTrue(phone.current() instanceof JoinRoomActivity);
	}

	/** job 6: personal room: form (an end before the start, a bad invitee), fee, confirm; then listed */
	@Test
	public void createsPersonalRoom() {
		String mobile = newMobile();
		login(register(mobile), mobile, 0);
		Phone phone = Phone.start(CreateRoomActivity.class);
		String name = newName("Family call");
		phone.type("create_room_name", name);
		// End date equals start date, so only the times decide, and 8:00 before 9:00 must be
		// refused.
		phone.type("create_room_endDate", text(phone, "create_room_startDate"));
		phone.type("create_room_startTime", "9:00");
		phone.type("create_room_endTime", "8:00");
		phone.tap("create_room_btn");
		assertEquals("The end must be after the start", phone.toast());
		phone.type("create_room_endTime", "10:00");
		// "nobody" is neither a phone number nor an email, so the whole invitee field is refused,
		// even though the first entry is valid.
		phone.type("create_room_invited", "13911117777 nobody");
		phone.tap("create_room_btn");
		assertEquals("Each invitee must be a phone number or an email", phone.toast());
		phone.type("create_room_invited", "13911117777 kim@example.com");
		phone.tap("create_room_btn");
		assertTrue(phone.current() instanceof CreateRoomInfoActivity);
		assertEquals("2.0", text(phone, "create_room_info_feecount"));
		Activity info = phone.current();
		phone.tap("btn_confirm");
		assertTrue(phone.current() instanceof JoinRoomActivity);
		// confirmed once: back leads past it
		assertTrue(info.isFinishing());
		phone.tap("buttom_create_room");
		phone.find(name);
		// The room has to exist on the server under the user's id, not only in the list.
		assertTrue(roomId(RoomsAndContacts.userId, name) > 0);
	}

	/** job 7: organisation room: form, pick members within the room size, created with them */
	@Test
	public void createsOrgRoomWithMembers() throws Exception {
		login(501, "alice", 1);
		Phone phone = Phone.start(CreateOrgRoomActivity.class);
		String name = newName("Org weekly");
		phone.type("create_room_name", name);
		phone.tap("create_room_btn");
		assertTrue(phone.current() instanceof OrgContactActivity);
		phone.tap("Head office");
		phone.tap("Alice");
		phone.tap("Sales");
		phone.tap("Bob");
		Thread.sleep(350);
		// Going up a level leaves Engineering open to pick from; Alice and Bob stay picked.
		phone.tap("title_come_back");
		phone.tap("Engineering");
		phone.tap("Carol");
		// Picking a third person goes over the room size, so Carol is refused and left out.
		assertEquals("Too many people for this room", phone.toast());
		phone.tap("org_select_contact_btn");
		assertTrue(phone.current() instanceof JoinRoomActivity);
		// The server's member list for the new room is exactly Alice and Bob, in the order they
		// were picked.
		assertEquals("[{\"userName\":\"Alice\"},{\"userName\":\"Bob\"}]",
				soa("room_info_user", "roomId", "" + roomId(501, name)).getJSONArray("result").toString());
	}

	/** job 7: a room the server refuses leaves the picker with its failure, on no join screen */
	@Test
	public void orgRoomRefusedStays() {
		login(501, "alice", 1);
		CreateRoomInfo info = new CreateRoomInfo();
		// The room name is empty, which makes the create call fail once the picker confirms.
		info.setRoomName("");
		info.setUserCount("2");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrgContactActivity.class);
		Phone phone = Phone.start(intent.putExtra(CreateOrgRoomActivity.CREATE_ROOM_INFO_KEY, info));
		phone.tap("Head office");
		phone.tap("Alice");
		phone.tap("org_select_contact_btn");
		// On failure the picker stays current rather than moving to a join screen.
		assertTrue(phone.current() instanceof OrgContactActivity);
		assertTrue(phone.show(), phone.show().contains("Could not create the room"));
	}

	/** job 8: a room's members; Enter hands the room to the meeting */
	@Test
	public void membersThenEnter() {
		login(501, "alice", 1);
		Room room = new Room();
		room.roomId = 1003;
		room.roomPass = "6666";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateOrgRoomInfoActivity.class);
		Phone phone = Phone.start(intent.putExtra("Room", room));
		// The list holds the three members the server has for room 1003.
		assertEquals(3, ((ListView) phone.find("org_create_room_info_userList")).getCount());
		phone.find("Carol");
		phone.tap("create_org_info_enter");
		assertTrue(lastMeeting(), lastMeeting().contains("&roomid=1003&classpwd=6666"));
		// The meeting is entered as the signed-in user, not as an anonymous guest.
		assertFalse(lastMeeting().contains("anonymoususer=1"));
	}

	/** job 7: going back from the form keeps the people picked in the contacts tab */
	@Test
	public void orgFormBackKeepsPicked() {
		login(501, "alice", 1);
		Phone phone = Phone.start(JoinRoomActivity.class);
		// This opens the contacts tab, whose picker is the same one the organisation room form
		// uses.
		phone.tap("buttom_invoice");
		phone.tap("Head office");
		phone.tap("Sales");
		phone.tap("Bob");
		phone.tap("org_select_contact_btn");
		phone.tap("org_create_room_cancel");
		assertTrue(phone.current() instanceof JoinRoomActivity);
		// The button's text still counts the one person picked (Bob) after the form is cancelled.
		assertTrue(text(phone, "org_select_contact_btn"), text(phone, "org_select_contact_btn").contains("1"));
	}
}
