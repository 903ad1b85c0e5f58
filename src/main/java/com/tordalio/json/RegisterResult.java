/*
 * Extends the base reply parser to read a "key" string only when the reply parsed and errcode is
 * 0; login and registration insert this key into the page URL they open next.
 */
package com.tordalio.json;

import org.json.JSONException;

public class RegisterResult  extends BaseJsonResult{
	
	public String key;
	
	public RegisterResult(String s) {
		super(s);
		if (obj != null && mReturnCode == 0) {
			try {
				key = obj.getString("key");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} 
	}

}
