// Stand-in for the back end's betting and transfers on the account (Account.java) against the live
// game (Game.java): the bet order (/rest/v1/bet/order, handler/BetOrderHandler: places and cancels
// bets), the bet snapshot (/rest/v1/bet/snapshot, handler/BetSnapshotHandler: the open bets by
// betStatus Matched|Unmatched|Active, startRecord/endRecord, channelId), the transfer order
// (/rest/v1/account/transferOrder, handler/TransferOrderHandler) and the channel snapshot with the
// account's profit or loss on each hand (Game's snapshot plus <profitLoss>).
// A bet is matched, up to the price's liquidity, when its price is at least as good as the market's
// (back: at or under the back price; lay: at or over the lay price), at the market's price; the rest
// waits unmatched and is matched when the price comes to it, until cancelled or the game settles.
// Stakes (back) and liabilities (lay) are the exposure held from the games balance; a settled game
// pays the matched bets' profit or loss into it (a dead heat splits the stake among the winners).
// The bets (bets()) and the money movements (statement()) stay on record for the history and statement.
package server.backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Bets {
	/** A bet: its matched part (matched > 0) and the part still waiting (size - matched). */
	public static final class Bet {
		public long id, marketId, selectionId, placed, matchedAt, settledAt;
		public int hand, round;
		public boolean back;
		public BigDecimal price, size, matched = BigDecimal.ZERO, priceMatched = BigDecimal.ZERO, profitLoss;
		/** WON, LOST or TIED once settled; LAPSED or CANCELLED when nothing was matched; null while open. */
		public String winLose;

		BigDecimal liability() {
			BigDecimal waiting = size.subtract(matched);
			return back ? size : matched.multiply(priceMatched.subtract(BigDecimal.ONE)).add(waiting.multiply(price.subtract(BigDecimal.ONE)));
		}

		/** The matched part's profit or loss when the hand has the result; winners = hands sharing a dead heat. */
		BigDecimal profit(String result, int winners) {
			BigDecimal backProfit = "WINNER".equals(result) ? matched.multiply(priceMatched.subtract(BigDecimal.ONE))
					: "LOSER".equals(result) ? matched.negate()
					: matched.multiply(priceMatched).divide(BigDecimal.valueOf(winners), 2, RoundingMode.HALF_UP).subtract(matched);
			return (back ? backProfit : backProfit.negate()).setScale(2, RoundingMode.HALF_UP);
		}
	}

	/** A movement of the games balance: SETTLED (a bet's profit or loss), DEPOSIT or WITHDRAWAL (a transfer). */
	public static final class Entry {
		public long refNo, time;
		public String kind;
		public BigDecimal amount, balance;
		public Bet bet;
	}

	private final Game mGame;
	private final Account mAccount;
	private final String mChannelId;
	private final List<Bet> mBets = new ArrayList<Bet>();
	private final List<Entry> mStatement = new ArrayList<Entry>();
	private long mNextId = 1;

	public Bets(Game game, Account account, String channelId) {
		mGame = game;
		mAccount = account;
		mChannelId = channelId;
		game.setOnSettled(this::settle);
	}

	/** Every bet placed, settled or not, in the order placed. */
	public List<Bet> bets() {
		synchronized (mGame) {
			return new ArrayList<Bet>(mBets);
		}
	}

	/** Every settlement and transfer, oldest first. */
	public List<Entry> statement() {
		synchronized (mGame) {
			return new ArrayList<Entry>(mStatement);
		}
	}

	private static BigDecimal[] market(Game game, int hand) {
		double chance = game.chance(hand);
		return new BigDecimal[] { new BigDecimal(Game.price(chance, 0.02)), new BigDecimal(Game.price(chance, -0.02)),
				BigDecimal.valueOf(10 + 500 * chance).setScale(2, RoundingMode.HALF_UP) };
	}

	/** Matches what the market's prices now reach of the waiting bets on the current market. */
	private void matchWaiting() {
		if (!"ACTIVE".equals(mGame.marketStatus())) {
			return;
		}
		for (Bet bet : mBets) {
			if (bet.winLose == null && bet.marketId == mGame.marketId() && bet.matched.signum() == 0) {
				BigDecimal[] market = market(mGame, bet.hand);
				BigDecimal offered = bet.back ? market[0] : market[1];
				if (bet.back ? bet.price.compareTo(offered) <= 0 : bet.price.compareTo(offered) >= 0) {
					bet.matched = bet.size.min(market[2]);
					bet.priceMatched = offered;
					bet.matchedAt = System.currentTimeMillis();
				}
			}
		}
		exposure();
	}

	private void exposure() {
		BigDecimal exposure = BigDecimal.ZERO;
		for (Bet bet : mBets) {
			exposure = bet.winLose == null ? exposure.add(bet.liability()) : exposure;
		}
		mAccount.setExposure(exposure.setScale(2, RoundingMode.HALF_UP));
	}

	private void settle(long marketId, String[] results) {
		synchronized (mGame) {
			int winners = 0;
			for (String result : results) {
				winners += "TIED_DEAD_HEAT".equals(result) ? 1 : 0;
			}
			for (Bet bet : mBets) {
				if (bet.winLose == null && bet.marketId == marketId) {
					bet.settledAt = System.currentTimeMillis();
					if (bet.matched.signum() == 0) {
						bet.winLose = "LAPSED";
						continue;
					}
					bet.profitLoss = bet.profit(results[bet.hand], winners);
					bet.winLose = bet.profitLoss.signum() > 0 ? "WON" : bet.profitLoss.signum() < 0 ? "LOST" : "TIED";
					record("SETTLED", mAccount.addGames(bet.profitLoss), bet);
				}
			}
			exposure();
		}
	}

	private void record(String kind, BigDecimal[] amountAndBalance, Bet bet) {
		Entry entry = new Entry();
		entry.refNo = mStatement.size() + 1;
		entry.time = System.currentTimeMillis();
		entry.kind = kind;
		entry.amount = amountAndBalance[0];
		entry.balance = amountAndBalance[1];
		entry.bet = bet;
		mStatement.add(entry);
	}

	private static Document parse(HttpExchange exchange) throws IOException {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(exchange.getRequestBody().readAllBytes()));
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private static String text(Element parent, String tag) {
		NodeList nodes = parent.getElementsByTagName(tag);
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
	}

	static void answer(HttpExchange exchange, String xml) throws IOException {
		BackendServer.send(exchange, 200, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
	}

	/** The bet order: each betPlace placed (or refused with its result code), each betCancel's waiting part cancelled. */
	void answerOrder(HttpExchange exchange) throws IOException {
		Element order = parse(exchange).getDocumentElement();
		StringBuilder xml = new StringBuilder("<responseBetOrder>");
		synchronized (mGame) {
			matchWaiting();
			NodeList places = order.getElementsByTagName("betPlace");
			for (int i = 0; i < places.getLength(); i++) {
				Element place = (Element) places.item(i);
				Bet bet = new Bet();
				bet.back = "BACK".equals(text(place, "bidType"));
				bet.price = new BigDecimal(text(place, "price"));
				bet.size = new BigDecimal(text(place, "size"));
				bet.selectionId = Long.parseLong(text(place, "selectionId"));
				bet.marketId = Long.parseLong(order.getAttribute("marketId"));
				bet.round = Integer.parseInt(order.getAttribute("round"));
				bet.hand = (int) (bet.selectionId - bet.marketId * 10);
				String code = bet.marketId != mGame.marketId() ? "GAME_DOES_NOT_EXIST_OR_STALE"
						: !"ACTIVE".equals(mGame.marketStatus()) || bet.round != mGame.round() ? "BETTING_ROUND_STALE"
						: bet.hand < 0 || bet.hand > 3 ? "INVALID_SELECTION"
						: bet.size.signum() <= 0 || bet.price.compareTo(new BigDecimal("1.01")) < 0 ? "INVALID_SIZE_OR_PRICE"
						: bet.liability().compareTo(mAccount.available()) > 0 ? "EXPOSURE_OR_AVAILABLE_BALANCE_EXCEEDED" : "OK";
				if ("OK".equals(code)) {
					bet.id = mNextId++;
					bet.placed = System.currentTimeMillis();
					mBets.add(bet);
					matchWaiting();
				}
				xml.append("<betPlacementResult><betId>" + bet.id + "</betId><resultCode>" + code + "</resultCode></betPlacementResult>");
			}
			NodeList cancels = order.getElementsByTagName("betCancel");
			for (int i = 0; i < cancels.getLength(); i++) {
				long id = Long.parseLong(text((Element) cancels.item(i), "betId"));
				String code = "UNMATCHED_BET_NOT_FOUND";
				for (Bet bet : mBets) {
					if (bet.id == id && bet.winLose == null && bet.size.compareTo(bet.matched) > 0) {
						bet.size = bet.matched;
						bet.winLose = bet.matched.signum() == 0 ? "CANCELLED" : null;
						code = "REMAINING_CANCELLED";
					}
				}
				xml.append("<betCancelResult><betId>" + id + "</betId><resultCode>" + code + "</resultCode></betCancelResult>");
			}
			exposure();
		}
		answer(exchange, xml.append("</responseBetOrder>").toString());
	}

	static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return query;
	}

	private String item(Bet bet, BigDecimal size, boolean matchedPart) {
		return "<betSnapshotItem><betId>" + bet.id + "</betId><bidType>" + (bet.back ? "BACK" : "LAY") + "</bidType><placedDate>"
				+ Instant.ofEpochMilli(bet.placed) + "</placedDate>" + (matchedPart ? "<matchedDate>" + Instant.ofEpochMilli(bet.matchedAt) + "</matchedDate>" : "")
				+ "<price>" + bet.price + "</price><size>" + size + "</size><selectionReference><marketReference><marketId>" + bet.marketId
				+ "</marketId><channelId>" + mChannelId + "</channelId><channelName>Texas Hold'em</channelName></marketReference><selectionId>"
				+ bet.selectionId + "</selectionId><selectionName>Hand " + (bet.hand + 1) + "</selectionName></selectionReference>"
				+ (matchedPart ? "<priceMatched>" + bet.priceMatched + "</priceMatched>" : "") + "<updateStamp>" + Math.max(bet.placed, bet.matchedAt)
				+ "</updateStamp><roundNumber>" + bet.round + "</roundNumber></betSnapshotItem>";
	}

	/** The open bets' matched parts (Matched), waiting parts (Unmatched) or both (Active), a page of them. */
	void answerSnapshot(HttpExchange exchange) throws IOException {
		Map<String, String> query = query(exchange);
		String status = query.getOrDefault("betStatus", "Active");
		List<String> items = new ArrayList<String>();
		synchronized (mGame) {
			matchWaiting();
			for (Bet bet : mBets) {
				if (bet.winLose != null || query.containsKey("channelId") && !mChannelId.equals(query.get("channelId"))) {
					continue;
				}
				if (bet.matched.signum() > 0 && !"Unmatched".equals(status)) {
					items.add(item(bet, bet.matched, true));
				}
				if (bet.size.compareTo(bet.matched) > 0 && !"Matched".equals(status)) {
					items.add(item(bet, bet.size.subtract(bet.matched), false));
				}
			}
		}
		int start = Math.max(1, Integer.parseInt(query.getOrDefault("startRecord", "1")));
		int end = Math.min(items.size(), Integer.parseInt(query.getOrDefault("endRecord", String.valueOf(items.size()))));
		StringBuilder xml = new StringBuilder("<betSnapshot currency=\"" + Account.CURRENCY + "\" start=\"" + start + "\" end=\"" + end
				+ "\" total=\"" + items.size() + "\"><resource href=\"/rest/v1/bet/snapshot?betStatus=" + status + "\"/>");
		for (int i = start - 1; i < end; i++) {
			xml.append(items.get(i));
		}
		answer(exchange, xml.append("</betSnapshot>").toString());
	}

	private static final Pattern SELECTION = Pattern.compile("<selection id=\"(\\d+)\">(.*?)</amountMatched>");

	/** Game's channel snapshot, each hand of the market the account bet on with its profit or loss should it win. */
	void answerChannel(HttpExchange exchange) throws IOException {
		StringBuffer xml = new StringBuffer();
		synchronized (mGame) {
			Matcher selection = SELECTION.matcher(mGame.snapshot());
			matchWaiting();
			while (selection.find()) {
				BigDecimal profit = null;
				int hand = (int) (Long.parseLong(selection.group(1)) - mGame.marketId() * 10);
				for (Bet bet : mBets) {
					if (bet.winLose == null && bet.marketId == mGame.marketId() && bet.matched.signum() > 0) {
						profit = (profit == null ? BigDecimal.ZERO : profit).add(bet.profit(bet.hand == hand ? "WINNER" : "LOSER", 1));
					}
				}
				selection.appendReplacement(xml, Matcher.quoteReplacement(selection.group() + (profit == null ? "" : "<profitLoss>" + profit + "</profitLoss>")));
			}
			selection.appendTail(xml);
		}
		answer(exchange, xml.toString());
	}

	/** The transfer order: a positive amount moves from the main to the games balance, a negative one back. */
	void answerTransfer(HttpExchange exchange) throws IOException {
		BigDecimal amount = new BigDecimal(text(parse(exchange).getDocumentElement(), "amount"));
		String message;
		synchronized (mGame) {
			BigDecimal[] moved = mAccount.transfer(amount);
			message = amount.signum() == 0 ? "FAILED" : moved == null ? "INSUFFICIENT_FUNDS" : "SUCCESS";
			if (moved != null && amount.signum() != 0) {
				record(amount.signum() > 0 ? "DEPOSIT" : "WITHDRAWAL", moved, null);
			}
		}
		answer(exchange, "<responseTransferOrder><message>" + message + "</message></responseTransferOrder>");
	}
}
