/*
 * Parses a room's user list into RoomUser objects in array order. Null input or a non-200 code
 * gives null, and a 200 reply with an empty array gives an empty list.
 */
package cn.com.lanrator.parser;

import cn.com.lanrator.vo.RoomUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomUserParser extends BaseParser<List<RoomUser>> {

	@Override
	public List<RoomUser> parseJSON(String json) throws JSONException {
		if (json != null) {
			JSONObject jsonObject = new JSONObject(json);
			int rescode = jsonObject.getInt("return");
			if (rescode == 200) {
				JSONArray jsonArray = jsonObject.getJSONArray("userList");
				List<RoomUser> list = new ArrayList<RoomUser>();
				for (int i=0;i<jsonArray.length();i++ ) {
					RoomUser ru = new RoomUser();
					JSONObject userObject = jsonArray.getJSONObject(i);
					// The position is the index in the reply array, so the first user gets 0.
					ru.setPosition(i);
					ru.setName(userObject.getString("name"));
					// username is optional; name and userRole are required and throw if missing.
					if(userObject.has("username")){
						ru.setUsername(userObject.getString("username"));
					}
					
					ru.setUserRole(userObject.getInt("userRole"));
					list.add(ru);
				}
				return list;
			}
		}
		return null;
	}

}
