package cn.com.lanrator.vo;

/**
 * 登录返回的用户信息
 */
public class LoginInfo {
	public int requestCode;
	public int userId;
	public String loginname;
	public String username;
	public String password;
	public String nickname;
	public String mailaddr;
	public String mphone;
	/** 0 个人用户，1 企业用户 */
	public int userType;
	public String enterprisename;
	public String orgloginname;
}
