/*
 * Turns a JSON response into a UserSetData that holds the user's account fields and a list of that
 * user's rooms. The result is built only when the input is non-null and its "return" status is
 * 200. Any other input yields null, so callers never see the status code in that case.
 */
package cn.com.lanrator.parser;

import cn.com.lanrator.vo.RoomInfo_UserSet;
import cn.com.lanrator.vo.UserSetData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSet_GetParser extends BaseParser<UserSetData> {

	@Override
	public UserSetData parseJSON(String json) throws JSONException {

		if (json != null) {
			UserSetData data = new UserSetData();
			JSONObject jsonObject = new JSONObject(json);
			// getInt throws JSONException when "return" is missing or not numeric, and the
			// exception passes straight out through the throws clause.
			int rescode = jsonObject.getInt("return");
			data.code = rescode;
			if (rescode == 200) {
				JSONObject item = jsonObject.getJSONObject("userInfo");
				data.userID = item.getInt("userId");
				data.username = item.getString("username");
				data.nickname = item.getString("nickname");
				data.password = item.getString("password");
				data.mphone = item.getString("mphone");
				data.email = item.getString("email");
				data.balance = item.getInt("balance");
				data.usernumber = item.getString("usernumber");

				data.roomInfo = new ArrayList<RoomInfo_UserSet>();

				// Each array element becomes one RoomInfo_UserSet, added in array order, and an
				// empty array leaves an empty list rather than null. A missing key anywhere throws
				// JSONException and the partial result is discarded.
				JSONArray roomInfoArray = item.getJSONArray("roomInfo");

				for(int j = 0; j < roomInfoArray.length(); j++){
					RoomInfo_UserSet roomInfo = new RoomInfo_UserSet();

					JSONObject roomItem = roomInfoArray.getJSONObject(j);
					roomInfo.isCourseRoom = roomItem.getInt("isCourseRoom");
					roomInfo.roomId = roomItem.getInt("roomId");
					roomInfo.roomName = roomItem.getString("roomName");
					roomInfo.roomPass = roomItem.getString("roomPass");
					roomInfo.roomRemark = roomItem.getString("roomRemark");

					data.roomInfo.add(roomInfo);
				}

				return data;
			}
		}

		return null;
	}
}
