/*
 * Turns the "result" array into a list of Room, or null when there is none.
 */
package cn.com.lanrator.parser;

import java.util.List;

import cn.com.lanrator.vo.Room;

/**
 * 房间列表
 */
public class RoomParser extends BaseParser<List<Room>> {

	@Override
	public List<Room> parseJSON(String paramString) {
		return resultList(paramString, Room.class);
	}
}
