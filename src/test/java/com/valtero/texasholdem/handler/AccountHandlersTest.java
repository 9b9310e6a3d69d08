/*
 * Hands raw server answers to each account ResponseHandler, the same way the app's request layer
 * does: answer text plus the application's ContentResolver. It then reads the resulting Bundle
 * through the model classes the screens use. Successful XML (or JSON for the reality check) checks
 * the field mapping. Error documents and non-XML text check how each handler signals failure. Some
 * handlers throw ResponseParseException, and others return a model holding an ErrorCode such as
 * MAINTENANCE_WORK. The tests pin down which behaviour each handler has.
 */
package com.valtero.texasholdem.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.valtero.texasholdem.R;
import com.valtero.texasholdem.enums.Currency;
import com.valtero.texasholdem.enums.ErrorCode;
import com.valtero.texasholdem.enums.PaymentType;
import com.valtero.texasholdem.io.ResponseHandler;
import com.valtero.texasholdem.io.ResponseParseException;
import com.valtero.texasholdem.model.account.AccountStatement;
import com.valtero.texasholdem.model.account.AccountStatementItem;
import com.valtero.texasholdem.model.account.GamesAccountFunds;
import com.valtero.texasholdem.model.account.MainAccountFunds;
import com.valtero.texasholdem.model.bet.ResponseTransferOrder;
import com.valtero.texasholdem.model.objecthandler.RealityCheckTimer;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The account answers, parsed as QueryService (or RealityCheckHelper) hands them to their handler
 * and read back as the screens read the result bundle.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountHandlersTest {

	/**
	 * The Robolectric application supplies both the ContentResolver that parse needs and the
	 * localised strings used to compare error messages.
	 */
	private final Context mContext = RuntimeEnvironment.getApplication();

	private Bundle parse(ResponseHandler handler, String answer) throws ResponseParseException {
		return handler.parse(answer, mContext.getContentResolver());
	}

	@Test
	public void gamesAccountSnapshotReachesTheFunds() throws Exception {
		// GamesAccountFunds is built from the whole Bundle. The statement and reality-check
		// results, by contrast, are Parcelables stored under their own keys.
		GamesAccountFunds funds = new GamesAccountFunds(parse(new GamesAccountFundsHandler(),
				"<accountSnapshot currency=\"EUR\">\n"
				+ " <availableToBetBalance>120.50</availableToBetBalance>\n"
				+ " <exposureLimit>-500.00</exposureLimit>\n"
				+ " <valteroGamesBonusBalance>5.00</valteroGamesBonusBalance>\n"
				+ "</accountSnapshot>"));
		assertEquals(Currency.EUR, funds.getCurrency());
		// BigDecimal equality depends on scale, so "120.50" must keep both decimal places. A value
		// parsed as 120.5 would fail here.
		assertEquals(new BigDecimal("120.50"), funds.getAvailableToBetBalance());
		// A negative exposure limit is passed through with its sign.
		assertEquals(new BigDecimal("-500.00"), funds.getExposureLimit());
		assertEquals(new BigDecimal("5.00"), funds.getValteroGamesBonusBalance());
	}

	@Test(expected = ResponseParseException.class)
	public void gamesAccountAnswerThatIsNotXmlIsAParseError() throws Exception {
		parse(new GamesAccountFundsHandler(), "Service unavailable");
	}

	@Test
	public void mainAccountSnapshotReachesTheFunds() throws Exception {
		// Here the currency is an attribute of valteroAvailableBalance, not of the root element as
		// in the games-account snapshot.
		MainAccountFunds funds = new MainAccountFunds(parse(new MainAccountFundsHandler(),
				"<valteroAccountSnapshot><valteroAvailableBalance currency=\"GBP\">250.00</valteroAvailableBalance>"
				+ "<availableToTransferIn>200.00</availableToTransferIn></valteroAccountSnapshot>"));
		assertEquals(Currency.GBP, funds.getCurrency());
		assertEquals(new BigDecimal("200.00"), funds.getAvailableToTransferIn());
	}

	@Test(expected = ResponseParseException.class)
	public void mainAccountSnapshotWithMismatchedTagsIsAParseError() throws Exception {
		// The closing tag does not match availableToTransferIn, so the XML is not well-formed and
		// the handler throws instead of returning partial funds.
		parse(new MainAccountFundsHandler(), "<valteroAccountSnapshot><availableToTransferIn>1</valteroAccountSnapshot>");
	}

	@Test
	public void transferOrderSuccess() throws Exception {
		ResponseTransferOrder done = new ResponseTransferOrder();
		// ResponseTransferOrder is filled in place by parseBundle instead of being read as a
		// Parcelable.
		done.parseBundle(parse(new TransferOrderHandler(),
				"<responseTransferOrder><message>SUCCESS</message></responseTransferOrder>"));
		assertFalse(done.isFailure());
	}

	@Test
	public void transferOrderRefusals() throws Exception {
		ResponseTransferOrder refused = new ResponseTransferOrder();
		refused.parseBundle(parse(new TransferOrderHandler(),
				"<responseTransferOrder>\n <message>INSUFFICIENT_FUNDS</message>\n</responseTransferOrder>"));
		// Any message other than SUCCESS counts as a refusal. The message text is also what
		// getFullErrorDetails maps to a string resource, so INSUFFICIENT_FUNDS yields
		// R.string.insufficient_funds.
		assertTrue(refused.isFailure());
		// TransferFundsActivity picks its message by this text
		assertEquals(mContext.getString(R.string.insufficient_funds), refused.getFullErrorDetails(mContext));

		ResponseTransferOrder order = new ResponseTransferOrder();
		// A generic error document, instead of responseTransferOrder, is also accepted. Its
		// errorCode alone makes the order a failure.
		order.parseBundle(parse(new TransferOrderHandler(),
				"<error><errorCode>LOGIN_ERROR</errorCode></error>"));
		assertEquals(ErrorCode.LOGIN_ERROR, order.getErrorCode());
		assertTrue(order.isFailure());
	}

	@Test
	public void accountStatementReachesTheBonusHistory() throws Exception {
		// start, end and total arrive as attributes and are read as integers. refNo is read as a
		// long, and paymentType is nested inside accountStatementDescription.
		AccountStatement statement = parse(new AccountStatementHandler(),
				"<accountStatement currency=\"GBP\" start=\"1\" end=\"2\" total=\"120\">"
				+ "<item refNo=\"9001\"><settledDate>2024-03-01T10:00:00Z</settledDate>"
				+ "<accountStatementDescription><paymentType>BONUS_ACCEPTED</paymentType></accountStatementDescription>"
				+ "<amount>5.00</amount><balance>105.00</balance></item>"
				+ "</accountStatement>").getParcelable("accountStatement");
		assertFalse(statement.isFailure());
		assertEquals(Currency.GBP, statement.getCurrency());
		assertEquals(1, statement.getStart());
		assertEquals(120, statement.getTotal());
		AccountStatementItem bonus = statement.getAccountStatementItems().get(0);
		assertEquals(9001L, bonus.getRefNo());
		assertEquals(new BigDecimal("105.00"), bonus.getBalance());
		assertEquals(PaymentType.BONUS_ACCEPTED, bonus.getAccountStatementDescription().getAccountStatementTransferDescription());
	}

	@Test
	public void accountStatementErrorAnswers() throws Exception {
		AccountStatement refused = parse(new AccountStatementHandler(),
				"<error><errorCode>INVALID_START_DATE</errorCode></error>")
				.getParcelable("accountStatement");
		assertTrue(refused.isFailure());
		// The error code INVALID_START_DATE maps to its own localised message,
		// R.string.invalid_start_date.
		assertEquals(mContext.getString(R.string.invalid_start_date), refused.getFullErrorDetails(mContext));

		// The HTML is cut off before its closing tags. The handler still returns a statement,
		// marked with MAINTENANCE_WORK, rather than throwing.
		AccountStatement notXml = parse(new AccountStatementHandler(), "<html><body>Down for maintenance")
				.getParcelable("accountStatement");
		assertEquals(ErrorCode.MAINTENANCE_WORK, notXml.getErrorCode());
	}

	@Test
	public void expiredRealityCheckCarriesThePlayDetails() throws Exception {
		// JSON this time: the status string, then playedTime read as play time and profitAndLoss
		// as a double. -12.5 is exact in binary, so a delta of 0 is safe.
		RealityCheckTimer timer = parse(new RealityCheckHandler(),
				"{\"status\":\"EXPIRED\",\"details\":{\"playedTime\":3600,\"profitAndLoss\":-12.5,\"timer\":60}}")
				.getParcelable("realityCheckTimer");
		assertEquals("EXPIRED", timer.getStatus());
		assertEquals(3600, timer.getPlayTime());
		assertEquals(-12.5, timer.getProfitAndLoss(), 0);
	}

	@Test
	public void realityCheckAnswerThatIsNotJsonGivesATimerWithoutStatus() throws Exception {
		// Text that is not JSON does not throw. It yields a timer whose fields keep their
		// defaults: null status and zero play time.
		RealityCheckTimer timer = parse(new RealityCheckHandler(), "<html><body>Please log in</body></html>")
				.getParcelable("realityCheckTimer");
		assertNull(timer.getStatus());
		assertEquals(0, timer.getPlayTime());
	}

	@Test
	public void aStatementItemOfAnUnknownPaymentTypeIsReadAsUnknown() throws Exception {
		// The first item has a payment type the enum does not know (CASHBACK). The item is kept
		// rather than dropped, so the count stays 2.
		AccountStatement statement = parse(new AccountStatementHandler(),
				"<accountStatement currency=\"GBP\" start=\"1\" end=\"2\" total=\"2\">"
				+ "<item refNo=\"9001\"><accountStatementDescription><paymentType>CASHBACK</paymentType></accountStatementDescription>"
				+ "<amount>5.00</amount><balance>105.00</balance></item>"
				+ "<item refNo=\"9002\"><accountStatementDescription><paymentType>DEPOSIT</paymentType></accountStatementDescription>"
				+ "<amount>10.00</amount><balance>100.00</balance></item>"
				+ "</accountStatement>").getParcelable("accountStatement");
		assertEquals(2, statement.getAccountStatementItems().size());
		AccountStatementItem unknown = statement.getAccountStatementItems().get(0);
		assertEquals(PaymentType.UNKNOWN, unknown.getAccountStatementDescription().getAccountStatementTransferDescription());
		// The unknown type becomes UNKNOWN in both the transfer description and the commission
		// description, while the amounts of the same item are still read.
		assertEquals(PaymentType.UNKNOWN, unknown.getAccountStatementDescription().getAccountStatementCommissionDescription().getPaymentType());
		assertEquals(new BigDecimal("105.00"), unknown.getBalance());
	}
}
