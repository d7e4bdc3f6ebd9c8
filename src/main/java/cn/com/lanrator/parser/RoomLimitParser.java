/*
 * Reads a room's limits into a RoomLimit. It returns the object only on a 200 reply, in which all
 * five integer keys are required; otherwise it returns null.
 */
package cn.com.lanrator.parser;

import cn.com.lanrator.vo.RoomLimit;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomLimitParser extends BaseParser<RoomLimit> {

	@Override
	public RoomLimit parseJSON(String json) throws JSONException {
		if (json != null) {
			JSONObject jsonObject = new JSONObject(json);
			int rescode = jsonObject.getInt("return");
			// Created before the code check but returned only on 200; other codes fall through to
			// return null.
			RoomLimit roomLimit = new RoomLimit();
			if (rescode == 200) {
				roomLimit.setFreeUser(jsonObject.getInt("freeUser"));
				roomLimit.setMaxBandwidth(jsonObject.getInt("maxBandwidth"));
				roomLimit.setMaxMcu(jsonObject.getInt("maxMcu"));
				roomLimit.setMaxUser(jsonObject.getInt("maxUser"));
				roomLimit.setMaxVideo(jsonObject.getInt("maxVideo"));
				return roomLimit;
			}
		}
		return null;
	}

}
