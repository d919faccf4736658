/*
 * Builds contact groups from a "result" array. Each element gives one TelPhoneGroup holding its
 * name and a TelPhoneInfo for every entry in its "contacts" array. When "result" is not an array
 * the parser returns null instead of an empty list.
 */
package cn.com.lanrator.parser;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import cn.com.lanrator.vo.TelPhoneGroup;
import cn.com.lanrator.vo.TelPhoneInfo;

/**
 * 联系人分组及联系人：result为 [{"name":..,"contacts":[{"id":..,"name":..,"mphone":..}]}]
 */
public class PhoneGroupParser extends BaseParser<List<TelPhoneGroup>> {

	@Override
	public List<TelPhoneGroup> parseJSON(String paramString) {
		JSONObject reply = reply(paramString);
		if (reply == null || !(reply.get("result") instanceof JSONArray)) {
			return null;
		}
		JSONArray groups = reply.getJSONArray("result");
		List<TelPhoneGroup> list = new ArrayList<TelPhoneGroup>();
		for (int i = 0; i < groups.size(); i++) {
			JSONObject g = groups.getJSONObject(i);
			TelPhoneGroup group = new TelPhoneGroup();
			group.m_GroupName = g.getString("name");
			JSONArray contacts = g.getJSONArray("contacts");
			// The null check in the loop condition means a group with no "contacts" is still
			// added, with no entries. For example, [{"name":"A"}] gives one group named "A" and
			// nothing in it.
			for (int j = 0; contacts != null && j < contacts.size(); j++) {
				JSONObject c = contacts.getJSONObject(j);
				TelPhoneInfo info = new TelPhoneInfo();
				info.cls_id = c.getIntValue("id");
				info.cls_phone_name = c.getString("name");
				info.cls_phone = c.getString("mphone");
				group.m_ArrayTelPhone.add(info);
			}
			list.add(group);
		}
		return list;
	}
}
