/*
 * Turns a join-room reply into a JoinRoomVo. The return code is always stored as status, the room
 * details are read only on 200, and null input gives null.
 */
package cn.com.lanrator.parser;

import cn.com.lanrator.vo.JoinRoomVo;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinRoomParser extends BaseParser<JoinRoomVo> {

	@Override
	public JoinRoomVo parseJSON(String json) throws JSONException {
		if (json != null) {
			JSONObject jsonObject = new JSONObject(json);
			int rescode = jsonObject.getInt("return");
			JoinRoomVo joinRoomVo = new JoinRoomVo();
			joinRoomVo.status = rescode;
			if (rescode == 200) {
				int roomId = jsonObject.getInt("roomId");
				// The room id is stored in returnInfo; the VO has no separate room id field here.
				joinRoomVo.returnInfo = roomId;
				joinRoomVo.roomLoginMode = jsonObject.getInt("roomLoginMode");
				joinRoomVo.userRole = jsonObject.getInt("userRole");
				joinRoomVo.room_name = jsonObject.getString("roomName");
			}
			return joinRoomVo;
		}
		return null;
	}

}
