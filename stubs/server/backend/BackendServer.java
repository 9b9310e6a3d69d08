// Stand-in for the game's back end: plain HTTP on 127.0.0.1 answering what the app's start asks,
// the reachability probe on each environment's base_url (util/NetChecker), the versions file
// (util/InAppUpgradeCheck), the upgrade file (ui/InAppUpgradeActivity; a placeholder, not an APK) and
// the remote app configuration (MainFragmentActivity: promoHub, push; both false until setAppConfig);
// the live game (Game.java), the account's funds (Account.java) and the promotions (Promotions.java) on
// their paths; the bets and transfers on the account (Bets.java), its bet history, statement and payment
// pages (Statement.java); the sign-on, the accounts and their
// sessions (Sso.java; the session's paths answer 401 without its cookie).
// Start from the project's root (it reads the app's version and game id from src/main/assets/environments.properties):
//   java -cp target/classes:<protobuf-java-2.5.0.jar> server.backend.BackendServer [port [windowMillis pauseMillis]]
// (default port 8765; the game's betting windows last 10000 ms and its pauses 3000 ms); main also
// starts the push stand-in with the back end's MCS and PNS service topics (PushServices.java) on 8766
// or in-process: new BackendServer().start(port), port 0 = any free port; stop() ends it.
package server.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import server.push.PushServer;

public class BackendServer {
	public static final int DEFAULT_PORT = 8765;

	/** The answers by request path; any other path is a 404. */
	private final Map<String, HttpHandler> mHandlers = new HashMap<String, HttpHandler>();
	private HttpServer mServer;
	private volatile String mMinVersion;
	private volatile String mCurrentVersion;
	private volatile byte[] mUpgradeFile;
	private volatile String mAppConfig = "{\"promoHub\":false,\"push\":false}";
	public final Game game;
	public final Account account = new Account();
	public final Promotions promotions = new Promotions();
	public final Bets bets;
	public final Statement statement;
	/** The accounts and their sessions; a session's profit or loss is the games balance's change. */
	public final Sso sso = new Sso(account::games);

	/** The versions file names the app's current version, asking for no upgrade, until setVersions. */
	public BackendServer() throws IOException {
		Properties settings = new Properties();
		InputStream in = new FileInputStream("src/main/assets/environments.properties");
		settings.load(in);
		in.close();
		mMinVersion = mCurrentVersion = settings.getProperty("1.version");
		mUpgradeFile = ("Placeholder upgrade file, app version " + mCurrentVersion + "\n").getBytes(StandardCharsets.UTF_8);
		mHandlers.put("/", exchange -> send(exchange, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8)));
		mHandlers.put("/versions.json", exchange -> send(exchange, 200, "application/json",
				("{\"min.version\":\"" + mMinVersion + "\",\"current.version\":\"" + mCurrentVersion + "\"}")
						.getBytes(StandardCharsets.UTF_8)));
		mHandlers.put("/upgrade.apk", exchange -> send(exchange, 200, "application/vnd.android.package-archive", mUpgradeFile));
		mHandlers.put("/app-config.json", exchange -> send(exchange, 200, "application/json", mAppConfig.getBytes(StandardCharsets.UTF_8)));
		game = new Game(settings.getProperty("1.game_id"), 10000, 3000);
		bets = new Bets(game, account, settings.getProperty("1.game_id"));
		mHandlers.put("/rest/v1/channels/" + settings.getProperty("1.game_id") + "/snapshot", bets::answerChannel);
		mHandlers.put("/rest/v1/bet/order", bets::answerOrder);
		mHandlers.put("/rest/v1/bet/snapshot", bets::answerSnapshot);
		mHandlers.put("/rest/v1/account/transferOrder", bets::answerTransfer);
		statement = new Statement(bets, settings.getProperty("1.game_id"));
		mHandlers.put("/rest/v1/bet/history", statement::answerHistory);
		mHandlers.put("/rest/v1/account/statement", statement::answerStatement);
		mHandlers.put("/deposit", statement::answerPayment);
		mHandlers.put("/withdraw", statement::answerPayment);
		mHandlers.put("/faq", statement::answerFaq);
		mHandlers.put("/rest/v1/account/snapshot", account::answerGames);
		mHandlers.put("/rest/v1/account/valtero/snapshot", account::answerMain);
		mHandlers.put("/promotions.json", promotions::answerList);
		mHandlers.put("/promotion.png", promotions::answerImage);
		sso.register(mHandlers);
	}

	/** min.version: an app below it must upgrade; current.version: an app below it is advised to. */
	public void setVersions(String minVersion, String currentVersion) {
		mMinVersion = minVersion;
		mCurrentVersion = currentVersion;
	}

	/** What the remote app configuration turns on: the promotions hub, push notifications. */
	public void setAppConfig(boolean promoHub, boolean push) {
		mAppConfig = "{\"promoHub\":" + promoHub + ",\"push\":" + push + "}";
	}

	public void setUpgradeFile(byte[] content) {
		mUpgradeFile = content;
	}

	/** Listens on 127.0.0.1:port and returns the port bound. */
	public int start(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mServer.createContext("/", exchange -> {
			HttpHandler handler = mHandlers.get(exchange.getRequestURI().getPath());
			if (handler == null) {
				send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			} else if (!sso.admits(exchange)) {
				send(exchange, 401, "text/plain", "Not logged in".getBytes(StandardCharsets.UTF_8));
			} else {
				handler.handle(exchange);
			}
		});
		mServer.start();
		return mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		BackendServer server = new BackendServer();
		if (args.length > 2) {
			server.game.setTiming(Long.parseLong(args[1]), Long.parseLong(args[2]));
		}
		int port = server.start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		System.out.println("Stand-in back end on http://127.0.0.1:" + port + "/");
		PushServer push = new PushServices(server.sso).addTo(new PushServer()).start(PushServer.DEFAULT_PORT);
		System.out.println("Push stand-in with the MCS and PNS service topics on dpt://127.0.0.1:" + push.port());
	}
}
