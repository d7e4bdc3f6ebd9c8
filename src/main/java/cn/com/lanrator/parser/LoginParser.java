/*
 * Builds a LoginInfo from a login reply. Null input gives null. A non-200 reply gives a LoginInfo
 * that carries only the return code.
 */
package cn.com.lanrator.parser;

import cn.com.lanrator.vo.LoginInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginParser extends BaseParser<LoginInfo> {

	@Override
	public LoginInfo parseJSON(String json) throws JSONException {

		if (json != null) {
			LoginInfo loginInfo = new LoginInfo();
			JSONObject jsonObject = new JSONObject(json);
			int res = jsonObject.getInt("return");
			// returnCode is always set. On 200, the nested loginInfo object and its listed keys
			// are required.
			loginInfo.returnCode = res;
			if (res == 200) {
				JSONObject jsonLoginInfo = jsonObject
						.getJSONObject("loginInfo");
				loginInfo.userId = jsonLoginInfo.getInt("userId");
				loginInfo.username = jsonLoginInfo.getString("username");
				loginInfo.loginname = jsonLoginInfo.getString("loginname");
				loginInfo.nickname = jsonLoginInfo.getString("nickname");
				loginInfo.password = jsonLoginInfo.getString("password");
				loginInfo.mailaddr = jsonLoginInfo.getString("mailaddr");
				loginInfo.mphone = jsonLoginInfo.getString("mphone");
				// usernumber and orgnumber are optional; when absent they keep the LoginInfo
				// default.
				if (jsonLoginInfo.has("usernumber")) {
					loginInfo.usernumber = jsonLoginInfo
							.getString("usernumber");
				}
				if (jsonLoginInfo.has("orgnumber")) {
					loginInfo.orgnumber = jsonLoginInfo
							.getString("orgnumber");
				}
		
			}
			return loginInfo;
		}
		return null;
	}

}
