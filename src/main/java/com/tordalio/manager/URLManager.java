/*
 * Builds the account API endpoint URLs by appending a fixed /api path to a host that is looked up
 * afresh on every call.
 */
package com.tordalio.manager;

/**
 * 服务器地址，由系统属性 tordalio.host 设置
 */
public class URLManager {

	private static final String HOST = "https://www.shop.example";

	private static String getHost() {
		// The built-in HOST is used only when tordalio.host is unset, so the property can be
		// changed between requests.
		return System.getProperty("tordalio.host", HOST);
	}
	public static String getSignUrl() {
		return getHost() + "/api/sign";
	}
	public static String getRegisterUrl() {
		return getHost() + "/api/register";
	}
	public static String getRecoveryPasswordUrl() {
		return getHost() + "/api/recoverypassword";
	}
	public static String getSmsServiceUrl() {
		return getHost() + "/api/smsservice";
	}
}
