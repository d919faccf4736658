package cn.com.lanrator.vo;

/**
 * 一条充值记录
 */
public class RechargeInfoVo {
	public String rechargeTime;
	public int rechargeType;
	public float rechargeMoney;
	public float balance;
}
