/*
 * Writes debug lines to the Android log under one fixed tag.
 */
package com.mirono.android.client.UpAndAu.downloader;

import android.util.Log;

public class Utility {

	public static void log(String msg) {
		Log.d("UpAndAu", msg);
	}
}
