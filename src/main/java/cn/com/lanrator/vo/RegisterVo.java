/*
 * Registration response: a status code and the new user's id as a long.
 */
package cn.com.lanrator.vo;

public class RegisterVo {
	public int status;
	public long userId;
}
