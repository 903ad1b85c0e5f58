/*
 * Starts the account server once per class as a child Java process, keeps every line it prints in
 * a queue so tests can read the SMS codes it prints, and points URLManager at it through
 * tordalio.host before each test. Tests open screens from the launcher intent and the login page's
 * links, fill fields, click buttons, then pump the main looper until the asynchronous answers
 * land. They assert on toasts, started intents, saved preferences and broadcasts. Each activity a
 * test builds is recorded so it is torn down after that test.
 */
package com.tordalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tordalio.manager.Constant;
import com.tordalio.manager.InfoSharedPreferences;
import com.tordalio.ui.LoginActivity;
import com.tordalio.ui.RegiterActivity;
import com.tordalio.ui.WebViewActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The screens as their user drives them, against stubs/AccountServer.java on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * The child process running the server, destroyed after the last test of the class.
	 */
	private static Process server;
	/**
	 * Base URL of that server, set only after it prints its listening line.
	 */
	private static String host;
	/**
	 * Each output line of the server in order, filled by a daemon reader thread and consumed by
	 * startServer and codeFor.
	 */
	private static final BlockingQueue<String> console = new LinkedBlockingQueue<>();
	/**
	 * Controllers of the activities built through start, so closeScreens can tear them down.
	 */
	private static final List<ActivityController<?>> screens = new ArrayList<>();

	@BeforeClass
	public static void startServer() throws Exception {
		// The free port is handed to the server as its only argument.
		int port = freePort();
		// Runs the single-file source with the JDK that runs the tests; merging stderr into stdout
		// sends startup errors into console too.
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/AccountServer.java", String.valueOf(port))
				.redirectErrorStream(true).start();
		BufferedReader reader = new BufferedReader(new InputStreamReader(server.getInputStream()));
		// A daemon thread cannot keep the JVM alive after the tests; a read error simply ends the
		// loop.
		Thread thread = new Thread(() -> {
			try {
				for (String line; (line = reader.readLine()) != null;) {
					console.add(line);
				}
			} catch (IOException e) {
			}
		});
		thread.setDaemon(true);
		thread.start();
		// Waits up to 60 seconds for the first line; on timeout poll returns null and startsWith
		// throws, which fails the whole class setup.
		assertTrue(console.poll(60, TimeUnit.SECONDS).startsWith("listening"));
		host = "http://localhost:" + port;
	}

	@AfterClass
	public static void stopServer() {
		server.destroy();
	}

	@Before
	public void pointAtServer() {
		// Reset before every test because tellsWhenRefusedOrUnanswered repoints the property at a
		// port where no server runs.
		System.setProperty("tordalio.host", host);
	}

	/**
	 * 关闭测试打开的页面：倒计时和请求队列随之停止，不会在下一个测试里回调
	 */
	@After
	public void closeScreens() {
		for (ActivityController<?> screen : screens) {
			screen.pause().stop().destroy();
		}
		// Clearing the list keeps each teardown to the screens of its own test.
		screens.clear();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startsAtLoginAndBackCloses() {
		// The launcher intent must resolve to LoginActivity; its title and the enabled up arrow
		// are checked, and tapping home finishes it.
		LoginActivity login = launch();
		assertEquals("一键登录", login.getTitle().toString());
		assertTrue((login.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		shadowOf(login).clickMenuItem(android.R.id.home);
		assertTrue(login.isFinishing());
	}

	@Test
	public void checksInputBeforeSending() {
		LoginActivity login = launch();
		// Each click shows the toast of the first failing check, so filling one field at a time
		// walks through the order: on login an empty phone, a bad format, an empty password; on
		// register an empty phone, empty code, empty password, a password under six characters,
		// then a mismatched confirmation.
		assertToast(login, R.id.login_login_btn, "手机号不能为空");
		fill(login, R.id.login_phone_et, "1380000000");
		assertToast(login, R.id.login_login_btn, "手机号格式不对");
		fill(login, R.id.login_phone_et, "13800000000");
		assertToast(login, R.id.login_login_btn, "密码不能为空");
		RegiterActivity screen = open(R.id.login_register_tv);
		// The get-code button also refuses an empty phone before sending anything.
		assertToast(screen, R.id.register_getverify_btn, "手机号不能为空");
		assertToast(screen, R.id.register_btn, "手机号不能为空");
		fill(screen, R.id.register_phone_et, "13800000000");
		assertToast(screen, R.id.register_btn, "验证码不能为空");
		fill(screen, R.id.register_verify_et, "123456");
		assertToast(screen, R.id.register_btn, "密码不能为空");
		fill(screen, R.id.register_pwd_et, "12345");
		assertToast(screen, R.id.register_btn, "密码长度不低于6位");
		fill(screen, R.id.register_pwd_et, "123456");
		fill(screen, R.id.register_confirm_et, "654321");
		assertToast(screen, R.id.register_btn, "两次密码不正确");
	}

	@Test
	public void getsTheSmsCodeAndCountsDown() throws Exception {
		RegiterActivity screen = open(R.id.login_register_tv);
		Button code = screen.findViewById(R.id.register_getverify_btn);
		fill(screen, R.id.register_phone_et, "13800000001");
		// With a valid number the click disables the button and recolours it at once, before any
		// answer.
		code.performClick();
		assertFalse(code.isEnabled());
		assertEquals(screen.getColor(R.color.code_bg), ((ColorDrawable) code.getBackground()).getColor());
		// The server prints a six-digit code for this number, showing the request reached it.
		assertEquals(6, codeFor("13800000001").length());
		waitFor(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
		// After the success toast the button text is a seconds countdown, for example 59秒后重新获取.
		assertTrue(code.getText().toString().matches("\\d+秒后重新获取"));
	}

	@Test
	public void registersThroughItsLink() throws Exception {
		RegiterActivity screen = open(R.id.login_register_tv);
		// From the register link the intent has no is_from_forgetpassword extra, and the screen
		// shows the register title and button text.
		assertFalse(screen.getIntent().hasExtra("is_from_forgetpassword"));
		assertEquals("注册", screen.getTitle().toString());
		assertEquals("立即注册", ((Button) screen.findViewById(R.id.register_btn)).getText().toString());
		assertLoggedIn(submitWithCode(screen, "13800000002", "secret2"), "13800000002", "secret2");
	}

	@Test
	public void logsInAndOpensTheShop() throws Exception {
		// The account is registered first; logging out and clearing recorded broadcasts lets the
		// later LOGIN_SUCCESS check see only this login.
		submitWithCode(open(R.id.login_register_tv), "13800000003", "secret3");
		InfoSharedPreferences.getSharedPreferences(RuntimeEnvironment.getApplication()).exitLogin();
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		// A wrong password brings the server's refusal toast and leaves the login screen open.
		LoginActivity login = logIn("13800000003", "wrong3");
		waitFor(() -> "手机号或密码不正确".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		login = logIn("13800000003", "secret3");
		// The right password finishes the login screen and starts the shop intent, which is then
		// built as a WebViewActivity.
		waitFor(login::isFinishing);
		Intent shop = shadowOf(login).getNextStartedActivity();
		assertLoggedIn(shop, "13800000003", "secret3");
		WebViewActivity page = start(WebViewActivity.class, shop);
		// WebViewActivity sets the WebView itself as content, so it is the first child of
		// android.R.id.content.
		WebView view = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(shop.getStringExtra("url"), shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void resetsThePasswordThroughForgetLink() throws Exception {
		// Recovery needs an already registered mobile, so the account is created first.
		submitWithCode(open(R.id.login_register_tv), "13800000004", "secret4");
		// The forget link opens the same RegiterActivity, with recovery title, button text and
		// password hint.
		RegiterActivity screen = open(R.id.login_forgetpwd_tv);
		assertEquals("密码找回", screen.getTitle().toString());
		assertEquals("重置密码", ((Button) screen.findViewById(R.id.register_btn)).getText().toString());
		assertEquals("请输入新密码", ((EditText) screen.findViewById(R.id.register_pwd_et)).getHint().toString());
		assertLoggedIn(submitWithCode(screen, "13800000004", "newsecret4"), "13800000004", "newsecret4");
		// Logging in with the new password then succeeds.
		LoginActivity login = logIn("13800000004", "newsecret4");
		waitFor(login::isFinishing);
	}

	@Test
	public void tellsWhenRefusedOrUnanswered() throws Exception {
		RegiterActivity screen = open(R.id.login_register_tv);
		fill(screen, R.id.register_phone_et, "13800000005");
		// No code was requested for this mobile, so the server refuses the filled 123456.
		fill(screen, R.id.register_verify_et, "123456");
		fill(screen, R.id.register_pwd_et, "secret5");
		fill(screen, R.id.register_confirm_et, "secret5");
		screen.findViewById(R.id.register_btn).performClick();
		waitFor(() -> "验证码不正确".equals(ShadowToast.getTextOfLatestToast()));
		// A port just released by freePort has no server, so the same submit fails on the network
		// and shows the generic failure toast.
		System.setProperty("tordalio.host", "http://localhost:" + freePort());
		screen.findViewById(R.id.register_btn).performClick();
		waitFor(() -> "注册失败，请重新尝试".equals(ShadowToast.getTextOfLatestToast()));
		Button code = screen.findViewById(R.id.register_getverify_btn);
		code.performClick();
		waitFor(() -> "验证码发送失败".equals(ShadowToast.getTextOfLatestToast()));
		// After a failed code request the button is enabled again, with its default text and
		// default text colour.
		assertTrue(code.isEnabled());
		assertEquals("获取验证码", code.getText().toString());
		assertEquals(screen.getColorStateList(R.drawable.selector_login_textcolor).getDefaultColor(), code.getCurrentTextColor());
	}

	private static LoginActivity launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Checks that the manifest's launcher entry is LoginActivity.
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		return start(LoginActivity.class, intent);
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup runs the activity through create, start, resume and visible; the controller is
		// kept for closeScreens.
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		screens.add(screen);
		return screen.get();
	}

	/**
	 * 从登录页的链接打开注册/密码找回页
	 */
	private static RegiterActivity open(int link) {
		LoginActivity login = launch();
		// The click only records the started intent; the target activity is built from that
		// intent.
		login.findViewById(link).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(RegiterActivity.class.getName(), intent.getComponent().getClassName());
		return start(RegiterActivity.class, intent);
	}

	private static LoginActivity logIn(String mobile, String password) {
		LoginActivity login = launch();
		fill(login, R.id.login_phone_et, mobile);
		fill(login, R.id.login_password_et, password);
		login.findViewById(R.id.login_login_btn).performClick();
		return login;
	}

	/**
	 * 获取验证码，填写并提交，返回打开商城页的 intent
	 */
	private static Intent submitWithCode(RegiterActivity screen, String mobile, String password) throws Exception {
		fill(screen, R.id.register_phone_et, mobile);
		screen.findViewById(R.id.register_getverify_btn).performClick();
		// Blocks until the server has printed this mobile's code, so the code request has been
		// handled before the form is submitted.
		fill(screen, R.id.register_verify_et, codeFor(mobile));
		fill(screen, R.id.register_pwd_et, password);
		fill(screen, R.id.register_confirm_et, password);
		screen.findViewById(R.id.register_btn).performClick();
		// A successful submit finishes the screen, and its next started activity is the shop.
		waitFor(screen::isFinishing);
		return shadowOf(screen).getNextStartedActivity();
	}

	private static void assertLoggedIn(Intent shop, String mobile, String password) {
		assertEquals(WebViewActivity.class.getName(), shop.getComponent().getClassName());
		// The shop URL still begins with the built-in host, not tordalio.host, and must end with a
		// 32-hex-digit key; the credentials must be saved and a LOGIN_SUCCESS broadcast sent.
		assertTrue(shop.getStringExtra("url").matches("https://www\\.shop\\.example/.*&key=[0-9a-f]{32}"));
		InfoSharedPreferences prefs = InfoSharedPreferences.getSharedPreferences(RuntimeEnvironment.getApplication());
		assertEquals(mobile, prefs.getUserLoginName());
		assertEquals(password, prefs.getUserPassword());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(intent -> Constant.LOGIN_SUCCESS.equals(intent.getAction())));
	}

	private static void fill(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	private static void assertToast(Activity activity, int button, String toast) {
		activity.findViewById(button).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	private static String codeFor(String mobile) throws InterruptedException {
		// Each poll waits up to 10 seconds; lines for other numbers are consumed and dropped, and
		// for "code for 13800000001: 042317" the text after the last space, 042317, is returned.
		for (String line; (line = console.poll(10, TimeUnit.SECONDS)) != null;) {
			if (line.startsWith("code for " + mobile + ": ")) {
				return line.substring(line.lastIndexOf(' ') + 1);
			}
		}
		throw new AssertionError("no code for " + mobile);
	}

	/**
	 * Volley 在主线程回调：等待时让主线程的 looper 运行，最多 10 秒
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// 200 rounds of a 50 ms sleep plus a looper idle give the 10-second limit; the final
		// assert fails the test if the condition never held.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static int freePort() throws IOException {
		// Binding port 0 lets the OS pick an unused port; the socket closes on return so the port
		// is released for its next user.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}
}
