// Stand-in for the back end's account records and payment pages, from what the account did on Bets.java:
// the bet history (/rest/v1/bet/history, handler/BetHistoryHandler: the settled bets), the account
// statement (/rest/v1/account/statement, handler/AccountStatementHandler: settlements, transfers and
// the bonus items the account holds, a welcome bonus credited at start until setBonuses), both newest
// first, from placedDateStart to placedDateEnd (yyyy-MM-dd-HH:mm, UTC, as ui/BettingHistoryActivity
// sends them) and paged: startRecord is the first record's index (from 0), recordCount (default 50) how
// many, endRecord (exclusive) a bound; the answer's end is the index after its last record.
// The deposit and withdraw pages (/deposit, /withdraw) stand in for the payment service, which is not
// rebuilt: their form takes no money and sends the browser to the address that closes ui/DepositActivity
// and ui/WithdrawActivity, the payment left unpaid. /faq is a plain page of answers.
package server.backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Function;
import java.util.function.ToLongFunction;

/**
 * Both record answers gather their records first and then pass them to page. page keeps the
 * records inside the date window, sorts them newest first and cuts out the requested slice. It
 * wraps the slice in an XML root that gives the currency, start, end and total. placedDateEnd
 * names a minute's start, so 59999 ms are added: an end of 12:30 takes records up to 12:30:59.999.
 * With 120 records, startRecord 100 and the default count, end is min(120, 150), which is 120, so
 * records 100 to 119 are returned. Bonus entries are numbered upward from BONUS_REF and are added
 * after the bets' statement, each with the running total of the bonuses alone.
 */
public class Statement {
	/** The address whose loading closes the deposit and withdraw screens. */
	public static final String CLOSE_URL = "http://www.sportsbook.example/sport";
	private static final long BONUS_REF = 900000000L;

	private final Bets mBets;
	private final String mChannelId;
	private volatile List<Bets.Entry> mBonuses = new ArrayList<Bets.Entry>();

	public Statement(Bets bets, String channelId) {
		mBets = bets;
		mChannelId = channelId;
		setBonuses("BONUS_ACCEPTED", "5.00");
	}

	/** The bonus items the account holds, credited now in the order given: payment type, amount, ...;
	 * each item's balance is the bonuses' sum so far. */
	public void setBonuses(String... typesAndAmounts) {
		List<Bets.Entry> bonuses = new ArrayList<Bets.Entry>();
		BigDecimal balance = BigDecimal.ZERO;
		for (int i = 0; i < typesAndAmounts.length; i += 2) {
			Bets.Entry entry = new Bets.Entry();
			entry.refNo = BONUS_REF + bonuses.size() + 1;
			entry.time = System.currentTimeMillis();
			entry.kind = typesAndAmounts[i];
			entry.amount = new BigDecimal(typesAndAmounts[i + 1]);
			entry.balance = balance = balance.add(entry.amount);
			bonuses.add(entry);
		}
		mBonuses = bonuses;
	}

	void answerFaq(HttpExchange exchange) throws IOException {
		BackendServer.send(exchange, 200, "text/html", ("<html><body><h1>FAQs</h1><p>Back a hand to win at its price; lay it"
				+ " to take the bet.</p><p>Transfer funds between your main and games wallets.</p></body></html>").getBytes(StandardCharsets.UTF_8));
	}

	/** The deposit or withdraw page; its form's post takes no money and goes to CLOSE_URL. */
	void answerPayment(HttpExchange exchange) throws IOException {
		String title = exchange.getRequestURI().getPath().substring(1);
		if ("POST".equals(exchange.getRequestMethod())) {
			exchange.getResponseHeaders().set("Location", CLOSE_URL);
			BackendServer.send(exchange, 303, "text/plain", "Unpaid".getBytes(StandardCharsets.UTF_8));
			return;
		}
		BackendServer.send(exchange, 200, "text/html", ("<html><body><h1>" + title + "</h1><p>Payments are not taken here.</p>"
				+ "<form method=\"post\" action=\"" + exchange.getRequestURI().getPath() + "\"><input name=\"amount\"/>"
				+ "<input type=\"submit\" value=\"" + title + "\"/></form></body></html>").getBytes(StandardCharsets.UTF_8));
	}

