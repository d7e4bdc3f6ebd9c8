/*
 * Parses a room list response into Room objects in server order, only when return is 200; null
 * input or any other code gives null. roomId, roomName and roomPass are required, while every
 * other field uses an opt read, so a missing key becomes an empty string or 0 instead of an
 * exception.
 */
package cn.com.lanrator.parser;

import cn.com.lanrator.vo.Room;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomParser extends BaseParser<List<Room>> {

	@Override
	public List<Room> parseJSON(String json) throws JSONException {
		if (json != null) {
			JSONObject jsonObject = new JSONObject(json);
			int rescode = jsonObject.getInt("return");
			if (rescode == 200) {
				List<Room> list = new ArrayList<Room>();
				JSONArray jsonArray = jsonObject.getJSONArray("roomList");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject roomObject = jsonArray.getJSONObject(i);
					Room room = new Room();
					room.roomId = roomObject.getInt("roomId");
					room.roomName = roomObject.getString("roomName");
					room.roomPass = roomObject.getString("roomPass");
					// optString returns an empty string for a missing key, so startTime is never
					// null; the join list shows it for rooms that are not default rooms.
					room.startTime = roomObject.optString("startTime");
					room.endTime = roomObject.optString("endTime");
					room.roomSubject = roomObject.optString("roomSubject");
					room.hostName = roomObject.optString("hostName");
					room.userRole = roomObject.optInt("userRole");
					room.isPermRoom = roomObject.optInt("isPermRoom");
					// Becomes 0 when absent, which the join list treats as not a default room.
					room.isDefaultRoom = roomObject.optInt("isDefaultRoom");
					room.courseId = roomObject.optInt("courseId");
					// 空为默认服务器
					room.serverip = roomObject.optString("serverip");
					list.add(room);
				}
				return list;
			}
		}
		return null;
	}

}
