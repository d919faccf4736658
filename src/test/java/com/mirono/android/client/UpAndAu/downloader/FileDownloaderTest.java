/*
 * Downloads the upgrade file from the local API server into the app's cache with FileDownloader.
 * The download runs on its own thread and reports through listener callbacks, which the test
 * records in order; a latch is released by either the end or the error callback, so a failure
 * shows up as an "error" entry rather than a hang.
 */
package com.mirono.android.client.UpAndAu.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gallelor.stub.ApiServer;
import com.gallelor.stub.UpdateHandler;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {

	@Test
	public void fetchesTheFileWithProgress() throws Exception {
		ApiServer.start();
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "upgrade.apk");
		// A copy-on-write list, because the callbacks run on the download thread while the test
		// thread reads the list.
		final List<String> events = new CopyOnWriteArrayList<>();
		final CountDownLatch over = new CountDownLatch(1);
		new FileDownloader("http://127.0.0.1:18089/update/ActiveMeeting7.apk", file.getPath(), new FileDownLoaderListener() {
			public void onFileDownLoadBegin(long filesize) {
				events.add("begin " + filesize);
			}

			public void onFileDownLoadProgress(long downloadedSize) {
				events.add("progress " + downloadedSize);
			}

			public void onFileDownLoadEnd() {
				events.add("end");
				over.countDown();
			}

			public void onFileDownLoadError(String errorCode) {
				events.add("error " + errorCode);
				over.countDown();
			}
		}).start();
		assertTrue(over.await(30, TimeUnit.SECONDS));
		int size = UpdateHandler.FILE_SIZE;
		assertEquals("begin " + size, events.get(0));
		// The last two events are a progress equal to the whole size, then end.
		assertEquals("[progress " + size + ", end]", events.subList(events.size() - 2, events.size()).toString());
		// the download thread reports about once a second; the file takes longer than that
		assertTrue(events.toString(), events.size() > 3 && events.get(1).startsWith("progress "));
		byte[] data = Files.readAllBytes(file.toPath());
		assertEquals(size, data.length);
		// Samples every 997th byte against the i % 251 pattern the server writes.
		for (int i = 0; i < size; i += 997) {
			assertEquals((byte) (i % 251), data[i]);
		}
	}
}
