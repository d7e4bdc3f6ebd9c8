/*
 * Parses a dynamic login reply into a DynamicLoginVo whose status always holds the return code.
 * dynamicPass and username are read only on 200, and userPass only when present; null input gives
 * null.
 */
package cn.com.lanrator.parser;

import cn.com.lanrator.vo.DynamicLoginVo;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicLoginParser extends BaseParser<DynamicLoginVo> {

	@Override
	public DynamicLoginVo parseJSON(String json) throws JSONException {
		if (json != null) {
			JSONObject jsonObject = new JSONObject(json);
			DynamicLoginVo vo = new DynamicLoginVo();
			vo.status = jsonObject.getInt("return");
			if (vo.status == 200) {
				vo.dynamicPass = jsonObject.getString("dynamicPass");
				vo.username = jsonObject.getString("username");
				if (jsonObject.has("userPass")) {
					vo.userPass = jsonObject.getString("userPass");
				}
			}
			return vo;
		}
		return null;
	}

}
