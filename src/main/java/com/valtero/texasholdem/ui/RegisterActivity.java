/*
 * Runs the account registration page in a full-screen WebView and closes itself once the site
 * redirects to the post-login page. The WebViewClient watches every navigation and spots that
 * redirect. It then saves the WebView's cookies for that URL and, when a session is present,
 * starts fetching account info behind a non-cancelable progress dialog.
 */
package com.valtero.texasholdem.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.AdX.tag.AdXConnect;
import com.valtero.texasholdem.R;
import com.valtero.texasholdem.service.AccountInfoAsyncTask;
import com.valtero.texasholdem.util.AppState;
import com.valtero.texasholdem.util.ValteroActivities;
import com.valtero.texasholdem.util.Utils;

public class RegisterActivity extends ValteroActivities.ValteroBasicActivity {

	private WebView mWebViewRegister;
	private ProgressDialog mProgressDialog;

	/**
	 * WebViewClient to catch the redirect after registration and exit the register activity
	 */
	private WebViewClient mWebViewClient = new WebViewClient() {
		// The match is on a substring, so any URL containing the base URL followed by "/sport"
		// counts as success, whatever comes after it.
		@SuppressLint("NewApi")
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			// When login successful
			if (url.contains(AppState.BASE_URL + "/sport")) {
				
				mProgressDialog = new ProgressDialog(RegisterActivity.this);
				mProgressDialog.setMessage(getString(R.string.logging_in));
				mProgressDialog.show();
				mProgressDialog.setCancelable(false);

				// check if the user was logged in by the redirect
				CookieManager cookieManager = CookieManager.getInstance();
				String CookieValue = cookieManager.getCookie(url);
				if (CookieValue != null) {
					Utils.saveCookies(RegisterActivity.this, CookieValue);
					// Account info is fetched only when app state exists and a session id is
					// available. The activity finishes whether or not this fetch starts.
					if (mState != null && AppState.getSSOID() != null) {
						
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							new AccountInfoAsyncTask(RegisterActivity.this, mProgressDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
						} else {
							new AccountInfoAsyncTask(RegisterActivity.this, mProgressDialog).execute(new Void[0]);
						}
					}
				}
				
				finish();

				// Returning true stops the WebView from loading the success page itself, since the
				// activity is closing anyway.
				return true;
			} else {
				return super.shouldOverrideUrlLoading(view, url);
			}
		}
	};

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_register);
		
		mWebViewRegister = new WebView(this);
		mWebViewRegister.getSettings().setJavaScriptEnabled(true);
		mWebViewRegister.setWebViewClient(mWebViewClient);
		// The AdX device id is appended with "&", which assumes REGISTER_URL already carries a
		// query string.
		mWebViewRegister.loadUrl(AppState.REGISTER_URL + "&adx_uuid=" + AdXConnect.getAdXDeviceID(this));
		
		setContentView(mWebViewRegister);
	}
}
