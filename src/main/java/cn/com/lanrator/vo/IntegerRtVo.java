package cn.com.lanrator.vo;

/**
 * 返回码及新记录的id
 */
public class IntegerRtVo {
	public int status;
	public int rtId;
}
