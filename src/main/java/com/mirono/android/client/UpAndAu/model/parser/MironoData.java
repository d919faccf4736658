/*
 * Fetches the version-check reply with a GET over HttpURLConnection and turns its JSON body into
 * an UpdateInfo. The shared instance holds no fields, so callers of getInstance can use it from
 * any thread. parseUpdateInfo reads the whole body through read() before parsing, and only
 * resultCode is required: a missing one makes getString throw, while the other fields fall back to
 * empty strings.
 */
package com.mirono.android.client.UpAndAu.model.parser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import com.mirono.android.client.UpAndAu.model.DataResult;
import com.mirono.android.client.UpAndAu.model.UpdateInfo;
import com.mirono.android.client.UpAndAu.upgrade.AppUpgradeAuxiliaryer;

/**
 * @Description 请求升级接口并解析返回的JSON:
 * {"resultCode":"0","currentVersion":"2.0","downloadUrl":"...","sendtime":"..."}
 */
public class MironoData {
	private static MironoData instance = new MironoData();

	public static MironoData getInstance() {
		return instance;
	}

	/**
	 * 失败(网络, HTTP状态, 无resultCode)时抛出异常, 否则结果中总有DataResult
	 */
	public UpdateInfo parseUpdateInfo(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(AppUpgradeAuxiliaryer.httpConnTimeOut);
		conn.setReadTimeout(AppUpgradeAuxiliaryer.httpReadTimeOut);
		try {
			// Any status other than 200 ends in an IOException instead of a parse attempt.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			JSONObject json = new JSONObject(read(conn.getInputStream()));
			DataResult dataResult = new DataResult();
			// getString throws JSONException when the key is absent, which is the failure the
			// method's doc promises.
			dataResult.setResultCode(json.getString("resultCode"));
			UpdateInfo updateInfo = new UpdateInfo();
			updateInfo.setDataResult(dataResult);
			updateInfo.setCurrentVersion(json.optString("currentVersion"));
			updateInfo.setDownloadUrl(json.optString("downloadUrl"));
			updateInfo.setSendtime(json.optString("sendtime"));
			return updateInfo;
		} finally {
			// disconnect runs in finally so the connection is released on both the returning and
			// the throwing paths.
			conn.disconnect();
		}
	}

	private String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		int n;
		// With a non-empty buffer read never returns 0, so the loop stops only at end of stream
		// (-1).
		while ((n = in.read(b)) > 0) {
			out.write(b, 0, n);
		}
		in.close();
		// Decoding once after all bytes are gathered keeps a multi-byte UTF-8 character that was
		// split across two 1024-byte reads intact.
		return out.toString("utf-8");
	}
}
