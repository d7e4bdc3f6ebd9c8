/*
 * Plain data holder for a contact group's id, name and grade.
 */
package cn.com.lanrator.vo;

public class ContactGroupVo {
	public int gid;
	public String gname;
	public int ggrade;
}
