/*
 * Drives MainFragmentActivity end to end against a BackendServer, checking both the screen and the
 * bets and balances the backend records. setUp fixes the game timing and balances, starts the
 * backend and device services, checks the network and logs in, so every test starts signed in with
 * 500.00 to bet. Replies come back asynchronously, so the tests poll with Device.runUntil. After a
 * click they idle the main looper so posted work, such as the next dialog, has run. The helpers
 * find a hand, the latest showing AlertDialog and its text, press a button and open a bet slip.
 * tearDown stops services, then the backend.
 */
package com.valtero.texasholdem.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.valtero.texasholdem.Device;
import com.valtero.texasholdem.HandlerResultReceiver;
import com.valtero.texasholdem.R;
import com.valtero.texasholdem.ui.custom.PlayHand;
import com.valtero.texasholdem.ui.fragment.EngineFragment;
import com.valtero.texasholdem.ui.numberpicker.NumberPicker;
import com.valtero.texasholdem.util.AppState;
import com.valtero.texasholdem.util.NetChecker;

import java.math.BigDecimal;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.backend.BackendServer;
import server.backend.Bets;

/** The bet slip, quick bet with chips, current bets, cash out, the low-funds prompt; a refused order. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land", shadows = HandlerResultReceiver.class)
public class BettingTest {

	private BackendServer backend;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		backend = new BackendServer();
		// Phases end when the test advances the game, not on the clock.
		backend.game.setTiming(600000, 600000);
		// The three figures are the games, bonus and main balances, in the order GameMenuTest
		// shows them in the title bar. The 500.00 games balance is what the later sums start from.
		backend.account.setBalances(new BigDecimal("500.00"), new BigDecimal("0.00"), new BigDecimal("250.00"));
		Device.setFreeMemory();
		Device.startBackend(backend);
		NetChecker.checkNet(RuntimeEnvironment.getApplication());
		// Logging in before any activity is built gives the screens a session as soon as they
		// start.
		Device.logIn(backend);
	}

	@After
	public void tearDown() {
		Device.stopServices();
		backend.stop();
	}

	/** Opens the game screen and waits for the betting window of the stand-in's current market. */
	private void openTable() {
		activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		// Ready means the shown game id matches the backend's market, hand one's back odds are
		// visible and no dialog is left open from startup.
		assertTrue(Device.runUntil(() -> ((TextView) activity.findViewById(R.id.game_id)).getText().toString().equals(String.valueOf(backend.game.marketId()))
				&& hand(0).getBackOdds().getVisibility() == View.VISIBLE && !ShadowDialog.getLatestDialog().isShowing()));
	}

	private PlayHand hand(int h) {
		// Index 0 to 3 maps to hands one to four; any other index throws.
		return (PlayHand) activity.findViewById(new int[] { R.id.handOne, R.id.handTwo, R.id.handThree, R.id.handFour }[h]);
	}

	private static AlertDialog alert() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Returns null when the latest dialog is not an alert or has closed, so the polls can wait
		// for an alert to appear.
		return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
	}

	private static String message() {
		return alert() == null ? null : String.valueOf(shadowOf(alert()).getMessage());
	}

	private static void press(int button) {
		alert().getButton(button).performClick();
		// Idling lets the click's posted work, such as the order request or the next dialog, run
		// before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the alert with the message, then presses its button. */
	private void answer(int message, int button) {
		String text = activity.getString(message);
		// The expected text is also the failure message. The alert only appears after the server
		// answers, so the test polls for it.
		assertTrue(text, Device.runUntil(() -> text.equals(message())));
		press(button);
	}

	private Dialog slip(int h, boolean back) {
		(back ? hand(h).getBackButton() : hand(h).getLayButton()).performClick();
		Dialog slip = ShadowDialog.getLatestDialog();
		assertTrue(slip.isShowing());
		return slip;
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void theSlipSetsOddsAndStakeAndPlacesAMatchedBetAfterTheConfirmation() {
		openTable();
		Dialog slip = slip(0, true);
		// The transfer label starts TransferFundsActivity. The slip is then cancelled and opened
		// fresh, so the figures below start from the defaults.
		slip.findViewById(R.id.bet_dialog_header_title_transfer_label).performClick();
		assertEquals(TransferFundsActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		slip.findViewById(R.id.cancel_bet_button).performClick();
		assertTrue(!slip.isShowing());
		slip = slip(0, true);
		NumberPicker odds = (NumberPicker) slip.findViewById(R.id.bet_dialog_odds_amount);
		NumberPicker stake = (NumberPicker) slip.findViewById(R.id.bet_dialog_stake_amount);
		// The odds picker starts at the back price the hand shows.
		assertEquals(hand(0).getBackOdds().getText().toString(), odds.getCurrent().toPlainString());
		slip.findViewById(R.id.chipTwo).performClick();
		// For a back bet the liability is the stake, 7.00.
		assertEquals(new BigDecimal("7.00"), stake.getCurrent());
		assertEquals("7.00", text(slip, R.id.hand_liability));
		odds.changeCurrent(new BigDecimal("2.50"));
		// The profit is stake × (odds − 1): 7.00 × 1.50 = 10.50.
		assertEquals("10.50", text(slip, R.id.hand_profit));
		slip.findViewById(R.id.reset_button).performClick();
		// Reset brings the stake back to the 2.00 minimum and the odds back to the market's price.
		assertEquals(new BigDecimal("2.00"), stake.getCurrent());
		assertEquals(hand(0).getBackOdds().getText().toString(), odds.getCurrent().toPlainString());
		slip.findViewById(R.id.chipFour).performClick();
		slip.findViewById(R.id.place_bet_button).performClick();
		// The confirmation title is formatted with the hand number, 1 for the first hand, and
		// "Deal".
		assertEquals(activity.getString(R.string.place_bet, 1, "Deal"), String.valueOf(shadowOf(alert()).getTitle()));
		press(AlertDialog.BUTTON_POSITIVE);
		answer(R.string.bet_order_successful, AlertDialog.BUTTON_POSITIVE);
		assertTrue(!slip.isShowing());
		Bets.Bet bet = backend.bets.bets().get(0);
		// chipFour staked 22.00, all of it matched, so the 500.00 available drops to 478.00.
		assertEquals(new BigDecimal("22.00"), bet.matched);
		assertTrue(backend.account.gamesFunds().contains("<availableToBetBalance>478.00<"));
	}

	@Test
	public void chipsBetTheirSumAtTheBestPriceAndAreLockedWhileTheRoundIsOver() {
		// Both preferences are set before the table opens. With confirmation off, a tap on a hand
		// places the bet at once.
		AppState.sAppState.getUserPrefs().setChipsEnabled(true);
		AppState.sAppState.getUserPrefs().setConfirmBetPlacement(false);
		openTable();
		// Seven 20s: 140, over the price's 135.00 on offer, so the bet is partly matched.
		for (int i = 0; i < 7; i++) {
			activity.findViewById(R.id.buttonChipBlue).performClick();
		}
		// The chips total is shown as whole pounds, with no decimals.
		assertEquals("\u00A3140", ((TextView) activity.findViewById(R.id.textViewStakeValue)).getText().toString());
		hand(2).getLayButton().performClick();
		answer(R.string.bet_order_success_but_partial, AlertDialog.BUTTON_POSITIVE);
		Bets.Bet bet = backend.bets.bets().get(0);
		// The chips bet takes the lay price the hand shows, and only the 135.00 on offer there is
		// matched.
		assertEquals(hand(2).getLayOdds().getText().toString(), bet.priceMatched.toPlainString());
		assertEquals(new BigDecimal("135.00"), bet.matched);
		// The chips stake row hides once the bet is placed.
		assertEquals(View.GONE, activity.findViewById(R.id.linearLayoutChipsStake).getVisibility());

		backend.game.advance();
		// After advance() the round is over and the odds are hidden.
		assertTrue(Device.runUntil(() -> hand(0).getBackOdds().getVisibility() == View.INVISIBLE));
		// While the odds are hidden, a chip shows no stake row and a tap on a hand places nothing,
		// so only the first bet is recorded.
		activity.findViewById(R.id.buttonChipRed).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.linearLayoutChipsStake).getVisibility());
		hand(1).getBackButton().performClick();
		assertEquals(1, backend.bets.bets().size());
	}

	private void showCurrentBets(boolean matched) {
		// The list's refresh that the last order asked for is in first.
		assertTrue(Device.runUntil(() -> activity.findViewById(R.id.current_bets_loading_container).getVisibility() == View.GONE));
		// The list opens on the matched tab; the unmatched tab has to be chosen.
		activity.findViewById(R.id.right_button).performClick();
		if (!matched) {
			activity.findViewById(R.id.current_bets_unmatched_button).performClick();
		}
		assertTrue(Device.runUntil(() -> activity.findViewById(R.id.current_bets_main_container).getVisibility() == View.VISIBLE));
	}

	@Test
	public void currentBetsShowTheMatchedAndUnmatchedBetsAndDeleteCancelsAnUnmatchedOne() {
		AppState.sAppState.getUserPrefs().setConfirmBetPlacement(false);
		openTable();
		// The default slip places 2.00 on hand two, as the row below shows.
		slip(1, true).findViewById(R.id.place_bet_button).performClick();
		answer(R.string.bet_order_successful, AlertDialog.BUTTON_POSITIVE);
		// A lay at odds under the market's lay price waits unmatched.
		Dialog lay = slip(3, false);
		((NumberPicker) lay.findViewById(R.id.bet_dialog_odds_amount)).changeCurrent(new BigDecimal("1.50"));
		lay.findViewById(R.id.place_bet_button).performClick();
		answer(R.string.bet_order_fully_unmatched, AlertDialog.BUTTON_POSITIVE);

		showCurrentBets(true);
		TextView row = (TextView) activity.findViewById(R.id.current_bets_bet);
		// A row reads "Hand <n> - £<stake> @ <odds>".
		assertEquals("Hand 2 - \u00A32.00 @ " + hand(1).getBackOdds().getText(), row.getText().toString());
		// A matched bet cannot be deleted, so its delete button is hidden.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.current_bets_delete_bet).getVisibility());
		showCurrentBets(false);
		assertEquals("Hand 4 - \u00A32.00 @ 1.50", ((TextView) activity.findViewById(R.id.current_bets_bet)).getText().toString());
		activity.findViewById(R.id.current_bets_delete_bet).performClick();
		answer(R.string.bet_cancel_successful, AlertDialog.BUTTON_POSITIVE);
		// The unmatched lay is the second bet recorded, and deleting it marks it CANCELLED on the
		// backend.
		assertEquals("CANCELLED", backend.bets.bets().get(1).winLose);
		// After the cancel the list reloads and no bet row is left.
		assertTrue(Device.runUntil(() -> activity.findViewById(R.id.current_bets_main_container).getVisibility() == View.VISIBLE
				&& activity.findViewById(R.id.current_bets_bet) == null));
	}

	@Test
	public void anOrderOverTheExposureLimitIsRefusedWithTransferOffered() {
		// With only 10.00 in the games balance, the chipThree stake below is refused once it
		// reaches the backend.
		backend.account.setBalances(new BigDecimal("10.00"), new BigDecimal("0.00"), new BigDecimal("250.00"));
		openTable();
		Dialog slip = slip(0, true);
		slip.findViewById(R.id.chipThree).performClick();
		slip.findViewById(R.id.place_bet_button).performClick();
		// The confirmation is accepted, so the refusal comes from the backend's reply, not from
		// the slip.
		press(AlertDialog.BUTTON_POSITIVE);
		// The negative button on the refusal is the one that offers a transfer, and it starts
		// TransferFundsActivity.
		answer(R.string.exposure_or_availiable_balance_exceeded, AlertDialog.BUTTON_NEGATIVE);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TransferFundsActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(backend.bets.bets().isEmpty());
	}

	@Test
	public void matchedBetsOfAnEarlierRoundOfferTheCashOutAndItsButtonPlacesTheCashOutBets() {
		AppState.sAppState.getUserPrefs().setConfirmBetPlacement(false);
		openTable();
		Dialog slip = slip(0, true);
		slip.findViewById(R.id.chipFour).performClick();
		slip.findViewById(R.id.place_bet_button).performClick();
		answer(R.string.bet_order_successful, AlertDialog.BUTTON_POSITIVE);
		// Two advances move the game into a later round, so the first-round bet qualifies for a
		// cash-out.
		backend.game.advance();
		backend.game.advance();
		View panel = activity.findViewById(R.id.linearLayoutCashout);
		assertTrue(Device.runUntil(() -> panel.getVisibility() == View.VISIBLE));
		// The worst case now: another hand wins and the 22.00 backed is lost.
		assertEquals(" \u00A322.00", ((TextView) activity.findViewById(R.id.textViewLoseValue)).getText().toString());
		String take = ((TextView) activity.findViewById(R.id.buttonCashOut)).getText().toString();
		// The take is what the cash-out lifts the worst case by: from -22.00 to the profit shown.
		BigDecimal profit = new BigDecimal(((TextView) activity.findViewById(R.id.textViewProfitValue)).getText().toString().substring(2));
		// The take is the profit plus the 22.00 worst-case loss, the same sum as the 10.00 + 10.00
		// = 20.00 in BettingRulesTest.
		assertEquals("Cash out \u00A3" + profit.add(new BigDecimal("22.00")), take);
		activity.findViewById(R.id.buttonCashOut).performClick();
		// The panel hides as soon as the button is clicked, before the backend answers.
		assertEquals(View.GONE, panel.getVisibility());
		assertTrue(Device.runUntil(() -> message() != null && message().startsWith("Your bet has been placed")));
		List<Bets.Bet> bets = backend.bets.bets();
		// The first bet is the original back; every bet after it comes from the cash-out.
		assertTrue(bets.size() > 1);
		for (Bets.Bet bet : bets.subList(1, bets.size())) {
			assertEquals(2, bet.round);
		}
		// Whichever hand wins, the settled game pays the profit shown.
		while (!"SETTLED".equals(backend.game.marketStatus())) {
			backend.game.advance();
		}
		// Pulls the games balance out of the funds reply after settlement.
		BigDecimal paid = new BigDecimal(backend.account.gamesFunds().replaceAll(".*<valteroGamesBalance>(.*)</valteroGamesBalance>.*", "$1"));
		// The cash-out stakes are cut to the penny, so the hands' outcomes differ by up to a penny times the odds.
		BigDecimal odds = BigDecimal.ONE;
		for (Bets.Bet bet : bets.subList(1, bets.size())) {
			odds = odds.max(bet.priceMatched);
		}
		// |paid − 500.00 − profit| must be at most the largest matched odds × 0.01. With odds of
		// 3.00 that is 0.03.
		assertTrue(paid.toString(), paid.subtract(new BigDecimal("500.00")).subtract(profit).abs().compareTo(odds.multiply(new BigDecimal("0.01"))) <= 0);
	}

	private boolean titleBarFunds() {
		// True once both wallet balances have been filled in, that is, once the funds call has
		// returned.
		return ((TextView) activity.findViewById(R.id.games_wallet_balance)).length() > 0 && ((TextView) activity.findViewById(R.id.main_wallet_balance)).length() > 0;
	}

	@Test
	public void aGamesBalanceUnderTwoPromptsOnceWithTransferOnOffer() {
		// The flag is static and is cleared first, so an earlier prompt cannot hide this one.
		EngineFragment.LOW_FUNDS_SHOWED = false;
		// 1.50 is under 2, which triggers the prompt.
		backend.account.setBalances(new BigDecimal("1.50"), new BigDecimal("0.00"), new BigDecimal("250.00"));
		activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		String title = activity.getString(R.string.low_funds_title);
		assertTrue(Device.runUntil(() -> alert() != null && title.equals(String.valueOf(shadowOf(alert()).getTitle()))));
		// The message is formatted with the account's username and the currency symbol.
		assertEquals(String.format(activity.getString(R.string.low_funds_message_transfer), "player1", "\u00A3"), message());
		press(AlertDialog.BUTTON_NEGATIVE);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TransferFundsActivity.class.getName(), started.getComponent().getClassName());

		// A new game screen with both balances in: no second prompt.
		activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		assertTrue(Device.runUntil(this::titleBarFunds));
		// Another alert may be showing, as long as it is not the low-funds one.
		assertTrue(alert() == null || !title.equals(String.valueOf(shadowOf(alert()).getTitle())));
	}

	@Test
	public void aLaySlipRisksStakeTimesOddsLessOneAndItsMaxStakeRisksTheWholeBalance() {
		openTable();
		// The balances must be in first, since the slip's stake limit depends on the games
		// balance.
		assertTrue(Device.runUntil(this::titleBarFunds));
		Dialog slip = slip(1, false);
		NumberPicker odds = (NumberPicker) slip.findViewById(R.id.bet_dialog_odds_amount);
		NumberPicker stake = (NumberPicker) slip.findViewById(R.id.bet_dialog_stake_amount);
		odds.changeCurrent(new BigDecimal("3.50"));
		slip.findViewById(R.id.chipFive).performClick();
		// 200.00 is the largest stake whose liability fits the balance: 500.00 / (3.50 − 1).
		assertEquals(new BigDecimal("200.00"), stake.getCurrent());
		// A lay risks stake × (odds − 1): 200.00 × 2.50 = 500.00. The profit is the stake itself,
		// 200.00.
		assertEquals("500.00", text(slip, R.id.hand_liability));
		assertEquals("200.00", text(slip, R.id.hand_profit));
		// Figures are cut, not rounded, to the penny: 2.50 x 0.33 = 0.825.
		odds.changeCurrent(new BigDecimal("1.33"));
		stake.changeCurrent(new BigDecimal("2.50"));
		assertEquals("0.82", text(slip, R.id.hand_liability));
		assertEquals("2.50", text(slip, R.id.hand_profit));
	}

	private static String title() {
		return alert() == null ? null : String.valueOf(shadowOf(alert()).getTitle());
	}

	@Test
	public void aConfirmationClosedWithTheBackKeyLeavesTheSlipAndTheChipsFreeToBetAgain() {
		AppState.sAppState.getUserPrefs().setChipsEnabled(true);
		openTable();
		Dialog slip = slip(0, true);
		// Closing the confirmation with the back key twice in a row shows that each place tap
		// raises a new confirmation.
		for (int i = 0; i < 2; i++) {
			slip.findViewById(R.id.place_bet_button).performClick();
			assertEquals(activity.getString(R.string.place_bet, 1, "Deal"), title());
			alert().onBackPressed();
			shadowOf(Looper.getMainLooper()).idle();
		}
		slip.findViewById(R.id.cancel_bet_button).performClick();
		activity.findViewById(R.id.buttonChipRed).performClick();
		for (int i = 0; i < 2; i++) {
			// Chips on hand two raise the same confirmation, now with hand number 2.
			hand(1).getBackButton().performClick();
			assertEquals(activity.getString(R.string.place_bet, 2, "Deal"), title());
			alert().onBackPressed();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Every confirmation was dismissed, so nothing reached the backend.
		assertTrue(backend.bets.bets().isEmpty());
	}

	@Test
	public void tapsToBetWhileTheChannelHoldsNoGameDoNothingAndBettingGoesOnOnceTheGameIsBack() {
		AppState.sAppState.getUserPrefs().setChipsEnabled(true);
		openTable();
		Dialog slip = slip(0, true);
		slip.findViewById(R.id.place_bet_button).performClick();
		// While the confirmation is up, the stopped channel's error waits behind it.
		backend.game.setChannelStatus("STOPPED");
		// The channel snapshot losing its game is the sign that the app has seen the stopped
		// channel.
		assertTrue(Device.runUntil(() -> AppState.sAppState.getChannelSnapshot().getGame() == null));
		press(AlertDialog.BUTTON_NEGATIVE);
		// With no game, none of these taps opens a slip, a confirmation or a chips bet.
		slip.findViewById(R.id.place_bet_button).performClick();
		hand(0).getLayButton().performClick();
		activity.findViewById(R.id.buttonChipRed).performClick();
		hand(0).getBackButton().performClick();
		activity.findViewById(R.id.buttonCloseChips).performClick();
		hand(0).getBackButton().performClick();
		assertTrue(!slip.isShowing());
		String failed = activity.getString(R.string.game_fail_title);
		// The game-failed alert appears once the confirmation is out of the way.
		assertTrue(Device.runUntil(() -> failed.equals(title())));
		backend.game.setChannelStatus("RUNNING");
		press(AlertDialog.BUTTON_POSITIVE);
		// Waits for the alert to close and a channel snapshot to be back before betting again.
		assertTrue(Device.runUntil(() -> !ShadowDialog.getLatestDialog().isShowing() && AppState.sAppState.getChannelSnapshot() != null));
		// Both the slip and the chips raise their confirmation again. Each is declined, so no bet
		// is recorded.
		slip(0, true).findViewById(R.id.place_bet_button).performClick();
		assertEquals(activity.getString(R.string.place_bet, 1, "Deal"), title());
		press(AlertDialog.BUTTON_NEGATIVE);
		activity.findViewById(R.id.buttonChipRed).performClick();
		hand(0).getBackButton().performClick();
		assertEquals(activity.getString(R.string.place_bet, 1, "Deal"), title());
		assertTrue(backend.bets.bets().isEmpty());
	}
}
