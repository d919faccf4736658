package cn.com.lanrator.vo;

/**
 * 联系人分组
 */
public class ContactGroupVo {
	public int gid;
	public String gname;
	public int ggrade;
}
