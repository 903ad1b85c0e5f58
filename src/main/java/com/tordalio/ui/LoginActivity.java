/*
 * Login screen: it checks the phone and password fields locally, then posts them as JSON with
 * Volley to the sign URL. On errcode 0 it saves both values through InfoSharedPreferences,
 * broadcasts LOGIN_SUCCESS, opens WebViewActivity on a page built from the returned key and
 * finishes. The forgot-password and register links both open RegiterActivity and close this
 * screen; the forgot-password link adds a flag that switches that screen to password recovery.
 */
package com.tordalio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;
import com.tordalio.R;
import com.tordalio.json.RegisterResult;
import com.tordalio.manager.Constant;
import com.tordalio.manager.InfoSharedPreferences;
import com.tordalio.manager.StringUtil;
import com.tordalio.manager.ToastManger;
import com.tordalio.manager.URLManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private Button mLoginBtn;
	private EditText mPhoneEt, mPasswordEt;
	/**
	 * Created in onCreate after initView and stopped in onDestroy; requests are only added from
	 * button clicks, so it is non-null whenever used.
	 */
	private RequestQueue mQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
		mQueue = Volley.newRequestQueue(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatchers, so requests still waiting in this screen's queue are not
		// sent after it closes.
		mQueue.stop();
	}

	private void initView() {
		// setLeftBtnEnable and setTitle come from BaseActivity.
		setLeftBtnEnable(true);
		setTitle("一键登录");
		mPhoneEt = (EditText) findViewById(R.id.login_phone_et);
		mPasswordEt = (EditText) findViewById(R.id.login_password_et);
		mLoginBtn = (Button) findViewById(R.id.login_login_btn);
		mLoginBtn.setOnClickListener(this);
		findViewById(R.id.login_forgetpwd_tv).setOnClickListener(this);
		findViewById(R.id.login_register_tv).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Each case matches a view wired in initView; the register and forgot-password links both
		// finish this screen after starting the next one.
		switch (v.getId()) {
		case R.id.login_login_btn:
			handleLoginBtn();
			break;
		case R.id.login_forgetpwd_tv://// 忘记密码
			handleForgetPasswordBtn();
			break;
		case R.id.login_register_tv://注册
			startActivity(new Intent(this, RegiterActivity.class));
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * 忘记密码/密码找回
	 */
	private void handleForgetPasswordBtn() {
		Intent i = new Intent(this, RegiterActivity.class);
		// RegiterActivity reads this boolean under the same key to switch to password recovery;
		// leaving it out opens plain registration.
		i.putExtra("is_from_forgetpassword",true);
		startActivity(i);
		finish();
	}

	/**
	 * 登录按钮响应
	 */
	private void handleLoginBtn() {
		String phone = mPhoneEt.getText().toString();
		String pwd = mPasswordEt.getText().toString();
		// Checks run in order and only the first failure is shown: empty phone, bad phone shape,
		// then empty password; the request is sent only when all three pass.
		if (TextUtils.isEmpty(phone)) {
			ToastManger.showToastInUiThread(this, "手机号不能为空");
		} else if (!StringUtil.isPhoneFormat(phone)) {
			ToastManger.showToastInUiThread(this, "手机号格式不对");
		} else if (TextUtils.isEmpty(pwd)) {
			ToastManger.showToastInUiThread(this, "密码不能为空");
		} else {
			requestLogin(phone, pwd);
		}
	}

	/**
	 * 完成登录请求，请求成功，将账号密码保存本地
	 * 
	 * @param username
	 * @param password
	 */
	private void requestLogin(final String username, final String password) {
		// Builds the body {"sign":{"mobile":..., "password":...}}; the inner object is nested
		// under "sign".
		JSONObject jsonObj = new JSONObject();
		JSONObject obj = new JSONObject();
		try {
			jsonObj.put("mobile", username);
			jsonObj.put("password", password);
			obj.put("sign", jsonObj);
		} catch (JSONException e) {
			e.printStackTrace();
			// Log.i with a null message would throw, so this relies on the JSONException carrying
			// a message.
			Log.i("devtag11111111", e.getMessage());
		}
		JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST, URLManager.getSignUrl(), obj, 
				new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// Volley delivers this listener on the main thread; the reply is re-serialized so
				// RegisterResult can parse errcode, errmsg and key.
				RegisterResult result = new RegisterResult(response.toString());
				if (result.mReturnCode != 0) {
					// If the reply could not be parsed, mReturnCode is -1 and mErrorMsg may be
					// null, so the toast may show no text.
					ToastManger.showToastInUiThread(LoginActivity.this, result.mErrorMsg);
				} else {
					
					// 页面跳转
					InfoSharedPreferences.getSharedPreferences(LoginActivity.this).setUserLoginName(username);
					// Credentials are stored only after errcode 0; the broadcast follows the
					// commit, so receivers can read the saved name right away.
					InfoSharedPreferences.getSharedPreferences(LoginActivity.this).setUserPassword(password);
					Intent boardcast = new Intent(Constant.LOGIN_SUCCESS);
					sendBroadcast(boardcast);
					Intent i = new Intent(LoginActivity.this, WebViewActivity.class);
					// A null key is formatted as the text "null" in the query string.
					i.putExtra("url", String.format("https://www.shop.example/mini/Article/index.html?wid=6235&key=%s", result.key));
					startActivity(i);
					finish();
				}
				Log.i("devtag", "   id: " + Thread.currentThread().getId() + "   onResponse errcode:  " + result.mReturnCode);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.i("devtag", "onErrorResponse:  " + error.getMessage());
				ToastManger.showToastInUiThread(LoginActivity.this, "登录失败，请重新尝试");
			}
		}) {

			// Delegates unchanged to JsonObjectRequest, which decodes the body using the
			// response's charset.
			@Override
			protected Response<JSONObject> parseNetworkResponse(
					NetworkResponse response) {
				return super.parseNetworkResponse(response);
			}

		};
		mQueue.add(jsonRequest);

	}


}
