/*
 * Recharge response holding a status code and a float balance.
 */
package cn.com.lanrator.vo;

public class RechargeVo {
	public int status;
	// 充值后余额
	public float balance;
}
