/*
 * Checks where the launcher leads and that screens leave keys other than back unhandled. Each test
 * starts its own Phone. The third test first writes userId 7 into the SpUtil preferences, so the
 * launcher opens JoinRoomActivity instead of MainActivity.
 */
package com.gallelor.android.ActiveMeeting7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.vo.CreateRoomInfo;
import cn.com.lanrator.vo.Room;

import com.gallelor.host.Phone;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void homeLeadsToRegisterLoginAndRooms() {
		Phone phone = Phone.start(Phone.launcher());
		assertEquals(MainActivity.class, phone.current().getClass());
		// keys other than back, such as the volume keys, are left to the system
		assertFalse(phone.current().onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		// The version label on the home screen must end with "1.0".
		assertTrue(((TextView) phone.find("copyright")).getText().toString().endsWith("1.0"));
		phone.tap("btn_reg");
		assertEquals(RegisterActivity.class, phone.current().getClass());
		phone.back();
		phone.tap("btn_login");
		assertEquals(LoginActivity.class, phone.current().getClass());
		phone.back();
		phone.tap("btn_join_meet");
		assertEquals(JoinRoomActivity.class, phone.current().getClass());
		phone.find("join_room_edit_id");
	}

	@Test
	public void screensLeaveKeysOtherThanBackToTheSystem() {
		CreateRoomInfo room = new CreateRoomInfo();
		// Both extras go to every screen in the list: a new Room, and a CreateRoomInfo with a user
		// count of "4".
		room.setUserCount("4");
		for (Class<? extends Activity> screen : Arrays.asList(RegisterActivity.class, LoginActivity.class, LoginDynamicActivity.class,
				CreateRoomActivity.class, EditContactActivity.class, ContactFragmentActivity.class, OrgContactActivity.class, CreateOrgRoomActivity.class)) {
			// the contact pickers are started for a room
			Phone phone = Phone.start(new Intent(RuntimeEnvironment.getApplication(), screen)
					.putExtra("imm.contact.start.room", new Room()).putExtra("imm.create.org_room.info", room));
			// The screen's simple name is the failure message, so it names the screen that
			// consumed the key.
			assertFalse(screen.getSimpleName(), phone.current().onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,
					new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		}
	}

	@Test
	public void loggedInUserGoesStraightToRooms() {
		// commit writes the preference synchronously before the launch, and userId 7 sends the
		// launcher straight to JoinRoomActivity.
		SpUtil.getSharePerference(RuntimeEnvironment.getApplication()).edit().putInt("userId", 7).commit();
		Phone phone = Phone.start(Phone.launcher());
		assertEquals(JoinRoomActivity.class, phone.current().getClass());
	}
}
