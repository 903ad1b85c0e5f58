/*
 * Decodes a message whose integer "Key" selects how its "Data" object is read: sharing details,
 * payment request fields, a single payment string, or share-info fields. Only the fields of the
 * selected branch are filled and the rest stay null or 0. Any missing field or bad JSON sets mKey
 * to -1, which is how callers can tell a failed parse from a known key.
 */
package com.tordalio.json;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonResult {
	public int mKey;
	public String mImg, mAliPayStr;
	public String mAppid, mPartnerId, mPrepayId, mNonStr, mTimestamp, mSign;
	public String mShareTitle, mShareContent, mSharePic, mShareUrl;
	public String mShareMsg;
	public int mIsShare;
	public JsonResult(String s) {
		try {
			JSONObject object = new JSONObject(s);
			mKey = object.getInt("Key");
			JSONObject data = object.getJSONObject("Data");
			// Keys 0 and 3 share one branch, and a key outside 0, 1, 2, 3 and 5 fills nothing but
			// keeps its value.
			if (mKey == 1) {//sharecallback
				mShareTitle = data.getString("ShareTitle");
				mShareContent = data.getString("ShareContent");
				mSharePic = data.getString("SharePic");
				mShareUrl = data.getString("ShareUrl");
			} else if (mKey == 2) {//wxpay
				mAppid = data.getString("appid");
				mPartnerId = data.getString("partnerid");
				mPrepayId = data.getString("prepayid");
				mNonStr = data.getString("noncestr");
				// The timestamp is read as a long and stored as its decimal text, so 1700000000
				// becomes "1700000000".
				mTimestamp = String.valueOf(data.getLong("timestamp"));
				mSign = data.getString("sign");
			}else if (mKey == 3 || mKey == 0) {//payagentcallback
				mAliPayStr  = data.getString("str");
				
			} else if (mKey == 5) {//获取分享分享信息
				mIsShare = data.getInt("isShare");
				mShareMsg = data.getString("ShareAppMessage");
				mImg = data.getString("img");
			}
		} catch (JSONException e) {
			// Fields assigned before the failing read keep their values; only mKey marks the whole
			// result as invalid.
			mKey = -1;
			e.printStackTrace();

		}
	}
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// Only key 2 gets a field listing; every other key, including -1, falls back to Object's
		// default text.
		if (mKey == 2) {
			builder.append("appid: " + mAppid)
				   .append(" partnerid: " + mPartnerId)
				   .append(" prepayId: " + mPrepayId)
			 	   .append(" nonceStr" + mNonStr)
			 	   .append(" timeStamp" + mTimestamp)
			 	   .append(" sign" + mSign);
		}else {
			return super.toString();
		}
		return builder.toString();
	}

	



}
