/*
 * Reduces a response to its integer return code, or to null when the input string is null.
 */
package cn.com.lanrator.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegerParser extends BaseParser<Integer> {

	@Override
	public Integer parseJSON(String json) throws JSONException {
		if (json != null) {
			JSONObject jsonObject = new JSONObject(json);
			// 返回 return 的值
			return jsonObject.getInt("return");
		}
		return null;
	}

}
