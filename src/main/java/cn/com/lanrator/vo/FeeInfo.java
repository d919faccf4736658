package cn.com.lanrator.vo;

/**
 * 创建会议的费用
 */
public class FeeInfo {
	public int returnCode;
	public float userBalance;
	public float currentFee;
	public float afterFeeBalance;
}
