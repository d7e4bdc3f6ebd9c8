/*
 * One phone contact: id, number and display name.
 */
package cn.com.lanrator.vo;

public class TelPhoneInfo {
	public int id;
	public String cls_phone;
	public String cls_phone_name;
}
