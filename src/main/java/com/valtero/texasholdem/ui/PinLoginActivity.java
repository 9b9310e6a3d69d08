/*
 * Lets a user sign in with a PIN of at least four characters, posted through a WebView that starts
 * off-screen. AppState.uniquePhoneId and the PIN are hashed with SHA-256, then Base64- and
 * URL-encoded. The hash is posted to the SSO pin login URL along with the saved account id and a
 * device print. LoginWebViewClient then reads each URL the server leads to and picks the outcome.
 * Success saves the SSO cookies and hands mProgressDialog to AccountInfoAsyncTask; a wrong PIN, a
 * disabled PIN or a network error each show a dialog or switch to the normal login. Any other URL
 * puts the WebView on screen, and webViewVisible then makes Back restore the form instead of
 * leaving.
 */
package com.valtero.texasholdem.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valtero.texasholdem.R;
import com.valtero.texasholdem.model.objecthandler.PinLoginObjectHandler;
import com.valtero.texasholdem.service.AccountInfoAsyncTask;
import com.valtero.texasholdem.util.AppState;
import com.valtero.texasholdem.util.BLog;
import com.valtero.texasholdem.util.ValteroActivities;
import com.valtero.texasholdem.util.UIUtils;
import com.valtero.texasholdem.util.Utils;
import com.iovation.mobile.android.DevicePrint;

import java.net.URLEncoder;

import org.apache.http.util.EncodingUtils;

public class PinLoginActivity extends ValteroActivities.ValteroBasicActivity {

	// Pin login web url
	private String IDENTITY_SSO_PIN_LOGIN_URL = AppState.IDENTITY_SSO_URL
			+ PinLoginObjectHandler.CONTENT_URI;

	// Views
	private WebView mWebView;
	private EditText mEditTextPin;
	private Button mButtonLogin;
	private Button mButtonNormalLogin;

	// Flag for webview is visible
	private boolean webViewVisible = false;
	/**
	 * Created anew on each login attempt and still null before the first one, which is why the
	 * timeout and the redirect handlers check it for null before dismissing it.
	 */
	private ProgressDialog mProgressDialog;

	// Login webviewclient
	private LoginWebViewClient mWebViewClientLogin;

