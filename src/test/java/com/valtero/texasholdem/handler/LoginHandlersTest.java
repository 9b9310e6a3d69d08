/*
 * Covers the two ways a login ends. A ping answer goes through LoginHandler into Login, and its
 * credential check decides failure. The single sign-on flows build the real activities, set the
 * session cookie on the SSO page in CookieManager, and then send a redirect URL straight to the
 * activity's WebViewClient. The effects are read from AppState (SSOID, cookie string, username)
 * and from the latest alert dialog. Logout goes through UIUtils.userLogout's confirmation dialog.
 * The WebView that the dialog creates is caught by the LastWebView shadow so that its client can
 * be driven the same way.
 */
package com.valtero.texasholdem.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valtero.texasholdem.R;
import com.valtero.texasholdem.enums.LoginCredentialsStatus;
import com.valtero.texasholdem.model.objecthandler.Login;
import com.valtero.texasholdem.model.objecthandler.LoginObjectHandler;
import com.valtero.texasholdem.model.objecthandler.LogoutObjectHandler;
import com.valtero.texasholdem.model.objecthandler.PinLoginObjectHandler;
import com.valtero.texasholdem.ui.LoginActivity;
import com.valtero.texasholdem.ui.NotificationActivity;
import com.valtero.texasholdem.ui.PinLoginActivity;
import com.valtero.texasholdem.util.AppState;
import com.valtero.texasholdem.util.UIUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The login answers: the ping answer through LoginHandler as LoginActivity reads it, and the
 * single sign-on answers (redirects with cookies) that the pages of the object handlers' CONTENT_URIs
 * give, through the WebViewClients that watch them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoginHandlersTest.LastWebView.class)
public class LoginHandlersTest {

	/**
	 * The SSO base. Each handler's CONTENT_URI is appended to it to form the page URL that cookies
	 * are set on and that error redirects point to.
	 */
	private static final String SSO = "http://127.0.0.1:8765/sso";
	/**
	 * The app-scheme redirect target. A URL beginning with it plus ?ott= stands for a successful
	 * sign-on.
	 */
	private static final String REDIRECT = "texasholdem://android.vendor.example/login";

	/** Keeps the WebView that last got a client, so that the logout dialog's can be reached. */
	@Implements(WebView.class)
	public static class LastWebView extends ShadowWebView {
		/**
		 * Static, so it outlives a test. confirmLogout clears it before use so that an earlier
		 * test's WebView cannot be returned.
		 */
		static WebView sLast;
		@RealObject
		private WebView mReal;

		@Override
		@Implementation
		protected void setWebViewClient(WebViewClient client) {
			// Calling super first keeps ShadowWebView's own record of the client, which
			// getWebViewClient reads later.
			super.setWebViewClient(client);
			sLast = mReal;
		}
	}

	private final AppState mState = (AppState) RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// The AppState URLs are static and shared by all tests, so they are set again before each
		// one. This keeps redirect matching tied to SSO and REDIRECT.
		AppState.IDENTITY_SSO_URL = SSO;
		AppState.REDIRECT_URL_LOGIN = REDIRECT;
		// BASE_URL is taken from the environment configuration at index 1.
		AppState.BASE_URL = AppState.environmentConfigs.get(1).getProperty("base_url");
		// A username is set so that the error and logout tests can see it cleared or kept.
		mState.setUsername("player1");
		// The account-info task a token redirect starts runs within its test, so that its report
		// cannot reach the next test's set-up.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** The answer page at url as the activity's WebView would be sent there. */
	private boolean redirect(Activity activity, String url) {
		// Reads the activity's private mWebView field by reflection, so renaming that field breaks
		// these tests.
		WebView web = ReflectionHelpers.getField(activity, "mWebView");
		// Calling the client directly stands in for the WebView navigating. The boolean result
		// tells whether the client took the URL over.
		return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
	}

	private static String latestAlertMessage() {
		// Throws NullPointerException if no alert dialog has been shown yet.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void pingAnswerLogsIn() throws Exception {
		// code OK with LOGIN_SUCCESS gives a Login that is not a failure. The userStatus element
		// is present but not asserted.
		Login login = new Login(new LoginHandler().parse("<ping>\n <code>OK</code>\n"
				+ " <credentialCheck>LOGIN_SUCCESS</credentialCheck>\n <userStatus>ACTIVE</userStatus>\n</ping>",
				mState.getContentResolver()));
		assertFalse(login.isFailure());
		assertEquals(LoginCredentialsStatus.LOGIN_SUCCESS, login.getCredentialCheck());
	}

