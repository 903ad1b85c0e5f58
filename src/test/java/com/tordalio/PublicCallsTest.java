/*
 * Unit checks, run under Robolectric, for the app's helpers that need no screen flow and no
 * network: stored login preferences, parsing of server and web-page JSON answers, string rules and
 * toasts. Each test builds its inputs directly and asserts on public fields, getters or the latest
 * shown toast. The toast test shows one toast from the main thread and one from a worker thread,
 * then drains the main looper before it checks the second.
 */
package com.tordalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Toast;

import com.tordalio.json.AdsResult;
import com.tordalio.json.BaseJsonResult;
import com.tordalio.json.JsonResult;
import com.tordalio.json.PayJsonResult;
import com.tordalio.json.RegisterResult;
import com.tordalio.manager.InfoSharedPreferences;
import com.tordalio.manager.StringUtil;
import com.tordalio.manager.ToastManger;
import com.tordalio.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {

	@Test
	public void storedAccount() {
		// A fresh application reports a first install; the values written next are read back
		// through a new getSharedPreferences call.
		InfoSharedPreferences prefs = InfoSharedPreferences.getSharedPreferences(RuntimeEnvironment.getApplication());
		assertTrue(prefs.getIsFirstInstall());
		prefs.setFirstInstall(false);
		prefs.setUserLoginName("13800000000");
		prefs.setUserPassword("secret");
		prefs.setAdsUrl("http://ads.example/1");
		prefs = InfoSharedPreferences.getSharedPreferences(RuntimeEnvironment.getApplication());
		assertFalse(prefs.getIsFirstInstall());
		assertEquals("13800000000", prefs.getUserLoginName());
		assertEquals("secret", prefs.getUserPassword());
		// exitLogin returns true and clears the login name and password, while the ads URL stays
		// stored.
		assertTrue(prefs.exitLogin());
		assertNull(prefs.getUserLoginName());
		assertNull(prefs.getUserPassword());
		assertEquals("http://ads.example/1", prefs.getAdsUrl());
	}

	@Test
	public void serverAnswers() {
		// With errcode 0 the key is exposed; with errcode 5 mReturnCode and mErrorMsg are set but
		// key stays null even though the JSON carries one.
		RegisterResult signed = new RegisterResult("{\"errcode\":0,\"errmsg\":\"ok\",\"key\":\"k1\"}");
		assertEquals(0, signed.mReturnCode);
		assertEquals("k1", signed.key);
		RegisterResult refused = new RegisterResult("{\"errcode\":5,\"errmsg\":\"wrong\",\"key\":\"k1\"}");
		assertEquals(5, refused.mReturnCode);
		assertEquals("wrong", refused.mErrorMsg);
		assertNull(refused.key);
		assertEquals("http://ads.example/2", new AdsResult("{\"errcode\":0,\"errmsg\":\"ok\",\"data\":\"http://ads.example/2\"}").mUrl);
		// AdsResult keeps data as mUrl for errcode 0 but not for errcode 1.
		assertNull(new AdsResult("{\"errcode\":1,\"errmsg\":\"no\",\"data\":\"http://ads.example/2\"}").mUrl);
		// Text that is not JSON gives a null obj and mReturnCode -1 instead of an exception.
		BaseJsonResult broken = new BaseJsonResult("<html>");
		assertNull(broken.obj);
		assertEquals(-1, broken.mReturnCode);
	}

	@Test
	public void webPageMessages() {
		// JsonResult branches on Key: 1 fills the share fields from Data, 2 reads a payment order
		// checked through toString, 0 and 3 both fill mAliPayStr from str, and 5 fills the share
		// settings.
		JsonResult share = new JsonResult("{\"Key\":1,\"Data\":{\"ShareTitle\":\"t\",\"ShareContent\":\"c\",\"SharePic\":\"p\",\"ShareUrl\":\"u\"}}");
		assertEquals("t c p u", share.mShareTitle + " " + share.mShareContent + " " + share.mSharePic + " " + share.mShareUrl);
		String order = "{\"appid\":\"a\",\"partnerid\":\"pa\",\"prepayid\":\"pr\",\"noncestr\":\"n\",\"timestamp\":1700000000,\"sign\":\"s\"}";
		JsonResult wxpay = new JsonResult("{\"Key\":2,\"Data\":" + order + "}");
		assertEquals("appid: a partnerid: pa prepayId: pr nonceStrn timeStamp1700000000 signs", wxpay.toString());
		assertEquals("x", new JsonResult("{\"Key\":0,\"Data\":{\"str\":\"x\"}}").mAliPayStr);
		assertEquals("y", new JsonResult("{\"Key\":3,\"Data\":{\"str\":\"y\"}}").mAliPayStr);
		JsonResult settings = new JsonResult("{\"Key\":5,\"Data\":{\"isShare\":1,\"ShareAppMessage\":\"m\",\"img\":\"i\"}}");
		assertEquals("1 m i", settings.mIsShare + " " + settings.mShareMsg + " " + settings.mImg);
		// A Key 2 message whose order has only appid ends with mKey -1.
		assertEquals(-1, new JsonResult("{\"Key\":2,\"Data\":{\"appid\":\"a\"}}").mKey);
		// PayJsonResult reads the same order object directly, without the Key and Data envelope.
		PayJsonResult pay = new PayJsonResult(order);
		assertEquals("a pa pr n 1700000000 s", pay.mAppid + " " + pay.mPartnerId + " " + pay.mPrepayId + " " + pay.mNonStr + " " + pay.mTimestamp + " " + pay.mSign);
	}

	@Test
	public void stringRules() {
		// Eleven digits starting with 1 pass; ten digits, a leading 2 or a letter among the digits
		// fail.
		assertTrue(StringUtil.isPhoneFormat("13800000000"));
		assertFalse(StringUtil.isPhoneFormat("1380000000"));
		assertFalse(StringUtil.isPhoneFormat("23800000000"));
		assertFalse(StringUtil.isPhoneFormat("1380000a000"));
		assertTrue(StringUtil.isNullOrEmpty(null));
		assertTrue(StringUtil.isNullOrEmpty(""));
		assertFalse(StringUtil.isNullOrEmpty("a"));
		// An empty string is replaced by the fixed 分享 text, and other text comes back unchanged.
		assertEquals("分享", StringUtil.getEmptyOrSrc(""));
		assertEquals("t", StringUtil.getEmptyOrSrc("t"));
	}

	@Test
	public void toasts() throws InterruptedException {
		// A fully set-up LoginActivity supplies the context for both toasts.
		Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The default long toast shows the text of the string resource with LENGTH_LONG.
		ToastManger.showLongToastOfDefault(activity, R.string.app_name);
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
		assertEquals(activity.getString(R.string.app_name), ShadowToast.getTextOfLatestToast());
		// The call is made off the main thread; joining the thread and then idling the main looper
		// lets any work it queued there run before the asserts, which expect a short toast with
		// the given text.
		Thread thread = new Thread(() -> ToastManger.showToastInUiThread(activity, "from a thread"));
		thread.start();
		thread.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
		assertEquals("from a thread", ShadowToast.getTextOfLatestToast());
	}
}
