/*
 * Sends a signed request: the caller's parameters are copied into a key-sorted map, a millisecond
 * timestamp is added and a sign value is computed over them with the appkey, then everything is
 * URL-encoded into a form string and passed with url+resource to HttpUtil.getDataFromUrl. The
 * response bytes are decoded with the platform charset, and a null response yields an empty
 * string.
 */
package net.evrino.api;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

import net.evrino.utils.HttpUtil;
import net.evrino.utils.MD5Util;

public class EvrinoApiCall {

	public String apiCall(String url, String resource, String appkey,
			Map<String, String> map) {

		TreeMap<String, String> treeMap = new TreeMap<String, String>();
		treeMap.putAll(map);
		String timestamp = System.currentTimeMillis() + "";
		treeMap.put("timestamp", timestamp);

		// The sign must be computed before it is added, so it covers the timestamp but not itself.
		String sign = toEncode(treeMap, appkey);
		treeMap.put("sign", sign);

		String params = "";

		try {
			params = toSplitParams(treeMap);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String postUrl = url + resource;

		byte[] result = HttpUtil.getDataFromUrl(postUrl, params);
		String res = "";
		if (result != null)
			res = new String(result);
		return res;

	}

	/**
	 * 
	 * 签名，按key排序后将每个kv值拼接，加上appKey前缀后URL编码并取MD5。
	 */

	private String toEncode(TreeMap<String, String> map, String appKey) {

		StringBuffer str = new StringBuffer();

		for (Map.Entry<String, String> entry : map.entrySet()) {
			str.append(entry.getKey()).append(entry.getValue());

		}

		String base_string = "";
		try {
			base_string = URLEncoder.encode((appKey + str.toString()), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return MD5Util.MD5(base_string);

	}

	// 将参数转成,&key=value 样式
	private String toSplitParams(Map<String, String> map) throws Exception {
		StringBuffer params = new StringBuffer();
		String timestamp = map.get("timestamp");
		// Removing timestamp puts it first regardless of sort order; this changes the treeMap
		// passed in.
		map.remove("timestamp");
		params.append("timestamp=" + timestamp);

		for (Map.Entry<String, String> entry : map.entrySet()) {
			String key = entry.getKey();
			String value = URLEncoder.encode(entry.getValue(), "utf-8");
			params.append("&" + key + "=" + value);
		}
		return params.toString();

	}

}
