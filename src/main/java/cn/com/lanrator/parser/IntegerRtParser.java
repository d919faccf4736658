/*
 * Reads the status and a numeric top-level "result" id, or returns null for text that is not JSON.
 */
package cn.com.lanrator.parser;

import com.alibaba.fastjson.JSONObject;

import cn.com.lanrator.vo.IntegerRtVo;

/**
 * 返回码及result中的id
 */
public class IntegerRtParser extends BaseParser<IntegerRtVo> {

	@Override
	public IntegerRtVo parseJSON(String paramString) {
		JSONObject reply = reply(paramString);
		if (reply == null) {
			return null;
		}
		IntegerRtVo vo = new IntegerRtVo();
		vo.status = reply.getIntValue("status");
		// "result" is read as a plain number here, not as an object; a missing value gives 0.
		vo.rtId = reply.getIntValue("result");
		return vo;
	}
}
