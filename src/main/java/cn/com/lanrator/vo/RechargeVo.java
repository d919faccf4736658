/*
 * Plain holder for a status code and a float balance, set directly through public fields.
 */
package cn.com.lanrator.vo;

public class RechargeVo {
	public int status;
	public float balance;
}
