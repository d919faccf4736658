/*
 * Holds the result code of a version-check reply, as MironoData copies it from the JSON.
 */
package com.mirono.android.client.UpAndAu.model;

public class DataResult {
	/* "0": 有升级 */
	private String resultCode;

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}
}
