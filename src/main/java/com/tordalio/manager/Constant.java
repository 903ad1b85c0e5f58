/*
 * Holds shared action strings; LOGIN_SUCCESS is the broadcast action sent after a successful login
 * or registration.
 */
package com.tordalio.manager;

public class Constant {
	
	public static final String LOGIN_SUCCESS = "login_success";//登录成功
	public static final String PAY_CALLBACK = "pay_callback";
	
}
