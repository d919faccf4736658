/*
 * Downloads one byte range of a remote file on its own thread and writes it through FileAccessI,
 * which is opened at the start offset when the thread is constructed. run opens an HTTP connection
 * with an open-ended Range header starting at nStartPos. It copies 2 KB chunks until nStartPos
 * reaches nEndPos, the stream ends or bStop is set, and reports progress to the owning
 * FileDownloader about once a second. Errors go to FileDownloader.responseError. A socket timeout
 * stops the thread, while other exceptions let the outer loop reconnect from the current offset;
 * stopSelf halts it from outside.
 */
package com.mirono.android.client.UpAndAu.downloader;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

public class DownloadThread extends Thread {
	/* 下载开始 和结束的位置 */
	long nStartPos;
	/**
	 * Together with nStartPos, which advances as bytes are written, this bounds the range;
	 * nStartPos is both the next offset to request and the progress mark, and the range is done
	 * once it reaches nEndPos.
	 */
	long nEndPos;
	String sURL;

	FileAccessI fileAccessI = null;

	/* 下载完成及停止标志 */
	boolean bDownOver = false;
	boolean bStop = false;

	/* 下载线程的编号*/
	int nThreadID;
	 /**
	  * Offset at the last progress report; its difference from nStartPos gives the bytes moved in
	  * the last reporting interval.
	  */
	 private long tmpDownloadSize = 0;
	 private FileDownloader fileDownloader;
	 
	 
	public DownloadThread(String sURL, String sName, long nStart, long nEnd,
			int id,FileDownloader fileDownloader) throws IOException {
		this.sURL = sURL;
		this.nStartPos = nStart;
		this.nEndPos = nEnd;
		this.nThreadID = id;
		this.fileDownloader = fileDownloader;
		fileAccessI = new FileAccessI(sName, nStartPos);

	}

	public void run() {
		// 如果文件已经下载完,则不需要再次下载

		if (!(nStartPos < nEndPos) || bStop) {
			// An empty or inverted range, or a stop before starting, marks the thread finished
			// without opening any connection.
			Utility.log("YP -->> nStartPos >=nEndPos so maybe had occured error !");
			bDownOver = true;
			return;
		}
		Utility.log("YP -->>goto download ..... in DownloadThread!");
		HttpURLConnection httpConnection = null;
		// 循环下载直到本段下载完成或被停止
		while (nStartPos < nEndPos && !bStop) {
			try {
				long downloadSpeed;
				long startTime = System.currentTimeMillis();
				// 打开服务器某段位置连接
				URL url = new URL(sURL);
				httpConnection = (HttpURLConnection) url.openConnection();

				// 超时时间

				httpConnection.setConnectTimeout(10000);
				httpConnection.setReadTimeout(10000);

				httpConnection.setRequestProperty("User-Agent", "NetFox");
				// The open-ended range starts at the current offset, so a reconnect resumes where
				// the last write ended rather than at the original start.
				String sProperty = "bytes=" + nStartPos + "-";
				httpConnection.setRequestProperty("Range", sProperty);
				Utility.log(sProperty);
				// 获取服务器返回的数据
				InputStream input = httpConnection.getInputStream();
				byte[] buffer = new byte[2048];
				int nRead;
				while ((nRead = input.read(buffer, 0, 2048)) > 0 && nStartPos < nEndPos
						&& !bStop) {
					// The offset advances by the count FileAccessI reports as written, not by
					// nRead.
					nStartPos += fileAccessI.write(buffer, 0, nRead);
					if (System.currentTimeMillis() - startTime > 1000) {
						// Example: last report at offset 204800 and now 307200 after just over a
						// second gives 102400 bytes, logged as 100 KB/s; showDownloadingSize
						// receives the absolute file offset, not a per-thread count.
						downloadSpeed = nStartPos - tmpDownloadSize;
						Utility.log("YP -->> downloadSpeed :"
								+ downloadSpeed / 1024 + "KB/s");
						tmpDownloadSize = nStartPos;//监听进度
						fileDownloader.showDownloadingSize(tmpDownloadSize);
						startTime = System.currentTimeMillis();
					}

					Thread.sleep(2);
				}

				if (bStop) {
					Utility.log("YP -->> in DownloadThread invoke stop download thread method becasure occur error!");
				}
				Utility.log("YP -->>Thread " + nThreadID + " is over!");
				// This is reached even when the stream ended before nEndPos; in that case the
				// outer while runs again and reconnects.
				bDownOver = true;
			} catch (SocketTimeoutException e) {
				// Only a timeout sets bStop, so this is the one failure that ends the outer loop;
				// the other catches leave the loop condition unchanged, so it retries.
				stopSelf();
				disConnect(httpConnection);
				fileAccessI.closeRandomAccessFile();
				fileDownloader.responseError("DownloadThread1", getExceptionInfo(e), null, true);
				e.printStackTrace();
			} catch (MalformedURLException e) {
				disConnect(httpConnection);
				fileAccessI.closeRandomAccessFile();
				fileDownloader.responseError("DownloadThread2", getExceptionInfo(e), null, false);
				e.printStackTrace();
			} catch (IOException e) {
				disConnect(httpConnection);
				fileAccessI.closeRandomAccessFile();
				fileDownloader.responseError("DownloadThread3", getExceptionInfo(e), null, false);
				e.printStackTrace();
			} catch (Exception e) {
				disConnect(httpConnection);
				fileAccessI.closeRandomAccessFile();
				fileDownloader.responseError("DownloadThread4", getExceptionInfo(e), null, false);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Failures while disconnecting are swallowed so the caller's file close and error report still
	 * run.
	 */
	private void disConnect(HttpURLConnection httpConnection) {

		if (httpConnection != null) {
			try {
				httpConnection.disconnect();
			} catch (Exception e) {

				e.printStackTrace();
			}
		}

	}

	private void logResponseHead(HttpURLConnection con) {
		String header;
		// In HttpURLConnection, index 0 is the status line, whose key is null, so the walk starts
		// at 1 and stops at the first missing key.
		for (int i = 1;; i++) {
			header = con.getHeaderFieldKey(i);
			if (header != null)
				Utility.log(header + " : " + con.getHeaderField(header));
			else
				break;
		}
	}

	protected void stopSelf() {

		// Both loops in run check this flag, so copying stops after the current chunk.
		bStop = true;
		fileAccessI.closeRandomAccessFile();
	}

	/**
	 * Returns the stack trace followed by the trace of each cause in turn, or an empty string if
	 * building it fails.
	 */
	private String getExceptionInfo(Exception e) {

		String ex = "";
		try {
			Writer sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);

			Throwable cause = e.getCause();
			while (cause != null) {

				cause.printStackTrace(pw);
				cause = cause.getCause();
			}

			pw.close();
			ex = sw.toString();
			sw.close();

		} catch (Exception e1) {
			
		}
		return ex;
	}

}
