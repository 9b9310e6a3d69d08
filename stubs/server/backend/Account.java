// Stand-in for the back end's account: the balances of the player's games wallet and main wallet,
// answered as the games funds (/rest/v1/account/snapshot, read by handler/GamesAccountFundsHandler)
// and the main funds (/rest/v1/account/valtero/snapshot, read by handler/MainAccountFundsHandler).
package server.backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;

public class Account {
	public static final String CURRENCY = "GBP";
	private BigDecimal mGames = new BigDecimal("100.00");
	private BigDecimal mBonus = new BigDecimal("0.00");
	private BigDecimal mExposure = new BigDecimal("0.00");
	private BigDecimal mMain = new BigDecimal("250.00");

	public synchronized void setBalances(BigDecimal games, BigDecimal bonus, BigDecimal main) {
		mGames = games;
		mBonus = bonus;
		mMain = main;
	}

	/** The stake at risk on open bets, shown negative in the games funds. */
	public synchronized void setExposure(BigDecimal exposure) {
		mExposure = exposure;
	}

	public synchronized BigDecimal games() {
		return mGames;
	}

	public synchronized String gamesFunds() {
		BigDecimal available = mGames.add(mBonus).subtract(mExposure);
		return "<accountSnapshot currency=\"" + CURRENCY + "\"><availableToBetBalance>" + available + "</availableToBetBalance><exposureLimit>"
				+ mGames.add(mBonus) + "</exposureLimit><availableToTransferOut>" + mGames.min(available) + "</availableToTransferOut><valteroGamesBalance>"
				+ mGames + "</valteroGamesBalance><currentExposure>" + mExposure.negate() + "</currentExposure><retainedCommission>0.00</retainedCommission>"
				+ "<valteroGamesBonusBalance>" + mBonus + "</valteroGamesBonusBalance></accountSnapshot>";
	}

	public synchronized String mainFunds() {
		return "<valteroAvailableBalance currency=\"" + CURRENCY + "\"><availableToTransferIn>" + mMain + "</availableToTransferIn></valteroAvailableBalance>";
	}

	void answerGames(HttpExchange exchange) throws IOException {
		BackendServer.send(exchange, 200, "application/xml", gamesFunds().getBytes(StandardCharsets.UTF_8));
	}

	void answerMain(HttpExchange exchange) throws IOException {
		BackendServer.send(exchange, 200, "application/xml", mainFunds().getBytes(StandardCharsets.UTF_8));
	}

	/** What a bet may still take: the games and bonus balances less the exposure. */
	synchronized BigDecimal available() {
		return mGames.add(mBonus).subtract(mExposure);
	}

	/** Pays a profit (or takes a loss) into the games balance; gives the amount and the balance after. */
	synchronized BigDecimal[] addGames(BigDecimal amount) {
		mGames = mGames.add(amount);
		return new BigDecimal[] { amount, mGames };
	}

	/** Moves a positive amount from main to games, a negative one back; null when the balance it leaves is short. */
	synchronized BigDecimal[] transfer(BigDecimal amount) {
		if (amount.compareTo(mMain) > 0 || amount.negate().compareTo(mGames.min(available())) > 0) {
			return null;
		}
		mMain = mMain.subtract(amount);
		return addGames(amount);
	}
}
