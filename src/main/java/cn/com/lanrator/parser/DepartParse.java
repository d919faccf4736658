/*
 * Turns the "result" array into a list of OrgContact, or null when there is none.
 */
package cn.com.lanrator.parser;

import java.util.List;

import cn.com.lanrator.vo.OrgContact;

/**
 * 企业通讯录一个部门下的部门和人员
 */
public class DepartParse extends BaseParser<List<OrgContact>> {

	@Override
	public List<OrgContact> parseJSON(String paramString) {
		return resultList(paramString, OrgContact.class);
	}
}
