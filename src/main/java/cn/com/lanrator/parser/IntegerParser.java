package cn.com.lanrator.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegerParser extends BaseParser<Integer> {

	@Override
	public Integer parseJSON(String paramString) throws JSONException {
		if (paramString != null) {
			JSONObject jsonObject = new JSONObject(paramString);
			// 返回 return 的值
			return jsonObject.getInt("return");
		}
		return null;
	}

}
