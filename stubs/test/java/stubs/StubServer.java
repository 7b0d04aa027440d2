/* Stand-in for the account and wallet API at StaticData.domain and the background host at StaticData.serverPath (servers that cannot be had here): a small in-memory server on a loopback port, that works every answer out of its own state. */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {
	private static final String BACKGROUND = "/background/mobile/android/";

	private final HttpServer server;
	private final File backgrounds = new File("stubs/background");
	private final SecureRandom random = new SecureRandom();

	/** Account id - 1 indexes each account's stored fields. */
	private final List<Map<String, String>> accounts = new ArrayList<Map<String, String>>();
	private final Map<String, Integer> tokens = new HashMap<String, Integer>();
	private final Map<Integer, String> passcodes = new HashMap<Integer, String>();
	/** Order number - 1 indexes each order's fields. */
	private final List<Map<String, String>> orders = new ArrayList<Map<String, String>>();
	private final List<Map<String, String>> localPayments = new ArrayList<Map<String, String>>();
	private boolean localPaymentPaid = false;
	/** The wallet's keys as com.jallelin.util.StaticData holds them when the server starts. */
	private final String sendKey = com.jallelin.util.StaticData.sendKey;
	private final String receiveKey = com.jallelin.util.StaticData.receiveKey;

	private StubServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts the server on a loopback port; 0 takes any free one. */
	public static StubServer start(int port) throws IOException {
		return new StubServer(port);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** Points the app's StaticData.domain and serverPath at this server. */
	public void point() {
		com.allelio.util.StaticData.domain = "http://127.0.0.1:" + port() + "/";
		com.allelio.util.StaticData.serverPath = com.allelio.util.StaticData.domain + BACKGROUND.substring(1);
	}

	public void stop() {
		server.stop(0);
	}

	/** The passcode last "sent" to that email, or null. */
	public synchronized String passcodeFor(String email) {
		Map<String, String> account = find("Email", email);
		return account == null ? null : passcodes.get(id(account));
	}

	/** For tests only: whether the local payment provider answers paid. */
	public synchronized void setLocalPaymentPaid(boolean paid) {
		localPaymentPaid = paid;
	}

	/** Each local payment asked for, with its fields and Status. */
	public synchronized List<Map<String, String>> localPayments() {
		return new ArrayList<Map<String, String>>(localPayments);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = new byte[0];
		int status = 404;
		try {
			if (path.startsWith(BACKGROUND)) {
				File image = new File(backgrounds, path.substring(BACKGROUND.length()));
				// Only files lying directly in stubs/background, resolved against the working
				// directory, are served, each labelled image/png whatever it holds. Anything else
				// gets a 404 with no body.
				if (image.getParentFile().equals(backgrounds) && image.isFile()) {
					body = Files.readAllBytes(image.toPath());
					status = 200;
					exchange.getResponseHeaders().set("Content-Type", "image/png");
				}
			} else {
				JSONObject reply = answer(path.substring(1), parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
				if (reply != null) {
					body = reply.toString().getBytes(StandardCharsets.UTF_8);
					status = 200;
					exchange.getResponseHeaders().set("Content-Type", "application/json");
				}
			}
		} catch (JSONException e) {
			status = 500;
		}
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private synchronized JSONObject answer(String endpoint, Map<String, String> form) throws JSONException {
		switch (endpoint) {
			case "api/Account/RegisterUser":
				return registerUser(form);
			case "api/Account/RequestToken":
				return requestToken(form);
			case "api/Account/RegisterSocialUser":
				return registerSocialUser(form);
			case "api/Account/RequestForgetPassword":
				return requestForgetPassword(form);
			case "api/Account/ForgetPassword":
				return forgetPassword(form);
			case "api/Account/ChangePassword":
				return changePassword(form);
			case "api/Account/GetUser":
				return getUser(form);
			case "api/Account/UpdateUser":
				return updateUser(form);
			case "api/Account/VerifyToken":
				return verifyToken(form);
			case "api/Wallet/InAppRequest":
				return inAppRequest(form);
			case "api/Wallet/InAppUpdateForPlayStore":
				return inAppUpdateForPlayStore(form);
			case "api/Wallet/LocalPayment":
				return localPayment(form);
			default:
				return null;
		}
	}

	private JSONObject registerUser(Map<String, String> form) throws JSONException {
		String username = value(form, "Username");
		String email = value(form, "Email");
		if (username.isEmpty() || email.isEmpty()) {
			return result(0, "Username and Email are required.");
		}
		if (find("Username", username) != null || find("Email", email) != null) {
			return result(0, "Username or Email is already taken.");
		}
		Map<String, String> account = new HashMap<String, String>(form);
		accounts.add(account);
		return signedIn(account);
	}

	private JSONObject requestToken(Map<String, String> form) throws JSONException {
		String username = value(form, "Username");
		String password = value(form, "Password");
		Map<String, String> account = find("Username", username);
		if (account == null) {
			account = find("Email", username);
		}
		if (account == null || password.isEmpty() || !password.equals(account.get("Password"))) {
			return result(0, "Wrong username or password.");
		}
		return signedIn(account);
	}

	private JSONObject registerSocialUser(Map<String, String> form) throws JSONException {
		String socialType = value(form, "SocialType");
		String socialId = value(form, "SocialID");
		if (socialId.isEmpty()) {
			return result(0, "SocialID is required.");
		}
		for (Map<String, String> account : accounts) {
			if (socialType.equals(account.get("SocialType")) && socialId.equals(account.get("SocialID"))) {
				return signedIn(account);
			}
		}
		Map<String, String> account = new HashMap<String, String>(form);
		accounts.add(account);
		return signedIn(account);
	}

	private JSONObject requestForgetPassword(Map<String, String> form) throws JSONException {
		if (form.containsKey("AccountID")) {
			// ChangePasswordService's form: the passcode sent before sets the new password.
			Map<String, String> account = byId(value(form, "AccountID"));
			if (account == null || !value(form, "PassCode").equals(passcodes.get(id(account)))) {
				return result(0, "Wrong account or passcode.");
			}
			account.put("Password", value(form, "Password"));
			passcodes.remove(id(account));
			return result(1, "Password changed.");
		}
		String email = value(form, "Email");
		Map<String, String> account = find("Email", email);
		if (account == null) {
			return result(0, "Unknown email.");
		}
		String passcode = String.format("%06d", random.nextInt(1000000));
		passcodes.put(id(account), passcode);
		// No mail is sent. The passcode is only printed to standard output and kept in passcodes,
		// where passcodeFor reads it back, though the reply says it was sent.
		System.out.println("[stub server] passcode for " + email + ": " + passcode);
		return result(1, "Passcode sent to " + email + ".");
	}

	private JSONObject forgetPassword(Map<String, String> form) throws JSONException {
		Map<String, String> account = find("Email", value(form, "Email"));
		if (account == null || !value(form, "Passcode").equals(passcodes.get(id(account)))) {
			return result(0, "Wrong email or passcode.");
		}
		account.put("Password", value(form, "NewPassword"));
		passcodes.remove(id(account));
		return result(1, "Password changed.");
	}

	private JSONObject changePassword(Map<String, String> form) throws JSONException {
		Map<String, String> account = byId(value(form, "AccountID"));
		if (account == null || !value(form, "CurrentPassword").equals(account.get("Password"))) {
			return result(0, "Wrong account or current password.");
		}
		account.put("Password", value(form, "NewPassword"));
		return result(1, "Password changed.");
	}

	private JSONObject getUser(Map<String, String> form) throws JSONException {
		Map<String, String> account = find("Username", value(form, "Username"));
		if (account == null) {
			return result(0, "Unknown user.");
		}
		JSONObject reply = result(id(account), "OK");
		for (Map.Entry<String, String> field : account.entrySet()) {
			if (!field.getKey().equals("Password")) {
				reply.put(field.getKey(), field.getValue());
			}
		}
		return reply;
	}

	private JSONObject updateUser(Map<String, String> form) throws JSONException {
		Map<String, String> account = byId(value(form, "IDAccount"));
		if (account == null) {
			return result(0, "Unknown account.");
		}
		account.putAll(form);
		account.remove("IDAccount");
		return result(1, "User updated.");
	}

	private JSONObject verifyToken(Map<String, String> form) throws JSONException {
		Integer id = tokens.get(value(form, "Token"));
		return id == null ? result(0, "Unknown token.") : result(id, "Token is valid.");
	}

	private JSONObject inAppRequest(Map<String, String> form) throws JSONException {
		String signed = value(form, "AccountID") + value(form, "ProductID") + value(form, "ServerID")
				+ value(form, "ItemID") + value(form, "Price") + sendKey;
		if (!md5(signed).equalsIgnoreCase(value(form, "HashKey"))) {
			return result(0, "Invalid HashKey.");
		}
		Map<String, String> order = new HashMap<String, String>(form);
		orders.add(order);
		int number = orders.size();
		return result(number, md5(number + receiveKey));
	}

	private JSONObject inAppUpdateForPlayStore(Map<String, String> form) throws JSONException {
		JSONArray data = new JSONArray();
		String number = value(form, "OrderNumber");
		Map<String, String> order = numbered(orders, number);
		if (order == null) {
			return new JSONObject().put("Result", false).put("Message", "Unknown order.").put("Data", data);
		}
		order.putAll(form);
		order.put("TimeStamp", String.valueOf(System.currentTimeMillis()));
		data.put(new JSONObject().put("Price", order.get("Price")).put("TimeStamp", order.get("TimeStamp"))
				.put("OrderNumber", number));
		return new JSONObject().put("Result", true).put("Message", "Order " + number + " updated.").put("Data", data);
	}

	private JSONObject localPayment(Map<String, String> form) throws JSONException {
		Map<String, String> payment = new HashMap<String, String>(form);
		localPayments.add(payment);
		// Whether a payment counts as paid depends only on the flag set through
		// setLocalPaymentPaid, never on a provider. Each call is recorded either way, and a paid
		// one answers with its 1-based position in localPayments.
		payment.put("Status", localPaymentPaid ? "paid" : "unpaid");
		return localPaymentPaid ? result(localPayments.size(), "Paid.") : result(0, "Payment not completed.");
	}

	private JSONObject signedIn(Map<String, String> account) throws JSONException {
		String token = UUID.randomUUID().toString();
		tokens.put(token, id(account));
		return result(id(account), token);
	}

	private Map<String, String> find(String field, String text) {
		for (Map<String, String> account : accounts) {
			if (!text.isEmpty() && text.equalsIgnoreCase(account.get(field))) {
				return account;
			}
		}
		return null;
	}

	private Map<String, String> byId(String id) {
		return numbered(accounts, id);
	}

	/** The entry numbered 1, 2, ... in its list, or null. */
	private static Map<String, String> numbered(List<Map<String, String>> list, String number) {
		return number.matches("[1-9][0-9]{0,8}") && Integer.parseInt(number) <= list.size()
				? list.get(Integer.parseInt(number) - 1) : null;
	}

	private int id(Map<String, String> account) {
		for (int i = 0; i < accounts.size(); i++) {
			if (accounts.get(i) == account) {
				return i + 1;
			}
		}
		return 0;
	}

	private static JSONObject result(int code, String message) throws JSONException {
		return new JSONObject().put("ResultCode", code).put("Message", message);
	}

	private static String value(Map<String, String> form, String key) {
		String value = form.get(key);
		return value == null ? "" : value;
	}

	private static Map<String, String> parseForm(String body) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
