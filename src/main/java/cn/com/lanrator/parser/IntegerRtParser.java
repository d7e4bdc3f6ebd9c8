/*
 * Parses a status plus an optional rtId. The status is always read, while rtId is read whenever
 * the key is present, whatever the status value; null input yields null.
 */
package cn.com.lanrator.parser;

import cn.com.lanrator.vo.IntegerRtVo;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegerRtParser extends BaseParser<IntegerRtVo> {

	@Override
	public IntegerRtVo parseJSON(String json) throws JSONException {
		if (json != null) {
			JSONObject jsonObject = new JSONObject(json);
			IntegerRtVo vo = new IntegerRtVo();
			vo.status = jsonObject.getInt("return");
			// rtId 为新建对象的id
			if (jsonObject.has("rtId")) {
				vo.rtId = jsonObject.getInt("rtId");
			}
			return vo;
		}
		return null;
	}

}
