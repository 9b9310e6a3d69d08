/*
 * Drives the game screen against a BackendServer started in-process on a port chosen by
 * Device.startBackend, moving the server's game forward by hand and polling the UI with
 * Device.runUntil until the table catches up. The very long phase timing set in setUp means the
 * game moves only when a test calls advance, and tearDown stops Device services before the server.
 * advanceTo is the core helper: it steps the server to a market status and round, then waits until
 * the round label, all thirteen cards, the game id and the back-odds visibility agree with the
 * server. The tests cover a whole game through settlement into the next, a stopped channel with
 * retry, and a backend that goes silent and comes back.
 */
package com.valtero.texasholdem.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.valtero.texasholdem.Device;
import com.valtero.texasholdem.R;
import com.valtero.texasholdem.ui.custom.PlayHand;
import com.valtero.texasholdem.ui.custom.ExtendedImageView;
import com.valtero.texasholdem.util.NetChecker;
import com.valtero.texasholdem.util.UIUtils;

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

/** Watching the live game: the table follows the stand-in's game, phase by phase; connection trouble. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class GameScreenTest {

	/**
	 * Hand view ids in seat order; index h here is the same seat that hand(h) and the server's
	 * chance(h) and result(h) use.
	 */
	private static final int[] HANDS = { R.id.handOne, R.id.handTwo, R.id.handThree, R.id.handFour };
	/**
	 * Community card ids in order; cardsShown maps server card indexes 8 to 12 onto these five.
	 */
	private static final int[] BOARD = { R.id.communityOne, R.id.communityTwo, R.id.communityThree, R.id.communityFour, R.id.communityFive };
	private BackendServer backend;
	/**
	 * Port the backend first listened on, kept so a test that stops the server can restart it
	 * where the app already connects.
	 */
	private int port;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		backend = new BackendServer();
		// Phases end when the test advances the game, not on the clock.
		backend.game.setTiming(600000, 600000);
		Device.setFreeMemory();
		port = Device.startBackend(backend);
	}

	/**
	 * Runs NetChecker.checkNet on the application first, then builds the game activity directly,
	 * without the loading screen.
	 */
	private Activity openTable() {
		NetChecker.checkNet(RuntimeEnvironment.getApplication());
		return Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		Device.stopServices();
		backend.stop();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private PlayHand hand(int h) {
		return (PlayHand) activity.findViewById(HANDS[h]);
	}

	/** True when the table shows the stand-in's cards as they are now. */
	private boolean cardsShown() {
		// Server cards 0 to 7 are hole cards, two per hand: even i is card one and odd i card two
		// of hand i/2, so i = 5 checks hand 2's second card, while i = 10 checks BOARD[2].
		for (int i = 0; i < 13; i++) {
			ExtendedImageView card = i >= 8 ? (ExtendedImageView) activity.findViewById(BOARD[i - 8])
					: i % 2 == 0 ? hand(i / 2).getCardOne() : hand(i / 2).getCardTwo();
			// Compares drawable resource ids, so a card counts as shown only when its view holds
			// exactly the resource UIUtils maps the server card to.
			if (card.getResourceId() != UIUtils.getCardResource(backend.game.card(i))) {
				return false;
			}
		}
		return true;
	}

	private void advanceTo(String marketStatus, int round, String roundName) {
		// Steps the server one transition at a time until both round and status match, so a target
		// already passed is reached by cycling into the next game, as the final ACTIVE round 1
		// call after settlement does.
		while (!(backend.game.round() == round && backend.game.marketStatus().equals(marketStatus))) {
			backend.game.advance();
		}
		// Then waits for the app to poll and redraw; the first hand's back odds must be visible
		// only for ACTIVE or SETTLED and invisible in any other status, such as a suspended round.
		assertTrue(Device.runUntil(() -> text(R.id.rounds).equals(roundName) && cardsShown()
				&& text(R.id.game_id).equals(String.valueOf(backend.game.marketId()))
				&& hand(0).getBackOdds().getVisibility() == ("ACTIVE".equals(marketStatus) || "SETTLED".equals(marketStatus) ? View.VISIBLE : View.INVISIBLE)));
	}

	/** Prices and liquidity as the stand-in quotes them; the likeliest hand has the shortest back price. */
	private void assertPricesFollowTheChances() {
		// One snapshot is taken up front so all four hands are checked against the same quote.
		String snapshot = backend.game.snapshot();
		int likeliest = 0;
		for (int h = 0; h < 4; h++) {
			// Drops the first character of the shown liquidity so the rest can be matched against
			// the snapshot's amountUnmatched attribute.
			String liquidity = hand(h).getBackAmount().getText().toString().substring(1);
			assertTrue(snapshot.contains("amountUnmatched=\"" + liquidity + "\">" + hand(h).getBackOdds().getText() + "</price>"));
			assertTrue(snapshot.contains("amountUnmatched=\"" + liquidity + "\">" + hand(h).getLayOdds().getText() + "</price>"));
			// The comparison is strict, so on a tie the earlier seat stays the likeliest.
			likeliest = backend.game.chance(h) > backend.game.chance(likeliest) ? h : likeliest;
		}
		for (int h = 0; h < 4; h++) {
			// Prices compare as doubles; the likeliest hand must be at or below every other back
			// price, ties allowed.
			assertTrue(Double.parseDouble(hand(likeliest).getBackOdds().getText().toString())
					<= Double.parseDouble(hand(h).getBackOdds().getText().toString()));
		}
	}

	@Test
	public void fromTheStartTheTableFollowsTheGameFromDealToSettlementAndTheNextGame() throws Exception {
		// The way in: the launcher's checks, then No to the tutorial offer.
		Activity start = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// Waits for the tutorial offer from LoadingActivity; its negative button declines the
		// tutorial.
		assertTrue(Device.runUntil(() -> ShadowDialog.getLatestDialog() != null));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling runs the click's handler, which starts the next activity before its intent is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainFragmentActivity.class.getName(), next.getComponent().getClassName());
		// Builds the game activity from the very intent the launcher sent, so it starts the way
		// the real start path does.
		activity = Robolectric.buildActivity(MainFragmentActivity.class, next).setup().get();
		Dialog loading = ShadowDialog.getLatestDialog();
		// The loading dialog is kept so it can be checked as closed once the first round is drawn.
		assertEquals(activity.getString(R.string.loading_game), shadowOf((AlertDialog) loading).getMessage().toString());

		advanceTo("ACTIVE", 1, "Deal");
		assertFalse(loading.isShowing());
		// While the deal round is active the progress bar must carry a TranslateAnimation.
		assertTrue(activity.findViewById(R.id.customProgressBar).getAnimation() instanceof TranslateAnimation);
		assertPricesFollowTheChances();
		advanceTo("SUSPENDED_GAME_ROUND_OVER", 1, "Deal");
		// In the round-over state of the same round, the overlay across the hands must show.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.handsEndOfRoundOverlay).getVisibility());
		advanceTo("ACTIVE", 2, "Pre-flop");
		assertPricesFollowTheChances();
		advanceTo("ACTIVE", 3, "Flop");
		assertPricesFollowTheChances();
		// Goes from the flop straight to settlement in round 5; the rounds between are passed
		// through by advanceTo without checks.
		advanceTo("SETTLED", 5, "River");
		// Waits for hand 0's win or lose overlay, since results can appear after the round label
		// and cards already match.
		assertTrue(Device.runUntil(() -> hand(0).getWinOverlay().getVisibility() == View.VISIBLE
				|| hand(0).getLoseOverlay().getVisibility() == View.VISIBLE));
		for (int h = 0; h < 4; h++) {
			// Any result other than LOSER counts as a win for the overlay checks.
			boolean lost = "LOSER".equals(backend.game.result(h));
			assertEquals(lost ? View.INVISIBLE : View.VISIBLE, hand(h).getWinOverlay().getVisibility());
			assertEquals(lost ? View.VISIBLE : View.INVISIBLE, hand(h).getLoseOverlay().getVisibility());
		}
		// This lands in the next game's deal, where both of hand 0's overlays must be cleared.
		advanceTo("ACTIVE", 1, "Deal");
		assertEquals(View.INVISIBLE, hand(0).getWinOverlay().getVisibility());
		assertEquals(View.INVISIBLE, hand(0).getLoseOverlay().getVisibility());
	}

	@Test
	public void aStoppedChannelOffersRetryAndRetryWaitsForTheGame() throws Exception {
		// With the channel STOPPED before the table opens, the first load ends in the failure
		// dialog, found by its title.
		backend.game.setChannelStatus("STOPPED");
		activity = openTable();
		String title = activity.getString(R.string.game_fail_title);
		assertTrue(Device.runUntil(() -> title.equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle()))));
		AlertDialog failure = (AlertDialog) ShadowDialog.getLatestDialog();
		// The channel is set RUNNING before retry is pressed so that the retry can reach a running
		// game.
		backend.game.setChannelStatus("RUNNING");
		failure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Just after retry the latest dialog is showing, as the app waits for the game; it must
		// then close with the game id shown.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(Device.runUntil(() -> !ShadowDialog.getLatestDialog().isShowing()
				&& text(R.id.game_id).equals(String.valueOf(backend.game.marketId()))));
	}

	private String latestDialogTitle() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only an AlertDialog still on screen yields a title; a dismissed or other dialog gives
		// null, which never matches.
		return dialog instanceof AlertDialog && dialog.isShowing() ? String.valueOf(shadowOf((AlertDialog) dialog).getTitle()) : null;
	}

	@Test
	public void aSilentBackEndGivesTheSlowAndConnectivityDialogsAndRetryReturnsToTheGame() throws Exception {
		activity = openTable();
		// The game is loaded before the server is cut off, so the failures that follow come from
		// snapshot polling, not the first load.
		assertTrue(Device.runUntil(() -> text(R.id.game_id).equals(String.valueOf(backend.game.marketId()))));
		backend.stop();
		String slow = activity.getString(R.string.slow_internet);
		assertTrue(Device.runUntil(() -> ShadowDialog.getLatestDialog().isShowing()
				&& slow.equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()))));
		// The tenth failed snapshot in a row (one each 2 s) asks to retry or quit.
		String connectivity = activity.getString(R.string.connectivity_title);
		// The explicit limit of 30 leaves room for ten failed snapshots two seconds apart.
		assertTrue(Device.runUntil(() -> connectivity.equals(latestDialogTitle()), 30));
		// Restarts on the saved port; the single advance brings the game to a Deal state with back
		// odds hidden, which the check after retry expects.
		backend.start(port);
		backend.game.advance();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Device.runUntil(() -> text(R.id.game_id).equals(String.valueOf(backend.game.marketId()))
				&& text(R.id.rounds).equals("Deal") && hand(0).getBackOdds().getVisibility() == View.INVISIBLE));
		// Every dialog shown during the test, slow-internet and connectivity alike, must be closed
		// after recovery.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
	}
}
