/*
 * Covers the contact features end to end under Robolectric: the contacts tab and its menu, adding,
 * grouping and deleting server contacts, the organization directory and room creation from it,
 * failed requests without network, reading phone group members from the address book, and the
 * pickers that fill invitations or invite straight into a room. Each test logs in through
 * RoomsAndContacts, drives screens through Phone, and checks both what the screens show and what
 * the server holds through soa calls. Helpers find rows by contact name, read dialog messages, cut
 * the network for one step, and record the address book's cursors.
 */
package com.gallelor.android.ActiveMeeting7;

import static com.gallelor.android.ActiveMeeting7.RoomsAndContacts.addContact;
import static com.gallelor.android.ActiveMeeting7.RoomsAndContacts.contactNames;
import static com.gallelor.android.ActiveMeeting7.RoomsAndContacts.login;
import static com.gallelor.android.ActiveMeeting7.RoomsAndContacts.newMobile;
import static com.gallelor.android.ActiveMeeting7.RoomsAndContacts.newName;
import static com.gallelor.android.ActiveMeeting7.RoomsAndContacts.register;
import static com.gallelor.android.ActiveMeeting7.RoomsAndContacts.soa;
import static com.gallelor.android.ActiveMeeting7.RoomsAndContacts.userId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.lanrator.vo.Contact;
import cn.com.lanrator.vo.Room;
import cn.com.lanrator.vo.TelPhoneGroup;
import cn.com.lanrator.vo.TelPhoneInfo;

import com.alibaba.fastjson.JSONArray;
import com.evnolia.android.ActiveMeeting7.R;
import com.gallelor.host.Phone;
import com.gallelor.stub.ApiServer;
import com.gallelor.stub.ContactsProvider;

