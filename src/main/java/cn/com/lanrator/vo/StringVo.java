/*
 * Reply holder; RegisterVerifyActivity treats status 200 as success.
 */
package cn.com.lanrator.vo;

public class StringVo {
	public int status;
	public String returnInfo;
}
