/*
 * Hands one channel answer to several snapshot handlers, with the application's ContentResolver,
 * and reads each model back from the result Bundle under its key. The full handler keeps game and
 * markets. The compact game handler keeps only the game, the compact market handler only the
 * markets, and the progress handler only the betting-window percentage. Each handler also gets an
 * error document, which gives a failure with that ErrorCode, and non-XML text, which gives
 * MAINTENANCE_WORK. The last tests send the results through a Parcel, as happens between
 * components, and check that fields and error codes survive the trip.
 */
package com.valtero.texasholdem.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.valtero.texasholdem.enums.Currency;
import com.valtero.texasholdem.enums.ErrorCode;
import com.valtero.texasholdem.enums.GameState;
import com.valtero.texasholdem.io.ResponseHandler;
import com.valtero.texasholdem.io.ResponseParseException;
import com.valtero.texasholdem.model.Game;
import com.valtero.texasholdem.model.Hand;
import com.valtero.texasholdem.model.Market;
import com.valtero.texasholdem.model.Selection;
import com.valtero.texasholdem.model.account.AccountStatement;
import com.valtero.texasholdem.model.bet.BetHistory;
import com.valtero.texasholdem.model.bet.BetSnapshot;
import com.valtero.texasholdem.model.objecthandler.ChannelSnapshot;
import com.valtero.texasholdem.model.objecthandler.CompactGameSnapshot;
import com.valtero.texasholdem.model.objecthandler.CompactMarketSnapshot;
import com.valtero.texasholdem.model.objecthandler.CompactSnapshot;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The channel snapshot answers, parsed as ChannelSnapshotHelper hands them to their handler (the
 * compact ones the same way) and read back from the result bundle.
 */
@RunWith(RobolectricTestRunner.class)
public class SnapshotHandlersTest {

	/** A running channel: its game in round 2 with one hand, and the market on the hands. */
	private static final String CHANNEL = "<channelSnapshot><channel id=\"1444086\"><status>RUNNING</status>"
			+ "<game id=\"77\"><round>2</round><bettingWindowTime>25</bettingWindowTime>"
			+ "<bettingWindowPercentageComplete>40</bettingWindowPercentageComplete>"
			+ "<gameData><object name=\"Hand 1\"><description>Pair of kings</description><status>IN_PLAY</status>"
			+ "<property name=\"card.1\" value=\"12\"/><property name=\"card.2\" value=\"NOT AVAILABLE\"/></object></gameData>"
			+ "<markets currency=\"GBP\"><market id=\"88\" nextId=\"89\"><status>ACTIVE</status>"
			+ "<commissionRate>2.5</commissionRate><marketType>WIN_ONLY</marketType><selections>"
			+ "<selection id=\"3\"><name>Hand 1</name><status>IN_PLAY</status><amountMatched>12</amountMatched>"
			+ "<profitLoss>-3.25</profitLoss><bestAvailableToBackPrices><price amountUnmatched=\"20.00\">2.5</price>"
			+ "</bestAvailableToBackPrices><bestAvailableToLayPrices><price amountUnmatched=\"8.00\">2.6</price>"
			+ "</bestAvailableToLayPrices></selection></selections></market></markets>"
			+ "</game></channel></channelSnapshot>";
	/**
	 * One error document shared by the channel, compact game and compact market handlers, so all
	 * three can be compared on the same refusal.
	 */
	private static final String NOT_RUNNING = "<error><errorCode>CHANNEL_NOT_RUNNING</errorCode></error>";

	private final Context mContext = RuntimeEnvironment.getApplication();

	/**
	 * Every handler gets the same call. Only the handler and the Bundle key read afterwards
	 * change.
	 */
	private Bundle parse(ResponseHandler handler, String answer) throws ResponseParseException {
		return handler.parse(answer, mContext.getContentResolver());
	}

