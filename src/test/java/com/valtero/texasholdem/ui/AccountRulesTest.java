/*
 * Checks, without a server, how the betting history and bonus history screens build their query
 * url ends and how they react to parsed results. Each query a screen asks for shows up as a
 * started service. lastUrlEnd empties that queue and keeps only the last url end, so a test calls
 * it once to clear what setup asked for and again after each action. result wraps a parsed model
 * in a Bundle shaped like a finished query, which the test hands straight to processResult. Paging
 * is driven by drawing adapter rows, because drawing the last loaded row is what asks for the next
 * page.
 */
package com.valtero.texasholdem.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.valtero.texasholdem.HandlerResultReceiver;
import com.valtero.texasholdem.R;
import com.valtero.texasholdem.enums.PaymentType;
import com.valtero.texasholdem.enums.WinLose;
import com.valtero.texasholdem.handler.AccountStatementHandler;
import com.valtero.texasholdem.handler.BetHistoryHandler;
import com.valtero.texasholdem.model.account.AccountStatement;
import com.valtero.texasholdem.model.account.AccountStatementItem;
import com.valtero.texasholdem.model.bet.BetHistory;
import com.valtero.texasholdem.service.QueryService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The history's and statement's paging and dates, and the statement's payment types. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land", shadows = HandlerResultReceiver.class)
public class AccountRulesTest {

	/**
	 * Prefix of the extra names used by the query service. Both lastUrlEnd and result build their
	 * keys from it, so it must match the names the app reads and writes.
	 */
	private static final String EXTRA = "com.valtero.nativeapp.service.";

