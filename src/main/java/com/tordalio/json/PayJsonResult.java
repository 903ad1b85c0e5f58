/*
 * Reads a flat payment-request JSON object into six string fields, turning the integer "timestamp"
 * into its decimal text. Parsing stops at the first missing or mistyped field, so that field and
 * the ones after it stay null, and no failure flag is set.
 */
package com.tordalio.json;

import org.json.JSONException;
import org.json.JSONObject;

public class PayJsonResult {
	public String mAppid, mPartnerId, mPrepayId, mNonStr, mTimestamp, mSign;
	public PayJsonResult(String s) {
		try {
			JSONObject data = new JSONObject(s);
			mAppid = data.getString("appid");
			mPartnerId = data.getString("partnerid");
			mPrepayId = data.getString("prepayid");
			mNonStr = data.getString("noncestr");
			mTimestamp = String.valueOf(data.getInt("timestamp"));
			mSign = data.getString("sign");
		} catch (JSONException e) {
			e.printStackTrace();

		}
	}
	
	
}
