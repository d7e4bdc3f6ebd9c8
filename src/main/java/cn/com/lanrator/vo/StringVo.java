/*
 * Generic response holder: a status code plus one string result.
 */
package cn.com.lanrator.vo;

public class StringVo {
	public int status;
	public String returnInfo;
}
