/*
 * Parses a recharge reply: the return code always, and the new balance only on 200, narrowed from
 * double to float. Null input yields null.
 */
package cn.com.lanrator.parser;

import cn.com.lanrator.vo.RechargeVo;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeParser extends BaseParser<RechargeVo> {

	@Override
	public RechargeVo parseJSON(String json) throws JSONException {
		if (json != null) {
			JSONObject jsonObject = new JSONObject(json);
			RechargeVo vo = new RechargeVo();
			vo.status = jsonObject.getInt("return");
			// 充值成功后的余额
			if (vo.status == 200) {
				vo.balance = (float) jsonObject.getDouble("balance");
			}
			return vo;
		}
		return null;
	}

}
