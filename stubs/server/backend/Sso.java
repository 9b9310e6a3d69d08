// Stand-in for the single-sign-on service and the session's answers of the back end: the accounts
// (one configured account, USERNAME/PASSWORD until setAccount, and those registered), the form posts
// of ui/LoginActivity (/sso/api/login), ui/PinLoginActivity (/sso/api/pinlogin) and util/UIUtils'
// logout (/sso/api/logout), each answered with the browser's redirect and the "ssoid" session cookie;
// the registration page of ui/RegisterActivity (/register, ending logged in on /sport); the account
// of the session (/sso/api/account, service/AccountInfoAsyncTask), the session ping (/rest/v1/ping)
// and the reality check (/rest/api/realityCheck/checkTimer|continue|stop, service/RealityCheckHelper)
// counting the session's play time and its profit or loss (the balance's change since the login).
package server.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * Accounts are kept by user name and sessions by a random ssoid. Every successful login or
 * registration goes through logIn. logIn calls startSession to record the start time, the reality
 * check's start and the balance at that moment. It then redirects with the ssoid cookie and a
 * random ott parameter added to the target URL. setAccount drops the previous configured account
 * from the map, but registered accounts stay. checkTimer measures the time since checkFrom against
 * the interval, continue resets checkFrom, and stop ends the session. Played time and the interval
 * are reported in whole minutes, so 150000 ms of play reports 2.
 */
public class Sso {
	public static final String USERNAME = "player";
	public static final String PASSWORD = "secret1";

	/** An account, and the device id and PIN hash of its PIN login when it has one. */
	private static final class User {
		final String accountId = UUID.randomUUID().toString();
		String username, password, udi, pinHash;
	}

	/** A logged-in session: its account, its start, the reality check's last start, the balance at the start. */
	private static final class Session {
		User user;
		long start, checkFrom;
		BigDecimal balance;
	}

	private final Map<String, User> mUsers = new ConcurrentHashMap<String, User>();
	private final Map<String, Session> mSessions = new ConcurrentHashMap<String, Session>();
	private final Supplier<BigDecimal> mBalance;
	private volatile User mConfigured;
	private volatile long mRealityCheckMillis = 60 * 60 * 1000;

	/** balance: the player's balance now, whose change during a session is its profit or loss. */
	public Sso(Supplier<BigDecimal> balance) {
		mBalance = balance;
		setAccount(USERNAME, PASSWORD);
	}

	/** The configured account's user name and password. */
	public void setAccount(String username, String password) {
		if (mConfigured != null) {
			mUsers.remove(mConfigured.username);
		}
		mConfigured = addAccount(username, password);
	}

	/** Turns on the account's PIN login from the device udi with the PIN hash the app's PIN setup sends. */
	public void setPin(String username, String udi, String pinHash) {
		mUsers.get(username).udi = udi;
		mUsers.get(username).pinHash = pinHash;
	}

	/** Whether the account exists and has this password. */
	public boolean isPassword(String username, String password) {
		User user = mUsers.get(username);
		return user != null && user.password.equals(password);
	}

	/** Play time after which the reality check expires; below 0 the check is disabled. */
	public void setRealityCheckInterval(long millis) {
		mRealityCheckMillis = millis;
	}

	/** The user name logged in with the ssoid, or null. */
	public String sessionUser(String ssoid) {
		Session session = ssoid == null ? null : mSessions.get(ssoid);
		return session == null ? null : session.user.username;
	}

	private User addAccount(String username, String password) {
		User user = new User();
		user.username = username;
		user.password = password;
		mUsers.put(username, user);
		return user;
	}

