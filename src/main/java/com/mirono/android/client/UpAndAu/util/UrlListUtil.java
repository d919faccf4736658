/*
 * Builds the version-check request URL by appending URL-encoded query parameters to
 * AuxiliaryConstants.Host plus the fixed path. The report variant reuses the plain URL and adds
 * uid last, so both keep the same parameter order.
 */
package com.mirono.android.client.UpAndAu.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.mirono.android.client.UpAndAu.constants.AuxiliaryConstants;

/**
 * @Description 升级接口地址
 */
public class UrlListUtil {
	/* 版本检查接口 */
	private static final String VERSION_CHECK = "/update/version";

	public static String getVersionCheckUrl(String oemId, String packagename,
			String hid, String currentVersion, String appId) {
		return AuxiliaryConstants.Host + VERSION_CHECK + "?oemId=" + encode(oemId)
				+ "&packagename=" + encode(packagename) + "&hid=" + encode(hid)
				+ "&currentVersion=" + encode(currentVersion) + "&appId=" + encode(appId);
	}

	public static String getVersionCheckUrlForReport(String oemId, String packagename,
			String hid, String currentVersion, String appId, String uid) {
		return getVersionCheckUrl(oemId, packagename, hid, currentVersion, appId)
				+ "&uid=" + encode(uid);
	}

	/**
	 * A null value becomes an empty parameter, so the key still appears: a null appId gives
	 * "&appId=". Other values go through URLEncoder as UTF-8, so "1.0 beta" becomes "1.0+beta".
	 */
	private static String encode(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "utf-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every JVM must support, so this return of the raw value is not
			// reached in practice.
			return value;
		}
	}
}
