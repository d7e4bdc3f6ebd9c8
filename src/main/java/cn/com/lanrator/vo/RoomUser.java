/*
 * A participant of a meeting room, filled through setters. The display name and role can be read
 * back; position and username have setters only.
 */
package cn.com.lanrator.vo;

/**
 * 会议室参会人员
 */
public class RoomUser {
	private int position;
	private String name;
	private String username;
	private int userRole;

	public void setPosition(int position) {
		this.position = position;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getUserRole() {
		return userRole;
	}

	public void setUserRole(int userRole) {
		this.userRole = userRole;
	}
}
