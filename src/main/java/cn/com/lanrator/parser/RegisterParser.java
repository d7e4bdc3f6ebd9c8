/*
 * Parses a registration reply into a status and, on 200, the new userId as a long; null input
 * yields null.
 */
package cn.com.lanrator.parser;

import cn.com.lanrator.vo.RegisterVo;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterParser extends BaseParser<RegisterVo> {

	@Override
	public RegisterVo parseJSON(String json) throws JSONException {
		if (json != null) {
			JSONObject jsonObject = new JSONObject(json);
			RegisterVo vo = new RegisterVo();
			vo.status = jsonObject.getInt("return");
			if (vo.status == 200) {
				vo.userId = jsonObject.getLong("userId");
			}
			return vo;
		}
		return null;
	}

}
