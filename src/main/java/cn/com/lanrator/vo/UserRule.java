/*
 * Holds the user's meeting-creation permission, with a plain getter.
 */
package cn.com.lanrator.vo;

/**
 * 用户权限
 */
public class UserRule {
	/** 0 不能创建会议 */
	public int canMt;

	public int getCanMt() {
		return canMt;
	}
}
