/*
 * Decodes server byte ranges into strings, choosing the charset at each call from the static
 * server-encoding flag.
 */
package com.gallelor.android.ActiveMeeting7;

import android.content.Context;

import java.io.UnsupportedEncodingException;

/**
 * 服务器文字的解码：默认 GBK，服务器为 UTF-8 (mbServerUtf8) 时用 UTF-8，与登录时发出参数的字符集一致。
 */
public class LocalHelper {

	public LocalHelper(Context context) {
	}

	public String getStringFromeServerString(byte[] b, int off, int len) throws UnsupportedEncodingException {
		// The flag is read on every call, so changing it affects the next decode. A charset the
		// runtime lacks raises UnsupportedEncodingException to the caller.
		return new String(b, off, len, ActiveMeeting7Activity.mbServerUtf8 ? "UTF-8" : "GBK");
	}
}
