/*
 * Returns canMt from "result"; text that is not JSON, or a missing field, gives 0, so this parser
 * never returns null.
 */
package cn.com.lanrator.parser;

import com.alibaba.fastjson.JSONObject;

/**
 * 用户能否创建会议(canMt)，没有时为0
 */
public class OrgUserCancmtParser extends BaseParser<Integer> {

	@Override
	public Integer parseJSON(String paramString) {
		JSONObject reply = reply(paramString);
		if (reply == null) {
			return 0;
		}
		return resultObject(reply).getIntValue("canMt");
	}
}
