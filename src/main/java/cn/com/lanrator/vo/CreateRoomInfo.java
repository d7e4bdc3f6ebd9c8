/*
 * Serializable bean that holds the values of the meeting-creation form, mostly as strings. The
 * fields are private and reached through getters and setters, so the object can be passed whole
 * between screens.
 */
package cn.com.lanrator.vo;

import java.io.Serializable;

/**
 * 创建会议时填写的信息
 */
public class CreateRoomInfo implements Serializable {
	/**
	 * The fixed id keeps serialized instances readable for as long as the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String roomName;
	private String roomTime;
	private String message;
	private String inviteds;
	/**
	 * The participant count is kept as a string, like the other form values, so callers convert it
	 * themselves.
	 */
	private String userCount;
	private String roomType;
	private int roomStd;
	private String startTimeAll;
	private String endTimeAll;
	private String endTime;

	public String getRoomName() {
		return roomName;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public String getRoomTime() {
		return roomTime;
	}

	public void setRoomTime(String roomTime) {
		this.roomTime = roomTime;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getInviteds() {
		return inviteds;
	}

	public void setInviteds(String inviteds) {
		this.inviteds = inviteds;
	}

	public String getUserCount() {
		return userCount;
	}

	public void setUserCount(String userCount) {
		this.userCount = userCount;
	}

	public String getRoomType() {
		return roomType;
	}

	public void setRoomStd(int roomStd) {
		this.roomStd = roomStd;
	}

	public String getStartTimeAll() {
		return startTimeAll;
	}

	public void setStartTimeAll(String startTimeAll) {
		this.startTimeAll = startTimeAll;
	}

	public String getEndTimeAll() {
		return endTimeAll;
	}

	public void setEndTimeAll(String endTimeAll) {
		this.endTimeAll = endTimeAll;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
}
