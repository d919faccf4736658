package cn.com.lanrator.vo;

import java.io.Serializable;

/**
 * 创建会议时填写的信息(界面显示的文字)
 */
public class CreateRoomInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String roomName;
	private String roomType;
	private String roomStardand;
	private int roomStd;
	private String userCount;
	/** yyyy-MM-dd H:mm */
	private String startTime;
	private String endTime;
	private String roomTime;
	private String message;
	private String inviteds;

	public String getRoomName() {
		return roomName;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public String getRoomType() {
		return roomType;
	}

	public void setRoomType(String roomType) {
		this.roomType = roomType;
	}

	public String getRoomStardand() {
		return roomStardand;
	}

	public void setRoomStardand(String roomStardand) {
		this.roomStardand = roomStardand;
	}

	public void setRoomStd(int roomStd) {
		this.roomStd = roomStd;
	}

	public String getUserCount() {
		return userCount;
	}

	public void setUserCount(String userCount) {
		this.userCount = userCount;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getRoomTime() {
		return roomTime;
	}

	public void setRoomTime(String roomTime) {
		this.roomTime = roomTime;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getInviteds() {
		return inviteds;
	}

	public void setInviteds(String inviteds) {
		this.inviteds = inviteds;
	}
}
