/*
 * Maps the exact display strings of meeting type and meeting standard to the numeric codes sent to
 * the server, using a fixed static table.
 */
package cn.com.lanrator.vo;

import java.util.HashMap;
import java.util.Map;

/**
 * 会议类型、会议标准的显示文字(R.array.roomtype / R.array.roomstandard 的各项)对应的服务器编码
 */
public class RoomDict {
	private static final Map<String, Integer> dict = new HashMap<String, Integer>();
	static {
		// 会议类型
		dict.put("Meeting", 2);
		dict.put("Lecture", 1);
		// 会议标准(带宽 kbps)
		dict.put("384K", 384);
		dict.put("512K", 512);
		dict.put("768K", 768);
		dict.put("1M", 1024);
	}

	/** 不认识的文字返回0 */
	public static int getValue(String text) {
		Integer value = dict.get(text);
		// The lookup is exact and case-sensitive, and a null text also gives 0, since HashMap
		// accepts null keys.
		return value == null ? 0 : value.intValue();
	}
}
