/*
 * Reads the status and a string "result", or returns null for text that is not JSON.
 */
package cn.com.lanrator.parser;

import com.alibaba.fastjson.JSONObject;

import cn.com.lanrator.vo.StringVo;

/**
 * result为字符串的回复
 */
public class StringParser extends BaseParser<StringVo> {

	@Override
	public StringVo parseJSON(String paramString) {
		JSONObject reply = reply(paramString);
		if (reply == null) {
			return null;
		}
		StringVo vo = new StringVo();
		vo.status = reply.getIntValue("status");
		// A missing "result" gives null in returnInfo.
		vo.returnInfo = reply.getString("result");
		return vo;
	}
}
