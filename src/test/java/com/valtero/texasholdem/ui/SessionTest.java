/*
 * Covers how a logged-in session ends: logging out from the menu, quitting with Back, the reality
 * check, the session-time limit, and the one-time PIN offer. Each test logs in through LoginTest,
 * opens the game screen, and keeps the SSO id and the activity controller in fields.
 * assertLoggedOut then checks the backend session and every local credential, and killBroadcast
 * scans the application's broadcasts for the kill action. The backend, the free-memory setting,
 * the network check and cleared credentials are set up fresh before each test.
 */
package com.valtero.texasholdem.ui;

import static com.valtero.texasholdem.ui.LoginTest.alert;
import static com.valtero.texasholdem.ui.LoginTest.message;
import static com.valtero.texasholdem.ui.LoginTest.press;
import static com.valtero.texasholdem.ui.LoginTest.shown;
import static com.valtero.texasholdem.ui.LoginTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.valtero.texasholdem.Browser;
import com.valtero.texasholdem.Device;
import com.valtero.texasholdem.R;
import com.valtero.texasholdem.util.AppState;
import com.valtero.texasholdem.util.NetChecker;
import com.valtero.texasholdem.util.Utils;
import com.valtero.texasholdem.util.ValteroActivities;

import java.lang.reflect.Field;
import java.math.BigDecimal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.backend.BackendServer;
import server.backend.Sso;

