package cn.com.lanrator.vo;

/**
 * 企业通讯录的一行：部门(type 0)或人员
 */
public class OrgContact {
	public int orgId;
	public int pid;
	public int id;
	public String name;
	public int type;
	public boolean isChecked;
}
