/*
 * Parses a two-level response of groups, each with its contacts, into TelPhoneGroup objects. Only
 * a return of 200 builds the result; any other code or a null string gives null. Each group needs
 * gid, gname and a contacts array, and each contact needs id, mphone and name; otherwise
 * JSONException is thrown and no partial list is returned.
 */
package cn.com.lanrator.parser;

import cn.com.lanrator.vo.TelPhoneGroup;
import cn.com.lanrator.vo.TelPhoneInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人分组列表, gid 为 0 的是未分组的联系人
 */
public class PhoneGroupParser extends BaseParser<List<TelPhoneGroup>> {

	@Override
	public List<TelPhoneGroup> parseJSON(String json) throws JSONException {
		if (json != null) {
			JSONObject jsonObject = new JSONObject(json);
			int rescode = jsonObject.getInt("return");
			if (rescode == 200) {
				List<TelPhoneGroup> list = new ArrayList<TelPhoneGroup>();
				JSONArray groupArray = jsonObject.getJSONArray("groupList");
				for (int i = 0; i < groupArray.length(); i++) {
					JSONObject groupObject = groupArray.getJSONObject(i);
					TelPhoneGroup group = new TelPhoneGroup();
					group.cls_id = groupObject.getInt("gid");
					group.cls_name = groupObject.getString("gname");
					JSONArray contactArray = groupObject.getJSONArray("contacts");
					for (int j = 0; j < contactArray.length(); j++) {
						JSONObject contactObject = contactArray.getJSONObject(j);
						TelPhoneInfo info = new TelPhoneInfo();
						info.id = contactObject.getInt("id");
						info.cls_phone = contactObject.getString("mphone");
						info.cls_phone_name = contactObject.getString("name");
						// Appends to the group's own m_ArrayTelPhone list, which must already
						// exist once TelPhoneGroup is constructed.
						group.m_ArrayTelPhone.add(info);
					}
					list.add(group);
				}
				return list;
			}
		}
		return null;
	}

}
