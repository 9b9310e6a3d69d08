/*
 * Shows a deposit web page in a full-screen WebView built in code, with JavaScript enabled. The
 * page address is AppState.DEPOSIT_URL with an adx_uuid parameter carrying the AdX device ID.
 * Navigation to one fixed sports page URL is caught and treated as pressing Back, which closes the
 * screen. All other URLs get the default WebViewClient handling.
 */
package com.valtero.texasholdem.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.AdX.tag.AdXConnect;
import com.valtero.texasholdem.util.AppState;
import com.valtero.texasholdem.util.ValteroActivities;

public class DepositActivity extends ValteroActivities.ValteroBasicActivity {

    private WebView mWebViewDeposit;
    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            boolean returnValue = false;
            // Leaving the deposit flow for the sports page closes this screen
            if (url.equals("http://www.sportsbook.example/sport")) {
                onBackPressed();
                // Returning true stops the WebView from loading the sports page while the activity
                // closes.
                returnValue = true;
            } else {
                // The default WebViewClient returns false, so the WebView loads the URL itself.
                returnValue = super.shouldOverrideUrlLoading(view, url);
            }

            return returnValue;
        }
    };

    @SuppressLint("SetJavaScriptEnabled") @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mWebViewDeposit = new WebView(this);

        WebSettings mWebSettingsDeposit = mWebViewDeposit.getSettings();

        mWebSettingsDeposit.setJavaScriptEnabled(true);

        mWebViewDeposit.setWebViewClient(mWebViewClient);

        mWebViewDeposit.loadUrl(AppState.DEPOSIT_URL + "&adx_uuid=" + AdXConnect.getAdXDeviceID(this));

        setContentView(mWebViewDeposit);

    }
}
