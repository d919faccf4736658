/*
 * Turns the "result" array into a list of ContactGroupVo, or null when there is none.
 */
package cn.com.lanrator.parser;

import java.util.List;

import cn.com.lanrator.vo.ContactGroupVo;

/**
 * 联系人分组列表
 */
public class ContactGroupParser extends BaseParser<List<ContactGroupVo>> {

	@Override
	public List<ContactGroupVo> parseJSON(String paramString) {
		return resultList(paramString, ContactGroupVo.class);
	}
}
