/*
 * Reads the room-creation permission canMt from "result", or returns null for text that is not
 * JSON.
 */
package cn.com.lanrator.parser;

import com.alibaba.fastjson.JSONObject;

import cn.com.lanrator.vo.UserRule;

/**
 * 用户创建会议的权限
 */
public class UserRuleParser extends BaseParser<UserRule> {

	@Override
	public UserRule parseJSON(String paramString) {
		JSONObject reply = reply(paramString);
		// Unlike most parsers here, a missing "result" gives null rather than an empty object, so
		// callers can tell no data from canMt 0.
		if (reply == null || reply.getJSONObject("result") == null) {
			return null;
		}
		UserRule rule = new UserRule();
		rule.canMt = reply.getJSONObject("result").getIntValue("canMt");
		return rule;
	}
}
