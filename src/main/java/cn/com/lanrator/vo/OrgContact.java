/*
 * Organisation directory entry that extends Depart with an external contact string and a selection
 * flag.
 */
package cn.com.lanrator.vo;

import java.io.Serializable;

/**
 * 企业通讯录条目: type 0 部门, 1 用户
 */
public class OrgContact extends Depart implements Serializable {
	private static final long serialVersionUID = 1L;
	// 外部联系人的号码或邮箱
	public String contact;
	public boolean isChecked;
}
