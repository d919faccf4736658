/*
 * Offers one null-or-empty check; a string of only spaces counts as present.
 */
package com.mirono.android.client.UpAndAu.util;

public class StringUtil {

	/**
	 * 非null且非空串
	 */
	public static boolean isNotNull(String str) {
		return str != null && str.length() > 0;
	}
}
