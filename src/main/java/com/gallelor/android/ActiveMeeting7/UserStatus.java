/*
 * Static holder for the local user's id and role plus the room mode flags. The ST_ constants are
 * single bits, so several states combine in one int; for example, camera plus voice cast is 0x05.
 */
package com.gallelor.android.ActiveMeeting7;

/**
 * 会议中本用户的身份、房间模式，以及用户状态位和房间模式的取值
 */
public class UserStatus {

	// 用户状态位
	public static final int ST_HAVE_CAMERA = 0x01;// 有摄像头
	public static final int ST_HANDUP = 0x02;// 举手
	public static final int ST_VOICECAST = 0x04;// 语音广播
	public static final int ST_VIDEOCAST = 0x08;// 视频广播
	public static final int ST_SPEAKER = 0x10;// 主讲
	public static final int ST_SCREENCAST = 0x20;// 桌面共享

	// 房间模式
	public static final int TUT_ADMIN_MODE = 0x01;// 主持人模式
	public static final int TUT_SPEAKFREE_MODE = 0x02;// 自由发言

	/**
	 * Zero until the meeting screen stores the id returned by enterRoom.
	 */
	public static int mMyUserID = 0;

	public static boolean bAdminMode = false;
	public static boolean bSpeakFreeMode = false;
	public static boolean bIsAdmin = false;// 主持人
	public static boolean bIsAssistant = false;// 助教
	public static boolean bH265Camera = false;

	// 主持人和助教可以管理房间
	public static boolean isAdminControl() {
		return bIsAdmin || bIsAssistant;
	}
}