	@Test
	public void channelSnapshotReachesTheGameAndItsMarket() throws Exception {
		// The result is stored under "channelSnapshot". The channel id attribute is read as a long
		// and the status as a GameState.
		ChannelSnapshot snapshot = parse(new ChannelSnapshotHandler(), CHANNEL).getParcelable("channelSnapshot");
		assertFalse(snapshot.isFailure());
		assertEquals(1444086L, snapshot.getId());
		assertEquals(GameState.RUNNING, snapshot.getStatus());
		Game game = snapshot.getGame();
		assertEquals(77L, game.getId());
		assertEquals(2, game.getRound());
		assertEquals(40, game.getBettingWindowPercentageComplete());
		Hand hand = game.getGameData().get(0);
		assertEquals("Pair of kings", hand.getDescription());
		// Card property values are numbers. "12" reads as 12, and a value that is not a number,
		// such as card.2's, reads as -1.
		assertEquals(12, hand.getCards().get(0).getValue());
		assertEquals(-1, hand.getCards().get(1).getValue());
		Market market = game.getMarkets().get(0);
		assertEquals(88L, market.getId());
		assertEquals(Currency.GBP, market.getCurrency());
		// Unlike the channel status, the market status stays a plain string.
		assertEquals("ACTIVE", market.getStatus());
		Selection hand1 = market.getSelections().get(0);
		assertEquals(new BigDecimal("-3.25"), hand1.getProfitLoss());
		// The price is the element's text, and the amount is its amountUnmatched attribute, so
		// "2.5" and "20.00" come from the same element.
		assertEquals(new BigDecimal("2.5"), hand1.getBestAvailableToBackPrices().get(0).getPrice());
		assertEquals(new BigDecimal("20.00"), hand1.getBestAvailableToBackPrices().get(0).getAmount());
		assertEquals(new BigDecimal("2.6"), hand1.getBestAvailableToLayPrices().get(0).getPrice());
	}

	@Test
	public void channelSnapshotErrorAnswers() throws Exception {
		ChannelSnapshot refused = parse(new ChannelSnapshotHandler(), NOT_RUNNING).getParcelable("channelSnapshot");
		assertTrue(refused.isFailure());
		assertEquals(ErrorCode.CHANNEL_NOT_RUNNING, refused.getErrorCode());

		// Non-XML gives a snapshot with MAINTENANCE_WORK and no game. Callers must check the error
		// before calling getGame.
		ChannelSnapshot notXml = parse(new ChannelSnapshotHandler(), "Service unavailable").getParcelable("channelSnapshot");
		assertEquals(ErrorCode.MAINTENANCE_WORK, notXml.getErrorCode());
		assertNull(notXml.getGame());
	}

	@Test
	public void progressIsTheBettingWindowPercentage() throws Exception {
		// The progress handler reads only bettingWindowPercentageComplete, 40. Bundle.getInt also
		// returns 0 for a missing key, so the 0 here cannot distinguish a stored zero from no
		// value at all.
		assertEquals(40, parse(new ChannelSnapshotProgressHandler(), CHANNEL).getInt("roundPercentage"));
		assertEquals(0, parse(new ChannelSnapshotProgressHandler(), "Service unavailable").getInt("roundPercentage"));
	}

	@Test
	public void compactSnapshotReadsTheChannelTimes() throws Exception {
		// Every field is an attribute of one empty element. The times are epoch milliseconds read
		// as long, and percentage and round as int.
		CompactSnapshot snapshot = parse(new CompactSnapshotHandler(),
				"<channelCompactSnapshot roundStarts=\"1709287200000\" betStarts=\"1709287205000\""
				+ " serverTime=\"1709287210000\" percentage=\"40\" market=\"ACTIVE\" round=\"2\" game=\"RUNNING\"/>")
				.getParcelable("compactSnapshot");
		assertFalse(snapshot.isFailure());
		assertEquals(1709287205000L, snapshot.getBetStarts());
		assertEquals(1709287210000L, snapshot.getServerTime());
		assertEquals(40, snapshot.getPercentage());
		assertEquals("ACTIVE", snapshot.getMarketStatus());
		assertEquals(2, snapshot.getRound());
		assertEquals("RUNNING", snapshot.getGameStatus());
	}