	// On create of the activity
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_pin_login);

		// Observe the input fields
		mEditTextPin = (EditText) findViewById(R.id.editTextPin);
		mButtonLogin = (Button) findViewById(R.id.buttonPinLogin);
		mButtonNormalLogin = (Button) findViewById(R.id.buttonNormalLogin);

		mButtonLogin.setText(R.string.login);

		// Set on click listener to login button
		mButtonLogin.setOnClickListener(mClickListenerLogin);

		// Set on click listener to normal login button
		mButtonNormalLogin.setOnClickListener(mClickListenerNormalLogin);

		// Create webviewclient, disable SSL verification in dev mode
		if (!AppState.DEV_MODE) {
			mWebViewClientLogin = new LoginWebViewClient();
		} else {
			mWebViewClientLogin = new LoginWebViewClient() {
				@Override
				public void onReceivedSslError(WebView view,
						SslErrorHandler handler, SslError error) {
					handler.proceed(); // Ignore SSL certificate errors
				}
			};
		}

		// Create webview
		mWebView = new WebView(this);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// The client must be attached before the first postUrl, or the redirects would not pass
		// through shouldOverrideUrlLoading and no outcome would be handled.
		mWebView.setWebViewClient(mWebViewClientLogin);

		// The on-screen back arrow goes through onBackPressed, so it follows the same
		// WebView-or-leave rule as the hardware Back key.
		findViewById(R.id.back_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						onBackPressed();
					}
				});

	}

	private View.OnClickListener mClickListenerNormalLogin = new View.OnClickListener() {

		@Override
		public void onClick(View dialog) {
			// set normal login
			switchToNormalLogin();
		}
	};

	/**
	 * Turns PIN login off in the user prefs before opening LoginActivity, and finishes this
	 * activity so Back from the login screen does not come here; used both by the button and by
	 * the pin-disabled dialog.
	 */
	private void switchToNormalLogin() {
		mState.getUserPrefs().setPinLogin(false);
		Intent intent = new Intent(PinLoginActivity.this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	// Set onclick listener of the login button, start pin login post login
	// sequence
	private View.OnClickListener mClickListenerLogin = new View.OnClickListener() {

		// Only the length is checked: a PIN of three or fewer characters stops here with an error,
		// before any dialog is created or anything is sent.
		public void onClick(View v) {
			// Check if all pin numbers are filled in
			if (mEditTextPin.getText().toString().length() < 4) {
				UIUtils.createErrorDialog(
						mContext,
						getResources().getString(R.string.error_pin_length))
						.show();
				return;
			}

			mProgressDialog = new ProgressDialog(PinLoginActivity.this);
			mProgressDialog.setMessage(getString(R.string.logging_in));
			mProgressDialog.show();
			mProgressDialog.setCancelable(false);
			// Timeout processdialog
			Handler handler = new Handler();
			// If nothing has closed the dialog within 20000 ms, a toast is shown and the dialog
			// dismissed; the page load is not stopped, so a later redirect can still act on the
			// result.
			handler.postDelayed(new Runnable() {
				public void run() {
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						Toast.makeText(mContext,
								getResources().getString(R.string.history_error),
								Toast.LENGTH_SHORT).show();
						mProgressDialog.dismiss();
					}
				}
			}, 20000);

			// AppState.uniquePhoneId is put in front of the PIN before hashing, so the same PIN
			// hashes differently on each device; with uniquePhoneId "abc" and PIN "1234" the
			// SHA-256 input is "abc1234".
			String phoneIdPin = AppState.uniquePhoneId
					+ mEditTextPin.getText().toString();
			// The Base64 text is URL-encoded because it can hold +, / and =, and Base64.DEFAULT
			// also ends it with a newline.
			String pin = URLEncoder.encode(Base64.encodeToString(
					Utils.getSHA256Hash(phoneIdPin), Base64.DEFAULT));
			
			// Post the pin login parameters
	        mWebView.postUrl(IDENTITY_SSO_PIN_LOGIN_URL,EncodingUtils.getBytes(Utils.addRequestParameters(PinLoginObjectHandler.getParameters(),
                    new String[] { pin, AppState.sAppState.getUserPrefs().getUniqueAccountId(), AppState.PRODUCT,DevicePrint.ioBegin(mContext),AppState.PRODUCT,
                            URLEncoder.encode(AppState.REDIRECT_URL_LOGIN), "GET" }), "base64"));
		}
	};

	// Custom WebViewclient to receive redirect and handle error
	private class LoginWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		/**
		 * Tests run in order and the first match wins. The redirect URL plus "ott" means success,
		 * and "errorCode=INVALID_PIN" a wrong PIN. Any other URL under IDENTITY_SSO_URL means PIN
		 * login is disabled, and "kCFErrorDomainCFNetwork" a network error. So a URL under
		 * IDENTITY_SSO_URL that carries errorCode=INVALID_PIN counts as a wrong PIN, not a
		 * disabled one. Returning true keeps the WebView from loading these URLs; only the last
		 * branch lets it load.
		 */
		@SuppressLint("NewApi")
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Check if login is ok, check for redirect url and ott parameter

			if (url.contains(AppState.REDIRECT_URL_LOGIN)
					&& url.contains("ott")) {
				BLog.i(LoginActivity.class, "Login success");

				// Get cookies when login is valid and save them
				CookieManager cookieManager = CookieManager.getInstance();
				// Cookies are read for the same URL the POST went to; a null result means none
				// were set, and that case is reported as a network error.
				String cookiesString = cookieManager
						.getCookie(IDENTITY_SSO_PIN_LOGIN_URL);
				if (cookiesString != null) {
					Utils.saveCookies(PinLoginActivity.this, cookiesString);
					// From Honeycomb on, plain AsyncTask.execute runs tasks one at a time, so
					// executeOnExecutor with THREAD_POOL_EXECUTOR lets this task run beside
					// others; older versions take the plain execute path.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						// creating the AsyncTask that will be executed in the
						// thread pool
						AccountInfoAsyncTask mAccountInfoAsyncTask = new AccountInfoAsyncTask(
								PinLoginActivity.this, mProgressDialog);
						mAccountInfoAsyncTask
								.executeOnExecutor(
										AsyncTask.THREAD_POOL_EXECUTOR, null);
					} else {
						AccountInfoAsyncTask mAccountInfoAsyncTask = new AccountInfoAsyncTask(
								PinLoginActivity.this, mProgressDialog);
						mAccountInfoAsyncTask.execute();
					}
				} else {
					if (mProgressDialog != null)
						mProgressDialog.dismiss();
					BLog.i(LoginActivity.class, "Network error");
					UIUtils.createErrorDialog(PinLoginActivity.this,
							getString(R.string.network_error)).show();
				}
			} else if (url.contains("errorCode=INVALID_PIN")){
				if (mProgressDialog != null)
					mProgressDialog.dismiss();
				BLog.i(LoginActivity.class, "Invalid PIN");
				UIUtils.createErrorDialog(PinLoginActivity.this, getString(R.string.inccorect_pin)).show();
			} else if (url.contains((AppState.IDENTITY_SSO_URL))) {
				// The PIN flag is cleared at once, but switchToNormalLogin runs only when the
				// dialog is dismissed, so the message is seen before the screen changes.
				mState.getUserPrefs().setPinLogin(false);
				final AlertDialog dialog = UIUtils.createErrorDialog(PinLoginActivity.this, getString(R.string.pin_disabled));
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface arg0) {
						switchToNormalLogin();
					}
				});
				dialog.show();
			} else if (url.contains("kCFErrorDomainCFNetwork")){
				if (mProgressDialog != null)
					mProgressDialog.dismiss();
				BLog.i(LoginActivity.class, "Network error");
				UIUtils.createErrorDialog(PinLoginActivity.this,
						getString(R.string.network_error)).show();
			} else {
				// An unrecognised URL swaps the whole content view for the WebView, and the super
				// call lets it load normally.
				setContentView(mWebView);
				webViewVisible = true;
				if (mProgressDialog != null)
					mProgressDialog.dismiss();
				return super.shouldOverrideUrlLoading(view, url);
			}
			return true;

		}

	}

	/**
	 * With the WebView showing, Back only puts the form back; otherwise a synthetic Back key-down
	 * is passed to onKeyDown, which does the leaving.
	 */
	@Override
	public void onBackPressed() {
		if (webViewVisible) {
			webViewVisible = false;
			// The form's own views, with their listeners, go back in place of the WebView.
			setContentView(mButtonLogin.getRootView());
		} else {
			KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,
					KeyEvent.KEYCODE_BACK);
			this.onKeyDown(KeyEvent.KEYCODE_BACK, event);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with the form showing opens MainFragmentActivity and finishes this activity instead
		// of just closing it; every other key goes to the default handling.
		boolean returnValue;
		// While the WebView is on show, the Back key goes on to onBackPressed.
		if (keyCode == KeyEvent.KEYCODE_BACK && !webViewVisible) {
			Intent myIntent = new Intent(getApplicationContext(),
					MainFragmentActivity.class);
			startActivityForResult(myIntent, 0);
			finish();
			returnValue = true;
		} else {
			returnValue = super.onKeyDown(keyCode, event);
		}
		return returnValue;
	}
}
