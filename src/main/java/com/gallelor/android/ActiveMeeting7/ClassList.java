/*
 * Room list of a meeting server; each entry holds its name and its online, total and online-host
 * counts.
 */
package com.gallelor.android.ActiveMeeting7;

import java.util.ArrayList;
import java.util.List;

/**
 * 会议服务器上的会议室列表
 */
public class ClassList {

	public List<ClassInfo> roomList = new ArrayList<ClassInfo>();

	public static class ClassInfo {
		public String roomName;
		public int nOnlineUser;// 在线人数
		public int nTotalUser;// 总人数
		public int nTOnline;// 在线主持人数
	}
}
