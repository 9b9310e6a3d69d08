// Stand-in for the back end's live game channel: the channel snapshot (/rest/v1/channels/<GAME_ID>/snapshot)
// read by the app's handler/ChannelSnapshotHandler. A game deals four hands and five community cards
// from a shuffled deck; rounds 1-4 (deal, pre-flop, flop, turn) each have a betting window (market
// ACTIVE) then a pause (SUSPENDED_GAME_ROUND_OVER); round 5 (river) settles (SUSPENDED_GAME_SETTLING,
// then SETTLED with WINNER/LOSER/TIED_DEAD_HEAT); then a new game with the next market id.
// One market, a selection per hand, prices from each hand's chance (Monte-Carlo over the unseen cards).
// Cards are 0-51: rank = card % 13 (0 = two .. 12 = ace), suit = card / 13; -1 is a card face down.
package server.backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class Game {
	private static final int[] BOARD_SHOWN = { 0, 0, 0, 3, 4, 5 };
	private final Random mRandom = new Random();
	private final String mChannelId;
	private long mWindow;
	private long mPause;
	private volatile String mChannelStatus = "RUNNING";
	private long mGameId;
	private long mMarketId = 1000;
	/** Hands' cards at 0-7 (hand i holds 2i and 2i+1), the board at 8-12. */
	private final int[] mCards = new int[13];
	/** 0-7: round (phase / 2 + 1)'s betting window (even) or its pause (odd); 8 settling; 9 settled. */
	private int mPhase;
	private long mPhaseStart;
	private double[] mChances;
	private String[] mResults;
	/** Told the market id and the hands' results when a game settles. */
	private java.util.function.BiConsumer<Long, String[]> mOnSettled;

	/** A game on the channel, its betting windows and pauses lasting the given milliseconds. */
	public Game(String channelId, long windowMillis, long pauseMillis) {
		mChannelId = channelId;
		setTiming(windowMillis, pauseMillis);
		deal(System.currentTimeMillis());
	}

	public synchronized void setTiming(long windowMillis, long pauseMillis) {
		mWindow = Math.max(1, windowMillis);
		mPause = Math.max(1, pauseMillis);
	}

	public synchronized void setOnSettled(java.util.function.BiConsumer<Long, String[]> onSettled) {
		mOnSettled = onSettled;
	}

	/** The channel's status: RUNNING, or a stopped one such as STOPPED (the snapshot then holds no game). */
	public void setChannelStatus(String status) {
		mChannelStatus = status;
	}

	/** Ends the current phase now. */
	public synchronized void advance() {
		update();
		next(System.currentTimeMillis());
	}

	public synchronized int round() {
		update();
		return currentRound();
	}

	private int currentRound() {
		return Math.min(mPhase / 2 + 1, 5);
	}

	public synchronized long marketId() {
		update();
		return mMarketId;
	}

	public synchronized String marketStatus() {
		update();
		return currentStatus();
	}

	private String currentStatus() {
		return mPhase == 9 ? "SETTLED" : mPhase == 8 ? "SUSPENDED_GAME_SETTLING" : mPhase % 2 == 0 ? "ACTIVE" : "SUSPENDED_GAME_ROUND_OVER";
	}

	/** The card as shown now: hand cards 0-7 from round 2, board cards 8-12 from the flop; else -1. */
	public synchronized int card(int i) {
		update();
		return shownCard(i);
	}

	private int shownCard(int i) {
		return (i < 8 ? currentRound() >= 2 : i - 8 < BOARD_SHOWN[currentRound()]) ? mCards[i] : -1;
	}

	/** The hand's chance of winning (ties shared), as its prices show it. */
	public synchronized double chance(int hand) {
		update();
		return mChances[hand];
	}

	/** WINNER, LOSER or TIED_DEAD_HEAT once settled, ACTIVE before. */
	public synchronized String result(int hand) {
		update();
		return mPhase == 9 ? mResults[hand] : "ACTIVE";
	}

	private void deal(long now) {
		List<Integer> deck = new ArrayList<Integer>();
		for (int c = 0; c < 52; c++) {
			deck.add(c);
		}
		Collections.shuffle(deck, mRandom);
		for (int i = 0; i < 13; i++) {
			mCards[i] = deck.get(i);
		}
		mGameId++;
		mMarketId++;
		mPhase = 0;
		mPhaseStart = now;
		mChances = chances();
		int best = 0;
		int[] scores = new int[4];
		for (int h = 0; h < 4; h++) {
			scores[h] = score(mCards, h, mCards);
			best = Math.max(best, scores[h]);
		}
		int winners = 0;
		for (int h = 0; h < 4; h++) {
			winners += scores[h] == best ? 1 : 0;
		}
		mResults = new String[4];
		for (int h = 0; h < 4; h++) {
			mResults[h] = scores[h] < best ? "LOSER" : winners > 1 ? "TIED_DEAD_HEAT" : "WINNER";
		}
	}

	private long duration() {
		return mPhase < 8 && mPhase % 2 == 0 ? mWindow : mPause;
	}

	private void next(long now) {
		if (mPhase == 9) {
			deal(now);
			return;
		}
		int round = currentRound();
		mPhase++;
		mPhaseStart = now;
		if (currentRound() != round) {
			mChances = chances();
		}
		if (mPhase == 9 && mOnSettled != null) {
			mOnSettled.accept(mMarketId, mResults.clone());
		}
	}

	/** Moves the game on to the phase the clock is in. */
	private void update() {
		long now = System.currentTimeMillis();
		if (now - mPhaseStart > 6 * (mWindow + mPause)) {
			deal(now);
		}
		while (now - mPhaseStart >= duration()) {
			next(mPhaseStart + duration());
		}
	}

	/** Each hand's share of wins over boards completed at random from the unseen cards. */
	private double[] chances() {
		double[] chances = new double[4];
		int round = currentRound();
		if (round < 2) {
			java.util.Arrays.fill(chances, 0.25);
			return chances;
		}
		List<Integer> unseen = new ArrayList<Integer>();
		for (int c = 0; c < 52; c++) {
			unseen.add(c);
		}
		for (int i = 0; i < 8 + BOARD_SHOWN[round]; i++) {
			unseen.remove(Integer.valueOf(mCards[i]));
		}
		int samples = round == 5 ? 1 : 400;
		int[] board = mCards.clone();
		for (int s = 0; s < samples; s++) {
			Collections.shuffle(unseen, mRandom);
			for (int i = 8 + BOARD_SHOWN[round]; i < 13; i++) {
				board[i] = unseen.get(i - 8);
			}
			int best = 0;
			int winners = 0;
			int[] scores = new int[4];
			for (int h = 0; h < 4; h++) {
				scores[h] = score(mCards, h, board);
				if (scores[h] > best) {
					best = scores[h];
					winners = 0;
				}
				winners += scores[h] == best ? 1 : 0;
			}
			for (int h = 0; h < 4; h++) {
				chances[h] += scores[h] == best ? 1.0 / winners / samples : 0;
			}
		}
		return chances;
	}

	/** The best five-card score of the hand's two cards with the board's cards 8-12. */
	static int score(int[] hands, int hand, int[] board) {
		int[] seven = { hands[2 * hand], hands[2 * hand + 1], board[8], board[9], board[10], board[11], board[12] };
		int best = 0;
		for (int a = 0; a < 7; a++) {
			for (int b = a + 1; b < 7; b++) {
				int[] five = new int[5];
				for (int i = 0, n = 0; i < 7; i++) {
					if (i != a && i != b) {
						five[n++] = seven[i];
					}
				}
				best = Math.max(best, score5(five));
			}
		}
		return best;
	}

	/** Category (0 high card .. 8 straight flush) * 16^5, then the ranks by count and height. */
	static int score5(int[] cards) {
		int[] count = new int[13];
		boolean flush = true;
		for (int c : cards) {
			count[c % 13]++;
			flush &= c / 13 == cards[0] / 13;
		}
		int kickers = 0;
		int pairs = 0;
		int top = 0;
		for (int n = 4; n >= 1; n--) {
			for (int r = 12; r >= 0; r--) {
				if (count[r] == n) {
					kickers = kickers * 16 + r;
					pairs += n == 2 ? 1 : 0;
					top = Math.max(top, n);
				}
			}
		}
		int high = -1;
		for (int r = 12; r >= 0 && high < 0; r--) {
			high = count[r] == 1 ? r : high;
		}
		boolean wheel = top == 1 && count[12] == 1 && count[0] + count[1] + count[2] + count[3] == 4;
		boolean straight = top == 1 && (wheel || count[high - 4] == 1 && count[high - 1] + count[high - 2] + count[high - 3] == 3);
		if (wheel) {
			kickers = 3;
		}
		int category = straight && flush ? 8 : top == 4 ? 7 : top == 3 && pairs == 1 ? 6 : flush ? 5 : straight ? 4
				: top == 3 ? 3 : pairs == 2 ? 2 : pairs == 1 ? 1 : 0;
		return category * 0x100000 + kickers;
	}

	/** Back price just under the fair price 1 / chance, lay just over it, 1.01 to 1000. */
	static String price(double chance, double margin) {
		double odds = chance + margin <= 0.001 ? 1000 : Math.min(1000, Math.max(1.01, 1 / (chance + margin)));
		return String.format(java.util.Locale.ROOT, "%.2f", odds);
	}

	public synchronized String snapshot() {
		update();
		StringBuilder xml = new StringBuilder("<channelSnapshot><channel id=\"" + mChannelId + "\"><status>" + mChannelStatus + "</status>");
		int round = currentRound();
		if ("RUNNING".equals(mChannelStatus)) {
			int percent = mPhase < 8 && mPhase % 2 == 0 ? (int) ((System.currentTimeMillis() - mPhaseStart) * 100 / Math.max(1, mWindow)) : 100;
			xml.append("<game id=\"" + mGameId + "\"><round>" + round + "</round><bettingWindowTime>" + mWindow / 1000
					+ "</bettingWindowTime><bettingWindowPercentageComplete>" + Math.min(100, percent) + "</bettingWindowPercentageComplete><gameData>");
			for (int h = 0; h < 5; h++) {
				xml.append("<object name=\"" + (h < 4 ? "Hand " + (h + 1) : "Community Cards") + "\">");
				for (int i = h * 2; i < (h < 4 ? h * 2 + 2 : 13); i++) {
					xml.append("<property name=\"card-" + (i - h * 2 + 1) + "\" value=\"" + shownCard(i) + "\"/>");
				}
				xml.append("</object>");
			}
			xml.append("</gameData></game><markets currency=\"GBP\"><market id=\"" + mMarketId + "\" nextId=\"" + (mMarketId + 1) + "\"><status>"
					+ currentStatus() + "</status><commissionRate>5.0</commissionRate><marketType>WIN_ONLY</marketType><selections>");
			for (int h = 0; h < 4; h++) {
				xml.append("<selection id=\"" + (mMarketId * 10 + h) + "\"><name>Hand " + (h + 1) + "</name><status>" + (mPhase == 9 ? mResults[h] : "ACTIVE")
						+ "</status><amountMatched>0</amountMatched>");
				if (mPhase < 9) {
					String liquidity = String.format(java.util.Locale.ROOT, "%.2f", 10 + 500 * mChances[h]);
					xml.append("<bestAvailableToBackPrices><price amountUnmatched=\"" + liquidity + "\">" + price(mChances[h], 0.02)
							+ "</price></bestAvailableToBackPrices><bestAvailableToLayPrices><price amountUnmatched=\"" + liquidity + "\">"
							+ price(mChances[h], -0.02) + "</price></bestAvailableToLayPrices>");
				}
				xml.append("</selection>");
			}
			xml.append("</selections></market></markets>");
		}
		return xml.append("</channel></channelSnapshot>").toString();
	}
}
