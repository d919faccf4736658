/*
 * Carries one version-check reply as MironoData fills it: the result code wrapped in a DataResult,
 * plus the server version, download address and send time, each kept as the reply's string.
 */
package com.mirono.android.client.UpAndAu.model;

/**
 * @Description 版本检查的结果
 */
public class UpdateInfo {
	/**
	 * Never null after MironoData.parseUpdateInfo, which always sets it before returning.
	 */
	private DataResult dataResult;
	/**
	 * This and the two fields below hold an empty string rather than null when the reply lacks
	 * them, because the parser reads them with optString.
	 */
	private String sendtime;
	private String downloadUrl;
	private String currentVersion;

	public DataResult getDataResult() {
		return dataResult;
	}

	public void setDataResult(DataResult dataResult) {
		this.dataResult = dataResult;
	}

	public String getSendtime() {
		return sendtime;
	}

	public void setSendtime(String sendtime) {
		this.sendtime = sendtime;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	/* 服务器上的版本 */
	public String getCurrentVersion() {
		return currentVersion;
	}

	public void setCurrentVersion(String currentVersion) {
		this.currentVersion = currentVersion;
	}
}
