/*
 * Bean for the version data that UpdataInfoService parses from the server: a version code, a
 * description and the package download address. Fields stay 0 or null when the XML lacks their
 * tag.
 */
package com.gallelor.android.domain;

/**
 * 服务器上的版本信息
 */
public class UpdataInfo {
	private int versionCode;
	private String description;
	private String apkUrl;

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}
}