/** Log out, quit logged in, the reality check, the session-time limit, the PIN offer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land", shadows = Browser.Recorder.class)
public class SessionTest {

	private BackendServer backend;
	private AppState app;
	/**
	 * Kept as the controller so that tests can drive pause and resume on the game screen.
	 */
	private ActivityController<MainFragmentActivity> game;
	/**
	 * Captured right after log-in, because logging out clears AppState's copy and the backend
	 * lookup still needs it.
	 */
	private String ssoid;

	@Before
	public void setUp() throws Exception {
		backend = new BackendServer();
		Device.startBackend(backend);
		backend.game.setTiming(600000, 600000);
		Device.setFreeMemory();
		app = (AppState) RuntimeEnvironment.getApplication();
		NetChecker.checkNet(app);
		Utils.clearUserCredentials(app);
	}

	@After
	public void tearDown() {
		Device.stopServices();
		backend.stop();
	}

	/** Logs in on the login screen and opens the game screen it starts. */
	private MainFragmentActivity openGameLoggedIn() throws Exception {
		LoginTest.logIn();
		ssoid = AppState.getSSOID();
		game = Robolectric.buildActivity(MainFragmentActivity.class).setup();
		return game.get();
	}

	private boolean killBroadcast() {
		// Looks through every broadcast the application has sent, not only the latest one.
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (ValteroActivities.KILL_ACTION.equals(intent.getAction())) {
				return true;
			}
		}
		return false;
	}

	private void assertLoggedOut() {
		// The backend no longer knows the session, and the username, SSO id and cookie string are
		// all cleared locally.
		assertNull(backend.sso.sessionUser(ssoid));
		assertNull(app.getUsername());
		assertNull(AppState.getSSOID());
		assertNull(AppState.getCookieString());
	}

	@Test
	public void loggingOutFromTheMenuEndsTheSessionAndRestartsTheAppLoggedOut() throws Exception {
		MainFragmentActivity activity = openGameLoggedIn();
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		assertTrue(Device.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1));
		// Log out is the last item of the menu list, so its index is the count minus one.
		int logOut = list.getAdapter().getCount() - 1;
		// The view is built from the adapter because performItemClick needs a view for the
		// position.
		list.performItemClick(list.getAdapter().getView(logOut, null, list), logOut, logOut);
		assertEquals(message(R.string.log_out_message), alert());
		press((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
		Browser.go();
		assertLoggedOut();
		assertTrue(activity.isFinishing());
		// Logging out finishes the game screen and starts NotificationActivity, which restarts the
		// app logged out.
		assertEquals(NotificationActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void quittingLoggedInAlsoLogsOut() throws Exception {
		MainFragmentActivity activity = openGameLoggedIn();
		activity.onBackPressed();
		assertEquals(message(R.string.quit_message), alert());
		press((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
		Browser.go();
		assertLoggedOut();
		assertTrue(activity.isFinishing());
		// Quitting broadcasts the kill action instead of starting another screen.
		assertTrue(killBroadcast());
	}

	/** A bet started the session's reality check (the only start the app has); it has just expired. */
	private AlertDialog realityCheckPopup() throws Exception {
		// An interval of 0 makes the check expire as soon as it runs.
		backend.sso.setRealityCheckInterval(0);
		app.setRealitySessionStarted(true);
		openGameLoggedIn();
		// The games balance rises from the 100.00 set by the test to 112.50; the third value
		// matches the main wallet balance used elsewhere.
		backend.account.setBalances(new BigDecimal("112.50"), BigDecimal.ZERO, new BigDecimal("250.00"));
		assertTrue(Device.runUntil(() -> app.isRealityCheckPopupPresent()));
		return shown(message(R.string.reality_check_title));
	}

	@Test
	public void theRealityCheckShowsPlayTimeAndProfitAndContinueOrTheHistoryLinkGoOn() throws Exception {
		backend.account.setBalances(new BigDecimal("100.00"), BigDecimal.ZERO, new BigDecimal("250.00"));
		AlertDialog popup = realityCheckPopup();
		assertEquals("You have been playing for 0 minutes.", ((TextView) popup.findViewById(R.id.reality_check_first_row)).getText().toString());
		// The profit is 112.50 minus 100.00, so £12.50 is shown as won.
		assertEquals("You have won \u00a312.50 in this session.", ((TextView) popup.findViewById(R.id.reality_check_second_row)).getText().toString());
		popup.findViewById(R.id.reality_check_third_row_link).performClick();
		assertEquals(BettingHistoryActivity.class.getName(), started().getComponent().getClassName());

		// The link to the betting history leaves the popup open, so the same popup is then
		// continued with its positive button.
		press(popup, AlertDialog.BUTTON_POSITIVE);
		assertFalse(popup.isShowing());
		// Continuing restarts the timer, and the backend session survives.
		assertTrue(Device.runUntil(() -> "ACTIVE".equals(app.getRealityCheckTimer().getStatus())));
		assertEquals(Sso.USERNAME, backend.sso.sessionUser(ssoid));
	}

	@Test
	public void stoppingAtTheRealityCheckEndsTheSessionAndCloses() throws Exception {
		AlertDialog popup = realityCheckPopup();
		press(popup, AlertDialog.BUTTON_NEGATIVE);
		// The stop request runs in the background while the credentials go: it may leave without the cookie.
		assertNull(app.getUsername());
		assertNull(AppState.getSSOID());
		assertNull(AppState.getCookieString());
		assertTrue(game.get().isFinishing());
		assertTrue(killBroadcast());
	}

	@Test
	public void pastTheSessionTimeTheGameReloadsLoggedOutAndSaysTheSessionExpired() throws Exception {
		openGameLoggedIn();
		game.pause();
		// mStartTime is private, so reflection moves it back by 21 * 60 * 1000 while the game
		// screen is paused.
		Field start = AppState.class.getDeclaredField("mStartTime");
		start.setAccessible(true);
		start.setLong(app, start.getLong(app) - 21 * 60 * 1000);
		// The session-time check runs on resume, and it finishes the screen and starts a reload of
		// the game screen.
		game.resume();
		assertTrue(game.get().isFinishing());
		assertNull(app.getUsername());
		Intent reload = started();
		assertEquals(MainFragmentActivity.class.getName(), reload.getComponent().getClassName());

		// The reload intent carries what the new game screen needs to show the session-expired
		// message.
		Robolectric.buildActivity(MainFragmentActivity.class, reload).setup();
		assertNotNull(shown(message(R.string.session_time_exceeded_fail)));
	}

	@Test
	public void theFirstGameUpdateLoggedInOffersPinLoginOnceAndYesOpensPinSetup() throws Exception {
		openGameLoggedIn();
		String offer = message(R.string.pin_available);
		assertTrue(Device.runUntil(() -> shown(offer) != null));
		// The displayed flag is saved as soon as the offer shows, which keeps it to a single
		// showing.
		assertTrue(app.getUserPrefs().getPinAlertDisplayed());
		press(shown(offer), AlertDialog.BUTTON_POSITIVE);
		assertEquals(PinSetupActivity.class.getName(), started().getComponent().getClassName());
	}
}
