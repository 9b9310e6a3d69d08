/*
 * Shows a withdrawal page in a full-screen WebView built in code, with JavaScript enabled and the
 * device's AdX id appended to the configured URL. When the page navigates to one fixed exit URL,
 * the activity goes back instead of loading it.
 */
package com.valtero.texasholdem.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.AdX.tag.AdXConnect;
import com.valtero.texasholdem.util.AppState;
import com.valtero.texasholdem.util.ValteroActivities;

public class WithdrawActivity extends ValteroActivities.ValteroBasicActivity {

	private WebView mWebViewWithdraw;

	private WebViewClient mWebViewClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Exact string match only, so a different query string or trailing slash is loaded
			// normally; returning true stops the WebView from loading it.
			if (url.equals("http://www.sportsbook.example/sport")) {

				WithdrawActivity.this.onBackPressed();
				return true;
			} else
				return super.shouldOverrideUrlLoading(view, url);
		}
	};

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		mWebViewWithdraw = new WebView(this);
		mWebViewWithdraw.getSettings().setJavaScriptEnabled(true);
		mWebViewWithdraw.setWebViewClient(mWebViewClient);
		// Appends with "&", so the configured URL is expected to carry a query string already.
		mWebViewWithdraw.loadUrl(AppState.WITHDRAW_URL + "&adx_uuid=" + AdXConnect.getAdXDeviceID(this));

		setContentView(mWebViewWithdraw);
	}
}
