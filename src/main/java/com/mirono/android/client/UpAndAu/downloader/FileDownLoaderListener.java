/*
 * Callback contract for a file download: a begin call with the total size, progress calls with the
 * downloaded size, an end call, and an error call with a code.
 */
package com.mirono.android.client.UpAndAu.downloader;

public interface FileDownLoaderListener {
	/**
	 * before downloading task is begin,will do something
	 */
	void onFileDownLoadBegin(long filesize);

	/**
	 * when downloading loop something will do in it,the method will invoke
	 */
	void onFileDownLoadProgress(long downloadedSize);

	/**
	 * when downloading task is end ,this method will invoke
	 */
	void onFileDownLoadEnd();

	/**
	 * occur some exception ,this method will invoke
	 */
	void onFileDownLoadError(String errorCode);
}