	@Test
	public void compactSnapshotErrorAnswers() throws Exception {
		CompactSnapshot refused = parse(new CompactSnapshotHandler(),
				"<error><errorCode>INVALID_CHANNEL_ID</errorCode></error>")
				.getParcelable("compactSnapshot");
		assertTrue(refused.isFailure());
		assertEquals(ErrorCode.INVALID_CHANNEL_ID, refused.getErrorCode());
		// A refused compact snapshot keeps the default round of 0.
		assertEquals(0, refused.getRound());

		CompactSnapshot notXml = parse(new CompactSnapshotHandler(), "Service unavailable").getParcelable("compactSnapshot");
		assertEquals(ErrorCode.MAINTENANCE_WORK, notXml.getErrorCode());
	}

	@Test
	public void compactGameSnapshotReadsTheGameWithoutMarkets() throws Exception {
		// Built from the same CHANNEL answer. The game and its gameData are read, but getMarkets
		// is null, not an empty list.
		CompactGameSnapshot snapshot = parse(new CompactGameSnapshotHandler(), CHANNEL).getParcelable("compactGameSnapshot");
		assertFalse(snapshot.isFailure());
		assertEquals(GameState.RUNNING, snapshot.getStatus());
		assertEquals(2, snapshot.getGame().getRound());
		assertEquals("Pair of kings", snapshot.getGame().getGameData().get(0).getDescription());
		assertNull(snapshot.getGame().getMarkets());
	}

	@Test
	public void compactGameSnapshotErrorAnswers() throws Exception {
		CompactGameSnapshot refused = parse(new CompactGameSnapshotHandler(), NOT_RUNNING).getParcelable("compactGameSnapshot");
		assertTrue(refused.isFailure());
		assertEquals(ErrorCode.CHANNEL_NOT_RUNNING, refused.getErrorCode());

		CompactGameSnapshot notXml = parse(new CompactGameSnapshotHandler(), "Service unavailable").getParcelable("compactGameSnapshot");
		assertEquals(ErrorCode.MAINTENANCE_WORK, notXml.getErrorCode());
	}

	@Test
	public void compactMarketSnapshotReadsTheMarket() throws Exception {
		// The reverse of the compact game snapshot: markets are read, gameData stays null, and the
		// channel status is a string here, not a GameState.
		CompactMarketSnapshot snapshot = parse(new CompactMarketSnapshotHandler(), CHANNEL).getParcelable("compactMarketSnapshot");
		assertFalse(snapshot.isFailure());
		assertEquals("RUNNING", snapshot.getStatus());
		assertNull(snapshot.getGame().getGameData());
		Selection hand1 = snapshot.getGame().getMarkets().get(0).getSelections().get(0);
		assertEquals("Hand 1", hand1.getName());
		// "12" has scale 0, so it equals BigDecimal("12") but would not equal 12.00.
		assertEquals(new BigDecimal("12"), hand1.getAmountMatched());
		assertEquals(new BigDecimal("8.00"), hand1.getBestAvailableToLayPrices().get(0).getAmount());
	}

	@Test
	public void compactMarketSnapshotErrorAnswers() throws Exception {
		CompactMarketSnapshot refused = parse(new CompactMarketSnapshotHandler(), NOT_RUNNING).getParcelable("compactMarketSnapshot");
		assertTrue(refused.isFailure());
		assertEquals(ErrorCode.CHANNEL_NOT_RUNNING, refused.getErrorCode());

		CompactMarketSnapshot notXml = parse(new CompactMarketSnapshotHandler(), "Service unavailable").getParcelable("compactMarketSnapshot");
		assertEquals(ErrorCode.MAINTENANCE_WORK, notXml.getErrorCode());
	}

