/*
 * Checks the contact pickers under Robolectric: how many contacts can be ticked when a room size
 * is passed, that no cap applies without one, and that a picker stopped while its contacts load
 * still shows them after it returns. Each test registers a fresh mobile number and logs in through
 * RoomsAndContacts, adds server contacts, then drives the screens through Phone by view id or
 * visible text.
 */
package cn.com.lanrator.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.lanrator.vo.Contact;
import cn.com.lanrator.vo.Room;

import com.evnolia.android.ActiveMeeting7.R;
import com.gallelor.android.ActiveMeeting7.ConstactActivity;
import com.gallelor.android.ActiveMeeting7.ContactFragmentActivity;
import com.gallelor.android.ActiveMeeting7.RoomsAndContacts;
import com.gallelor.host.Phone;
import com.gallelor.stub.ApiServer;
import com.gallelor.stub.ContactsProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The pickers' limit: ticks of server and phone contacts together stay within the room size. */
@RunWith(RobolectricTestRunner.class)
public class ConstactFatherFragmentTest {

	/**
	 * Runs before every test, so each one starts with ApiServer answering and the phone's contacts
	 * provider registered.
	 */
	@Before
	public void setUp() {
		ApiServer.start();
		ContactsProvider.register();
	}

	/**
	 * Reads the isCheck flag of the Contact at a position of the list with id constact_list, so
	 * the row number follows the list's order.
	 */
	private static boolean ticked(Phone phone, int row) {
		return ((Contact) ((ListView) phone.find("constact_list")).getItemAtPosition(row)).isCheck;
	}

	@Test
	public void ticksStayWithinRoomSize() {
		String mobile = RoomsAndContacts.newMobile();
		RoomsAndContacts.login(RoomsAndContacts.register(mobile), mobile, 0);
		RoomsAndContacts.addContact("Ann", "13911110011");
		RoomsAndContacts.addContact("Ben", "13911110012");
		RoomsAndContacts.addContact("Cid", "13911110013");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConstactActivity.class);
		// roomUserCount of 2 is the limit under test: two ticks are allowed, a third is refused.
		Phone phone = Phone.start(intent.putExtra("roomUserCount", 2));
		phone.tap("Ann");
		phone.tap("Ben");
		// The third tap goes over the limit, so it shows the toast and leaves row 2 unticked.
		phone.tap("Cid");
		assertEquals("Too many people for this room", phone.toast());
		assertFalse(ticked(phone, 2));
		// Unticking one frees a place, so the contact refused before can now be ticked, and the
		// button shows the count of ticks.
		phone.tap("Ann");
		phone.tap("Cid");
		assertTrue(ticked(phone, 2));
		assertEquals("OK(2)", ((TextView) phone.find("select_contact_btn")).getText().toString());

		// phone contacts count as well
		phone.tap("Cid");
		// One server contact stays ticked; the title button opens the phone contacts, which are
		// then filtered by typing zh.
		phone.tap("title_right_btn");
		phone.type("filter_edit", "zh");
		phone.tap("张三");
		// One server tick plus one phone tick make two, so the button reads OK(2) and the next
		// phone contact gets the same refusal as a third server contact.
		assertEquals("OK(2)", ((TextView) phone.find("select_contact_btn")).getText().toString());
		phone.tap("周杰");
		assertEquals("Too many people for this room", phone.toast());
	}

	@Test
	public void noLimitWithoutRoomSize() {
		String mobile = RoomsAndContacts.newMobile();
		RoomsAndContacts.login(RoomsAndContacts.register(mobile), mobile, 0);
		RoomsAndContacts.addContact("Ann", "13911110021");
		RoomsAndContacts.addContact("Ben", "13911110022");
		Room room = new Room();
		room.roomId = 1002;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactFragmentActivity.class);
		// This activity gets a room but no limit extra, so neither tick is refused.
		Phone phone = Phone.start(intent.putExtra("imm.contact.start.room", room));
		phone.tap("Ann");
		phone.tap("Ben");
		assertTrue(ticked(phone, 0) && ticked(phone, 1));
	}

	/** the picker left (home) while its contacts load gets them when it comes back */
	@Test
	public void leftWhileLoading() {
		String mobile = RoomsAndContacts.newMobile();
		RoomsAndContacts.login(RoomsAndContacts.register(mobile), mobile, 0);
		RoomsAndContacts.addContact("Ann", "13911110031");
		List<Runnable> held = new ArrayList<Runnable>();
		// AsyncTask work is kept in a list instead of being run, so the test decides when the load
		// finishes relative to the activity's lifecycle.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		ActivityController<ConstactActivity> picker = Robolectric.buildActivity(ConstactActivity.class).setup();
		// The activity is paused, its state saved and stopped before the load finishes, as when
		// the user leaves for the home screen.
		picker.pause().saveInstanceState(new Bundle()).stop();
		// Running the first held task and idling the main looper lets the load complete and post
		// its result while the activity is still stopped.
		held.remove(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		// After coming back the list must hold the one contact, so a result delivered while
		// stopped is not lost.
		picker.restart().resume();
		assertEquals(1, ((ListView) picker.get().findViewById(R.id.constact_list)).getCount());
	}
}
