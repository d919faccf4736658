package cn.com.lanrator.vo;

/**
 * 企业通讯录中进入过的部门，用于返回
 */
public class ContactBackRecord {
	public int oId;
	public int pid;
	public int dId;
	public String deptName;
}
