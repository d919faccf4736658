/*
 * Reads the maximum user count and the maximum bandwidth from "result", or returns null for text
 * that is not JSON.
 */
package cn.com.lanrator.parser;

import com.alibaba.fastjson.JSONObject;

import cn.com.lanrator.vo.RoomLimit;

public class RoomLimitParser extends BaseParser<RoomLimit> {

	@Override
	public RoomLimit parseJSON(String paramString) {
		JSONObject reply = reply(paramString);
		if (reply == null) {
			return null;
		}
		// The reply status is never read, so an error reply still gives a RoomLimit with both
		// limits at 0.
		JSONObject result = resultObject(reply);
		RoomLimit limit = new RoomLimit();
		limit.maxUser = result.getIntValue("maxUser");
		limit.maxBandwidth = result.getIntValue("maxBandwidth");
		return limit;
	}
}
