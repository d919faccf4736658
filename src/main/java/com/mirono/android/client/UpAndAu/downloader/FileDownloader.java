/*
 * Downloads one URL to a local file on its own thread. run() first asks for the length with a HEAD
 * request, deletes any old file, then starts a DownloadThread at position 0 and joins it. The
 * worker reports progress through showDownloadingSize and failures through responseError, which is
 * synchronized and sets bError so the listener hears at most one error. After the join the file
 * handle is closed, and end is reported only if no error was flagged and the worker's position
 * reached the length.
 */
package com.mirono.android.client.UpAndAu.downloader;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * @Description 下载文件: 先取文件大小, 再由DownloadThread按Range下载(断开后从已下载位置续传),
 * 经FileDownLoaderListener报告开始, 进度, 结束或出错(均在后台线程回调)
 */
public class FileDownloader extends Thread {
	String sURL;
	String sName;
	FileDownLoaderListener listener;
	DownloadThread downloadThread;
	/**
	 * Stays -1 until getFileSize answers; run() gives up on any length of 0 or below.
	 */
	long nFileLength = -1;
	/**
	 * Set once by responseError and never cleared, so one FileDownloader serves one download.
	 */
	boolean bError = false;

	/**
	 * @param sURL 文件地址
	 * @param sName 保存的文件路径
	 */
	public FileDownloader(String sURL, String sName, FileDownLoaderListener listener) {
		this.sURL = sURL;
		this.sName = sName;
		this.listener = listener;
	}

	public void run() {
		try {
			nFileLength = getFileSize();
			// A length of 0 or less covers both an error status, which getFileSize turns into -1,
			// and a reply without Content-Length, for which getContentLengthLong also gives -1.
			if (nFileLength <= 0) {
				responseError("FileDownloader1", "file size unknown: " + nFileLength, null, false);
				return;
			}
			listener.onFileDownLoadBegin(nFileLength);
			// Removing the old file means the worker always writes from offset 0 instead of over
			// leftovers.
			new File(sName).delete();
			downloadThread = new DownloadThread(sURL, sName, 0, nFileLength, 1, this);
			downloadThread.start();
			// join blocks this thread until the worker ends, whether it finished, stopped itself
			// after an error, or died.
			downloadThread.join();
			downloadThread.fileAccessI.closeRandomAccessFile();
			// A last progress call with the full length is sent so the listener sees the whole
			// size even if the worker's last report came earlier.
			if (!bError && downloadThread.nStartPos >= nFileLength) {
				listener.onFileDownLoadProgress(nFileLength);
				listener.onFileDownLoadEnd();
			}
		} catch (Exception e) {
			responseError("FileDownloader2", e.toString(), null, false);
		}
	}

	/* HEAD请求取文件大小 */
	private long getFileSize() throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(sURL).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("HEAD");
			conn.setRequestProperty("User-Agent", "NetFox");
			// Statuses of 400 and above become -1, so run() reports them as an unknown size.
			if (conn.getResponseCode() >= 400) {
				return -1;
			}
			return conn.getContentLengthLong();
		} finally {
			conn.disconnect();
		}
	}

	/* 下载线程定时报告的已下载位置 */
	void showDownloadingSize(long size) {
		listener.onFileDownLoadProgress(size);
	}

	/* 出错: 停止下载线程, 只报告一次 */
	synchronized void responseError(String tag, String exceptionInfo, Object extra, boolean isTimeOut) {
		Utility.log("YP -->> " + tag + " : " + exceptionInfo);
		// Later errors are still logged above but do not reach the listener a second time.
		if (bError) {
			return;
		}
		bError = true;
		if (downloadThread != null) {
			// Stopping the worker first keeps it from writing or reporting further after the
			// error.
			downloadThread.stopSelf();
		}
		listener.onFileDownLoadError(isTimeOut ? "timeout" : tag);
	}
}
