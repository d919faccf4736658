/*
 * Checks the update check that runs on entering a meeting, for both a newer offered version and
 * the current one. The setup starts the API server and clears the static login flag. Each test
 * sets the version that UpdateHandler offers, then enters room 1002 through a VIEW intent and
 * watches for the dialog or the toast. The teardown leaves the meeting and offers version 1 again.
 */
package com.gallelor.android.ActiveMeeting7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;

import com.gallelor.host.Phone;
import com.gallelor.stub.ApiServer;
import com.gallelor.stub.UpdateHandler;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Issue 7 job 11: entering a meeting checks for a newer version (UpdateHandler of the API stand-in). */
@RunWith(RobolectricTestRunner.class)
public class MeetingUpdateTest {
	private Phone phone;

	/**
	 * An empty activity that the install intent is resolved to, so the end of the download can be
	 * observed as an activity start.
	 */
	public static class Installer extends Activity {
	}

	@Before
	public void outside() {
		ApiServer.start();
		ActiveMeeting7Activity.isLogined = false;
	}

	@After
	public void leave() {
		new MeetingTest().leave();
		// Puts the offer back to version 1 so that later tests enter meetings without an update
		// dialog.
		UpdateHandler.offerMeetingVersion(1);
	}

	private void enter() throws Exception {
		phone = MeetingTest.start(new Intent(Intent.ACTION_VIEW,
				Uri.parse("activemeeting:&srvip=127.0.0.1&username=amy&password=x&roomid=1002&classpwd=1234")));
		MeetingTest.waitFor(phone, () -> MeetingTest.inMeeting(phone));
	}

	@Test
	public void newerVersionIsOfferedAndDownloaded() throws Exception {
		UpdateHandler.offerMeetingVersion(2);
		// The download is written to external storage, which has to be mounted for the
		// newer-version path to run.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		enter();
		MeetingTest.waitFor(phone, () -> phone.show().contains("Version 2: faster video"));
		// the download ends in the installer (here a stand-in activity)
		File apk = new File(Environment.getExternalStorageDirectory(), "iactive.apk");
		ResolveInfo installer = new ResolveInfo();
		installer.activityInfo = new ActivityInfo();
		installer.activityInfo.packageName = RuntimeEnvironment.getApplication().getPackageName();
		installer.activityInfo.name = Installer.class.getName();
		// Registers the activity that answers a VIEW intent for the APK file with the
		// package-archive type; the app's install intent resolves to Installer through it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW)
				.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive"), installer);
		phone.tap("确定");
		MeetingTest.waitFor(phone, () -> phone.current() instanceof Installer);
		assertEquals(Uri.fromFile(apk), phone.current().getIntent().getData());
		// The file on disk must hold exactly as many bytes as UpdateHandler serves.
		assertEquals(UpdateHandler.FILE_SIZE, apk.length());
	}

	@Test
	public void sameVersionOffersNothing() throws Exception {
		UpdateHandler.offerMeetingVersion(1);
		enter();
		MeetingTest.waitFor(phone, () -> phone.toast() != null && phone.toast().startsWith("当前为最新版本"));
		// Being on the same version produces only a toast, never a dialog.
		assertNull(phone.dialog());
	}
}