	@Test
	public void fractionalMatchedAmountsAreKept() throws Exception {
		// Only amountMatched is changed, to 12.50. Both handlers must keep the two decimal places,
		// because BigDecimal equality depends on scale.
		String channel = CHANNEL.replace("<amountMatched>12</amountMatched>", "<amountMatched>12.50</amountMatched>");
		ChannelSnapshot snapshot = parse(new ChannelSnapshotHandler(), channel).getParcelable("channelSnapshot");
		assertEquals(new BigDecimal("12.50"), snapshot.getGame().getMarkets().get(0).getSelections().get(0).getAmountMatched());
		CompactMarketSnapshot market = parse(new CompactMarketSnapshotHandler(), channel).getParcelable("compactMarketSnapshot");
		assertEquals(new BigDecimal("12.50"), market.getGame().getMarkets().get(0).getSelections().get(0).getAmountMatched());
	}

	@Test
	public void compactSnapshotsWithAnUnknownCodeOrAMissingNumberAreErrors() throws Exception {
		// An error code the enum does not know still marks the result as a failure, rather than
		// being treated as success.
		CompactSnapshot unknown = parse(new CompactSnapshotHandler(), "<error><errorCode>NEW_CODE</errorCode></error>").getParcelable("compactSnapshot");
		assertTrue(unknown.isFailure());
		// Only roundStarts is present. The missing attributes make the compact snapshot a failure,
		// not a result filled with zeros.
		CompactSnapshot noTime = parse(new CompactSnapshotHandler(), "<channelCompactSnapshot roundStarts=\"1709287200000\"/>").getParcelable("compactSnapshot");
		assertTrue(noTime.isFailure());
		CompactMarketSnapshot unknownMarket = parse(new CompactMarketSnapshotHandler(), "<error><errorCode>NEW_CODE</errorCode></error>")
				.getParcelable("compactMarketSnapshot");
		assertTrue(unknownMarket.isFailure());
		// Removing the channel's id attribute makes the market snapshot a failure, so the id is
		// required even though the market data is complete.
		CompactMarketSnapshot noId = parse(new CompactMarketSnapshotHandler(), CHANNEL.replace(" id=\"1444086\"", "")).getParcelable("compactMarketSnapshot");
		assertTrue(noId.isFailure());
	}

	/**
	 * Writes the value and rewinds to position 0, because reading starts where the write left off.
	 * It then reads the value back with the value's own class loader, so its CREATOR can be found,
	 * and recycles the Parcel once the copy exists.
	 */
	private static <T extends Parcelable> T parcelled(T value) {
		Parcel parcel = Parcel.obtain();
		parcel.writeParcelable(value, 0);
		parcel.setDataPosition(0);
		T back = parcel.readParcelable(value.getClass().getClassLoader());
		parcel.recycle();
		return back;
	}

