/*
 * A named contact group whose list starts empty, so callers can add contacts at once.
 */
package cn.com.lanrator.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人分组及其联系人
 */
public class TelPhoneGroup {
	public String m_GroupName;
	public List<TelPhoneInfo> m_ArrayTelPhone = new ArrayList<TelPhoneInfo>();
}
