package cn.com.lanrator.vo;

/**
 * 充值记录: type 1~5 见 setting_recharge_type_*
 */
public class RechargeInfoVo {
	public int type;
	public int money;
	public int balance;
	public String time;
	// 充值卡号
	public String sid;
}
