/*
 * Returns the canMt value from a 200 reply. Null input, a non-200 code, or a missing or
 * non-integer canMt all give 0.
 */
package cn.com.lanrator.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class OrgUserCancmtParser extends BaseParser<Integer> {

	@Override
	public Integer parseJSON(String json) throws JSONException {

		if (json != null) {
			JSONObject jsonObject = new JSONObject(json);
			int returnCode = jsonObject.getInt("return");
			if (returnCode == 200) {
                // The read is caught here, so a bad canMt ends in the final return 0 instead of
                // throwing.
                try{
                	return jsonObject.getInt("canMt");
                }catch(Exception e){
                	e.printStackTrace();
                }
			
			}

		}
		return 0;
	}

}
