/*
 * Reads the top-level status and the user name inside "result" from a dynamic-login reply, or
 * returns null for text that is not JSON.
 */
package cn.com.lanrator.parser;

import com.alibaba.fastjson.JSONObject;

import cn.com.lanrator.vo.DynamicLoginVo;

public class DynamicLoginParser extends BaseParser<DynamicLoginVo> {

	@Override
	public DynamicLoginVo parseJSON(String paramString) {
		JSONObject reply = reply(paramString);
		if (reply == null) {
			return null;
		}
		JSONObject result = resultObject(reply);
		DynamicLoginVo vo = new DynamicLoginVo();
		// status sits at the top level of the reply, not inside "result".
		vo.status = reply.getIntValue("status");
		vo.username = result.getString("username");
		return vo;
	}
}
