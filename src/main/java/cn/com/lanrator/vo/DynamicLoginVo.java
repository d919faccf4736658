package cn.com.lanrator.vo;

/**
 * 动态密码
 */
public class DynamicLoginVo {
	public int status;
	public String username;
}
