/*
 * Login response: a return code plus the user's identity, contact and organisation fields.
 */
package cn.com.lanrator.vo;

public class LoginInfo {
	public int returnCode;
	public int userId;
	public String username;
	public String loginname;
	public String nickname;
	public String password;
	public String mailaddr;
	public String mphone;
	public String usernumber;
	public String orgnumber;
}
