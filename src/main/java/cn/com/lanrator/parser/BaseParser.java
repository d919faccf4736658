/*
 * Shared base for the reply parsers: it turns reply text into a JSON object, or null when the text
 * is blank or not JSON, and gives subclasses a "result" object that is never null and a typed list
 * built from a "result" array.
 */
package cn.com.lanrator.parser;

import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 解析服务器的回复 {"status":int,"info":"..","result":..}
 */
public abstract class BaseParser<T> {

	public abstract T parseJSON(String paramString);

	/** 回复的JSON对象，不是JSON时返回null */
	protected JSONObject reply(String text) {
		if (text == null || "".equals(text.trim())) {
			return null;
		}
		try {
			return JSON.parseObject(text);
		} catch (Exception e) {
			return null;
		}
	}

	/** 回复中的result对象，没有时返回空对象 */
	protected JSONObject resultObject(JSONObject reply) {
		JSONObject result = reply.getJSONObject("result");
		// An empty object lets subclasses call getters without a null check; missing fields then
		// read as 0 or null.
		return result == null ? new JSONObject() : result;
	}

	/** 回复中的result数组转为列表，result不是数组时返回null */
	protected <E> List<E> resultList(String text, Class<E> clazz) {
		JSONObject reply = reply(text);
		// A missing "result", or one that is an object, gives null; an empty array gives an empty
		// list.
		if (reply == null || !(reply.get("result") instanceof JSONArray)) {
			return null;
		}
		return reply.getJSONArray("result").toJavaList(clazz);
	}
}