	/** The records from placedDateStart to placedDateEnd, newest first, a page of them; an error answer when a date is not one. */
	private static <T> String page(Map<String, String> query, List<T> records, ToLongFunction<T> time, Function<T, String> item, String root) {
		long from, to;
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH:mm");
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			from = query.containsKey("placedDateStart") ? format.parse(query.get("placedDateStart")).getTime() : 0;
			to = query.containsKey("placedDateEnd") ? format.parse(query.get("placedDateEnd")).getTime() + 59999 : Long.MAX_VALUE;
		} catch (ParseException e) {
			return "<error><errorCode>INVALID_START_DATE</errorCode></error>";
		}
		records.removeIf(record -> time.applyAsLong(record) < from || time.applyAsLong(record) > to);
		// Records come oldest first: reversed, those of the same time stay newest first.
		Collections.reverse(records);
		records.sort(Comparator.comparingLong(time).reversed());
		int start = Integer.parseInt(query.getOrDefault("startRecord", "0"));
		int end = Math.min(records.size(), Math.min(start + Integer.parseInt(query.getOrDefault("recordCount", "50")),
				Integer.parseInt(query.getOrDefault("endRecord", String.valueOf(Integer.MAX_VALUE)))));
		StringBuilder xml = new StringBuilder("<" + root + " currency=\"" + Account.CURRENCY + "\" start=\"" + start
				+ "\" end=\"" + Math.max(start, end) + "\" total=\"" + records.size() + "\">");
		for (int i = start; i < end; i++) {
			xml.append(item.apply(records.get(i)));
		}
		return xml.append("</" + root + ">").toString();
	}

	private String market(Bets.Bet bet) {
		return "<marketReference><marketId>" + bet.marketId + "</marketId><channelId>" + mChannelId
				+ "</channelId><channelName>Texas Hold'em</channelName></marketReference>";
	}

	/** The settled bets with a matched part: their profit or loss and result. */
	void answerHistory(HttpExchange exchange) throws IOException {
		Map<String, String> query = Bets.query(exchange);
		List<Bets.Bet> settled = new ArrayList<Bets.Bet>();
		for (Bets.Bet bet : mBets.bets()) {
			if (bet.profitLoss != null && mChannelId.equals(query.getOrDefault("channelId", mChannelId))) {
				settled.add(bet);
			}
		}
		Bets.answer(exchange, page(query, settled, bet -> bet.placed, bet -> "<betHistoryItem><betId>" + bet.id + "</betId><bidType>"
				+ (bet.back ? "BACK" : "LAY") + "</bidType><placedDate>" + Instant.ofEpochMilli(bet.placed) + "</placedDate><price>"
				+ bet.price + "</price><size>" + bet.matched + "</size><selectionReference>" + market(bet) + "<selectionId>" + bet.selectionId
				+ "</selectionId><selectionName>Hand " + (bet.hand + 1) + "</selectionName></selectionReference><averagePriceMatched>"
				+ bet.priceMatched + "</averagePriceMatched><profitLoss>" + bet.profitLoss + "</profitLoss><winLose>" + bet.winLose
				+ "</winLose></betHistoryItem>", "betHistory"));
	}

	/** Settlements (a bet's description), transfers and bonus items (their payment type), with the balance after each. */
	void answerStatement(HttpExchange exchange) throws IOException {
		List<Bets.Entry> entries = mBets.statement();
		entries.addAll(mBonuses);
		Bets.answer(exchange, page(Bets.query(exchange), entries, entry -> entry.time, entry -> "<item refNo=\"" + entry.refNo
				+ "\"><settledDate>" + Instant.ofEpochMilli(entry.time) + "</settledDate><placedDate>"
				+ Instant.ofEpochMilli(entry.bet == null ? entry.time : entry.bet.placed) + "</placedDate><accountStatementDescription>"
				+ (entry.bet == null ? "<paymentType>" + entry.kind + "</paymentType>" : "<selectionReference><size>" + entry.bet.matched
						+ "</size><averagePrice>" + entry.bet.priceMatched + "</averagePrice><winLose>" + entry.bet.winLose + "</winLose><bidType>"
						+ (entry.bet.back ? "BACK" : "LAY") + "</bidType></selectionReference>" + market(entry.bet))
				+ "</accountStatementDescription><amount>" + entry.amount + "</amount><balance>" + entry.balance + "</balance></item>",
				"accountStatement"));
	}
}