	void register(Map<String, HttpHandler> handlers) {
		handlers.put("/sso/api/login", exchange -> {
			Map<String, String> form = form(exchange);
			User user = mUsers.get(form.get("username"));
			if (user == null || !user.password.equals(form.get("password"))) {
				redirect(exchange, "/sso/login?errorCode=INVALID_USERNAME_OR_PASSWORD", null);
			} else {
				logIn(exchange, user, form.get("url"));
			}
		});
		handlers.put("/sso/api/pinlogin", exchange -> {
			Map<String, String> form = form(exchange);
			User user = null;
			for (User each : mUsers.values()) {
				if (each.udi != null && each.udi.equals(form.get("udi"))) {
					user = each;
				}
			}
			if (user == null) {
				redirect(exchange, "/sso/login", null);
			} else if (!user.pinHash.equals(form.get("pinHash"))) {
				redirect(exchange, "/sso/pinlogin?errorCode=INVALID_PIN", null);
			} else {
				logIn(exchange, user, form.get("url"));
			}
		});
		handlers.put("/sso/api/logout", exchange -> {
			String url = form(exchange).get("url");
			String ssoid = ssoid(exchange);
			if (ssoid != null) {
				mSessions.remove(ssoid);
			}
			redirect(exchange, url, "ssoid=; Path=/; Max-Age=0");
		});
		handlers.put("/sso/login", exchange -> page(exchange, "<form method=\"post\" action=\"/sso/api/login\">"
				+ "User name <input name=\"username\"> Password <input name=\"password\" type=\"password\"><input type=\"submit\"></form>"));
		handlers.put("/register", exchange -> {
			Map<String, String> form = form(exchange);
			String username = form.get("username"), password = form.get("password");
			if (!"POST".equals(exchange.getRequestMethod())) {
				page(exchange, "<form method=\"post\" action=\"/register\">User name <input name=\"username\"> Password "
						+ "<input name=\"password\" type=\"password\"><input type=\"submit\" value=\"Join\"></form>");
			} else if (username == null || username.isEmpty() || password == null || password.isEmpty() || mUsers.containsKey(username)) {
				page(exchange, "<p>Choose another user name and a password.</p><a href=\"/register\">Back</a>");
			} else {
				logIn(exchange, addAccount(username, password), "/sport");
			}
		});
		handlers.put("/sso/api/account", exchange -> {
			User user = mSessions.get(ssoid(exchange)).user;
			json(exchange, "{\"accountId\":\"" + user.accountId + "\",\"username\":\"" + user.username + "\"}");
		});
		handlers.put("/rest/v1/ping", exchange -> BackendServer.send(exchange, 200, "application/xml",
				"<login><code>OK</code><credentialCheck>LOGIN_SUCCESS</credentialCheck><userStatus>ACTIVE</userStatus></login>"
						.getBytes(StandardCharsets.UTF_8)));
		handlers.put("/rest/api/realityCheck/checkTimer", exchange -> {
			Session session = mSessions.get(ssoid(exchange));
			long now = System.currentTimeMillis();
			if (mRealityCheckMillis < 0) {
				json(exchange, "{\"status\":\"DISABLED\"}");
			} else if (now - session.checkFrom < mRealityCheckMillis) {
				json(exchange, "{\"status\":\"ACTIVE\"}");
			} else {
				json(exchange, "{\"status\":\"EXPIRED\",\"details\":{\"playedTime\":" + (now - session.start) / 60000
						+ ",\"profitAndLoss\":" + mBalance.get().subtract(session.balance) + ",\"timer\":" + mRealityCheckMillis / 60000 + "}}");
			}
		});
		handlers.put("/rest/api/realityCheck/continue", exchange -> {
			mSessions.get(ssoid(exchange)).checkFrom = System.currentTimeMillis();
			json(exchange, "{\"status\":\"ACTIVE\"}");
		});
		handlers.put("/rest/api/realityCheck/stop", exchange -> {
			mSessions.remove(ssoid(exchange));
			json(exchange, "{\"status\":\"DISABLED\"}");
		});
	}

	/** Whether the request may be answered: the session's paths need a live session's cookie. */
	boolean admits(HttpExchange exchange) {
		String path = exchange.getRequestURI().getPath();
		boolean needsSession = path.equals("/sso/api/account") || path.startsWith("/rest/") && !path.startsWith("/rest/v1/channels/");
		return !needsSession || mSessions.containsKey(String.valueOf(ssoid(exchange)));
	}

	/** Starts a session of the account, as a login does, and returns its ssoid. */
	public String startSession(String username) {
		Session session = new Session();
		session.user = mUsers.get(username);
		session.start = session.checkFrom = System.currentTimeMillis();
		session.balance = mBalance.get();
		String ssoid = UUID.randomUUID().toString();
		mSessions.put(ssoid, session);
		return ssoid;
	}

	/** Starts a session for the user and sends the browser on to url with a one-time token. */
	private void logIn(HttpExchange exchange, User user, String url) throws IOException {
		String cookie = "ssoid=" + startSession(user.username) + "; Path=/";
		redirect(exchange, url + (url.contains("?") ? "&" : "?") + "ott=" + UUID.randomUUID(), cookie);
	}

	private static String ssoid(HttpExchange exchange) {
		String cookies = exchange.getRequestHeaders().getFirst("Cookie");
		for (String cookie : cookies == null ? new String[0] : cookies.split(";")) {
			if (cookie.trim().startsWith("ssoid=")) {
				return cookie.trim().substring(6);
			}
		}
		return null;
	}

	/** The form of a POST body, or of a GET's query. */
	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		String data = "POST".equals(exchange.getRequestMethod())
				? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
				: exchange.getRequestURI().getRawQuery();
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : data == null ? new String[0] : data.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static void redirect(HttpExchange exchange, String location, String cookie) throws IOException {
		if (cookie != null) {
			exchange.getResponseHeaders().add("Set-Cookie", cookie);
		}
		exchange.getResponseHeaders().set("Location", location);
		exchange.sendResponseHeaders(302, -1);
		exchange.close();
	}

	private static void page(HttpExchange exchange, String body) throws IOException {
		BackendServer.send(exchange, 200, "text/html", ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}

	private static void json(HttpExchange exchange, String body) throws IOException {
		BackendServer.send(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
	}
}
