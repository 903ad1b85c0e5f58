/*
 * Wraps one private SharedPreferences file named by PREFS_USERCENTER that stores the login name,
 * password, first-install flag and ads URL. Each setter writes through the editor created in the
 * constructor and commits it synchronously, so the value is on disk when the call returns.
 */
package com.tordalio.manager;

import android.content.Context;
import android.content.SharedPreferences;

public class InfoSharedPreferences {

	/**
	 * Overwritten on every getSharedPreferences call and never read inside this class.
	 */
	private static InfoSharedPreferences mInfoSharedPreferences;
	public static String PREFS_USERCENTER = "com.tordalio.userinfo";

	static final String PREFS_USERLOGINNAME = "username";//账号
	static final String PREFS_PASSWORD = "password";
	static final String PREFS_FIRSTINSTALL = "firstinstall";
	static final String PREFS_ADSURL = "adsurl";


	private Context mContext;
	private SharedPreferences mSettings;
	private SharedPreferences.Editor mEditor;

	public static InfoSharedPreferences getSharedPreferences(Context context) {
		// Each call builds a new wrapper, so callers chaining two calls in a row get two instances
		// over the same file.
		mInfoSharedPreferences = new InfoSharedPreferences(context, PREFS_USERCENTER);
		return mInfoSharedPreferences;
	}
	private InfoSharedPreferences(Context context, String preferName) {
		// Uses the application context so a wrapper built from an Activity does not keep that
		// Activity referenced.
		mContext = context.getApplicationContext();
		// 通过mContext打开preferName文件
		mSettings = mContext.getSharedPreferences(preferName, Context.MODE_PRIVATE);
		// 实现增删改功能
		mEditor = mSettings.edit();
	}
	/**
	 * 存储账号信息
	 * @param loginname
	 */
	public void setUserLoginName(String loginname) {
		mEditor.putString(PREFS_USERLOGINNAME, loginname);
		mEditor.commit();	
	}
	public String getUserLoginName() {
		return mSettings.getString(PREFS_USERLOGINNAME, null);
	}
	/**
	 * 存储当前用户密码
	 * @param password
	 */
	public void setUserPassword(String password ) {
		mEditor.putString(PREFS_PASSWORD, password);
		mEditor.commit();		
	}
	public String getUserPassword () {
		return mSettings.getString(PREFS_PASSWORD, null);
	}
	/**
	 * 判断是否是第一次安装app
	 * @param isFirst
	 */
	public void setFirstInstall(boolean isFirst) {
		mEditor.putBoolean(PREFS_FIRSTINSTALL, isFirst);
		mEditor.commit();		
	}
	public boolean getIsFirstInstall () {
		// Defaults to true, so a fresh install reads as first install until setFirstInstall(false)
		// is stored.
		return mSettings.getBoolean(PREFS_FIRSTINSTALL, true);
	}
	
	/**
	 * 退出登录
	 * @return
	 */
	public boolean exitLogin() {
		// Putting a null string removes the key, so getUserLoginName and getUserPassword return
		// null afterwards.
		mEditor.putString(PREFS_USERLOGINNAME, null);
		mEditor.putString(PREFS_PASSWORD, null);
		mEditor.commit();
		// Returns true whatever commit reports.
		return true;
		
	}
	public void setAdsUrl(String url ) {
		mEditor.putString(PREFS_ADSURL, url);
		mEditor.commit();		
	}
	public String getAdsUrl() {
		return mSettings.getString(PREFS_ADSURL, null);
	}

}
