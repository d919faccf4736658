package cn.com.lanrator.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evnolia.android.ActiveMeeting7.R;

import cn.com.lanrator.vo.Request;

/**
 * 调用SOA接口：把 requestDataMap 以表单POST到 imm_app_host + 方法名，同步执行，
 * 返回前在调用线程上回调 processData(解析结果, status, info)；网络错误时 status 为 -1。
 */
public class SOAServiceUtils {

	public <T> void getDataFromServer(Request request, DataCallback<T> callback) {
		String text;
		try {
			String url = request.context.getString(R.string.imm_app_host)
					+ request.context.getString(request.requestUrl);
			text = post(url, request.requestDataMap);
		} catch (Exception e) {
			callback.processData(null, -1, e.toString());
			return;
		}
		int status = 400;
		String info = "";
		try {
			JSONObject reply = JSON.parseObject(text);
			if (reply != null && reply.containsKey("status")) {
				status = reply.getIntValue("status");
				info = reply.getString("info");
			}
		} catch (Exception e) {
			info = text;
		}
		@SuppressWarnings("unchecked")
		T result = (T) request.jsonParser.parseJSON(text);
		callback.processData(result, status, info);
	}

	private String post(String url, Map<String, String> params) throws Exception {
		StringBuilder body = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (body.length() > 0) {
					body.append("&");
				}
				String value = entry.getValue() == null ? "" : entry.getValue();
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
						.append(URLEncoder.encode(value, "UTF-8"));
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bytes.write(buf, 0, n);
			}
			in.close();
			return new String(bytes.toByteArray(), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	public static abstract class DataCallback<T> {
		public abstract void processData(T paramObject, int status, String info);
	}
}
