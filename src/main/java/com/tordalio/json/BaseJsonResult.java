/*
 * Parses a JSON reply into a shared header that subclasses extend: an integer "errcode" and an
 * "errmsg" string, with the parsed object kept in obj for further reads.
 */
package com.tordalio.json;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseJsonResult {
	/**
	 * Stays -1 when the text is not JSON or has no "errcode", so callers that test for 0 treat
	 * both cases as failure.
	 */
	public int mReturnCode = -1;
	public String mErrorMsg;
	public JSONObject obj;
	
	public BaseJsonResult (String s){
		try {
			obj = new JSONObject(s);
			if (obj != null) {
				mReturnCode = obj.getInt("errcode");
				mErrorMsg = obj.getString("errmsg");
			}

		} catch (JSONException e) {
			// If "errcode" was read (say 0) but "errmsg" is missing, mReturnCode is already 0 here
			// while obj becomes null, so subclasses still skip their own fields.
			obj = null;
			e.printStackTrace();
		}

	}
}