import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Issue 5: contacts, groups, directory and pickers, through the screens as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	@Before
	public void setUp() {
		ApiServer.start();
		ContactsProvider.register();
		com.gallelor.stub.UpdateHandler.offerMeetingVersion(1);
	}

	/** the row of the contact list showing this name */
	static int row(Phone phone, String list, String name) {
		ListView view = (ListView) phone.find(list);
		// Items that are not Contact are skipped, and the first row with a matching name is
		// returned.
		for (int i = 0; i < view.getCount(); i++) {
			Object item = view.getItemAtPosition(i);
			if (item instanceof Contact && name.equals(((Contact) item).contactName)) {
				return i;
			}
		}
		// Failing with the name reports which contact was missing, instead of an index error
		// later.
		throw new AssertionError(name + " not listed");
	}

	static String text(Phone phone, String id) {
		return ((TextView) phone.find(id)).getText().toString();
	}

	static String message(Phone phone) {
		// android.R.id.message is the message view of an AlertDialog, so this reads the text of
		// the dialog Phone shows.
		return ((TextView) phone.dialog().findViewById(android.R.id.message)).getText().toString();
	}

	/** Takes the step with the API stand-in out of reach, as on a phone without network. */
	static void offline(Runnable step) {
		ProxySelector was = ProxySelector.getDefault();
		// Every connection that consults the default ProxySelector is sent to port 1 on the local
		// machine, so requests fail as if there were no network.
		ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 1)));
		try {
			step.run();
		} finally {
			// The previous selector is put back in finally, so a failing step cannot leave later
			// tests offline.
			ProxySelector.setDefault(was);
		}
	}

	/** The phone's address book, keeping the cursors it hands out. */
	public static class KeptCursors extends ContactsProvider {
		/**
		 * Public so a test can inspect the cursors that were handed out.
		 */
		public final List<Cursor> given = new ArrayList<Cursor>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Each cursor is recorded before it is returned, so the test can later see whether the
			// screen closed it.
			Cursor cursor = super.query(uri, projection, selection, args, order);
			given.add(cursor);
			return cursor;
		}

		public boolean allClosed() {
			for (Cursor cursor : given) {
				if (!cursor.isClosed()) {
					return false;
				}
			}
			// With no cursors recorded this returns false, so a test also fails when the address
			// book was never queried.
			return !given.isEmpty();
		}
	}

	/** job 1: the contacts tab lists the server contacts; the menu acts on the ticked one */
	@Test
	public void contactsTabMenuActsOnTicked() {
		String mobile = newMobile();
		login(register(mobile), mobile, 0);
		addContact("张三", "13911110001");
		addContact("Bob", "13911110002");
		Phone phone = Phone.start(JoinRoomActivity.class);
		phone.tap("buttom_invoice");
		// Both server contacts are listed on the tab.
		assertEquals(2, ((ListView) phone.find("constact_list")).getCount());

		phone.tap("title_memu");
		phone.tap("memu_edit");
		// With nothing ticked, edit is refused with a toast.
		assertEquals("Tick a contact to edit", phone.toast());
		phone.back();

		// phone.item ticks the row found by name; the edit screen then opens filled with that
		// contact's name and number.
		phone.item("constact_list", row(phone, "constact_list", "张三"));
		phone.tap("title_memu");
		phone.tap("memu_edit");
		assertTrue(phone.current() instanceof EditContactActivity);
		assertEquals("张三", text(phone, "contact_name"));
		assertEquals("13911110001", text(phone, "contact_mphone"));
	}

	/** job 2: add (a bad mobile first), groups, then delete the ticked contact; the tab shows each change */
	@Test
	public void addsAndDeletesContacts() {
		String mobile = newMobile();
		login(register(mobile), mobile, 0);
		// A group is created on the server beforehand, so the group dialog has an entry to choose.
		soa("contact_group_edit", "userId", "" + userId, "gid", "0", "name", "Family");
		Phone phone = Phone.start(JoinRoomActivity.class);
		phone.tap("buttom_invoice");
		phone.tap("title_memu");
		phone.tap("memu_add");
		phone.type("contact_name", "张三");
		phone.type("contact_mphone", "12345");
		phone.tap("edit_contact_btn");
		// A five-digit number is refused with a toast, and the form stays open for the corrected
		// number below.
		assertEquals("Not a valid mobile number", phone.toast());

		phone.type("contact_mphone", "13911112222");
		phone.tap("contact_group");
		// The group is picked in the dialog and confirmed with its Add button.
		phone.tap("Family");
		phone.tap("Add");
		phone.tap("edit_contact_btn");
		assertEquals("Contact added", phone.toast());
		// the next contact goes without the groups chosen for the one before
		phone.type("contact_name", "李四");
		phone.type("contact_mphone", "13911113333");
		phone.tap("edit_contact_btn");
		// contacts_get returns contacts by group; the first contact is in the first group of the
		// reply and the second in the second, which shows the group choice did not carry over.
		JSONArray groups = soa("contacts_get", "userId", "" + userId).getJSONArray("result");
		assertEquals("张三", groups.getJSONObject(0).getJSONArray("contacts").getJSONObject(0).getString("name"));
		assertEquals("李四", groups.getJSONObject(1).getJSONArray("contacts").getJSONObject(0).getString("name"));

		// Back on the tab, the second contact is ticked and deleted after confirming, leaving one
		// row and one contact on the server.
		phone.tap("title_come_back");
		phone.item("constact_list", row(phone, "constact_list", "李四"));
		phone.tap("title_memu");
		phone.tap("memu_delete");
		phone.tap("Delete");
		assertEquals("Done", phone.toast());
		assertTrue(phone.current() instanceof JoinRoomActivity);
		assertEquals(1, ((ListView) phone.find("constact_list")).getCount());
		assertEquals(Arrays.asList("张三"), contactNames(userId));
	}

	/** job 3: groups; an empty name keeps the dialog open */
	@Test
	public void addsContactGroup() {
		String mobile = newMobile();
		login(register(mobile), mobile, 0);
		Phone phone = Phone.start(ContactGroupActivity.class);
		phone.tap("add_contact_group");
		phone.tap("Add");
		// Adding with an empty name shows a toast asking for the name, and the dialog stays
		// attached to its window.
		assertEquals("Group name", phone.toast());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.getWindow().getDecorView().isAttachedToWindow());

		((EditText) dialog.findViewById(R.id.group_name)).setText("Work");
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		phone.settle();
		// With a name, the positive button closes the dialog, the list shows one group and the
		// server holds it under that name.
		assertFalse(dialog.getWindow().getDecorView().isAttachedToWindow());
		assertEquals(1, ((ListView) phone.find("contact_group_list")).getCount());
		assertEquals("Work", soa("contact_group_get", "userId", "" + userId).getJSONArray("result")
				.getJSONObject(0).getString("gname"));
	}

	/** job 5: browse the directory down and up, tick people, create a room with them */
	@Test
	public void createsRoomFromDirectory() throws Exception {
		login(501, "alice", 1);
		Phone phone = Phone.start(JoinRoomActivity.class);
		phone.tap("buttom_invoice");
		// Taps go by visible text: into a top unit, down to a department, and a tick on one person
		// there.
		phone.tap("Head office");
		phone.tap("Sales");
		phone.tap("Bob");
		Thread.sleep(350);
		// Going back up and into another department ticks a second person; both ticks must survive
		// the move between levels.
		phone.tap("title_come_back");
		phone.tap("Engineering");
		phone.tap("Carol");
		phone.tap("org_select_contact_btn");
		assertTrue(phone.current() instanceof CreateOrgRoomActivity);
		// The room name comes from newName and is used afterwards with roomId to find the room by
		// owner and name.
		String name = newName("Directory talk");
		phone.type("create_room_name", name);
		phone.tap("org_create_room_enter");
		// The toast is the failure message, so a refused creation shows its reason.
		assertTrue(phone.toast(), phone.current() instanceof JoinRoomActivity);
		JSONArray members = soa("room_info_user", "roomId", "" + RoomsAndContacts.roomId(501, name)).getJSONArray("result");
		// The members are the creator followed by the two ticked people, in that order.
		assertEquals("[{\"userName\":\"Alice\"},{\"userName\":\"Bob\"},{\"userName\":\"Carol\"}]", members.toString());
	}

	/** job 5 and 7: without network the directory and the invite say that the request failed */
	@Test
	public void failedRequestsAreShown() {
		login(501, "alice", 1);
		Phone phone = Phone.start(JoinRoomActivity.class);
		// The tab is tapped with the network cut; the failure dialog is still showing afterwards
		// and its message is read.
		offline(() -> phone.tap("buttom_invoice"));
		assertEquals("Could not get data from the server", message(phone));

		Phone invite = Phone.start(InviteActivityInput.class);
		invite.type("imm_login_et_username_input", "13911117777");
		invite.tap("imm_add_phone_id");
		// The invite screen first adds a typed number, then sends without network.
		offline(() -> invite.tap("imm_but_join_join_input"));
		assertEquals("Invitation failed", message(invite));
	}

	/** a phone group's members: name and number by raw contact id, every cursor closed */
	@Test
	public void phoneGroupMembers() {
		// KeptCursors replaces the address book, so the cursors opened for the group can be
		// checked.
		KeptCursors book = Robolectric.setupContentProvider(KeptCursors.class, ContactsContract.AUTHORITY);
		Phone phone = Phone.start(InviteActivityInput.class);
		TelPhoneGroup group = new TelPhoneGroup();
		((InviteActivityInput) phone.current()).getContactsByGroupId(2, group);
		// A TreeSet sorts the name-and-number pairs, so the assertion does not depend on the order
		// the query returns them.
		TreeSet<String> members = new TreeSet<String>();
		for (TelPhoneInfo info : group.m_ArrayTelPhone) {
			members.add(info.cls_phone_name + " " + info.cls_phone);
		}
		assertEquals("[王五 13800000013, 陈小明 13800000015]", members.toString());
		assertTrue(book.allClosed());
	}

	/** job 6: the picker gets the typed invitees ticked and returns the picked ones to the form */
	@Test
	public void pickerReturnsInvitees() {
		String mobile = newMobile();
		login(register(mobile), mobile, 0);
		addContact("张三", "13911114444");
		addContact("Bob", "13911115555");
		Phone phone = Phone.start(CreateRoomActivity.class);
		// The invitee field already holds one contact's number and an address that matches no
		// contact.
		phone.type("create_room_invited", "13911114444 a@b.com");
		phone.tap("buttom_contact");
		assertTrue(phone.current() instanceof ConstactActivity);
		ListView list = (ListView) phone.find("constact_list");
		// Opening the picker ticks the contact whose number was typed.
		assertTrue(((Contact) list.getItemAtPosition(row(phone, "constact_list", "张三"))).isCheck);
		phone.item("constact_list", row(phone, "constact_list", "Bob"));
		phone.tap("select_contact_btn");
		assertTrue(phone.current() instanceof CreateRoomActivity);
		// Back on the form, the field lists the address first, then the numbers of both ticked
		// contacts.
		assertEquals("a@b.com 13911114444 13911115555", text(phone, "create_room_invited"));
	}

	/** job 6: picking people for an existing room invites them and starts it */
	@Test
	public void pickerInvitesAndStartsRoom() {
		String mobile = newMobile();
		login(register(mobile), mobile, 0);
		addContact("Bob", "13911116666");
		// lastMeeting is read after the pick, so watchMeetings is called before anything can start
		// a meeting.
		RoomsAndContacts.watchMeetings();
		Room room = new Room();
		room.roomId = RoomsAndContacts.roomId(userId, mobile);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactFragmentActivity.class);
		// The room and a limit of 4 are passed as extras; one tick stays under that limit.
		Phone phone = Phone.start(intent.putExtra("imm.contact.start.room", room).putExtra("imm.contact.start.room.limit", 4));
		phone.tap("Bob");
		phone.tap("select_contact_btn");
		// Selecting both invites the ticked contact and starts a meeting: the last meeting names
		// the room and the room's user list holds the number.
		assertTrue(RoomsAndContacts.lastMeeting().contains("&roomid=" + room.roomId));
		assertTrue(soa("room_info_user", "roomId", "" + room.roomId).toString().contains("13911116666"));
	}

	/** job 7: in the meeting, invite ticked contacts to the room; OK with nothing ticked is refused */
	@Test
	public void invitesFromMeeting() {
		String mobile = newMobile();
		login(register(mobile), mobile, 0);
		addContact("Dora", "13911118888");
		// The static user id and room id are set for the test and restored in finally, so this
		// meeting state does not leak into other tests.
		int myId = UserStatus.mMyUserID;
		String myRoom = ActiveMeeting7Activity.m_roomid;
		UserStatus.mMyUserID = userId;
		ActiveMeeting7Activity.m_roomid = "1002";
		try {
			Phone phone = Phone.start(InviteActivityInput.class);
			phone.tap("imm_but_join_join_input");
			// Sending with no one chosen shows a dialog; OK dismisses it.
			assertEquals("Choose someone to invite", message(phone));
			phone.tap("OK");
			phone.tap("Dora");
			// a typed number is invited with the ticked ones
			phone.type("imm_login_et_username_input", "13911117777");
			phone.tap("imm_add_phone_id");
			phone.tap("imm_but_join_join_input");
			String invited = soa("room_info_user", "roomId", "1002").toString();
			// The room's user list on the server must hold both the ticked contact's number and
			// the typed one.
			assertTrue(invited, invited.contains("13911118888") && invited.contains("13911117777"));
			// the result stays until it is dismissed; then the panel closes
			assertEquals("Invitation sent", message(phone));
			phone.tap("OK");
			// ended() confirms the activity finished once the result dialog was dismissed.
			assertTrue(phone.ended());
		} finally {
			UserStatus.mMyUserID = myId;
			ActiveMeeting7Activity.m_roomid = myRoom;
		}
	}

	/** job 4: with no contacts yet the picker prompts to export the phone's */
	@Test
	public void noContactsPromptsExport() {
		String mobile = newMobile();
		login(register(mobile), mobile, 0);
		Phone phone = Phone.start(CreateRoomActivity.class);
		phone.tap("buttom_contact");
		// A new account has no server contacts, so the picker shows the export prompt, whose
		// button leads to the phone contacts screen.
		assertTrue(phone.current() instanceof ExportConstactActivity);
		phone.tap("btn_export_constact");
		assertTrue(phone.current() instanceof LocalConstactActivity);
	}
}