	/** The url end of the last query the app asked for since the previous call, or null. */
	private static String lastUrlEnd() {
		// Idling the main looper first lets posted work run, so queries started from handlers or
		// listeners reach the started-service queue before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		String end = null;
		// The loop empties the whole queue and keeps only the last url end. An empty queue leaves
		// null, which tests use to show that nothing was asked, and the next call sees only newer
		// queries.
		for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
			end = intent.getStringExtra(EXTRA + "EXTRA_STATUS_URL_END");
		}
		return end;
	}

	/**
	 * The type tells the screen which model to expect, and the key holds the parsed answer. Tests
	 * pass the bundle to processResult with STATUS_FINISHED.
	 */
	private static Bundle result(String type, String key, android.os.Parcelable answer) {
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA + "EXTRA_STATUS_TYPE", type);
		bundle.putParcelable(key, answer);
		return bundle;
	}

	@Test
	public void urlEndsCarryTheDatesSetAndPagingOnlyWhenARecordBoundIs() {
		BetHistory history = new BetHistory();
		history.setBetStatus("Settled");
		// With only a status set, no date or paging parameters appear.
		assertEquals("&betStatus=Settled", history.getUrlEnd(RuntimeEnvironment.getApplication()));
		history.setPlacedDateStart("2026-12-15-21:30");
		history.setStart(50);
		history.setEnd(100);
		// startRecord 50 and endRecord 100 give recordCount 50, their difference.
		assertEquals("&betStatus=Settled&placedDateStart=2026-12-15-21:30&startRecord=50&endRecord=100&recordCount=50",
				history.getUrlEnd(RuntimeEnvironment.getApplication()));

		AccountStatement statement = new AccountStatement();
		// An empty statement gives an empty string, with no leading ampersand.
		assertEquals("", statement.getUrlEnd(RuntimeEnvironment.getApplication()));
		statement.setPlacedDateEnd("2026-12-16-00:00");
		statement.setStart(50);
		// With a start but no end, the statement sends no endRecord and still sends
		// recordCount=50, so the count does not depend on an end being set.
		assertEquals("&placedDateEnd=2026-12-16-00:00&startRecord=50&recordCount=50", statement.getUrlEnd(RuntimeEnvironment.getApplication()));
	}

	/** The period's start as the screen sends it: UTC, moved back by the hours or days. */
	private static String[] utcStarts(int field, int amount, String pattern) {
		String[] starts = new String[2];
		// Two starts, one minute apart, are built so that a minute rolling over between the
		// screen's clock read and this one still matches.
		for (int i = 0; i < 2; i++) {
			java.util.Calendar now = java.util.Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			now.add(java.util.Calendar.MINUTE, i);
			// The period's shift is applied after the minute step. For example, field HOUR with
			// amount -3 gives three hours before now.
			now.add(field, amount);
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			// The formatter is set to UTC as well; otherwise the default zone, which the test
			// changes, would shift the text.
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			starts[i] = format.format(now.getTime());
		}
		return starts;
	}

	@Test
	public void eachPeriodAsksFromItsStartInUtcAndTheOpenStatusesAskTheSnapshot() {
		TimeZone zone = TimeZone.getDefault();
		// A default zone five hours from UTC makes a screen that formats in local time send a
		// start five hours off and fail the match. The finally block restores the zone for other
		// tests.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
		try {
			BettingHistoryActivity activity = Robolectric.buildActivity(BettingHistoryActivity.class).setup().get();
			Spinner period = (Spinner) activity.findViewById(R.id.betting_history_time_spinner);
			// Amount 0 leaves the time unchanged and only the date is kept, because the opening
			// period sends midnight of the UTC day.
			String[] today = utcStarts(java.util.Calendar.HOUR, 0, "yyyy-MM-dd");
			assertTrue(lastUrlEnd().matches("&betStatus=Settled&placedDateStart=(" + today[0] + "|" + today[1] + ")-00:00"));
			// Each row pairs a period spinner position with the Calendar field and amount it moves
			// back. For example, position 4 goes back seven days.
			Object[][] periods = { { 0, java.util.Calendar.HOUR, -3 }, { 1, java.util.Calendar.HOUR, -6 }, { 3, java.util.Calendar.DAY_OF_MONTH, -1 },
					{ 4, java.util.Calendar.DAY_OF_MONTH, -7 }, { 5, java.util.Calendar.DAY_OF_MONTH, -30 } };
			for (Object[] each : periods) {
				period.setSelection((Integer) each[0]);
				String[] starts = utcStarts((Integer) each[1], (Integer) each[2], "yyyy-MM-dd-HH:mm");
				String end = lastUrlEnd();
				// The message argument shows the actual url end when neither start matches.
				assertTrue(end, end.equals("&betStatus=Settled&placedDateStart=" + starts[0]) || end.equals("&betStatus=Settled&placedDateStart=" + starts[1]));
			}
			((Spinner) activity.findViewById(R.id.bet_status_spinner)).setSelection(1);
			// Status position 1 asks for Matched bets with no date bound, and the period spinner
			// is disabled.
			assertEquals("&betStatus=Matched", lastUrlEnd());
			assertFalse(period.isEnabled());
		} finally {
			// Restored even when an assertion fails, since the default zone is shared across
			// tests.
			TimeZone.setDefault(zone);
		}
	}

	/**
	 * Builds count identical settled, won back bets with bet ids 1 to count, as XML for the
	 * history parser.
	 */
	private static String items(int count) {
		StringBuilder items = new StringBuilder();
		for (int i = 0; i < count; i++) {
			items.append("<betHistoryItem><betId>" + (i + 1) + "</betId><bidType>BACK</bidType><placedDate>2026-12-15T23:10:00Z</placedDate><price>2.5</price>"
					+ "<size>1.00</size><selectionReference><selectionName>Hand 1</selectionName></selectionReference><profitLoss>1.50</profitLoss><winLose>WON</winLose></betHistoryItem>");
		}
		return items.toString();
	}

	@Test
	public void theNextPageStartsWhereTheLastEndedWhileRecordsRemain() {
		BettingHistoryActivity activity = Robolectric.buildActivity(BettingHistoryActivity.class).setup().get();
		// Clears the query the screen asked for on setup.
		lastUrlEnd();
		// The first page covers records 0 to 50 out of 60.
		activity.processResult(QueryService.STATUS_FINISHED, result(BetHistory.CONTENT_TYPE, "betHistory",
				BetHistoryHandler.parseImpl("<betHistory currency=\"GBP\" start=\"0\" end=\"50\" total=\"60\">" + items(50) + "</betHistory>")));
		ListView list = (ListView) activity.findViewById(R.id.listview);
		// Drawing row 49, the last loaded row, asks for the next page: start 50, end 100, count
		// 50.
		list.getAdapter().getView(49, null, list);
		assertTrue(lastUrlEnd().endsWith("&startRecord=50&endRecord=100&recordCount=50"));
		// While it loads, and once the last record is in, no other page is asked for.
		list.getAdapter().getView(0, null, list);
		assertNull(lastUrlEnd());
		// The second page brings 10 records, 50 to 60, which reaches the total.
		activity.processResult(QueryService.STATUS_FINISHED, result(BetHistory.CONTENT_TYPE, "betHistory",
				BetHistoryHandler.parseImpl("<betHistory currency=\"GBP\" start=\"50\" end=\"60\" total=\"60\">" + items(10) + "</betHistory>")));
		// Pages are appended to the list: 50 + 10 = 60 rows.
		assertEquals(60, list.getAdapter().getCount());
		list.getAdapter().getView(59, null, list);
		// Once the total is reached, drawing the last row asks for nothing.
		assertNull(lastUrlEnd());
	}

	@Test
	public void everyPaymentTypeIsReadAndTheBonusScreenListsTheBonusItemsOfAllPages() {
		StringBuilder xml = new StringBuilder("<accountStatement currency=\"GBP\" start=\"0\" end=\"9\" total=\"60\">");
		int refNo = 0;
		// One item per PaymentType, with refNo counting up from 1 and the value's string form as
		// paymentType.
		for (PaymentType type : PaymentType.values()) {
			xml.append("<item refNo=\"" + ++refNo + "\"><settledDate>2026-12-15T23:10:00Z</settledDate><accountStatementDescription><paymentType>" + type
					+ "</paymentType></accountStatementDescription><amount>2.00</amount><balance>10.00</balance></item>");
		}
		// A bet item follows the payment items. The assertions read it at index 8, which holds
		// only while the payment types fill indexes 0 to 7.
		xml.append("<item refNo=\"9\"><settledDate>2026-12-15T23:10:00Z</settledDate><accountStatementDescription><selectionReference><size>1.00</size>"
				+ "<averagePrice>2.5</averagePrice><winLose>WON</winLose><bidType>BACK</bidType></selectionReference></accountStatementDescription>"
				+ "<amount>1.50</amount><balance>11.50</balance></item></accountStatement>");
		AccountStatement statement = AccountStatementHandler.parseImpl(xml.toString());
		List<AccountStatementItem> items = statement.getAccountStatementItems();
		for (int i = 0; i < PaymentType.values().length; i++) {
			// Each payment item's type is read both as the transfer description and inside the
			// commission description.
			assertEquals(PaymentType.values()[i], items.get(i).getAccountStatementDescription().getAccountStatementTransferDescription());
			assertEquals(PaymentType.values()[i], items.get(i).getAccountStatementDescription().getAccountStatementCommissionDescription().getPaymentType());
		}
		// The bet item carries no payment type, so its transfer description is null, while its bet
		// description gives WON.
		assertNull(items.get(8).getAccountStatementDescription().getAccountStatementTransferDescription());
		assertEquals(WinLose.WON, items.get(8).getAccountStatementDescription().getAccountStatementBetDescription().getWinLose());

		BonusHistoryActivity activity = Robolectric.buildActivity(BonusHistoryActivity.class).setup().get();
		lastUrlEnd();
		activity.processResult(QueryService.STATUS_FINISHED, result(AccountStatement.CONTENT_TYPE, "accountStatement", statement));
		// After a first page with start 0 and end 9 of 60, the next query starts at 50, the first
		// start plus 50 rather than after end 9, and it sends no endRecord.
		assertEquals("&startRecord=50&recordCount=50", lastUrlEnd());
		activity.processResult(QueryService.STATUS_FINISHED, result(AccountStatement.CONTENT_TYPE, "accountStatement",
				AccountStatementHandler.parseImpl(xml.toString().replace("start=\"0\" end=\"9\"", "start=\"50\" end=\"59\""))));
		assertNull(lastUrlEnd());
		List<String> shown = new ArrayList<String>();
		TableLayout table = (TableLayout) activity.findViewById(R.id.bonus_history_table);
		// Data rows sit at odd indexes, each after a spacer row, and cell 2 holds the description.
		for (int i = 1; i < table.getChildCount(); i += 2) {
			shown.add(((TextView) ((TableRow) table.getChildAt(i)).getChildAt(2)).getText().toString());
		}
		List<String> bonuses = Arrays.asList("Bonus Accepted", "Bonus Cancelled", "Bonus Expired", "Bonus Completed");
		List<String> twice = new ArrayList<String>(bonuses);
		twice.addAll(bonuses);
		// Only the four bonus types are listed, in item order, once for each of the two pages,
		// giving eight rows.
		assertEquals(twice, shown);
	}
}
