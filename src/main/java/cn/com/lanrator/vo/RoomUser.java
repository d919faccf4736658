/*
 * Holds one room member's user name and nothing else.
 */
package cn.com.lanrator.vo;

/**
 * 房间成员
 */
public class RoomUser {
	public String userName;
}
