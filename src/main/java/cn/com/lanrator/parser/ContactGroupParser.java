/*
 * Parses a contact group list response. Only when return is 200 does it build a list from
 * groupList, reading gid and gname as required fields and ggrade only when present. Null input or
 * any other code yields null, and a missing required key throws JSONException.
 */
package cn.com.lanrator.parser;

import cn.com.lanrator.vo.ContactGroupVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactGroupParser extends BaseParser<List<ContactGroupVo>> {

	@Override
	public List<ContactGroupVo> parseJSON(String json) throws JSONException {
		if (json != null) {
			JSONObject jsonObject = new JSONObject(json);
			int rescode = jsonObject.getInt("return");
			if (rescode == 200) {
				List<ContactGroupVo> list = new ArrayList<ContactGroupVo>();
				JSONArray jsonArray = jsonObject.getJSONArray("groupList");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject item = jsonArray.getJSONObject(i);
					ContactGroupVo vo = new ContactGroupVo();
					vo.gid = item.getInt("gid");
					vo.gname = item.getString("gname");
					// When ggrade is absent, the field keeps whatever value ContactGroupVo gives
					// it on construction.
					if (item.has("ggrade")) {
						vo.ggrade = item.getInt("ggrade");
					}
					list.add(vo);
				}
				return list;
			}
		}
		return null;
	}

}
