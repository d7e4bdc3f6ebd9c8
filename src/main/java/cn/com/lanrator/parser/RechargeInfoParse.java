/*
 * Parses recharge history from rechargeList into RechargeInfoVo entries in server order, but only
 * for return code 200; otherwise, or for null input, it returns null. type, money, balance and
 * time are required in each entry, while sid is optional.
 */
package cn.com.lanrator.parser;

import cn.com.lanrator.vo.RechargeInfoVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeInfoParse extends BaseParser<List<RechargeInfoVo>> {

	@Override
	public List<RechargeInfoVo> parseJSON(String json) throws JSONException {
		if (json != null) {
			JSONObject jsonObject = new JSONObject(json);
			int rescode = jsonObject.getInt("return");
			if (rescode == 200) {
				List<RechargeInfoVo> list = new ArrayList<RechargeInfoVo>();
				JSONArray jsonArray = jsonObject.getJSONArray("rechargeList");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject item = jsonArray.getJSONObject(i);
					RechargeInfoVo vo = new RechargeInfoVo();
					vo.type = item.getInt("type");
					vo.money = item.getInt("money");
					vo.balance = item.getInt("balance");
					vo.time = item.getString("time");
					// When sid is absent the field keeps its constructed value; the recharge list
					// adapter shows an empty value when it is null.
					if (item.has("sid")) {
						vo.sid = item.getString("sid");
					}
					list.add(vo);
				}
				return list;
			}
		}
		return null;
	}

}
