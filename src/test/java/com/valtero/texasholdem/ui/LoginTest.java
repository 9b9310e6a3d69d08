/*
 * Tests password login, PIN login, registration and the login screen's links against the sign-on
 * served by a BackendServer, with Browser.Recorder installed as a shadow. Each test acts on a
 * form, calls Browser.go, and then checks either the latest alert or the activity that was
 * started; awaitStarted waits for an intent to appear and started consumes it. setUp runs the
 * network check and clears stored credentials so every test begins logged out, and tearDown stops
 * Device services before the server. The static package-private helpers wrap typing, finding and
 * pressing dialogs, and a full login with the account the Sso class configures.
 */
package com.valtero.texasholdem.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.valtero.texasholdem.Browser;
import com.valtero.texasholdem.Device;
import com.valtero.texasholdem.R;
import com.valtero.texasholdem.util.AppState;
import com.valtero.texasholdem.util.NetChecker;
import com.valtero.texasholdem.util.Utils;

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
import server.backend.Sso;

/** Log in, PIN log in, register, the links, against the stand-in's sign-on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land", shadows = Browser.Recorder.class)
public class LoginTest {

	private BackendServer backend;
	/**
	 * The running application as AppState, used both to seed user preferences and to read the
	 * login state afterwards.
	 */
	private AppState app;

	@Before
	public void setUp() throws Exception {
		backend = new BackendServer();
		Device.startBackend(backend);
		app = (AppState) RuntimeEnvironment.getApplication();
		NetChecker.checkNet(app);
		// Cleared before each test so a login from an earlier test cannot carry over in the shared
		// application.
		Utils.clearUserCredentials(app);
	}

	@After
	public void tearDown() {
		Device.stopServices();
		backend.stop();
	}

	static Intent started() {
		shadowOf(Looper.getMainLooper()).idle();
		// Idling runs pending handlers first; the intent returned is removed, so later calls see
		// only newer ones.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static Intent awaitStarted() {
		// Waits without consuming, then lets started take the intent; if none arrives in time the
		// result is null.
		Device.runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return started();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static String message(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static String alert() {
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	/** The dialog on show with this title or message, or null. */
	static AlertDialog shown(String text) {
		// Searches every dialog shown so far, not only the latest, skipping dismissed ones and
		// matching message or title; the first match wins.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog instanceof AlertDialog && (text.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))
					|| text.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle())))) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	/** Presses the dialog's button; its action runs on the main thread. */
	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in on the login screen with the stand-in's configured account. */
	static LoginActivity logIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.txt_username, Sso.USERNAME);
		type(login, R.id.txt_password, Sso.PASSWORD);
		login.findViewById(R.id.login_screen_button).performClick();
		// Returns the login screen itself so a caller can check it afterwards, for example that it
		// is finishing.
		Browser.go();
		assertEquals(MainFragmentActivity.class.getName(), awaitStarted().getComponent().getClassName());
		return login;
	}

	@Test
	public void theUserNameAndPasswordLogInAndOpenTheGameLoggedIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.txt_username, Sso.USERNAME);
		// Ticking remember-username raises a confirmation; accepting it is what makes a later
		// login screen show the name with the box ticked.
		login.findViewById(R.id.remember_username).performClick();
		press((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
		type(login, R.id.txt_password, Sso.PASSWORD);
		login.findViewById(R.id.login_screen_button).performClick();
		// Before Browser.go is called, the progress dialog with the logging-in message is the
		// latest dialog.
		assertEquals(message(R.string.logging_in), shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

		Browser.go();
		assertEquals(MainFragmentActivity.class.getName(), awaitStarted().getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertEquals(Sso.USERNAME, app.getUsername());
		assertNotNull(app.getAccountId());
		// The server's session for the SSO id the app holds must belong to this user, so the app
		// kept the id the server issued.
		assertEquals(Sso.USERNAME, backend.sso.sessionUser(AppState.getSSOID()));
		MainFragmentActivity game = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		View titleBar = game.getSupportFragmentManager().findFragmentByTag("engine").getView();
		// The balance reaches the title fragment tagged "engine" asynchronously, so the test polls
		// until the text matches exactly.
		assertTrue(Device.runUntil(() -> "Games \u00a3100.00".equals(((TextView) titleBar.findViewById(R.id.games_wallet_balance)).getText().toString())));
		assertEquals(Sso.USERNAME, ((TextView) titleBar.findViewById(R.id.username)).getText().toString());

		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(Sso.USERNAME, ((EditText) again.findViewById(R.id.txt_username)).getText().toString());
		assertTrue(((CheckBox) again.findViewById(R.id.remember_username)).isChecked());
	}

	@Test
	public void aPasswordWithTheFormsOwnCharactersLogsIn() throws Exception {
		// The characters &, + and % carry meaning in form encoding, so this login succeeds only if
		// the password reaches the server intact.
		backend.sso.setAccount("ann.lee", "p&ss+w%rd1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.txt_username, "ann.lee");
		type(login, R.id.txt_password, "p&ss+w%rd1");
		login.findViewById(R.id.login_screen_button).performClick();
		Browser.go();
		assertEquals(MainFragmentActivity.class.getName(), awaitStarted().getComponent().getClassName());
		assertEquals("ann.lee", backend.sso.sessionUser(AppState.getSSOID()));
	}

	@Test
	public void aWrongPasswordOrAnEmptyFieldGivesTheLoginFailureAndClearsTheForm() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// One screen serves both attempts; each must show the failure alert, leave no username or
		// SSO id, and empty the password field.
		for (String password : new String[] {"wrong", ""}) {
			type(login, R.id.txt_username, Sso.USERNAME);
			type(login, R.id.txt_password, password);
			login.findViewById(R.id.login_screen_button).performClick();
			Browser.go();
			assertEquals(message(R.string.invalid_username_or_password), alert());
			assertNull(app.getUsername());
			assertNull(AppState.getSSOID());
			assertEquals("", ((EditText) login.findViewById(R.id.txt_password)).getText().toString());
		}
		// Neither attempt may have started an activity.
		assertNull(started());
	}

	@Test
	public void theFourDigitPinLogsInAndOpensTheGameLoggedIn() throws Exception {
		app.getUserPrefs().setPinLogin(true);
		app.getUserPrefs().setUniqueAccountId("device-1");
		// The server stores the Base64 SHA-256 hash of the phone id followed by the PIN, so on
		// this device only "1234" matches.
		backend.sso.setPin(Sso.USERNAME, "device-1", Base64.encodeToString(Utils.getSHA256Hash(AppState.uniquePhoneId + "1234"), Base64.DEFAULT));
		PinLoginActivity pin = Robolectric.buildActivity(PinLoginActivity.class).setup().get();
		// Three digits are refused with the length error before any sign-on call is checked.
		type(pin, R.id.editTextPin, "123");
		pin.findViewById(R.id.buttonPinLogin).performClick();
		assertEquals(message(R.string.error_pin_length), alert());

		type(pin, R.id.editTextPin, "1234");
		pin.findViewById(R.id.buttonPinLogin).performClick();
		Browser.go();
		assertEquals(MainFragmentActivity.class.getName(), awaitStarted().getComponent().getClassName());
		assertEquals(Sso.USERNAME, app.getUsername());
		assertEquals(Sso.USERNAME, backend.sso.sessionUser(AppState.getSSOID()));
	}

	@Test
	public void aWrongPinIsIncorrectAndAPinLoginTheServerDoesNotKnowSwitchesToThePasswordLogin() throws Exception {
		app.getUserPrefs().setPinLogin(true);
		app.getUserPrefs().setUniqueAccountId("device-1");
		// A stored value no PIN can hash to makes "1234" incorrect while PIN login stays on.
		backend.sso.setPin(Sso.USERNAME, "device-1", "another hash");
		PinLoginActivity pin = Robolectric.buildActivity(PinLoginActivity.class).setup().get();
		type(pin, R.id.editTextPin, "1234");
		pin.findViewById(R.id.buttonPinLogin).performClick();
		Browser.go();
		assertEquals(message(R.string.inccorect_pin), alert());
		assertNull(started());

		// The server knows no PIN for this account id, so the app turns PIN login off and, once
		// the alert is dismissed, opens the password login.
		app.getUserPrefs().setUniqueAccountId("device-2");
		pin.findViewById(R.id.buttonPinLogin).performClick();
		Browser.go();
		assertEquals(message(R.string.pin_disabled), alert());
		assertFalse(app.getUserPrefs().getPinLogin());
		ShadowDialog.getLatestDialog().dismiss();
		assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
		// No session may exist for whatever SSO id the app now holds.
		assertNull(backend.sso.sessionUser(AppState.getSSOID()));
	}

	@Test
	public void registeringOnThePageLogsTheNewAccountIn() throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// The registration page loaded by Browser.go must hold the form that posts to /register.
		assertTrue(Browser.go().contains("action=\"/register\""));
		// Posting that form as the page would logs the new account in, finishes the register
		// screen and opens the game.
		Browser.submit(AppState.BASE_URL + "/register", "username=newplayer&password=pass2");
		assertTrue(register.isFinishing());
		assertEquals(MainFragmentActivity.class.getName(), awaitStarted().getComponent().getClassName());
		assertEquals("newplayer", app.getUsername());
		assertEquals("newplayer", backend.sso.sessionUser(AppState.getSSOID()));
	}

	@Test
	public void theLegalAndHelpLinksOpenTheBrowserAndJoinNowTheRegistration() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		for (int id : new int[] {R.id.responsible_gambling, R.id.rules_and_regulations, R.id.terms_and_conditions,
				R.id.age_restriction, R.id.mga_logo, R.id.text_forgot_username, R.id.text_forgot_password}) {
			login.findViewById(id).performClick();
			Intent link = started();
			assertEquals(Intent.ACTION_VIEW, link.getAction());
			assertTrue(link.getDataString().startsWith("http"));
		}
		login.findViewById(R.id.join_now).performClick();
		assertEquals(RegisterActivity.class.getName(), started().getComponent().getClassName());
	}

	private static void pressBack(Activity activity) {
		// Key down then key up, as a real Back press arrives.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void aPageShownInTheLoginViewGoesBackToTheFormWhichStillLogsIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.txt_username, Sso.USERNAME);
		type(login, R.id.txt_password, "wrong");
		login.findViewById(R.id.login_screen_button).performClick();
		Browser.go();
		// A page no branch knows shows in the WebView; the redirect without a token, then the Back key, close it.
		Browser.client().shouldOverrideUrlLoading(Browser.view(), AppState.BASE_URL + "/faq");
		// While the page fills the view, the form's login button is no longer found.
		assertNull(login.findViewById(R.id.login_screen_button));
		Browser.client().shouldOverrideUrlLoading(Browser.view(), AppState.REDIRECT_URL_LOGIN);
		Browser.client().shouldOverrideUrlLoading(Browser.view(), AppState.BASE_URL + "/faq");
		// Back closes the page without finishing the activity, and the form beneath still logs in.
		pressBack(login);
		assertFalse(login.isFinishing());
		type(login, R.id.txt_username, Sso.USERNAME);
		type(login, R.id.txt_password, Sso.PASSWORD);
		login.findViewById(R.id.login_screen_button).performClick();
		Browser.go();
		assertEquals(MainFragmentActivity.class.getName(), awaitStarted().getComponent().getClassName());
	}

	@Test
	public void aPageShownInThePinLoginViewGoesBackOnTheBackKeyToTheFormWhichStillLogsIn() throws Exception {
		app.getUserPrefs().setPinLogin(true);
		app.getUserPrefs().setUniqueAccountId("device-1");
		backend.sso.setPin(Sso.USERNAME, "device-1", Base64.encodeToString(Utils.getSHA256Hash(AppState.uniquePhoneId + "1234"), Base64.DEFAULT));
		PinLoginActivity pin = Robolectric.buildActivity(PinLoginActivity.class).setup().get();
		type(pin, R.id.editTextPin, "4321");
		pin.findViewById(R.id.buttonPinLogin).performClick();
		Browser.go();
		Browser.client().shouldOverrideUrlLoading(Browser.view(), AppState.BASE_URL + "/faq");
		// Back leaves the page after the wrong PIN 4321 without starting any activity; the right
		// PIN then logs in from the same screen.
		pressBack(pin);
		assertNull(started());
		type(pin, R.id.editTextPin, "1234");
		pin.findViewById(R.id.buttonPinLogin).performClick();
		Browser.go();
		assertEquals(MainFragmentActivity.class.getName(), awaitStarted().getComponent().getClassName());
	}

	@Test
	public void untickingRememberUsernameForgetsTheUsername() {
		// A remembered username ticks the box on a new login screen; unticking it clears both for
		// the next screen.
		app.getUserPrefs().setRememberUsername(Sso.USERNAME);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertTrue(((CheckBox) login.findViewById(R.id.remember_username)).isChecked());
		login.findViewById(R.id.remember_username).performClick();
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("", ((EditText) again.findViewById(R.id.txt_username)).getText().toString());
		assertFalse(((CheckBox) again.findViewById(R.id.remember_username)).isChecked());
	}
}
