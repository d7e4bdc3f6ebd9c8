/*
 * Parses a fee check into FeeInfo. returnCode is always set; the balance, current fee and balance
 * after the fee are read only on 200 and keep their defaults otherwise. Null input gives null.
 */
package cn.com.lanrator.parser;

import cn.com.lanrator.vo.FeeInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class FeeParser extends BaseParser<FeeInfo> {

	@Override
	public FeeInfo parseJSON(String json) throws JSONException {
		if (json != null) {
			JSONObject jsonObject = new JSONObject(json);
			FeeInfo feeInfo = new FeeInfo();
			feeInfo.returnCode = jsonObject.getInt("return");
			if (feeInfo.returnCode == 200) {
				feeInfo.userBalance = jsonObject.getInt("userBalance");
				feeInfo.currentFee = jsonObject.getInt("currentFee");
				feeInfo.afterFeeBalance = jsonObject.getInt("afterFeeBalance");
			}
			return feeInfo;
		}
		return null;
	}

}
