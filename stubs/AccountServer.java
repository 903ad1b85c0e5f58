/*
 * Stand-in for the account server that the app talks to (URLManager), and for its SMS gateway:
 * a small in-memory replacement, not the real server. Start: java stubs/AccountServer.java PORT
 * It listens on localhost; the app finds it through -Dtordalio.host=http://localhost:PORT.
 * The SMS code of a mobile is printed here, on the console, in place of a text message.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountServer {

	private static final SecureRandom random = new SecureRandom();
	private static final Map<String, String> codes = new HashMap<>();//mobile -> last code
	private static final Map<String, String> passwords = new HashMap<>();//mobile -> password

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/api/", AccountServer::handle);
		server.start();
		System.out.println("listening on http://localhost:" + port);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String path = exchange.getRequestURI().getPath();
		String object = object(body, path.equals("/api/sign") ? "sign" : path.equals("/api/smsservice") ? "smsservice" : "register");
		String mobile = field(object, "mobile"), verify = field(object, "verify"), password = field(object, "password");
		String answer;
		switch (path) {
		case "/api/smsservice":
			answer = sms(mobile);
			break;
		case "/api/register":
			answer = register(mobile, verify, password, false);
			break;
		case "/api/recoverypassword":
			answer = register(mobile, verify, password, true);
			break;
		case "/api/sign":
			answer = sign(mobile, password);
			break;
		default:
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String sms(String mobile) {
		if (mobile == null || mobile.isEmpty()) {
			return answer(1, "手机号不能为空", null);
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(mobile, code);
		System.out.println("code for " + mobile + ": " + code);
		return answer(0, "ok", null);
	}

	/**
	 * Registers a new mobile, or, for recovery, sets a known mobile's new password; both need its last code.
	 */
	private static String register(String mobile, String verify, String password, boolean recovery) {
		if (mobile == null || verify == null || !verify.equals(codes.get(mobile))) {
			return answer(2, "验证码不正确", null);
		} else if (password == null || password.isEmpty()) {
			return answer(3, "密码不能为空", null);
		} else if (recovery != passwords.containsKey(mobile)) {
			return answer(4, recovery ? "该手机号未注册" : "该手机号已注册", null);
		}
		codes.remove(mobile);
		passwords.put(mobile, password);
		return answer(0, "ok", newKey());
	}

	private static String sign(String mobile, String password) {
		if (mobile == null || password == null || !password.equals(passwords.get(mobile))) {
			return answer(5, "手机号或密码不正确", null);
		}
		return answer(0, "ok", newKey());
	}

	private static String newKey() {
		return String.format("%032x", new java.math.BigInteger(128, random));
	}

	private static String answer(int errcode, String errmsg, String key) {
		return "{\"errcode\":" + errcode + ",\"errmsg\":\"" + errmsg + "\"" + (key == null ? "" : ",\"key\":\"" + key + "\"") + "}";
	}

	/**
	 * The inside of the object that the body holds under envelope, or null.
	 */
	private static String object(String body, String envelope) {
		Matcher object = Pattern.compile("^\\s*\\{\\s*\"" + envelope + "\"\\s*:\\s*\\{(.*)\\}\\s*\\}\\s*$", Pattern.DOTALL).matcher(body);
		return object.matches() ? object.group(1) : null;
	}

	/**
	 * The string field name of that object, or null.
	 */
	private static String field(String object, String name) {
		if (object == null) {
			return null;
		}
		Matcher value = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(object);
		return value.find() ? unescape(value.group(1)) : null;
	}

	private static String unescape(String s) {
		Matcher escape = Pattern.compile("\\\\(u[0-9a-fA-F]{4}|.)").matcher(s);
		StringBuilder out = new StringBuilder();
		while (escape.find()) {
			String e = escape.group(1);
			int control = "btnfr".indexOf(e.charAt(0));
			String c = e.length() > 1 ? String.valueOf((char) Integer.parseInt(e.substring(1), 16))
					: control >= 0 ? "\b\t\n\f\r".substring(control, control + 1) : e;
			escape.appendReplacement(out, Matcher.quoteReplacement(c));
		}
		return escape.appendTail(out).toString();
	}
}
