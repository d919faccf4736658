/*
 * Maps a user-settings reply onto UserSetData: the status, profile strings and balance from
 * "result", plus any rooms listed in "roomInfo".
 */
package cn.com.lanrator.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import cn.com.lanrator.vo.Room;
import cn.com.lanrator.vo.UserSetData;

/**
 * 用户资料及其房间
 */
public class UserSet_GetParser extends BaseParser<UserSetData> {

	@Override
	public UserSetData parseJSON(String paramString) {
		JSONObject reply = reply(paramString);
		if (reply == null) {
			return null;
		}
		JSONObject result = resultObject(reply);
		UserSetData data = new UserSetData();
		data.code = reply.getIntValue("status");
		data.username = result.getString("username");
		data.nickname = result.getString("nickname");
		data.password = result.getString("password");
		data.email = result.getString("email");
		// A missing balance gives 0.
		data.balance = result.getFloatValue("balance");
		JSONArray rooms = result.getJSONArray("roomInfo");
		// Rooms are added to the existing roomInfo list; when "roomInfo" is missing the list is
		// left as it is.
		if (rooms != null) {
			data.roomInfo.addAll(rooms.toJavaList(Room.class));
		}
		return data;
	}
}
