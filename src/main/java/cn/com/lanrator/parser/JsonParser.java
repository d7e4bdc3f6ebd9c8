/*
 * Wraps the raw reply in a JSONObject with no checks; null input gives null.
 */
package cn.com.lanrator.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser extends BaseParser<JSONObject> {

	@Override
	public JSONObject parseJSON(String json) throws JSONException {
		if (json != null) {
			return new JSONObject(json);
		}
		return null;
	}

}
