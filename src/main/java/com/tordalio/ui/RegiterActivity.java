/*
 * Registration and password-recovery screen, chosen by the "is_from_forgetpassword" extra.
 * Requesting an SMS code disables the code button and starts a Timer whose task runs every second
 * on a background thread and posts the seconds left to mHandler. mHandler updates the button label
 * on the main thread and, on the stop message, cancels the Timer and restores the button. A failed
 * SMS request sends the stop message early. Submitting checks the fields, posts them to the
 * register or recovery URL, and on errcode 0 saves the credentials, broadcasts LOGIN_SUCCESS and
 * opens WebViewActivity.
 */
package com.tordalio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.tordalio.json.BaseJsonResult;
import com.tordalio.json.RegisterResult;
import com.tordalio.manager.Constant;
import com.tordalio.manager.InfoSharedPreferences;
import com.tordalio.manager.ToastManger;
import com.tordalio.manager.URLManager;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegiterActivity extends BaseActivity implements View.OnClickListener {
	private EditText mPhoneEt, mVerifyEt, mPasswordEt, mComfirmEt;
	private Button mVerifyBtn, mConfirmBtn;
	private RequestQueue mQueue;

	/**
	 * Set once in initView from the launching intent; it picks the titles and hints and, in
	 * requestRegiter, which URL to post to.
	 */
	boolean isForgetPassword;

	private final int MSG_UPDATETIME = 1;
	private final int MSG_STOPTIME = 2;

	/**
	 * Length of the code-button countdown in one-second ticks.
	 */
	private final int COUNTTIME = 60;
	/**
	 * Null until the first code request; each request replaces it with a new Timer, and the button
	 * stays disabled until the stop message re-enables it.
	 */
	private Timer mTimer;
	protected TimerTask mTimerTask;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds this activity, so the
	 * Timer thread's messages are handled on the main thread, where the button may be changed.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (MSG_UPDATETIME == msg.what) {
				// Formats the string resource with arg1, the seconds left, for example 60 on the
				// first tick.
				mVerifyBtn.setText(String.format(getString(R.string.send_vertify_code), msg.arg1));
			} else {
				// Reached for MSG_STOPTIME from the countdown or from a failed SMS request; mTimer
				// is always set before either can send it, because handleGetVerifyBtn creates the
				// Timer before requestGetSms.
				mTimer.cancel();
				mVerifyBtn.setText("获取验证码");
				mVerifyBtn.setEnabled(true);
				mVerifyBtn.setBackgroundResource(R.drawable.selector_login_btn);
				mVerifyBtn.setTextColor(RegiterActivity.this.getResources().getColorStateList(R.drawable.selector_login_textcolor));
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
		mQueue = Volley.newRequestQueue(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The Timer exists only after a code was requested, hence the null check; cancelling stops
		// further ticks after the screen closes.
		if (mTimer != null)
			mTimer.cancel();
		mQueue.stop();
	}

	private void initView() {
		setLeftBtnEnable(true);
		mPhoneEt = (EditText) findViewById(R.id.register_phone_et);
		mVerifyEt = (EditText) findViewById(R.id.register_verify_et);
		mPasswordEt = (EditText) findViewById(R.id.register_pwd_et);
		mComfirmEt = (EditText) findViewById(R.id.register_confirm_et);
		mVerifyBtn = (Button) findViewById(R.id.register_getverify_btn);
		mConfirmBtn = (Button) findViewById(R.id.register_btn);
		mVerifyBtn.setOnClickListener(this);
		mConfirmBtn.setOnClickListener(this);
		
		// Defaults to false, so a plain launch shows registration.
		isForgetPassword = getIntent().getBooleanExtra("is_from_forgetpassword", false);//判断是注册or找回密码
		if (isForgetPassword == false) {//注册界面
			setTitle("注册");
			mConfirmBtn.setText("立即注册");
			mPasswordEt.setHint("请输入密码");
		} else {
			setTitle("密码找回");
			mConfirmBtn.setText("重置密码");
			mPasswordEt.setHint("请输入新密码");
			
			
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_getverify_btn://获取验证码
			handleGetVerifyBtn();
			break;
		case R.id.register_btn://立即注册
			handleRegisterBtn();
			break;

		default:
			break;
		}
	}
	/**
	 * 点击注册按钮响应
	 */
	private void handleRegisterBtn() {
		// Checks run in order and only the first failure is shown: empty phone, empty code, empty
		// password, password under 6 characters, then password not equal to the confirmation.
		String phone = mPhoneEt.getText().toString();
		String vertifyCode = mVerifyEt.getText().toString();
		String password = mPasswordEt.getText().toString();
		String confirmCode = mComfirmEt.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			ToastManger.showToastInUiThread(this, "手机号不能为空");
		} else if (TextUtils.isEmpty(vertifyCode)) {
			ToastManger.showToastInUiThread(this, "验证码不能为空");
		} else if (TextUtils.isEmpty(password)) {
			ToastManger.showToastInUiThread(this, "密码不能为空");
		} else if (password.length() < 6) {
			ToastManger.showToastInUiThread(this, "密码长度不低于6位");
		} else if (!password.equals(confirmCode)) {
			ToastManger.showToastInUiThread(this, "两次密码不正确");
		} else {
			requestRegiter(phone, vertifyCode, password);
		}
	}

	/**
	 * 获取验证码响应
	 */
	private void handleGetVerifyBtn() {
		String phone = mPhoneEt.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			ToastManger.showToastInUiThread(this, "手机号不能为空");
		} else {
			// Disabling the button here, before any network call, blocks a second tap from
			// starting a second Timer while one is running.
			mVerifyBtn.setEnabled(false);
			mVerifyBtn.setBackgroundResource(R.color.code_bg);
			mVerifyBtn.setTextColor(getResources().getColor(R.color.code_text));
			mTimer = new Timer();
			mTimerTask = new TimerTask() {

				// One counter per task instance, so every code request counts down again from
				// COUNTTIME.
				int i = COUNTTIME;

				public void run() {
					Message msg = mHandler.obtainMessage();
					// The counter is read and then decremented: ticks carry 60, 59 and so on down
					// to 1 as updates, and the 61st tick carries 0 and becomes MSG_STOPTIME.
					msg.arg1 = i--;
					if (msg.arg1 > 0)
						msg.what = MSG_UPDATETIME;
					else
						msg.what = MSG_STOPTIME;
					mHandler.sendMessage(msg);
				}

			};
			// No delay before the first tick, then one tick per 1000 ms, so the button shows 60
			// immediately and re-enables after about 60 seconds.
			mTimer.schedule(mTimerTask, 0, 1000);
			requestGetSms(phone);
		}
	}

	/**
	 * 完成注册请求，请求成功，将账号密码保存本地
	 * @param phone
	 * @param verify
	 */
	private void requestRegiter(final String phone, final String verify, final String password ) {
		// Builds {"register":{"mobile","verify","password"}}; recovery sends the same body and
		// differs only in URL.
		JSONObject jsonObj = new JSONObject();
		JSONObject obj = new JSONObject();
		try {
			jsonObj.put("mobile", phone);
			jsonObj.put("verify", verify);
			jsonObj.put("password", password);
			obj.put("register", jsonObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url;
		if (isForgetPassword) {
			url = URLManager.getRecoveryPasswordUrl();
		} else {
			url = URLManager.getRegisterUrl();
		}
		
		JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST,url, obj, 
				new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Log.i("devtag", "   id: " + Thread.currentThread().getId()
						+ "   onResponse errcode:  " + response.optInt("errcode"));
				// Volley runs this on the main thread; a reply that cannot be parsed gives
				// mReturnCode -1 and takes the error branch.
				RegisterResult result = new RegisterResult(response.toString());
				if (result.mReturnCode != 0) {
					ToastManger.showToastInUiThread(RegiterActivity.this, result.mErrorMsg);
				} else {
					
					// 页面跳转
					InfoSharedPreferences.getSharedPreferences(RegiterActivity.this).setUserLoginName(phone);
					// Saves the new credentials only on errcode 0, so a failed registration leaves
					// the stored login untouched.
					InfoSharedPreferences.getSharedPreferences(RegiterActivity.this).setUserPassword(password);
					Intent i = new Intent(RegiterActivity.this, WebViewActivity.class);
					i.putExtra("url", String.format("https://www.shop.example/mini/Article/index.html?wid=6235&key=%s", result.key));
					Intent boardcast = new Intent(Constant.LOGIN_SUCCESS);
					// Receivers get LOGIN_SUCCESS before WebViewActivity starts and before this
					// screen finishes.
					sendBroadcast(boardcast);
					startActivity(i);
					finish();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				ToastManger.showToastInUiThread(RegiterActivity.this, "注册失败，请重新尝试");
			}
		}) {

			@Override
			protected Response<JSONObject> parseNetworkResponse(
					NetworkResponse response) {
				return super.parseNetworkResponse(response);
			}

		};
		mQueue.add(jsonRequest);

	}

	/**
	 * 获取验证码
	 * @param phone
	 */
	private void requestGetSms(final String phone) {
		// Builds {"smsservice":{"mobile":...}} from the phone field, which handleGetVerifyBtn has
		// checked only for emptiness.
		JSONObject jsonObj = new JSONObject();
		JSONObject obj = new JSONObject();
		try {
			jsonObj.put("mobile", phone);
			obj.put("smsservice", jsonObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST,URLManager.getSmsServiceUrl(), obj, 
				new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Log.i("devtag", "   id: " + Thread.currentThread().getId()
						+ "   onResponse:  " + response.toString());
				BaseJsonResult result = new BaseJsonResult(response.toString());
				if (result.mReturnCode != 0) {//失败
					ToastManger.showToastInUiThread(RegiterActivity.this, "验证码发送不成功，请重新获取");
					// A rejected request ends the countdown at once, so the button is re-enabled
					// without waiting out the 60 seconds.
					mHandler.sendEmptyMessage(MSG_STOPTIME);
				} else {
					ToastManger.showToastInUiThread(RegiterActivity.this, "验证码发送成功");
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// A network or parse failure also ends the countdown, so the user can ask for a
				// new code right away.
				mHandler.sendEmptyMessage(MSG_STOPTIME);
				ToastManger.showToastInUiThread(RegiterActivity.this, "验证码发送失败");
			}
		}) {

			@Override
			protected Response<JSONObject> parseNetworkResponse(
					NetworkResponse response) {
				return super.parseNetworkResponse(response);
			}

		};
		mQueue.add(jsonRequest);
	}
}
