package cn.com.lanrator.vo;

/**
 * 进入会议所需的信息
 */
public class MeetingInfo {
	public int roomId;
	public String roompass;
	public int isAnonymous;
	public String nickname;
	public String enterprisename;
	public String username;
	public String userpass;
	public int userType;
}
