/*
 * Serializable bundle of what is needed to enter a meeting; the meeting screen reads it as the
 * "data" intent extra.
 */
package cn.com.lanrator.vo;

import java.io.Serializable;

/**
 * 进入会议所需的信息
 */
public class MeetingInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public int roomId;
	public String roompass;
	public String nickname;
	public String username;
	public String userpass;
	// 1 匿名进入, 0 登录用户
	public int isAnonymous;
	public String enterprisename;
	// 会议室中的角色
	public int userType;
	// 会议服务器地址, 未指定时为默认服务器
	public String srvIP = "master.meeting.example";
	/**
	 * The meeting screen treats only the value 1 as a UTF-8 server.
	 */
	public int serverUTF8 = 1;
}
