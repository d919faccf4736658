/*
 * Small wrappers that log debug and error messages under one fixed tag.
 */
package com.gallelor.android.ActiveMeeting7;

import android.util.Log;

/**
 * 日志输出
 */
public class Util {
	private static final String TAG = "ActiveMeeting7";

	public static void logD(String msg) {
		Log.d(TAG, msg);
	}

	public static void logE(String msg) {
		Log.e(TAG, msg);
	}
}
