package cn.com.lanrator.parser;

import cn.com.lanrator.vo.DynamicLoginVo;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicLoginParser extends BaseParser<DynamicLoginVo> {

	@Override
	public DynamicLoginVo parseJSON(String paramString) throws JSONException {
		if (paramString != null) {
			JSONObject jsonObject = new JSONObject(paramString);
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
