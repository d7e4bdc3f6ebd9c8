/*
 * Phone contact group with its id, its name and a list of entries that starts out empty.
 */
package cn.com.lanrator.vo;

import java.util.ArrayList;

/**
 * 联系人分组: cls_id 为 0 表示未分组
 */
public class TelPhoneGroup {
	public int cls_id;
	public String cls_name;
	public ArrayList<TelPhoneInfo> m_ArrayTelPhone = new ArrayList<TelPhoneInfo>();
}
