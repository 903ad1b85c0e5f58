/*
 * Small string checks used by the screens: a phone-number shape test, a null-or-empty test, and a
 * helper that swaps a fixed fallback label in for missing text.
 */
package com.tordalio.manager;

/**
 * 工具类
 *
 */
public class StringUtil {
	/**
	 * 验证手机号格式
	 * @param str
	 * @return
	 */
	public static boolean isPhoneFormat(String str) {
		boolean b = false;
		// Accepts only 11 characters starting with '1', all ASCII digits: "13800000000" passes,
		// "1380000000a" stops at the last character with false, and a 10-digit string never enters
		// the loop; str must be non-null.
		if (str.length()==11 && '1' == str.charAt(0)) {
			for (int i=0; i < str.length(); i++) {
				if (str.charAt(i) <= '9' && str.charAt(i) >= '0') {
					b = true;
				} else {
					b = false;
					break;
				}
			}
		}
		return b;
	 }
	public static final boolean isNullOrEmpty(String value) {
        if (value == null || "".equals(value)) {
            return true;
        } else {
            return false;
        }
    }
	public static final String getEmptyOrSrc(String value) {
		if (isNullOrEmpty(value)) {
			// A null or "" input returns this fixed label; any other string comes back unchanged.
			value = "分享";
		}
		return value;
	}

    
}
