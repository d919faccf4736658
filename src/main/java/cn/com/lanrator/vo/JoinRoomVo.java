package cn.com.lanrator.vo;

/**
 * 加入房间的验证结果 / 主持的房间
 */
public class JoinRoomVo {
	public int status;
	/** 服务器上的房间号 */
	public Integer returnInfo;
	/** 0 仅成员，1 登录用户，其它 可匿名 */
	public int roomLoginMode;
	public int roomId;
	public String roomName;
	public String roomPass;
	public int roomUsers;
	public String startTime;
	public String endTime;
	public int roomType;
}
