/*
 * Result of a dynamic-password login: a status and the credentials.
 */
package cn.com.lanrator.vo;

public class DynamicLoginVo {
	public int status;
	// 动态密码
	public String dynamicPass;
	public String userPass;
	public String username;
}
