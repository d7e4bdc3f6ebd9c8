/*
 * Serializable record for a department or a member, with public fields that are set directly and
 * two flags that start false.
 */
package cn.com.lanrator.vo;

public class Depart implements java.io.Serializable {
	public int id;
	public String name;
	public int grade;
	public int pid;
	public String nickname;
	public String truename;
	public int type;
	public String email;
	public String mphone;
	public int orgId;
	public int deptId;
	
	//标识是否是部门成员
	public boolean isDepartHead = false;
	
	//标识是否是当前联系人用户信息
	public boolean isSetUserHead = false;
	public String username;
}
