/*
 * Downloads a URL over HTTP into a local file on the calling thread, showing the byte count on a
 * ProgressDialog as data arrives. Both timeouts are 5 seconds.
 */
package com.gallelor.android.engine;

import android.app.ProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件, 进度显示在ProgressDialog上
 */
public class DownLoadFileTask {

	/**
	 * @param path 文件地址
	 * @param filepath 保存的路径
	 * @param pd 进度条
	 */
	public static File getFile(String path, String filepath, ProgressDialog pd) throws Exception {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(5000);
		// Any status other than 200 throws before the target file is created or touched.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + conn.getResponseCode());
		}
		// The dialog maximum is the Content-Length in bytes, so it matches the running total
		// passed to setProgress.
		pd.setMax(conn.getContentLength());
		InputStream is = conn.getInputStream();
		File file = new File(filepath);
		FileOutputStream fos = new FileOutputStream(file);
		byte[] buffer = new byte[1024];
		int len;
		int total = 0;
		try {
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				total += len;
				pd.setProgress(total);
			}
		} finally {
			// Runs on success and on a read or write failure; a failure still leaves the partly
			// written file on disk.
			fos.close();
			is.close();
			conn.disconnect();
		}
		return file;
	}
}
