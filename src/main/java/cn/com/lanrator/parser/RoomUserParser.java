/*
 * Turns the "result" array into a list of RoomUser, or null when there is none.
 */
package cn.com.lanrator.parser;

import java.util.List;

import cn.com.lanrator.vo.RoomUser;

/**
 * 房间成员列表
 */
public class RoomUserParser extends BaseParser<List<RoomUser>> {

	@Override
	public List<RoomUser> parseJSON(String paramString) {
		return resultList(paramString, RoomUser.class);
	}
}
