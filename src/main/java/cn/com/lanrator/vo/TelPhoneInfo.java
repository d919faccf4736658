/*
 * One contact row: id, number, name and a selection flag.
 */
package cn.com.lanrator.vo;

/**
 * 一个联系人
 */
public class TelPhoneInfo {
	public int cls_id;
	public String cls_phone;
	public String cls_phone_name;
	public boolean isSelect;
}
