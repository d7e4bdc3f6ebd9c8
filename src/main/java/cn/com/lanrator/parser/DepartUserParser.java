package cn.com.lanrator.parser;

import cn.com.lanrator.vo.OrgContact;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the member list response into OrgContact entries. Returns null unless "return" is 200; an
 * empty array gives an empty list.
 */
public class DepartUserParser extends BaseParser<List<OrgContact>>{

	@Override
	public List<OrgContact> parseJSON(String json) throws JSONException {
		JSONObject jsonObj = new JSONObject(json);
		// 返回状态，200表示成功
		int retInt = jsonObj.getInt("return");
		if (retInt == 200) {
			JSONArray userInfoList = jsonObj.getJSONArray("userInfoList");
			List<OrgContact> list = new ArrayList<OrgContact>();
			for(int i= 0; i<userInfoList.length(); i++){
				OrgContact usd = new OrgContact();
				JSONObject jo = userInfoList.getJSONObject(i);
				usd.id = jo.getInt("id");
				usd.nickname = jo.getString("nickname");
				usd.username = jo.getString("username");
				usd.truename = jo.getString("truename");
				usd.email = jo.getString("mail");
				usd.mphone = jo.getString("mphone");
				usd.orgId = jo.getInt("orgId");
				usd.deptId = jo.getInt("deptId");
				usd.type = 1;
				// Only the first entry gets isSetUserHead set.
				if(i==0){
					usd.isSetUserHead = true;
				}
				list.add(usd);
			}
			return list;
		}
		return null;
	}
	
	
	
}
