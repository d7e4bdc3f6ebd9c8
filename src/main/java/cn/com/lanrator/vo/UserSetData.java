/*
 * User settings response: account fields, an integer balance and the list of the user's rooms.
 */
package cn.com.lanrator.vo;

import java.util.List;

public class UserSetData {
	public int code;
	public int userID;
	public String username;
	public String nickname;
	public String password;
	public String mphone;
	public String email;
	public int balance;
	public String usernumber;
	public List<RoomInfo_UserSet> roomInfo;
}
