/*
 * Drives the PIN setup screen end to end against a backend and a push server that setUp starts and
 * tearDown stops. After a normal log-in, the test waits for the setup screen to register its
 * service-topic handler. It then enters a PIN, a mismatched confirmation and the PIN again,
 * followed by a wrong and then a right password. Finally it logs in on the PIN login screen with
 * the same PIN. The static helpers from LoginTest do the typing, read alerts and wait for started
 * intents.
 */
package com.valtero.texasholdem.ui;

import static com.valtero.texasholdem.ui.LoginTest.alert;
import static com.valtero.texasholdem.ui.LoginTest.awaitStarted;
import static com.valtero.texasholdem.ui.LoginTest.message;
import static com.valtero.texasholdem.ui.LoginTest.shown;
import static com.valtero.texasholdem.ui.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.valtero.texasholdem.Browser;
import com.valtero.texasholdem.Device;
import com.valtero.texasholdem.R;
import com.valtero.texasholdem.util.AppState;
import com.valtero.texasholdem.util.NetChecker;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.backend.BackendServer;
import server.backend.PushServices;
import server.backend.Sso;
import server.push.PushServer;

/** Setting up a PIN over the push library to the MCS service, then logging in with it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land", shadows = Browser.Recorder.class)
public class PinSetupTest {

	private BackendServer backend;
	private PushServer push;
	private AppState app;

	@Before
	public void setUp() throws Exception {
		backend = new BackendServer();
		Device.startBackend(backend);
		// PushServices is built on the backend's sso object, so the push side answers from the
		// same sessions the backend issues.
		push = new PushServices(backend.sso).addTo(new PushServer());
		Device.startPush(push);
		app = (AppState) RuntimeEnvironment.getApplication();
		NetChecker.checkNet(app);
	}

	@After
	public void tearDown() throws Exception {
		// The device's services are stopped before the two servers that they talk to.
		Device.stopServices();
		backend.stop();
		push.stop();
	}

	/**
	 * getDeclaredField sees only fields declared on the owner's exact runtime class, not inherited
	 * ones.
	 */
	private static Object field(Object owner, String name) throws ReflectiveOperationException {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** Waits until the screen's connector holds the MCS service topic's handler, as a user's typing would. */
	private static void awaitServiceTopic(PinSetupActivity setup) throws ReflectiveOperationException {
		// Walks two levels of private fields: the activity's mcsDiffusion object, then its
		// serviceTopicHandlers map. The map reference is held, so the lambda sees handlers added
		// later.
		Map<?, ?> handlers = (Map<?, ?>) field(field(setup, "mcsDiffusion"), "serviceTopicHandlers");
		assertTrue(Device.runUntil(() -> !handlers.isEmpty()));
	}

	/**
	 * Each step of the setup screen advances only on the Next button, so every entry is followed
	 * by a click.
	 */
	private static void next(PinSetupActivity setup, int field, String text) {
		type(setup, field, text);
		setup.findViewById(R.id.buttonPinSetupNext).performClick();
	}

	@Test
	public void aConfirmedPinAndThePasswordStoreThePinHashAndThePinThenLogsIn() throws Exception {
		LoginTest.logIn();
		PinSetupActivity setup = Robolectric.buildActivity(PinSetupActivity.class).setup().get();
		awaitServiceTopic(setup);
		next(setup, R.id.editTextPin, "1234");
		next(setup, R.id.editTextPin, "1243");
		// The confirmation swaps the last two digits, so the screen alerts instead of advancing.
		assertEquals(message(R.string.error_pin_doesnt_match), alert());
		next(setup, R.id.editTextPin, "1234");
		// A single further entry of the first PIN is enough to reach the password step.
		assertEquals(View.VISIBLE, setup.findViewById(R.id.editTextPassword).getVisibility());

		next(setup, R.id.editTextPassword, "wrong");
		// The wrong password is checked remotely, so the test waits for its message instead of
		// reading it at once.
		assertTrue(Device.runUntil(() -> shown(message(R.string.incorrect_password)) != null));
		next(setup, R.id.editTextPassword, Sso.PASSWORD);
		Intent game = awaitStarted();
		assertEquals(MainFragmentActivity.class.getName(), game.getComponent().getClassName());
		// The game screen is started with a STATE extra of SUCCESS, and the PIN login preference
		// is saved on.
		assertEquals(PinSetupActivity.SUCCESS, game.getStringExtra(PinSetupActivity.STATE));
		assertTrue(app.getUserPrefs().getPinLogin());

		PinLoginActivity pin = Robolectric.buildActivity(PinLoginActivity.class).setup().get();
		type(pin, R.id.editTextPin, "1234");
		pin.findViewById(R.id.buttonPinLogin).performClick();
		Browser.go();
		assertEquals(MainFragmentActivity.class.getName(), awaitStarted().getComponent().getClassName());
		// The backend's session for the app's current SSO id must belong to the test user, which
		// shows that the PIN login created a real session.
		assertEquals(Sso.USERNAME, backend.sso.sessionUser(AppState.getSSOID()));
	}
}
