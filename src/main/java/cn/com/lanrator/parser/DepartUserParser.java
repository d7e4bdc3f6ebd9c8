/*
 * Turns a JSON reply into a list of OrgContact records. When the "return" field is 200, it reads
 * each entry of "userInfoList" into a new OrgContact; for any other status it returns null. A
 * missing key or a wrong value type makes an org.json getter throw JSONException, which goes
 * straight to the caller.
 */
package cn.com.lanrator.parser;

import cn.com.lanrator.vo.OrgContact;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DepartUserParser extends BaseParser<List<OrgContact>>{

	@Override
	public List<OrgContact> parseJSON(String json) throws JSONException {
		JSONObject jsonObj = new JSONObject(json);
		// 返回状态，200表示成功
		int retInt = jsonObj.getInt("return");
		// Any status other than 200 returns null, while a 200 reply with an empty userInfoList
		// returns an empty list, so callers must handle both.
		if (retInt == 200) {
			JSONArray userInfoList = jsonObj.getJSONArray("userInfoList");
			List<OrgContact> list = new ArrayList<OrgContact>();
			for(int i= 0; i<userInfoList.length(); i++){
				OrgContact orgContact = new OrgContact();
				JSONObject userObject = userInfoList.getJSONObject(i);
				orgContact.id = userObject.getInt("id");
				orgContact.nickname = userObject.getString("nickname");
				orgContact.username = userObject.getString("username");
				orgContact.truename = userObject.getString("truename");
				// The JSON key here is "mail", not "email".
				orgContact.email = userObject.getString("mail");
				orgContact.mphone = userObject.getString("mphone");
				orgContact.orgId = userObject.getInt("orgId");
				orgContact.deptId = userObject.getInt("deptId");
				// Every contact built here gets type 1, and only the entry at index 0 gets the
				// isSetUserHead flag.
				orgContact.type = 1;
				if(i==0){
					orgContact.isSetUserHead = true;
				}
				list.add(orgContact);
			}
			return list;
		}
		return null;
	}
	
	
	
}
