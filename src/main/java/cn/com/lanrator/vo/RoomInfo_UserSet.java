package cn.com.lanrator.vo;

/**
 * One room entry from the user settings: id, name, password and remark.
 */
public class RoomInfo_UserSet {
	// 0 默认会议室
	public int isCourseRoom;
	public int roomId;
	public String roomName;
	public String roomPass;
	public String roomRemark;
}
