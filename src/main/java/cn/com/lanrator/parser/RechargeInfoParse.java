/*
 * Turns the "result" array into a list of RechargeInfoVo, or null when there is none.
 */
package cn.com.lanrator.parser;

import java.util.List;

import cn.com.lanrator.vo.RechargeInfoVo;

/**
 * 充值记录列表
 */
public class RechargeInfoParse extends BaseParser<List<RechargeInfoVo>> {

	@Override
	public List<RechargeInfoVo> parseJSON(String paramString) {
		return resultList(paramString, RechargeInfoVo.class);
	}
}
