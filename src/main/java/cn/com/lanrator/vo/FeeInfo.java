/*
 * Fee quote for a new meeting: balance before, current fee and balance after.
 */
package cn.com.lanrator.vo;

/**
 * 创建会议的费用
 */
public class FeeInfo {
	public int returnCode;
	public int userBalance;
	public int currentFee;
	public int afterFeeBalance;
}
