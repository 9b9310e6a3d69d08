/*
 * Covers the settings screen, the chip-values screen and the push-notification opt-in against a
 * backend and a push server. setUp keeps the push services object so that tests can read the
 * registration the app sent for its push id. The settings test edits every box and the stake, then
 * leaves with Back. It reopens the screen to see the saved values, and checks that the chips and
 * tutorial buttons start their screens. The chip tests save four values and see them on the game
 * screen, and they refuse bad values one at a time. The push tests opt in and out, and one fails
 * with the push server stopped.
 */
package com.valtero.texasholdem.ui;

import static com.valtero.texasholdem.ui.LoginTest.message;
import static com.valtero.texasholdem.ui.LoginTest.started;
import static com.valtero.texasholdem.ui.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.urbanairship.push.PushManager;
import com.valtero.texasholdem.Browser;
import com.valtero.texasholdem.Device;
import com.valtero.texasholdem.R;
import com.valtero.texasholdem.ui.numberpicker.NumberPicker;
import com.valtero.texasholdem.util.AppState;
import com.valtero.texasholdem.util.NetChecker;
import com.valtero.texasholdem.util.UserPrefs;

import java.math.BigDecimal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.backend.BackendServer;
import server.backend.PushServices;
import server.push.PushServer;

/** Settings, chip values and the push-notification opt-in, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land", shadows = Browser.Recorder.class)
public class SettingsTest {

	private BackendServer backend;
	private PushServer push;
	/**
	 * Holds the registrations map, keyed by push id, with the last opt-in choice as a Boolean.
	 */
	private PushServices services;
	private AppState app;
	private UserPrefs prefs;

	@Before
	public void setUp() throws Exception {
		backend = new BackendServer();
		Device.startBackend(backend);
		services = new PushServices(backend.sso);
		push = services.addTo(new PushServer());
		Device.startPush(push);
		app = (AppState) RuntimeEnvironment.getApplication();
		prefs = app.getUserPrefs();
		NetChecker.checkNet(app);
	}

	@After
	public void tearDown() throws Exception {
		Device.stopServices();
		backend.stop();
		push.stop();
	}

	private static CheckBox box(SettingsActivity settings, int id) {
		return (CheckBox) settings.findViewById(id);
	}

	@Test
	public void theSettingsShowTheSavedPreferencesKeepTheEditsAndOpenTheChipsAndTheTutorial() throws Exception {
		SettingsActivity loggedOut = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Logged out, the PIN login row is hidden; after log-in the same row is shown.
		assertEquals(View.GONE, loggedOut.findViewById(R.id.settings_screen_pin_login_relative_layout).getVisibility());
		LoginTest.logIn();
		// Turning profit and loss off first means that the toggle loop below turns it on again.
		prefs.setShowPL(false);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.settings_screen_pin_login_relative_layout).getVisibility());
		assertFalse(box(settings, R.id.settings_screen_profit_loss_checkbox).isChecked());
		assertTrue(box(settings, R.id.settings_screen_liquidity_checkbox).isChecked());
		// All five boxes are clicked once: profit/loss turns on, liquidity off and chips on, while
		// confirm-bet and tutorial turn off.
		for (int id : new int[] {R.id.settings_screen_profit_loss_checkbox, R.id.settings_screen_liquidity_checkbox,
				R.id.settings_screen_chips_checkbox, R.id.settings_screen_confirm_bet_checkbox, R.id.settings_screen_tutorial_checkbox}) {
			box(settings, id).performClick();
		}
		((NumberPicker) settings.findViewById(R.id.settings_screen_stake_value)).changeCurrent(new BigDecimal(7));
		// The edits are saved when the screen is left with Back, so the preferences are read only
		// after it.
		settings.onBackPressed();
		assertTrue(prefs.getShowPL() && !prefs.getShowLiquidity() && prefs.getChipsEnabled());
		assertFalse(prefs.getConfirmBetPlacement() || prefs.getTutorialEnabled());
		// compareTo ignores scale, so 7 equals a stored 7.00.
		assertEquals(0, new BigDecimal(7).compareTo(prefs.getStakeSize(BigDecimal.ONE)));

		// The new screen is paused after setup, and the boxes still show the saved values.
		SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().pause().get();
		assertTrue(box(again, R.id.settings_screen_chips_checkbox).isChecked());
		assertFalse(box(again, R.id.settings_screen_liquidity_checkbox).isChecked());
		assertEquals(0, new BigDecimal(7).compareTo(((NumberPicker) again.findViewById(R.id.settings_screen_stake_value)).getCurrent()));
		again.findViewById(R.id.buttonChipsValues).performClick();
		assertEquals(SetupChipsActivity.class.getName(), started().getComponent().getClassName());
		again.findViewById(R.id.manual_tutorial_button).performClick();
		assertEquals(TutorialActivity.class.getName(), started().getComponent().getClassName());
		// Opening the tutorial from settings sets a flag on the application.
		assertTrue(app.tutorialFromSettings);
	}

	@Test
	public void fourChipValuesAreSavedAndTheGameScreensChipsShowThem() throws Exception {
		SetupChipsActivity chips = Robolectric.buildActivity(SetupChipsActivity.class).setup().get();
		// Values 3, 6, 12 and 25 are distinct and all within 2 to 9999, so the save succeeds and
		// finishes the screen.
		type(chips, R.id.editTextChipRed, "3");
		type(chips, R.id.editTextChipYellow, "6");
		type(chips, R.id.editTextChipGreen, "12");
		type(chips, R.id.editTextChipBlue, "25");
		chips.findViewById(R.id.settings_screen_save_button).performClick();
		assertTrue(chips.isFinishing());
		assertEquals("25", prefs.getChipBlue());

		prefs.setChipsEnabled(true);
		// The chip row shows only while chips are enabled, so the preference is set before the
		// game screen is built.
		MainFragmentActivity game = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		View engine = game.getSupportFragmentManager().findFragmentByTag("engine").getView();
		assertEquals(View.VISIBLE, engine.findViewById(R.id.relativeLayoutChips).getVisibility());
		assertEquals("3", ((TextView) engine.findViewById(R.id.buttonChipRed)).getText().toString());
		assertEquals("12", ((TextView) engine.findViewById(R.id.buttonChipGreen)).getText().toString());
	}

	@Test
	public void anEmptyTooSmallOrRepeatedChipValueIsRefusedWithItsMessageAndNothingIsSaved() throws Exception {
		SetupChipsActivity chips = Robolectric.buildActivity(SetupChipsActivity.class).setup().get();
		assertEquals("2", ((TextView) chips.findViewById(R.id.editTextChipRed)).getText().toString());
		// An empty value, a value of 1 below the range 2 to 9999, and 5, which the test name
		// treats as repeating another chip's value. Each case has its own toast.
		String[][] cases = {{"", message(R.string.setup_chips_error)}, {"1", message(R.string.setup_chips_error3) + " 2 - 9999"},
				{"5", message(R.string.setup_chips_error4)}};
		for (String[] each : cases) {
			type(chips, R.id.editTextChipRed, each[0]);
			chips.findViewById(R.id.settings_screen_save_button).performClick();
			assertEquals(each[1], ShadowToast.getTextOfLatestToast());
		}
		// After three refusals the screen is still open and red keeps its default of 2.
		assertFalse(chips.isFinishing());
		assertEquals("2", prefs.getChipRed());
	}

	@Test
	public void thePushOptInSendsTheChoiceToThePnsServiceAndShowsItNextTime() throws Exception {
		LoginTest.logIn();
		app.setShowPush(true);
		// The push id is read before the click so that the registration recorded for it can be
		// looked up.
		String pushId = PushManager.shared().getPreferences().getPushId();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		CheckBox optIn = box(settings, R.id.settings_screen_push_notification_checkbox);
		assertFalse(optIn.isChecked());
		optIn.performClick();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// Success means the push service stored TRUE for this id and the progress dialog closed.
		assertTrue(Device.runUntil(() -> Boolean.TRUE.equals(services.registrations.get(pushId)) && !progress.isShowing()));
		assertTrue(prefs.getPushEnabled());

		SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertTrue(box(again, R.id.settings_screen_push_notification_checkbox).isChecked());
		box(again, R.id.settings_screen_push_notification_checkbox).performClick();
		// Clicking again sends FALSE, and the preference turns off only after that reply.
		assertTrue(Device.runUntil(() -> Boolean.FALSE.equals(services.registrations.get(pushId))));
		assertTrue(Device.runUntil(() -> !prefs.getPushEnabled()));
	}

	@Test
	public void aFailedOptOutLeavesThePushBoxToTheNextToggle() throws Exception {
		// Logs in through Device directly instead of the login screen.
		Device.logIn(backend);
		app.setShowPush(true);
		prefs.setPushEnabled(true);
		// With the push server stopped, the opt-out request fails.
		push.stop();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		CheckBox optIn = box(settings, R.id.settings_screen_push_notification_checkbox);
		optIn.performClick();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The click unchecks the box at once; after the failure the box stays unchecked and the
		// history error alert appears.
		assertTrue(Device.runUntil(() -> !progress.isShowing() && !optIn.isChecked()));
		assertEquals(message(R.string.history_error), LoginTest.alert());
		// Turning it on again connects again.
		optIn.performClick();
		// The next click checks the box and shows a new progress dialog, so the request is sent
		// again.
		assertTrue(optIn.isChecked() && ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
	}
}
