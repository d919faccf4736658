/*
 * Holds the maximum user count and maximum bandwidth allowed when creating a meeting.
 */
package cn.com.lanrator.vo;

/**
 * 创建会议的限制
 */
public class RoomLimit {
	public int maxUser;
	public int maxBandwidth;

	public int getMaxUser() {
		return maxUser;
	}

	public int getMaxBandwidth() {
		return maxBandwidth;
	}
}
