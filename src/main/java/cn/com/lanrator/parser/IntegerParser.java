/*
 * Returns the top-level status as an Integer, or null when the text is not JSON or the reply has
 * no status.
 */
package cn.com.lanrator.parser;

import com.alibaba.fastjson.JSONObject;

/**
 * 返回服务器的返回码(status)，没有时返回null
 */
public class IntegerParser extends BaseParser<Integer> {

	@Override
	public Integer parseJSON(String paramString) {
		JSONObject reply = reply(paramString);
		if (reply == null) {
			return null;
		}
		return reply.getInteger("status");
	}
}
