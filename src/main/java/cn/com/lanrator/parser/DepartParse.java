/*
 * Parses a department reply into one flat list of OrgContact. Department entries come first with
 * type 0, and user entries follow with type 1. The first entry of each group carries a head flag,
 * presumably to mark where the group starts. Null input or a non-200 code gives null, and any
 * missing required key throws JSONException.
 */
package cn.com.lanrator.parser;

import cn.com.lanrator.vo.OrgContact;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DepartParse extends BaseParser<List<OrgContact>> {

	@Override
	public List<OrgContact> parseJSON(String json)
			throws JSONException {
		if (json != null) {
			JSONObject jsonObject = new JSONObject(json);
			int rescode = jsonObject.getInt("return");
			List<OrgContact> list = new ArrayList<OrgContact>();
			if (rescode == 200) {
				// Both arrays are required on a 200 reply; getJSONArray throws if either key is
				// absent.
				JSONArray orgDeptList = jsonObject.getJSONArray("deptInfoList");
				JSONArray orgUserList = jsonObject.getJSONArray("deptUserList");
				if(orgDeptList!=null){
					for(int org_i=0;org_i<orgDeptList.length();org_i++){
						JSONObject orgDeptObject = orgDeptList.getJSONObject(org_i);
						OrgContact orgContact = new OrgContact();
						orgContact.id = orgDeptObject.getInt("id");
						orgContact.name = orgDeptObject.getString("name");
						orgContact.grade = orgDeptObject.getInt("grade");
						orgContact.pid = orgDeptObject.getInt("pid");
						orgContact.orgId = orgDeptObject.getInt("orgId");
						orgContact.type = 0;
						// Only index 0 sets isDepartHead, so the flag marks where the department
						// group starts in the list.
						if(org_i==0){
							orgContact.isDepartHead = true;
						}
						list.add(orgContact);
					}
				}
				if(orgUserList != null){
					for(int u_i=0;u_i<orgUserList.length();u_i++){
						OrgContact orgContact = new OrgContact();
						JSONObject orgUserObject = orgUserList.getJSONObject(u_i);
						orgContact.id = orgUserObject.getInt("id");
						orgContact.nickname = orgUserObject.getString("nickname");
						orgContact.username = orgUserObject.getString("username");
						orgContact.truename = orgUserObject.getString("truename");
						orgContact.email = orgUserObject.getString("mail");
						orgContact.mphone = orgUserObject.getString("mphone");
						orgContact.orgId = orgUserObject.getInt("orgId");
						orgContact.deptId = orgUserObject.getInt("deptId");
						orgContact.type = 1;
						// contact is the only optional user field here; every other key must be
						// present or the whole parse fails.
						if(!orgUserObject.isNull("contact")){
							orgContact.contact = orgUserObject.getString("contact");
						}
						// The first user entry gets isSetUserHead, marking where the user group
						// begins after the departments.
						if(u_i==0){
							orgContact.isSetUserHead = true;
						}
						list.add(orgContact);
					}
				}

				return list;
			}

		}
		return null;
	}

}
