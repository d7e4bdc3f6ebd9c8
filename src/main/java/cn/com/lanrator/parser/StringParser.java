/*
 * Parses a reply into a status and, only on 200, the returnInfo string; other codes leave
 * returnInfo unset, and null input yields null.
 */
package cn.com.lanrator.parser;

import cn.com.lanrator.vo.StringVo;

import org.json.JSONException;
import org.json.JSONObject;

public class StringParser extends BaseParser<StringVo> {

	@Override
	public StringVo parseJSON(String json) throws JSONException {
		if (json != null) {
			JSONObject jsonObject = new JSONObject(json);
			StringVo vo = new StringVo();
			vo.status = jsonObject.getInt("return");
			if (vo.status == 200) {
				vo.returnInfo = jsonObject.getString("returnInfo");
			}
			return vo;
		}
		return null;
	}

}
