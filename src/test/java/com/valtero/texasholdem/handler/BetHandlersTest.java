/*
 * Hands raw bet answers to each bet ResponseHandler with the application's ContentResolver, then
 * takes the model Parcelable out of the result Bundle under the handler's key. Each handler is
 * checked three ways: a successful XML answer with its nested references, an error document
 * carrying an ErrorCode, and non-XML text. Unlike some account handlers, every bet handler here
 * turns non-XML into a result marked MAINTENANCE_WORK instead of throwing.
 */
package com.valtero.texasholdem.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.valtero.texasholdem.R;
import com.valtero.texasholdem.enums.BetResult;
import com.valtero.texasholdem.enums.BidType;
import com.valtero.texasholdem.enums.Currency;
import com.valtero.texasholdem.enums.ErrorCode;
import com.valtero.texasholdem.enums.WinLose;
import com.valtero.texasholdem.io.ResponseHandler;
import com.valtero.texasholdem.io.ResponseParseException;
import com.valtero.texasholdem.model.bet.BetHistory;
import com.valtero.texasholdem.model.bet.BetHistoryItem;
import com.valtero.texasholdem.model.bet.BetSnapshot;
import com.valtero.texasholdem.model.bet.BetSnapshotItem;
import com.valtero.texasholdem.model.bet.ResponseBetOrder;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The bet answers, parsed as QueryService hands them to their handler and read back from the
 * result bundle as EngineFragment and the bet screens read them.
 */
@RunWith(RobolectricTestRunner.class)
public class BetHandlersTest {

	/**
	 * The application context supplies the ContentResolver for parse and the strings used to
	 * compare error messages.
	 */
	private final Context mContext = RuntimeEnvironment.getApplication();

	private Bundle parse(ResponseHandler handler, String answer) throws ResponseParseException {
		return handler.parse(answer, mContext.getContentResolver());
	}

	@Test
	public void unmatchedBetSnapshotReachesTheActiveBets() throws Exception {
		// A single unmatched LAY bet. Its selection is nested inside marketReference, and the
		// resource href carries the status filter as a query parameter.
		BetSnapshot snapshot = parse(new BetSnapshotHandler(),
				"<betSnapshot currency=\"GBP\" start=\"1\" end=\"1\" total=\"1\">"
				+ "<resource href=\"/rest/v1/bet/snapshot?betStatus=Unmatched\"/>"
				+ "<betSnapshotItem><betId>4711</betId><bidType>LAY</bidType><price>2.5</price><size>10.00</size>"
				+ "<selectionReference><marketReference><marketId>88</marketId><channelId>1444086</channelId>"
				+ "<channelName>Texas Hold'em</channelName></marketReference>"
				+ "<selectionId>3</selectionId><selectionName>Hand 3</selectionName></selectionReference>"
				+ "<priceMatched>0</priceMatched><roundNumber>2</roundNumber></betSnapshotItem>"
				+ "</betSnapshot>").getParcelable("betSnapshot");
		assertFalse(snapshot.isFailure());
		assertEquals(Currency.GBP, snapshot.getCurrency());
		// The status comes from the betStatus query parameter of the resource href, "Unmatched",
		// not from an element of its own.
		assertEquals("Unmatched", snapshot.getBetStatus());
		BetSnapshotItem bet = snapshot.getBetSnapshotItems().get(0);
		assertEquals(4711L, bet.getBetId());
		assertEquals(BidType.LAY, bet.getBidType());
		// The price keeps the scale it arrived with. 2.5 and 2.50 would not be equal as
		// BigDecimal.
		assertEquals(new BigDecimal("2.5"), bet.getPrice());
		assertEquals(2, bet.getRoundNumber());
		// The market id sits two levels down, in selectionReference and then marketReference, and
		// is read as a long.
		assertEquals(88L, bet.getSelectionReference().getMarketReference().getMarketId());
		assertEquals("Hand 3", bet.getSelectionReference().getSelectionName());
	}

