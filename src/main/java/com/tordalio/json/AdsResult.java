/*
 * Parses a server reply with the base header parser and, only when the reply parsed and its return
 * code is 0, reads the "data" string into mUrl.
 */
package com.tordalio.json;

import org.json.JSONException;

public class AdsResult extends BaseJsonResult {

	public String mUrl;
	public AdsResult(String s) {
		super(s);
		if (obj != null && mReturnCode == 0) {
			try {
				mUrl = obj.getString("data");

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} 
	}

}
