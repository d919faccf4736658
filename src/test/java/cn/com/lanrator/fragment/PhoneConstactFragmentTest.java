/*
 * Checks the phone-contacts screen LocalConstactActivity against the contacts ContactsProvider
 * registers: pinyin order, the filter box, select all and export to the server, and that a number
 * stored with separators is read as digits while every cursor taken from the phone book is closed.
 * Rows are read back as Contact items from the list with id country_lvcountry.
 */
package cn.com.lanrator.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.ContactsContract;
import android.widget.ListView;

import cn.com.lanrator.vo.Contact;

import com.gallelor.android.ActiveMeeting7.ContactsTest;
import com.gallelor.android.ActiveMeeting7.LocalConstactActivity;
import com.gallelor.android.ActiveMeeting7.RoomsAndContacts;
import com.gallelor.host.Phone;
import com.gallelor.stub.ApiServer;
import com.gallelor.stub.ContactsProvider;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneConstactFragmentTest {

	@Before
	public void setUp() {
		ApiServer.start();
		ContactsProvider.register();
	}

	/** issue 5 job 4: phone contacts by pinyin, filter, select all, export; export with nothing ticked is refused */
	@Test
	public void exportsPhoneContacts() {
		String mobile = RoomsAndContacts.newMobile();
		RoomsAndContacts.login(RoomsAndContacts.register(mobile), mobile, 0);
		Phone phone = Phone.start(LocalConstactActivity.class);
		ListView list = (ListView) phone.find("country_lvcountry");
		// 9 numbers of 11 digits or more; Latin and Chinese names together by pinyin
		assertEquals(9, list.getCount());
		// The number of row 0 is checked as well, so a row's name and number must come from the
		// same phone contact.
		assertEquals("Alice Wang", name(list, 0));
		assertEquals("13800000016", ((Contact) list.getItemAtPosition(0)).contactNumber);
		assertEquals("陈小明", name(list, 2));
		assertEquals("周杰", name(list, 8));

		// With nothing ticked the export is refused with a toast.
		phone.tap("export_contact_btn");
		assertEquals("Tick the contacts to export", phone.toast());

		phone.type("filter_edit", "zh");
		// The filter leaves 3 rows; after select all and export the server holds exactly those
		// three names for this user, so both acted only on what the filter showed.
		assertEquals(3, list.getCount());
		phone.tap("selectall");
		phone.tap("export_contact_btn");
		assertEquals("Contacts exported", phone.toast());
		assertEquals(Arrays.asList("张三", "赵六", "周杰"), RoomsAndContacts.contactNames(RoomsAndContacts.userId));
	}

	/** the filter keeps a name containing the text or a pinyin starting with it, as typed */
	@Test
	public void filtersByNamePartOrPinyinStart() {
		String mobile = RoomsAndContacts.newMobile();
		RoomsAndContacts.login(RoomsAndContacts.register(mobile), mobile, 0);
		Phone phone = Phone.start(LocalConstactActivity.class);
		ListView list = (ListView) phone.find("country_lvcountry");
		// A single character matches inside a Chinese name.
		phone.type("filter_edit", "小");
		assertEquals("陈小明", name(list, 0));
		assertEquals(1, list.getCount());
		// Case matters here: lower-case wang matches only the Chinese name whose pinyin starts
		// with it, since the Latin name's pinyin begins with alice; capital Wang matches only as
		// part of the Latin name, since pinyin is lower case.
		phone.type("filter_edit", "wang");
		assertEquals("王五", name(list, 0));
		assertEquals(1, list.getCount());
		phone.type("filter_edit", "Wang");
		assertEquals("Alice Wang", name(list, 0));
		assertEquals(1, list.getCount());
		// An empty filter brings back all 9 rows.
		phone.type("filter_edit", "");
		assertEquals(9, list.getCount());
	}

	/** a number stored with dashes is listed by its digits; the phone book's cursor is closed */
	@Test
	public void formattedNumberAndClosedCursor() {
		// KeptCursors replaces the phone book for this test, so every cursor the screen opens can
		// be checked afterwards.
		ContactsTest.KeptCursors book = Robolectric.setupContentProvider(ContactsTest.KeptCursors.class, ContactsContract.AUTHORITY);
		Phone phone = Phone.start(LocalConstactActivity.class);
		ListView list = (ListView) phone.find("country_lvcountry");
		phone.type("filter_edit", "刘");
		// The digits-only number shows that separators in the stored number are dropped.
		assertEquals("13800000019", ((Contact) list.getItemAtPosition(0)).contactNumber);
		// allClosed is false when no cursor was handed out, so this also proves the screen queried
		// the phone book.
		assertTrue(book.allClosed());
	}

	/**
	 * Reads contactName of the Contact at a list position.
	 */
	private static String name(ListView list, int row) {
		return ((Contact) list.getItemAtPosition(row)).contactName;
	}
}
