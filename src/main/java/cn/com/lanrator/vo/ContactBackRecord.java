/*
 * Plain holder for one step of the department navigation history.
 */
package cn.com.lanrator.vo;

/**
 * 部门逐级进入时的返回记录
 */
public class ContactBackRecord {
	public int oId;
	public int pid;
	public int dId;
	public String deptName;
}
