/*
 * Join-room response: status, room number, login mode, role and room name.
 */
package cn.com.lanrator.vo;

public class JoinRoomVo {
	public int status;
	// 会议室号
	public int returnInfo;
	// 0,1 需登录进入, 其他可匿名进入
	public int roomLoginMode;
	public int userRole;
	public String room_name;
}
