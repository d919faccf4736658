/*
 * Maps a login reply onto LoginInfo, or returns null for text that is not JSON.
 */
package cn.com.lanrator.parser;

import com.alibaba.fastjson.JSONObject;

import cn.com.lanrator.vo.LoginInfo;

public class LoginParser extends BaseParser<LoginInfo> {

	@Override
	public LoginInfo parseJSON(String paramString) {
		JSONObject reply = reply(paramString);
		if (reply == null) {
			return null;
		}
		JSONObject result = resultObject(reply);
		LoginInfo info = new LoginInfo();
		// The top-level status becomes requestCode, which LoginFragment compares with 200, 400,
		// 405, 406 and 407.
		info.requestCode = reply.getIntValue("status");
		// All profile fields come from "result"; when it is missing they stay 0 or null while
		// requestCode still carries the status.
		info.userId = result.getIntValue("userId");
		info.loginname = result.getString("loginname");
		info.username = result.getString("username");
		info.password = result.getString("password");
		info.nickname = result.getString("nickname");
		info.mailaddr = result.getString("mailaddr");
		info.mphone = result.getString("mphone");
		info.userType = result.getIntValue("userType");
		info.enterprisename = result.getString("enterprisename");
		info.orgloginname = result.getString("orgloginname");
		return info;
	}
}
