/*
 * Checks the session plumbing under sign-on: storing and clearing cookies and the ssoid in Utils
 * and AppState, the PIN hash PinLoginActivity posts, and how LoginActivity's WebViewClient handles
 * each redirect. The Browser.Recorder shadow captures the posted form and the web client for the
 * tests to inspect. setUp points the identity, redirect and base URLs at environment config 1
 * before any screen is built, so the cookies and redirects are judged against that environment.
 */
package com.valtero.texasholdem.ui;

import static com.valtero.texasholdem.ui.LoginTest.alert;
import static com.valtero.texasholdem.ui.LoginTest.message;
import static com.valtero.texasholdem.ui.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import com.valtero.texasholdem.Browser;
import com.valtero.texasholdem.R;
import com.valtero.texasholdem.util.AppState;
import com.valtero.texasholdem.util.Utils;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.apache.http.cookie.Cookie;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The rules the sign-on rests on: the session's cookies and ssoid, clearing them, the PIN hash, the login redirects. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land", shadows = Browser.Recorder.class)
public class CredentialsTest {

	/**
	 * The running application is the AppState, so the session state read here is the state the
	 * screens use.
	 */
	private final AppState app = (AppState) RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		AppState.IDENTITY_SSO_URL = AppState.environmentConfigs.get(1).getProperty("identity_sso");
		AppState.REDIRECT_URL_LOGIN = AppState.environmentConfigs.get(1).getProperty("redirect_url_login");
		AppState.BASE_URL = AppState.environmentConfigs.get(1).getProperty("base_url");
	}

	@Test
	public void theSavedCookiesAreSentAsGivenAndTheSsoidIsFoundAfterASemicolonAndSpace() {
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		// The ssoid value keeps its own '='. It runs from "ssoid=" to the next "; ", giving
		// "a1=b2".
		Utils.saveCookies(activity, "lang=en; ssoid=a1=b2; x=y");
		assertEquals("a1=b2", AppState.getSSOID());
		// The cookie string is kept exactly as given, and the store holds one cookie per pair,
		// three in all.
		assertEquals("lang=en; ssoid=a1=b2; x=y", AppState.getCookieString());
		assertEquals(3, app.getCookieStore().getCookies().size());
		for (Cookie cookie : app.getCookieStore().getCookies()) {
			// The environment's host, so the cookies go with the requests to its back end.
			assertEquals("127.0.0.1", cookie.getDomain());
		}
	}

	@Test
	public void clearingTheCredentialsEndsTheSessionOnTheDevice() {
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		Utils.saveCookies(activity, "ssoid=s1");
		app.setUsername("player");
		app.setAccountId("7");
		// Clearing drops the cookie store itself, not just its contents, as getCookieStore()
		// returning null shows.
		Utils.clearUserCredentials(activity);
		assertNull(app.getUsername());
		assertNull(app.getAccountId());
		assertNull(AppState.getSSOID());
		assertNull(AppState.getCookieString());
		assertNull(app.getCookieStore());
	}

	@Test
	public void thePinIsSentAsTheBase64OfTheSha256OfDeviceIdAndPinWithTheDevicesAccountId() throws Exception {
		// BigInteger with signum 1 reads the digest as unsigned, and %064x pads it to 64 hex
		// digits so leading zero bytes survive.
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
				String.format("%064x", new BigInteger(1, Utils.getSHA256Hash("abc"))));
		AppState.uniquePhoneId = "phone-9";
		app.getUserPrefs().setUniqueAccountId("device-1");
		PinLoginActivity pin = Robolectric.buildActivity(PinLoginActivity.class).setup().get();
		type(pin, R.id.editTextPin, "4321");
		pin.findViewById(R.id.buttonPinLogin).performClick();
		String form = Browser.posted();
		// The hash input is the phone id followed directly by the PIN, with no separator.
		String hash = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest("phone-94321".getBytes(StandardCharsets.UTF_8)));
		// The Base64 text is sent with a trailing newline, URL-encoded, followed by the unique
		// account id as udi. startsWith leaves any later fields unchecked.
		assertTrue(form.startsWith("pinHash=" + URLEncoder.encode(hash + "\n", "UTF-8") + "&udi=device-1&"));
	}

	@Test
	public void theLoginRedirectsEachEndTheirWay() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.txt_username, "player");
		login.findViewById(R.id.login_screen_button).performClick();
		WebViewClient client = Browser.client();

		// The redirect carrying an ott is handled by the client but ends in the network error, and
		// no username is set.
		assertTrue(client.shouldOverrideUrlLoading(Browser.view(), AppState.REDIRECT_URL_LOGIN + "?ott=t1"));
		assertEquals(message(R.string.network_error), alert());
		assertNull(app.getUsername());

		assertTrue(client.shouldOverrideUrlLoading(Browser.view(), "http://127.0.0.1/x?kCFErrorDomainCFNetwork"));
		assertEquals(message(R.string.network_error), alert());

		// Any other URL loads in the web view, which is then the first child of the content view.
		assertFalse(client.shouldOverrideUrlLoading(Browser.view(), "http://127.0.0.1/terms"));
		ViewGroup content = login.findViewById(android.R.id.content);
		assertSame(Browser.view(), content.getChildAt(0));

		// The bare redirect, with no ott, brings the login form back.
		assertTrue(client.shouldOverrideUrlLoading(Browser.view(), AppState.REDIRECT_URL_LOGIN));
		assertTrue(login.findViewById(R.id.login_screen_button).isShown());
	}
}
