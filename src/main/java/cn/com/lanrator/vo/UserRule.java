/*
 * User permission flags held as ints and filled through setters. Only the meeting-start flag and
 * the limit mode are exposed through getters; the other three flags have setters only.
 */
package cn.com.lanrator.vo;

/**
 * 用户权限: canMt 1 可发起会议, mtLimitMode 1 显示外部联系人
 */
public class UserRule {
	private int canFlash;
	private int canMt;
	private int canSip;
	private int canSms;
	private int mtLimitMode;

	public void setCanFlash(int canFlash) {
		this.canFlash = canFlash;
	}

	public int getCanMt() {
		return canMt;
	}

	public void setCanMt(int canMt) {
		this.canMt = canMt;
	}

	public void setCanSip(int canSip) {
		this.canSip = canSip;
	}

	public void setCanSms(int canSms) {
		this.canSms = canSms;
	}

	public int getMtLimitMode() {
		return mtLimitMode;
	}

	public void setMtLimitMode(int mtLimitMode) {
		this.mtLimitMode = mtLimitMode;
	}
}
