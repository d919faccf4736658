/*
 * Builds a FeeInfo from the reply status and three amounts inside "result", or returns null for
 * text that is not JSON.
 */
package cn.com.lanrator.parser;

import com.alibaba.fastjson.JSONObject;

import cn.com.lanrator.vo.FeeInfo;

/**
 * 创建会议的费用
 */
public class FeeParser extends BaseParser<FeeInfo> {

	@Override
	public FeeInfo parseJSON(String paramString) {
		JSONObject reply = reply(paramString);
		if (reply == null) {
			return null;
		}
		JSONObject result = resultObject(reply);
		FeeInfo fee = new FeeInfo();
		fee.returnCode = reply.getIntValue("status");
		// getFloatValue gives 0 for a missing field, so an absent amount cannot be told apart from
		// a zero balance.
		fee.userBalance = result.getFloatValue("userBalance");
		fee.currentFee = result.getFloatValue("currentFee");
		fee.afterFeeBalance = result.getFloatValue("afterFeeBalance");
		return fee;
	}
}