	@Test
	public void betSnapshotErrorAnswers() throws Exception {
		BetSnapshot refused = parse(new BetSnapshotHandler(),
				"<error><errorCode>INVALID_CHANNEL_ID</errorCode></error>")
				.getParcelable("betSnapshot");
		assertTrue(refused.isFailure());
		assertEquals(ErrorCode.INVALID_CHANNEL_ID, refused.getErrorCode());

		// Plain text gives a snapshot carrying MAINTENANCE_WORK rather than an exception.
		BetSnapshot notXml = parse(new BetSnapshotHandler(), "Service unavailable").getParcelable("betSnapshot");
		assertEquals(ErrorCode.MAINTENANCE_WORK, notXml.getErrorCode());
	}

	@Test
	public void betHistoryReachesTheHistoryScreen() throws Exception {
		BetHistory history = parse(new BetHistoryHandler(),
				"<betHistory currency=\"EUR\" start=\"1\" end=\"1\" total=\"40\">"
				+ "<betHistoryItem><betId>4711</betId><bidType>BACK</bidType><placedDate>2024-03-01T10:00:00.000Z</placedDate>"
				+ "<price>3.0</price><size>2.00</size><selectionReference><marketReference><marketId>88</marketId>"
				+ "</marketReference><selectionId>2</selectionId></selectionReference>"
				+ "<averagePriceMatched>2.98</averagePriceMatched><profitLoss>3.96</profitLoss><winLose>WON</winLose>"
				+ "</betHistoryItem></betHistory>").getParcelable("betHistory");
		assertFalse(history.isFailure());
		assertEquals(Currency.EUR, history.getCurrency());
		assertEquals(40, history.getTotal());
		BetHistoryItem bet = history.getBetHistoryItems().get(0);
		assertEquals(4711L, bet.getBetId());
		assertEquals(new BigDecimal("2.98"), bet.getPriceMatched());
		assertEquals(new BigDecimal("3.96"), bet.getProfitLoss());
		assertEquals(WinLose.WON, bet.getWinLose());
		assertEquals(2L, bet.getSelectionReference().getSelectionId());
	}

	@Test
	public void betHistoryErrorAnswers() throws Exception {
		BetHistory refused = parse(new BetHistoryHandler(),
				"<error><errorCode>INVALID_RECORD_COUNT</errorCode></error>")
				.getParcelable("betHistory");
		assertTrue(refused.isFailure());
		assertEquals(ErrorCode.INVALID_RECORD_COUNT, refused.getErrorCode());

		// Truncated HTML with no closing tags is handled the same way as plain text.
		BetHistory notXml = parse(new BetHistoryHandler(), "<html><body>Bad gateway").getParcelable("betHistory");
		assertEquals(ErrorCode.MAINTENANCE_WORK, notXml.getErrorCode());
	}

	@Test
	public void placedBetReachesTheEngine() throws Exception {
		// resultCode OK with a real betId counts as success. The placement results are a list, and
		// the first result carries the id.
		ResponseBetOrder order = parse(new BetOrderHandler(),
				"<responseBetOrder><betPlacementResult><betId>4711</betId><resultCode>OK</resultCode>"
				+ "</betPlacementResult></responseBetOrder>").getParcelable("responseBetOrder");
		assertFalse(order.isFailure());
		assertEquals(4711L, order.getBetPlacementResults().get(0).getBetId());
	}

	@Test
	public void refusedBetOrderIsAFailureWithItsMessage() throws Exception {
		// betId 0 together with a refusal code. isFailure follows the result code, and
		// getFullErrorDetails maps that code to its string resource.
		ResponseBetOrder order = parse(new BetOrderHandler(),
				"<responseBetOrder><betPlacementResult><betId>0</betId>"
				+ "<resultCode>EXPOSURE_OR_AVAILABLE_BALANCE_EXCEEDED</resultCode></betPlacementResult>"
				+ "</responseBetOrder>").getParcelable("responseBetOrder");
		assertTrue(order.isFailure());
		assertEquals(BetResult.EXPOSURE_OR_AVAILABLE_BALANCE_EXCEEDED, order.getResultCode());
		assertEquals(mContext.getString(R.string.exposure_or_availiable_balance_exceeded), order.getFullErrorDetails(mContext));

		// Non-XML sets the ErrorCode, and that alone makes the order a failure, with no result
		// code involved.
		ResponseBetOrder notXml = parse(new BetOrderHandler(), "Service unavailable").getParcelable("responseBetOrder");
		assertEquals(ErrorCode.MAINTENANCE_WORK, notXml.getErrorCode());
		assertTrue(notXml.isFailure());
	}
}
