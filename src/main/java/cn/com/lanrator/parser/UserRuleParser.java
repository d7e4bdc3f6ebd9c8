/*
 * Reads a user's permission flags into a UserRule. It returns it only on a 200 reply, with
 * mtLimitMode optional; otherwise it returns null.
 */
package cn.com.lanrator.parser;

import cn.com.lanrator.vo.UserRule;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRuleParser extends BaseParser<UserRule> {

	@Override
	public UserRule parseJSON(String json) throws JSONException {
		if (json != null) {
			JSONObject jsonObject = new JSONObject(json);
			int rescode = jsonObject.getInt("return");
			UserRule userRule = new UserRule();
			if (rescode == 200) {
				userRule.setCanFlash(jsonObject.getInt("canFlash"));
				userRule.setCanMt(jsonObject.getInt("canMt"));
				userRule.setCanSip(jsonObject.getInt("canSip"));
				userRule.setCanSms(jsonObject.getInt("canSms"));
				// When mtLimitMode is absent, the setter is not called and the UserRule default
				// stays.
				if(jsonObject.has("mtLimitMode")){
					userRule
					.setMtLimitMode(jsonObject.getInt("mtLimitMode"));
				}				
				return userRule;
			}
		}
		return null;
	}

}