	@Test
	public void parsedAnswersKeepTheirFieldsThroughAParcel() throws Exception {
		// Each model goes through writeToParcel and its CREATOR. A field written and read in a
		// different order would show up as a wrong value here.
		ChannelSnapshot channel = parcelled((ChannelSnapshot) parse(new ChannelSnapshotHandler(), CHANNEL).getParcelable("channelSnapshot"));
		assertEquals(1444086L, channel.getId());
		assertEquals(GameState.RUNNING, channel.getStatus());
		assertEquals("Pair of kings", channel.getGame().getGameData().get(0).getDescription());
		assertEquals(new BigDecimal("2.6"), channel.getGame().getMarkets().get(0).getSelections().get(0).getBestAvailableToLayPrices().get(0).getPrice());
		// The error state has to survive the trip as well, not just the data fields.
		assertEquals(ErrorCode.CHANNEL_NOT_RUNNING, parcelled((ChannelSnapshot) parse(new ChannelSnapshotHandler(), NOT_RUNNING)
				.getParcelable("channelSnapshot")).getErrorCode());

		CompactGameSnapshot game = parcelled((CompactGameSnapshot) parse(new CompactGameSnapshotHandler(), CHANNEL).getParcelable("compactGameSnapshot"));
		assertEquals(1444086L, game.getId());
		assertEquals(GameState.RUNNING, game.getStatus());
		assertEquals(2, game.getGame().getRound());
		CompactMarketSnapshot market = parcelled((CompactMarketSnapshot) parse(new CompactMarketSnapshotHandler(), NOT_RUNNING)
				.getParcelable("compactMarketSnapshot"));
		assertEquals(ErrorCode.CHANNEL_NOT_RUNNING, market.getErrorCode());
		market = parcelled((CompactMarketSnapshot) parse(new CompactMarketSnapshotHandler(), CHANNEL).getParcelable("compactMarketSnapshot"));
		assertEquals("RUNNING", market.getStatus());
		assertEquals("Hand 1", market.getGame().getMarkets().get(0).getSelections().get(0).getName());
		// parseImpl returns the model directly, without a Bundle or ContentResolver, so these
		// checks cover only the parsing and the parcelling.
		CompactSnapshot compact = parcelled(CompactSnapshotHandler.parseImpl("<channelCompactSnapshot roundStarts=\"1709287200000\" betStarts=\"1709287205000\""
				+ " serverTime=\"1709287210000\" percentage=\"40\" market=\"ACTIVE\" round=\"2\" game=\"RUNNING\"/>"));
		assertEquals(1709287205000L, compact.getBetStarts());
		assertEquals(40, compact.getPercentage());
		assertEquals("RUNNING", compact.getGameStatus());

		// The statement, history and bet snapshot are shortened to the fields asserted. Items
		// without dates or selection references must still parse and parcel.
		AccountStatement statement = parcelled(AccountStatementHandler.parseImpl("<accountStatement currency=\"GBP\" start=\"1\" end=\"2\" total=\"120\">"
				+ "<item refNo=\"9001\"><accountStatementDescription><paymentType>BONUS_ACCEPTED</paymentType></accountStatementDescription>"
				+ "<amount>5.00</amount><balance>105.00</balance></item></accountStatement>"));
		assertEquals(Currency.GBP, statement.getCurrency());
		assertEquals(120, statement.getTotal());
		assertEquals(new BigDecimal("105.00"), statement.getAccountStatementItems().get(0).getBalance());
		BetHistory history = parcelled(BetHistoryHandler.parseImpl("<betHistory currency=\"EUR\" start=\"1\" end=\"1\" total=\"40\">"
				+ "<betHistoryItem><betId>4711</betId><bidType>BACK</bidType><price>3.0</price><size>2.00</size></betHistoryItem></betHistory>"));
		assertEquals(Currency.EUR, history.getCurrency());
		assertEquals(4711L, history.getBetHistoryItems().get(0).getBetId());
		BetSnapshot bets = parcelled(BetSnapshotHandler.parseImpl("<betSnapshot currency=\"GBP\" start=\"1\" end=\"1\" total=\"1\">"
				+ "<resource href=\"/rest/v1/bet/snapshot?betStatus=Unmatched\"/><betSnapshotItem><betId>4711</betId><bidType>LAY</bidType>"
				+ "<price>2.5</price><size>10.00</size><roundNumber>2</roundNumber></betSnapshotItem></betSnapshot>"));
		assertEquals("Unmatched", bets.getBetStatus());
		assertEquals(2, bets.getBetSnapshotItems().get(0).getRoundNumber());
		// The refusal's ErrorCode also comes back intact from a BetSnapshot sent through the
		// Parcel.
		assertEquals(ErrorCode.INVALID_CHANNEL_ID, parcelled(BetSnapshotHandler.parseImpl("<error><errorCode>INVALID_CHANNEL_ID</errorCode></error>")).getErrorCode());
	}
}
