/*
 * Reads the status and the balance inside "result" from a recharge reply, or returns null for text
 * that is not JSON.
 */
package cn.com.lanrator.parser;

import com.alibaba.fastjson.JSONObject;

import cn.com.lanrator.vo.RechargeVo;

public class RechargeParser extends BaseParser<RechargeVo> {

	@Override
	public RechargeVo parseJSON(String paramString) {
		JSONObject reply = reply(paramString);
		if (reply == null) {
			return null;
		}
		RechargeVo vo = new RechargeVo();
		vo.status = reply.getIntValue("status");
		// A missing "result" or balance gives 0.
		vo.balance = resultObject(reply).getFloatValue("balance");
		return vo;
	}
}
