/*
 * Checks the menu drawer and the wallet balances against a logged-in BackendServer session. setUp
 * sets the app configuration and starts the backend, services and login before each test builds
 * MainFragmentActivity. header builds the list's first row fresh to read its balances, and
 * titleBar reads views inside the "engine" fragment. drawFrames runs the drawer's animation step
 * by step, since it does not move on its own under the test's looper. The tests poll with
 * Device.runUntil because the menu items and balances arrive asynchronously.
 */
package com.valtero.texasholdem.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valtero.texasholdem.Device;
import com.valtero.texasholdem.R;
import com.valtero.texasholdem.ui.menu.SlideoutMenuItem;
import com.valtero.texasholdem.util.AppState;
import com.valtero.texasholdem.util.NetChecker;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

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

/** The menu drawer and its entries, the wallet balances of a session. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class GameMenuTest {

	private BackendServer backend;
	private FragmentActivity activity;

	@Before
	public void setUp() throws Exception {
		backend = new BackendServer();
		// This configuration is what puts Promotions in the menu, as the count of 17 below
		// expects.
		backend.setAppConfig(true, false);
		Device.setFreeMemory();
		Device.startBackend(backend);
		NetChecker.checkNet(RuntimeEnvironment.getApplication());
		Device.logIn(backend);
	}

	@After
	public void tearDown() {
		Device.stopServices();
		backend.stop();
	}

	private View header(int id) {
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// Position 0 is the account header. Passing null as the recycled view makes the adapter
		// build a fresh row with the current balances.
		return list.getAdapter().getView(0, null, list).findViewById(id);
	}

	private String titleBar(int id) {
		return ((TextView) activity.getSupportFragmentManager().findFragmentByTag("engine").getView().findViewById(id)).getText().toString();
	}

	/** Runs the frames the display would draw, each moving the drawer's slide on. */
	private static void drawFrames(DrawerLayout drawer) {
		// 60 frames of 16 ms, about a second, each followed by computeScroll so the slide moves
		// on.
		for (int frame = 0; frame < 60; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			drawer.computeScroll();
		}
	}

	@Test
	public void theDrawerOpensAndEachEntryStartsItsScreen() {
		activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// The account's entries, and Promotions once the app configuration turns the hub on.
		assertTrue(Device.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 17));
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.main_drawer_layout);
		View menu = activity.findViewById(R.id.left_drawer);
		activity.findViewById(R.id.home_button_container).performClick();
		drawFrames(drawer);
		assertTrue(drawer.isDrawerOpen(menu));

		Map<String, Class<?>> screens = new HashMap<String, Class<?>>();
		screens.put("Settings", SettingsActivity.class);
		screens.put("Promotions", PromotionsActivity.class);
		screens.put("Transfer Funds", TransferFundsActivity.class);
		screens.put("Deposit", DepositActivity.class);
		screens.put("Withdraw Funds", WithdrawActivity.class);
		screens.put("Active Bets", ActiveBetsActivity.class);
		screens.put("Betting History", BettingHistoryActivity.class);
		screens.put("Bonus History", BonusHistoryActivity.class);
		screens.put("Tutorial", TutorialActivity.class);
		screens.put("About", AboutActivity.class);
		int entries = 0;
		// Starts at 1 to skip the account header.
		for (int position = 1; position < list.getAdapter().getCount(); position++) {
			// The menu's own adapter counts the account header in, as its clicks do.
			SlideoutMenuItem item = (SlideoutMenuItem) ((ListFragment) activity.getSupportFragmentManager()
					.findFragmentById(R.id.menu_fragment)).getListAdapter().getItem(position);
			list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
			shadowOf(Looper.getMainLooper()).idle();
			// Each started intent is taken off the queue here, so one entry's launch cannot be
			// mistaken for the next one's.
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// Section headers start nothing.
			if (item.isHeader()) {
				assertNull(item.getTitle(), started);
			} else if ("FAQs".equals(item.getTitle())) {
				assertEquals(Intent.ACTION_VIEW, started.getAction());
				assertEquals(AppState.FAQs_URL, started.getDataString());
				entries++;
			} else if ("Log Out".equals(item.getTitle())) {
				// Log Out opens a confirmation alert instead of starting a screen.
				assertEquals(activity.getString(R.string.log_out), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
				entries++;
			} else {
				assertEquals(screens.get(item.getTitle()).getName(), started.getComponent().getClassName());
				entries++;
			}
		}
		// 12 entries: the ten screens in the map, FAQs and Log Out. The other four positions after
		// the account header are section headers.
		assertEquals(12, entries);
		// The last entry's click closes the drawer, so after more frames it is shut.
		drawFrames(drawer);
		assertFalse(drawer.isDrawerOpen(menu));
	}

	@Test
	public void theSessionsBalancesShowInTheTitleBarAndTheMenuHeader() {
		backend.account.setBalances(new BigDecimal("42.50"), new BigDecimal("5.00"), new BigDecimal("310.25"));
		activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		// Waits until all four balance views have text, which means the funds reply has been
		// applied to both the title bar and the menu header.
		assertTrue(Device.runUntil(() -> titleBar(R.id.main_wallet_balance).length() > 0
				&& titleBar(R.id.games_wallet_balance).length() > 0
				&& ((TextView) header(R.id.main_wallet_balance)).getText().length() > 0
				&& ((TextView) header(R.id.games_wallet_balance)).getText().length() > 0));
		assertEquals("player1", titleBar(R.id.username));
		// The title bar puts a label before each amount, while the menu header shows only the
		// symbol and the amount.
		assertEquals("Games \u00A342.50", titleBar(R.id.games_wallet_balance));
		assertEquals("Bonus \u00A35.00", titleBar(R.id.bonus_wallet_balance));
		assertEquals("Main \u00A3310.25", titleBar(R.id.main_wallet_balance));
		assertEquals("player1", ((TextView) header(R.id.username)).getText().toString());
		assertEquals("\u00A342.50", ((TextView) header(R.id.games_wallet_balance)).getText().toString());
		assertEquals("\u00A35.00", ((TextView) header(R.id.bonus_wallet_balance)).getText().toString());
		assertEquals("\u00A3310.25", ((TextView) header(R.id.main_wallet_balance)).getText().toString());
	}

	@Test
	@Config(qualifiers = "de-rDE-w800dp-h480dp-land")
	public void onADeviceWithADecimalCommaTheMenuHeaderShowsTheBalancesWithTheirDecimals() {
		backend.account.setBalances(new BigDecimal("42.50"), new BigDecimal("5.00"), new BigDecimal("310.25"));
		activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		assertTrue(Device.runUntil(() -> ((TextView) header(R.id.main_wallet_balance)).getText().length() > 0
				&& ((TextView) header(R.id.games_wallet_balance)).getText().length() > 0));
		// Even in this locale the header keeps the period and both decimals.
		assertEquals("\u00A342.50", ((TextView) header(R.id.games_wallet_balance)).getText().toString());
		assertEquals("\u00A3310.25", ((TextView) header(R.id.main_wallet_balance)).getText().toString());
	}
}
