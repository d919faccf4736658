/*
 * Reads the status, the room id and the room login mode from a join-room reply, or returns null
 * for text that is not JSON.
 */
package cn.com.lanrator.parser;

import com.alibaba.fastjson.JSONObject;

import cn.com.lanrator.vo.JoinRoomVo;

/**
 * 加入房间的验证结果
 */
public class JoinRoomParser extends BaseParser<JoinRoomVo> {

	@Override
	public JoinRoomVo parseJSON(String paramString) {
		JSONObject reply = reply(paramString);
		if (reply == null) {
			return null;
		}
		JSONObject result = resultObject(reply);
		JoinRoomVo vo = new JoinRoomVo();
		vo.status = reply.getIntValue("status");
		// The room id is stored in returnInfo; a missing value gives 0.
		vo.returnInfo = result.getIntValue("roomId");
		vo.roomLoginMode = result.getIntValue("roomLoginMode");
		return vo;
	}
}
