/*
 * Turns a create-room JSON reply into a Room. The return code is always copied, roomId is read
 * only when the code is 200, and null input gives null.
 */
package cn.com.lanrator.parser;

import cn.com.lanrator.vo.Room;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateRoomParser extends BaseParser<Room> {

	@Override
	public Room parseJSON(String json) throws JSONException {
		if (json != null) {
			JSONObject jsonObject = new JSONObject(json);
			int rescode = jsonObject.getInt("return");
			Room room = new Room();
			room.retunrCode = rescode;
			if (rescode == 200) {
				room.roomId = jsonObject.getInt("roomId");
			}
			return room;
		}
		return null;
	}

}
