/*
 * Holds a user's profile, balance and rooms; roomInfo starts as an empty list rather than null.
 */
package cn.com.lanrator.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户资料及其房间
 */
public class UserSetData {
	public int code;
	public String username;
	public String nickname;
	public String password;
	public String email;
	public float balance;
	public List<Room> roomInfo = new ArrayList<Room>();
}
