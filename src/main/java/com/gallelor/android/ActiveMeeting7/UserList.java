/*
 * Meeting participants keyed by user id in insertion order, each with a type, status bits and
 * per-channel video display state. Entry 0 of a user's capture list stands for all channels, so a
 * filled list has one more entry than the user has channels.
 */
package com.gallelor.android.ActiveMeeting7;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 会议室中的用户，按用户 ID 保存
 */
public class UserList {

	/**
	 * LinkedHashMap keeps users in the order they were first added.
	 */
	public Map<Integer, UserInfo> m_usermap = new LinkedHashMap<Integer, UserInfo>();

	public static class VideoShowInfo {
		/**
		 * The all-channels entry uses -1; real channels count up from 0.
		 */
		int channel;
		boolean showing;

		public VideoShowInfo(int channel, boolean showing) {
			this.channel = channel;
			this.showing = showing;
		}

		public int getChannel() {
			return channel;
		}

		public boolean isShowing() {
			return showing;
		}
	}

	// 用户终端信息：视频采集通道，第 0 项代表全部通道
	public static class UserOsInfo {
		public List<VideoShowInfo> arrVidCap = new ArrayList<VideoShowInfo>();
		public int mainVidCap;// 主视频采集通道
	}

	public static class UserInfo {
		public int userID;
		public int type;// 1 主持人, 3 助教, 9 不可控制; 15、31、32 不在列表中显示
		public int status;// UserStatus.ST_* 状态位
		public int collection;// 排序
		/**
		 * Set to 1 once channel details have been received for this user.
		 */
		public int bHaveGetDetailsInfo = 0;
		public boolean m_GetUserDetail = false;
		public boolean isShowing = false;
		public String nickName;
		public UserOsInfo uos = new UserOsInfo();

		public int getCapCount() {
			return uos.arrVidCap.size();
		}

		public List<VideoShowInfo> getCapArray() {
			// Returns the live list, not a copy, so changes made through it affect the user.
			return uos.arrVidCap;
		}

		public UserOsInfo getUos() {
			return uos;
		}
	}
}
