/*
 * Fetches the version XML from a URL and pulls versionCode, description and apkurl into an
 * UpdataInfo, walking the document with a pull parser. Each tag can appear anywhere in the
 * document, and a later duplicate overwrites the earlier value. Missing tags leave the bean's
 * defaults. The stream and connection are closed whether or not parsing succeeds.
 */
package com.gallelor.android.engine;

import android.content.Context;
import android.util.Xml;

import com.gallelor.android.domain.UpdataInfo;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 从服务器取版本信息, 格式:
 * <info><versionCode>2</versionCode><description>...</description><apkurl>...</apkurl></info>
 */
public class UpdataInfoService {
	private Context context;

	public UpdataInfoService(Context context) {
		this.context = context;
	}

	public UpdataInfo getUpdataInfo(String path) throws Exception {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(5000);
		// getInputStream throws on an HTTP error status, so no response code check is needed
		// before parsing.
		InputStream is = conn.getInputStream();
		UpdataInfo info = new UpdataInfo();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "utf-8");
			int type = parser.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				if (type == XmlPullParser.START_TAG) {
					if ("versionCode".equals(parser.getName())) {
						// Non-numeric text throws NumberFormatException out of the method, after
						// the finally block closes the connection.
						info.setVersionCode(Integer.parseInt(parser.nextText().trim()));
					} else if ("description".equals(parser.getName())) {
						// The description keeps its whitespace, unlike the code and URL, which are
						// trimmed.
						info.setDescription(parser.nextText());
					} else if ("apkurl".equals(parser.getName())) {
						info.setApkUrl(parser.nextText().trim());
					}
				}
				// After nextText the parser sits on the end tag, so next moves on to the following
				// element.
				type = parser.next();
			}
		} finally {
			is.close();
			conn.disconnect();
		}
		return info;
	}
}