	@Test
	public void refusedPingAnswerGivesTheLoginMessage() throws Exception {
		// code OK alone does not mean success. An INVALID_USERNAME_OR_PASSWORD credential check
		// makes it a failure with R.string.login_fail.
		Login login = new Login(new LoginHandler().parse("<ping><code>OK</code>"
				+ "<credentialCheck>INVALID_USERNAME_OR_PASSWORD</credentialCheck></ping>", mState.getContentResolver()));
		assertTrue(login.isFailure());
		assertEquals(mState.getString(R.string.login_fail), login.getFullErrorDetails(mState));
	}

	@Test
	public void loginRedirectWithTokenKeepsTheSessionCookie() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The cookie must be in place before the redirect, because the token redirect reads it
		// from the SSO login page. The ssoid value becomes AppState's SSOID, and the whole pair
		// becomes the cookie string.
		CookieManager.getInstance().setCookie(SSO + LoginObjectHandler.CONTENT_URI, "ssoid=abc123");
		assertTrue(redirect(activity, REDIRECT + "?ott=f00d"));
		assertEquals("abc123", AppState.getSSOID());
		assertEquals("ssoid=abc123", AppState.getCookieString());
	}

	@Test
	public void loginRedirectWithErrorCodeTellsAndForgetsTheUser() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// An error redirect to the SSO page itself is also taken over. It shows the message for
		// the error code and forgets the stored username.
		assertTrue(redirect(activity, SSO + LoginObjectHandler.CONTENT_URI + "?errorCode=INVALID_USERNAME_OR_PASSWORD"));
		assertEquals(activity.getString(R.string.invalid_username_or_password), latestAlertMessage());
		assertNull(mState.getUsername());
	}

	@Test
	public void pinLoginRedirectWithTokenKeepsTheSessionCookie() {
		PinLoginActivity activity = Robolectric.buildActivity(PinLoginActivity.class).setup().get();
		// The PIN flow reads its cookie from the PIN-login page, not the password-login page.
		CookieManager.getInstance().setCookie(SSO + PinLoginObjectHandler.CONTENT_URI, "ssoid=pin456");
		assertTrue(redirect(activity, REDIRECT + "?ott=beef"));
		assertEquals("pin456", AppState.getSSOID());
	}

	@Test
	public void pinLoginRedirectWithErrorCodeTellsThePinIsWrong() {
		PinLoginActivity activity = Robolectric.buildActivity(PinLoginActivity.class).setup().get();
		// INVALID_PIN is shown with R.string.inccorect_pin. The username is not asserted here.
		assertTrue(redirect(activity, SSO + PinLoginObjectHandler.CONTENT_URI + "?errorCode=INVALID_PIN"));
		assertEquals(activity.getString(R.string.inccorect_pin), latestAlertMessage());
	}

	/** Confirms the logout dialog and returns the client of the WebView that posts the form. */
	private WebViewClient confirmLogout(Activity activity) {
		// The alert is confirmed through its positive button. idle() then runs the main-looper
		// work that follows, so the form-posting WebView exists, and its client has been recorded,
		// before it is read.
		LastWebView.sLast = null;
		UIUtils.userLogout(activity);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(LastWebView.sLast).getWebViewClient();
	}

	@Test
	public void logoutCallbackEndsTheSession() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// An SSOID is set first so that the callback's clearing of it can be seen.
		AppState.setSSOID("abc123");
		// The logout callback URL is taken over. It clears the username and the SSOID and starts
		// NotificationActivity from the calling activity.
		assertTrue(confirmLogout(activity).shouldOverrideUrlLoading(LastWebView.sLast,
				"texasholdem://android.vendor.example/logout"));
		assertNull(mState.getUsername());
		assertNull(AppState.getSSOID());
		assertEquals(NotificationActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void logoutPageOtherThanTheCallbackKeepsTheSession() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Any other page, even an SSO error page, returns false so that the WebView loads it. The
		// session and username stay untouched.
		assertFalse(confirmLogout(activity).shouldOverrideUrlLoading(LastWebView.sLast,
				SSO + LogoutObjectHandler.CONTENT_URI + "?errorCode=NO_SESSION"));
		assertEquals("player1", mState.getUsername());
	}
}
