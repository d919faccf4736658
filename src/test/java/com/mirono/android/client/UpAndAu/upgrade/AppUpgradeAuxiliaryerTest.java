/*
 * Checks versions with AppUpgradeAuxiliaryer against the local API server, which offers 2.0. A
 * test builds a checker with a host and a current version and calls checkVersion. Answers arrive
 * on the main looper, where the shared callBack records one line per call in calls. await runs
 * that looper until something is recorded or the time is up, so each test then compares the whole
 * recorded list.
 */
package com.mirono.android.client.UpAndAu.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gallelor.stub.ApiServer;
import com.mirono.android.client.UpAndAu.constants.AuxiliaryConstants;
import com.mirono.android.client.UpAndAu.model.UpdateInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The version check against the API stand-in (it offers version 2.0). */
@RunWith(RobolectricTestRunner.class)
public class AppUpgradeAuxiliaryerTest {
	static final String HOST = "http://127.0.0.1:18089";
	/**
	 * Only the callBack adds to it, on the main looper, so each test starts from an empty list.
	 */
	final List<String> calls = new ArrayList<>();
	final AppUpgradeAuxiliaryer.UpgradeVersionCheckCallBack callBack = new AppUpgradeAuxiliaryer.UpgradeVersionCheckCallBack() {
		public void onHasUpgrade(UpdateInfo info) {
			calls.add("upgrade " + info.getCurrentVersion() + " " + info.getDownloadUrl());
		}

		public void onNOUpgrade(UpdateInfo info) {
			calls.add("none " + info.getCurrentVersion());
		}

		public void onError(String errorTip) {
			calls.add("error " + errorTip);
		}
	};

	@Before
	public void startServer() throws Exception {
		ApiServer.start();
	}

	/** runs the main looper (the answers come through the checker's Handler) until a callback or the time is up */
	private void await(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (calls.isEmpty() && System.currentTimeMillis() < end) {
			// idle runs the messages already posted, and the sleep lets the checker's network work
			// go on between passes.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	@Test
	public void olderVersionIsOfferedTheUpgrade() throws Exception {
		// 1.0 is below the 2.0 on offer, so onHasUpgrade fires, and the download URL is also left
		// in AuxiliaryConstants.
		new AppUpgradeAuxiliaryer(HOST, "1", "", "com.example.app", "1.0", "hid-1", callBack).checkVersion();
		await(5000);
		assertEquals("[upgrade 2.0 " + HOST + "/update/ActiveMeeting7.apk]", calls.toString());
		assertEquals(HOST + "/update/ActiveMeeting7.apk", AuxiliaryConstants.downLoadUrl);
	}

	@Test
	public void currentVersionGetsNoUpgrade() throws Exception {
		// The current version equals the one offered, so onNOUpgrade reports it.
		new AppUpgradeAuxiliaryer(HOST, "1", "7", "com.example.app", "2.0", "hid-1", callBack).checkVersion();
		await(5000);
		assertEquals("[none 2.0]", calls.toString());
	}

	/** nothing listens on port 1: the first try and both retries (5 s apart) fail, then one onError */
	@Test
	public void errorOnlyAfterTheRetries() throws Exception {
		long start = System.currentTimeMillis();
		new AppUpgradeAuxiliaryer("http://127.0.0.1:1", "1", "7", "com.example.app", "1.0", "hid-1", callBack).checkVersion();
		await(20000);
		long took = System.currentTimeMillis() - start;
		assertEquals("[error 服务器接口异常]", calls.toString());
		// Two 5 s waits between three tries put onError at about 10 s; 9000 ms leaves room for
		// timer slack.
		assertTrue("onError after " + took + " ms", took >= 9000);
	}

	/** a check after an earlier one has ended runs again in full (here without retries) */
	@Test
	public void checksAgainOnTheSameChecker() throws Exception {
		AppUpgradeAuxiliaryer checker = new AppUpgradeAuxiliaryer("http://127.0.0.1:1", "1", "7", "com.example.app", "1.0", "hid-1", callBack);
		// With no retries, each failing check ends with one onError well within the 5 s await.
		checker.setUpgradeCheckTimes(0);
		checker.checkVersion();
		await(5000);
		// Cleared so that only the second check's callback is compared.
		calls.clear();
		checker.checkVersion();
		await(5000);
		assertEquals("[error 服务器接口异常]", calls.toString());
	}
}
