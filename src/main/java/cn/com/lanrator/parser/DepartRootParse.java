/*
 * Parses the root contact reply into a fixed four-slot array: the inner department name, the inner
 * contacts, the outside contacts and the nearby contacts. Root entries are sorted by their id. Id
 * 0 supplies the inner name, departments and users, -100 the nearby users and -200 the outside
 * users. The helpers build OrgContact lists and skip any single entry that fails to parse. Unlike
 * the other parsers, null input or a non-200 code still returns the array, holding an empty name
 * and three empty lists.
 */
package cn.com.lanrator.parser;

import cn.com.lanrator.vo.OrgContact;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DepartRootParse extends BaseParser<Object[]> {

	@Override
	public Object[] parseJSON(String json)
			throws JSONException {
		// Slot order is name, inner, out, near, so index 2 holds the -200 group and index 3 the
		// -100 group, which differs from the order of the id checks below.
		Object[] list_all = new Object[4];
		List<OrgContact> list_inner = new ArrayList<OrgContact>();
		List<OrgContact> list_out = new ArrayList<OrgContact>();
		List<OrgContact> list_near = new ArrayList<OrgContact>();
		String inner_deptName="";
		if (json != null) {
			
			JSONObject jsonObject = new JSONObject(json);
			int rescode = jsonObject.getInt("return");
		
			if (rescode == 200) {
				JSONArray rootDeptList = jsonObject.getJSONArray("rootDeptList");
				if(rootDeptList!=null){
					for(int org_i=0;org_i<rootDeptList.length();org_i++){
						JSONObject orgDeptObject = rootDeptList.getJSONObject(org_i);
						int deptId = orgDeptObject.getInt("id");
						// Entries with any other id are ignored. If several entries share an id,
						// their contacts are appended into the same list, and for id 0 the last
						// name read wins.
						if(deptId==0){
							// A missing array key here throws out of parseJSON, unlike per-entry
							// errors inside the helpers, which are caught.
							JSONArray org_dept_list = orgDeptObject.getJSONArray("deptInfoList");
							JSONArray org_user_list = orgDeptObject.getJSONArray("deptUserList");
							inner_deptName = orgDeptObject.getString("name");
							list_inner.addAll(getOrgDept(org_dept_list));
							list_inner.addAll(getOrgUser(org_user_list));
						}else if(deptId==-100){
							JSONArray org_user_list = orgDeptObject.getJSONArray("deptUserList");
							list_near.addAll(getOrgUser(org_user_list));
						}else if(deptId==-200){
							JSONArray org_user_list = orgDeptObject.getJSONArray("deptUserList");
							list_out.addAll(getOrgUser(org_user_list));
						}
					}
				}


			}
		}
		list_all[0] = inner_deptName;
		list_all[1] = list_inner;
		list_all[2] = list_out;
		list_all[3] = list_near;
		return list_all;
	}

	private List<OrgContact> getOrgDept(JSONArray orgDeptList){
		List<OrgContact> list = new ArrayList<OrgContact>();
		if(orgDeptList != null){
			for(int org_i=0;org_i<orgDeptList.length();org_i++){
				// Each entry has its own try, so a malformed department is logged and skipped
				// while the rest are kept. The head flag still goes only to index 0, so if index 0
				// fails, no entry in the result is flagged.
				try{
					JSONObject orgDeptObject = orgDeptList.getJSONObject(org_i);
					OrgContact orgContact = new OrgContact();
					orgContact.id = orgDeptObject.getInt("id");
					orgContact.name = orgDeptObject.getString("name");
					orgContact.grade = orgDeptObject.getInt("grade");
					orgContact.pid = orgDeptObject.getInt("pid");
					orgContact.orgId = orgDeptObject.getInt("orgId");
					orgContact.type = 0;
					if(org_i==0){
						orgContact.isDepartHead = true;
					}
					list.add(orgContact);
				}catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

		return list;
	}

	private List<OrgContact> getOrgUser(JSONArray orgUserList){
		List<OrgContact> list = new ArrayList<OrgContact>();
		if(orgUserList != null){
			for(int u_i=0;u_i<orgUserList.length();u_i++){
				try{
					OrgContact orgContact = new OrgContact();
					JSONObject orgUserObject = orgUserList.getJSONObject(u_i);
					orgContact.id = orgUserObject.getInt("id");
					// nickname is the only required user field; if it is missing, this entry is
					// dropped by the catch below.
					orgContact.nickname = orgUserObject.getString("nickname");
					// Each optional field is read only when present and not JSON null; otherwise
					// the OrgContact default stays.
					if(!orgUserObject.isNull("username")){
						orgContact.username = orgUserObject.getString("username");

					}
					if(!orgUserObject.isNull("truename")){

						orgContact.truename = orgUserObject.getString("truename");
					}

					if(!orgUserObject.isNull("mail")){

						orgContact.email = orgUserObject.getString("mail");
					}
					if(!orgUserObject.isNull("mphone")){

						orgContact.mphone = orgUserObject.getString("mphone");
					}
					if(!orgUserObject.isNull("orgId")){

						orgContact.orgId = orgUserObject.getInt("orgId");
					}
					if(!orgUserObject.isNull("deptId")){

						orgContact.deptId = orgUserObject.getInt("deptId");
					}

					orgContact.type = 1;
					if(!orgUserObject.isNull("contact")){
						orgContact.contact = orgUserObject.getString("contact");
					}
					// The flag is tied to array index 0, not to the first entry added, so a failed
					// first entry leaves no head in this list.
					if(u_i==0){
						orgContact.isSetUserHead = true;
					}
					list.add(orgContact);
				}catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

		return list;
	}
}
