/*
 * Runs the account screens against a BackendServer through the app's real network path. setUp
 * starts the backend, records the network state and logs in, keeping the session id. Each test
 * then seeds data either on the backend objects or by posting XML with that session's cookie,
 * opens a screen with Robolectric, and uses Device.runUntil to wait until the drawn table or list
 * reaches the expected size. Tables are read through column, which skips spacer rows. settle
 * drives the game by hand so that placed bets become settled. Payment screens are checked through
 * the Browser recorder, which hands back the page the screen opened and submits its form.
 */
package com.valtero.texasholdem.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.valtero.texasholdem.Browser;
import com.valtero.texasholdem.Device;
import com.valtero.texasholdem.HandlerResultReceiver;
import com.valtero.texasholdem.R;
import com.valtero.texasholdem.model.bet.BetHistoryItem;
import com.valtero.texasholdem.ui.menu.SlideoutMenuItem;
import com.valtero.texasholdem.util.AppState;
import com.valtero.texasholdem.util.NetChecker;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.backend.BackendServer;

/** Deposit, withdraw, active bets, betting history, bonus history, about, FAQs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land", shadows = { HandlerResultReceiver.class, Browser.Recorder.class })
public class AccountScreensTest {

	// A new backend is built for every test in setUp and stopped in tearDown.
	private BackendServer backend;
	// The session id from logging in, sent as a cookie by post.
	private String ssoid;

	@Before
	public void setUp() throws Exception {
		backend = new BackendServer();
		// Phases end when the test advances the game, not on the clock.
		backend.game.setTiming(600000, 600000);
		backend.account.setBalances(new BigDecimal("500.00"), BigDecimal.ZERO, new BigDecimal("250.00"));
		// logIn runs last, once the backend is up and the network state has been recorded.
		Device.setFreeMemory();
		Device.startBackend(backend);
		NetChecker.checkNet(RuntimeEnvironment.getApplication());
		ssoid = Device.logIn(backend);
	}

	@After
	public void tearDown() {
		// The app's services are stopped before the backend.
		Device.stopServices();
		backend.stop();
	}

	/** Sends the stand-in what the app sends (a bet order, a transfer) on the session. */
	private String post(String path, String xml) throws Exception {
		// Built on AppState.BASE_URL, the same base the app uses, so the request reaches the
		// backend started in setUp.
		HttpURLConnection connection = (HttpURLConnection) new URL(AppState.BASE_URL + path).openConnection();
		// The cookie carries the session from setUp, which ties the order or transfer to the
		// logged-in account.
		connection.setRequestProperty("Cookie", "ssoid=" + ssoid);
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(xml.getBytes(StandardCharsets.UTF_8));
		}
		// Reading the response is what completes the exchange. HttpURLConnection throws here on an
		// error status, which fails the test.
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Places bets of 1.00 on hand 1 of the current market: matched backs at 1.01, unmatched lays at 1.01. */
	private void bet(int matched, int unmatched) throws Exception {
		// The selectionId is the market id times 10, the id used for hand 1. For example, market 7
		// gives 70.
		long market = backend.game.marketId();
		StringBuilder xml = new StringBuilder("<postBetOrder marketId=\"" + market + "\" round=\"" + backend.game.round() + "\">");
		for (int i = 0; i < matched + unmatched; i++) {
			// The first matched bets are BACK and the rest are LAY. For example, bet(2, 1) gives
			// BACK, BACK, LAY.
			xml.append("<betPlace><bidType>" + (i < matched ? "BACK" : "LAY") + "</bidType><price>1.01</price><size>1.00</size><selectionId>"
					+ market * 10 + "</selectionId></betPlace>");
		}
		post("/rest/v1/bet/order", xml.append("</postBetOrder>").toString());
	}

	private void settle() {
		// Advances until the market reports SETTLED, then advances once more. If the market never
		// reaches SETTLED, this loop does not end.
		while (!"SETTLED".equals(backend.game.marketStatus())) {
			backend.game.advance();
		}
		backend.game.advance();
	}

	/** The first cell of each data row of a table the screen built (each follows a spacer row). */
	private static List<String> column(Activity activity, int table, int cell) {
		List<String> cells = new ArrayList<String>();
		TableLayout rows = (TableLayout) activity.findViewById(table);
		// The null check returns an empty list before the screen has built its table, so runUntil
		// can poll from the start.
		for (int i = 1; rows != null && i < rows.getChildCount(); i += 2) {
			cells.add(((TextView) ((TableRow) rows.getChildAt(i)).getChildAt(cell)).getText().toString());
		}
		return cells;
	}

	@Test
	public void activeBetsShowTheMatchedOrTheUnmatchedBets() throws Exception {
		bet(2, 1);
		Activity activity = Robolectric.buildActivity(ActiveBetsActivity.class).setup().get();
		// runUntil polls until both matched bets are drawn. The assertTrue fails if it gives up
		// first.
		assertTrue(Device.runUntil(() -> column(activity, R.id.active_bets_table, 0).size() == 2));
		assertEquals("[Matched, Matched]", column(activity, R.id.active_bets_table, 0).toString());
		((Spinner) activity.findViewById(R.id.bet_status_spinner)).setSelection(1);
		// Status position 1 switches to unmatched bets, so only the one lay bet remains.
		assertTrue(Device.runUntil(() -> column(activity, R.id.active_bets_table, 0).size() == 1));
		assertEquals("[Unmatched]", column(activity, R.id.active_bets_table, 0).toString());
		// The second cell holds the bet's side.
		assertEquals("Lay", column(activity, R.id.active_bets_table, 1).get(0));
	}

	@Test
	public void bettingHistoryFetchesTheSettledBetsFiftyAtATimeAndTheOpenOnesFromTheSnapshot() throws Exception {
		// Sixty settled bets need two pages, 50 + 10. One unmatched bet then stays open.
		bet(60, 0);
		settle();
		bet(0, 1);
		BettingHistoryActivity activity = Robolectric.buildActivity(BettingHistoryActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listview);
		// The second page comes as the first one's rows are drawn.
		assertTrue(Device.runUntil(() -> list.getAdapter().getCount() == 60));
		assertEquals(View.VISIBLE, list.getVisibility());
		TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.description_name);
		// The row's description joins the selection name and the side.
		assertEquals("Hand 1 - Back", row.getText().toString());

		Spinner period = (Spinner) activity.findViewById(R.id.betting_history_time_spinner);
		((Spinner) activity.findViewById(R.id.bet_status_spinner)).setSelection(2);
		// Status position 2 lists only the one open bet and disables the period spinner.
		assertTrue(Device.runUntil(() -> list.getAdapter().getCount() == 1 && !period.isEnabled()));
		// The open bet's profit or loss shows as zero pounds with no decimals.
		assertEquals("\u00A30", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.profitLoss)).getText().toString());
	}

	@Test
	public void bonusHistoryShowsTheBonusItemsOfEveryStatementPage() throws Exception {
		String[] bonuses = new String[120];
		// Entries alternate a bonus type and an amount, giving 60 bonuses that switch between
		// accepted and completed.
		for (int i = 0; i < 60; i++) {
			bonuses[2 * i] = i % 2 == 0 ? "BONUS_ACCEPTED" : "BONUS_COMPLETED";
			bonuses[2 * i + 1] = "1.00";
		}
		backend.statement.setBonuses(bonuses);
		post("/rest/v1/account/transferOrder", "<postTransferOrder><amount>10.00</amount></postTransferOrder>");
		Activity activity = Robolectric.buildActivity(BonusHistoryActivity.class).setup().get();
		// Sixty bonus rows are more than one statement page of 50, so both pages must be read.
		assertTrue(Device.runUntil(() -> column(activity, R.id.bonus_history_table, 0).size() == 60));
		assertEquals("Bonus Completed", column(activity, R.id.bonus_history_table, 2).get(0));
		// Cell 2 holds the description and cell 3 holds the amount in pounds.
		assertEquals("\u00A31.00", column(activity, R.id.bonus_history_table, 3).get(0));
	}

	/** Opens the payment screen's page and posts its form: the screen closes, no money moved. */
	private void paymentPageCloses(Class<? extends Activity> screen) throws Exception {
		// Main funds are noted first to show that posting the form moves no money.
		String main = backend.account.mainFunds();
		Activity activity = Robolectric.buildActivity(screen).setup().get();
		String page = Browser.go();
		// The form's action is taken from the page that Browser.go returns.
		Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(page);
		assertTrue(page, action.find());
		assertFalse(activity.isFinishing());
		// The action may be relative, so it is resolved against BASE_URL. A null page back,
		// together with the screen finishing, shows that leaving the page closes the screen.
		assertNull(Browser.submit(URI.create(AppState.BASE_URL).resolve(action.group(1)).toString(), "amount=10"));
		assertTrue(activity.isFinishing());
		assertEquals(main, backend.account.mainFunds());
	}

	@Test
	public void depositOpensThePaymentPageAndClosesWhenItLeaves() throws Exception {
		paymentPageCloses(DepositActivity.class);
	}

	@Test
	public void withdrawOpensThePaymentPageAndClosesWhenItLeaves() throws Exception {
		paymentPageCloses(WithdrawActivity.class);
	}

	@Test
	public void aboutShowsTheVersionAndItsName() {
		Activity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("1.0.0", ((TextView) activity.findViewById(R.id.about_screen_version)).getText().toString());
		assertEquals("1.0.0", ((TextView) activity.findViewById(R.id.about_screen_version_name)).getText().toString());
	}

	@Test
	public void faqsOpenTheBrowserOnTheFaqPage() throws Exception {
		MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// Waits until the slide-out menu has loaded more than ten items.
		assertTrue(Device.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 10));
		ListFragment menu = (ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.menu_fragment);
		// Starts at position 1, so position 0 is never checked, and clicks every item titled FAQs.
		for (int position = 1; position < list.getAdapter().getCount(); position++) {
			if ("FAQs".equals(((SlideoutMenuItem) menu.getListAdapter().getItem(position)).getTitle())) {
				list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		// The click starts a VIEW intent. Its url is then fetched directly to check that the page
		// mentions FAQs.
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		try (InputStream in = new URL(browser.getDataString()).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("FAQs"));
		}
	}

	@Test
	public void bettingHistoryAsksAgainForAFailedPageAndLeavesBlankAProfitOrLossNotGiven() throws Exception {
		bet(60, 0);
		settle();
		// Not on show: rows are drawn, and the next page asked for, only as the test draws them.
		BettingHistoryActivity activity = Robolectric.buildActivity(BettingHistoryActivity.class).create().get();
		ListView list = (ListView) activity.findViewById(R.id.listview);
		// Only the first page of 50 loads, because no rows are drawn.
		assertTrue(Device.runUntil(() -> list.getAdapter().getCount() == 50));
		backend.stop();
		// With the backend stopped, drawing a row asks for the next page, which fails and shows
		// error_text.
		list.getAdapter().getView(0, null, list);
		assertTrue(Device.runUntil(() -> activity.findViewById(R.id.error_text).getVisibility() == View.VISIBLE));
		Device.startBackend(backend);
		// Once the backend is back, drawing again asks for the failed page once more, and all 60
		// rows arrive.
		View row = list.getAdapter().getView(0, null, list);
		assertTrue(Device.runUntil(() -> list.getAdapter().getCount() == 60));

		((BetHistoryItem) list.getAdapter().getItem(1)).setProfitLoss(null);
		// Redrawing into the recycled row view checks that a missing profit or loss blanks the old
		// text instead of keeping it.
		TextView profitLoss = (TextView) list.getAdapter().getView(1, row, list).findViewById(R.id.profitLoss);
		assertEquals("", profitLoss.getText().toString());
	}
}
