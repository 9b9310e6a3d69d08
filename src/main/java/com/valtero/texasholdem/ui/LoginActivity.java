/*
 * Signs a player in by posting the login form into a WebView that is not part of the layout, then
 * reads the outcome from the URLs that WebView is asked to load. LoginWebViewClient sorts each URL
 * into one of five cases: success, bare redirect, bad credentials, network error or an unknown
 * page. On success it copies the session cookies and starts AccountInfoAsyncTask. That result
 * comes back through processResult, which opens MainFragmentActivity when the Login it carries is
 * not a failure. The webViewVisible flag, shared by the client, onBackPressed and onKeyDown,
 * records whether the WebView has replaced the form as the content view.
 */
package com.valtero.texasholdem.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valtero.texasholdem.R;
import com.valtero.texasholdem.model.objecthandler.Login;
import com.valtero.texasholdem.model.objecthandler.LoginObjectHandler;
import com.valtero.texasholdem.service.AccountInfoAsyncTask;
import com.valtero.texasholdem.service.QueryService;
import com.valtero.texasholdem.util.AppState;
import com.valtero.texasholdem.util.BLog;
import com.valtero.texasholdem.util.ValteroActivities;
import com.valtero.texasholdem.util.Maps;
import com.valtero.texasholdem.util.UIUtils;
import com.valtero.texasholdem.util.Utils;
import com.flurry.android.FlurryAgent;
import com.iovation.mobile.android.DevicePrint;

import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

public class LoginActivity extends ValteroActivities.ValteroBasicActivity
{
	/**
	 * Compared with the EXTRA_STATUS_TYPE string of a finished result bundle; only a match makes
	 * processResult treat the bundle as a login result.
	 */
	public static String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.valtero.login";
	
	private EditText mEditTextUsername;
	private EditText mEditTextPassword;
	private Button mButtonLogin;
	private WebView mWebView;
	private LoginWebViewClient mWebViewClientLogin;
	private ProgressDialog mProgressDialog;
	/**
	 * True while the WebView, not the login form, is the activity's content view; onBackPressed
	 * and onKeyDown read it to decide whether Back returns to the form or leaves.
	 */
	private boolean webViewVisible =false;
	private TextView mTextViewLicenceBlurb;
	/**
	 * Used both as the target of the login POST and as the URL whose cookies are read after a
	 * successful redirect, so the two stay the same.
	 */
	private String IDENTITY_SSO_LOGIN_URL = AppState.IDENTITY_SSO_URL+LoginObjectHandler.CONTENT_URI;
	private CheckBox rememberMe;
	
	private View.OnClickListener mClickListenerRegisterButton = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
		}		
	};

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, R.layout.activity_login);
		
		// createInstance has to run before getInstance, which throws otherwise; cookies are
		// accepted so the session set inside the WebView can be read back in
		// shouldOverrideUrlLoading.
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().startSync();
		CookieManager.getInstance().setAcceptCookie(true);
		
		//Set up legal, responsible gambling and account recovery links
		setOnClickLinkListener(RESPONSIBLE_GAMBLING, findViewById(R.id.responsible_gambling));
		setOnClickLinkListener(RULES_REGULATIONS, findViewById(R.id.rules_and_regulations));
		setOnClickLinkListener(TERMS_CONDITIONS, findViewById(R.id.terms_and_conditions));
		setOnClickLinkListener(AGE_LOGO, findViewById(R.id.age_restriction));
		setOnClickLinkListener(MGA_LOGO, findViewById(R.id.mga_logo));
		setOnClickLinkListener(FORGOTTEN_USERNAME, findViewById(R.id.text_forgot_username));
		setOnClickLinkListener(FORGOTTEN_PASSWORD, findViewById(R.id.text_forgot_password));
		
		findViewById(R.id.join_now).setOnClickListener(mClickListenerRegisterButton);
		
		mButtonLogin = (Button) findViewById(R.id.login_screen_button);
		rememberMe = (CheckBox) findViewById(R.id.remember_username);
		mTextViewLicenceBlurb = (TextView) findViewById(R.id.licence_blurb);
		// A non-empty stored username prefills the field and ticks the box; null or empty leaves
		// both as the layout sets them.
		String username = mState.getUserPrefs().getRememberUsername();
		
		mEditTextUsername = (EditText) findViewById(R.id.txt_username);
		mEditTextUsername.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		mEditTextPassword = (EditText) findViewById(R.id.txt_password);
				
		if (username != null && username.length() > 0){
			mEditTextUsername.setText(username);
			rememberMe.setChecked(true);
		}
		
		mButtonLogin.setOnClickListener(mClickListenerLoginWebView);
		rememberMe.setOnClickListener(rememberUsernameClick);
		
		if (!AppState.DEV_MODE)
		{
			mWebViewClientLogin = new LoginWebViewClient();
		}
		else
		{
			mWebViewClientLogin = new LoginWebViewClient()
			{
				@Override
				public void onReceivedSslError(WebView view,
						SslErrorHandler handler, SslError error)
				{
					super.onReceivedSslError(view, handler, error);
				}
			};
		}

		// Built in code and never attached to the layout; it only appears when an unrecognised
		// page makes shouldOverrideUrlLoading pass it to setContentView, and the same instance
		// serves every attempt.
		mWebView = new WebView(this);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(mWebViewClientLogin);
		
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});
		
		setupLincenceLink();
	}
	
	/**
	 * Treats each URL the WebView is about to load as a login outcome; returning true stops the
	 * WebView from loading it, so only the last branch lets a page load.
	 */
	private class LoginWebViewClient extends WebViewClient
	{
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
		}

		@SuppressLint("NewApi")
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Branch order matters: a URL containing both the redirect URL and the text ott counts
			// as success and is tested first, while exactly the redirect URL with nothing added
			// reaches the second branch. Only then are the two error markers checked.
			if(url.contains(AppState.REDIRECT_URL_LOGIN) && url.contains("ott")){
				BLog.i(LoginActivity.class,"Login success");
				
				//Copy the WebView cookies into the shared cookie store
				CookieManager cookieManager = CookieManager.getInstance();
				// Reading cookies for the login URL picks up what the POST stored; null means
				// there are none, which is reported as a network error.
				String cookiesString = cookieManager.getCookie(IDENTITY_SSO_LOGIN_URL);
				
				if(cookiesString != null){
					Utils.saveCookies(LoginActivity.this, cookiesString);
					
					// From Honeycomb on, plain execute runs tasks one at a time on a shared serial
					// executor, so the thread pool is named to start the account lookup without
					// queuing behind other tasks.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
					{
						// This branch leaves the progress dialog showing and hands it to the task.
						new AccountInfoAsyncTask(LoginActivity.this, mProgressDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
					}
					else
					{
						new AccountInfoAsyncTask(LoginActivity.this, mProgressDialog).execute();
					}
				} else{
					
					// mProgressDialog stays null until the login button is first pressed, hence
					// the check before each dismiss.
					if(mProgressDialog != null){
						
						mProgressDialog.dismiss();
					}
					
					
					BLog.i(LoginActivity.class,"Network error");
					UIUtils.createErrorDialog(LoginActivity.this, getString(R.string.network_error)).show();
					clearUserCredentials();
					
					// As with every analytics call in this activity, Flurry is told only outside
					// DEV_MODE.
					if (!AppState.DEV_MODE)
					FlurryAgent.onEvent("Failed Login");
				}
			}
			else if(url.equals(AppState.REDIRECT_URL_LOGIN)){
				// The form's own views, with their listeners, go back in place of the WebView.
				if(webViewVisible)
					setContentView(mButtonLogin.getRootView());
				webViewVisible =false;
				clearUserCredentials();
			}else if(url.contains("errorCode=INVALID_USERNAME_OR_PASSWORD")){
				
				if(mProgressDialog != null){	
					
					mProgressDialog.dismiss();
				}
					
				BLog.i(LoginActivity.class,"Invalid username and password");
				UIUtils.createErrorDialog(LoginActivity.this, getString(R.string.invalid_username_or_password)).show();
				clearUserCredentials();
			}else if(url.contains("kCFErrorDomainCFNetwork")){
				
				if(mProgressDialog != null){
					
					mProgressDialog.dismiss();
				}
					
				//NETWORK ERROR
	
				BLog.i(LoginActivity.class,"Network error");
				UIUtils.createErrorDialog(LoginActivity.this, getString(R.string.network_error)).show();
				clearUserCredentials();
			}else{
				
				// Any other URL is treated as a page for the user: the WebView replaces the form
				// as content, and super, which returns false, lets the WebView load it.
				setContentView(mWebView);
				webViewVisible =true;
				clearUserCredentials();
				
				if(mProgressDialog != null){
					
					mProgressDialog.dismiss();
				}
				return super.shouldOverrideUrlLoading(view, url);
			}
			
			return true;
		}
	}
	
	private void setupLincenceLink()
	{
		// Without LinkMovementMethod the links in the HTML blurb would render but not respond to
		// taps.
		mTextViewLicenceBlurb.setMovementMethod(LinkMovementMethod.getInstance());
		mTextViewLicenceBlurb.setText(Html.fromHtml(getString(R.string.licence_blurb)));
	}
	
	/**
	 * Opens url through an ACTION_VIEW intent; the URL is captured when the listener is set, not
	 * when the link is tapped.
	 */
	private void setOnClickLinkListener(final String url, View textLink){
		
		textLink.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
				startActivity(intent);
			}
		});
	}

	/**
	 * Errors clear the stored username and, when a bundle is present, show a retry alert. A
	 * finished login result either opens the main screen, or clears the username and shows the
	 * failure details. Every code, handled or not, still goes to super after the switch.
	 */
	@Override
	public void processResult(final int resultCode, final Bundle resultData)
	{
		switch (resultCode)
		{
		case QueryService.STATUS_RUNNING:
				BLog.i(getClass(), "STATUS_RUNNING");
			break;

		case QueryService.STATUS_ERROR:
			
			if(mProgressDialog != null && mProgressDialog.isShowing()){
				mProgressDialog.cancel();
			}
			
			((AppState)getApplication()).setUsername(null);

			try {
				// The value is unused; the call only detects a null resultData, whose exception
				// breaks out before the analytics event and alert, though super still runs.
				resultData.getString("com.valtero.nativeapp.service.EXTRA_STATUS_TYPE");
			} catch (NullPointerException npe) {
				
				BLog.e(getClass(), "No results found, probably network issues", npe);
				break;
			}
			
			if (!AppState.DEV_MODE) {
				Map<String, String> flurryMap = Maps.newHashMap();
				flurryMap.put("Reason", "Connection error");
				FlurryAgent.onEvent("Failed Login", flurryMap);
			}

			UIUtils.userAlert(this,
					R.string.sync_error_title,
					R.string.sync_error_retry,
					null,
					false);
			break;

		case QueryService.STATUS_FINISHED:
		
			String intentReturnType;
			try
			{
				// A null bundle ends handling here, before the content type is checked.
				intentReturnType = resultData.getString("com.valtero.nativeapp.service.EXTRA_STATUS_TYPE");
			}
			catch (NullPointerException npe)
			{
				BLog.e(getClass(), "No results found, probably network issues", npe);
				break;
			}
			
			BLog.i(getClass(), "STATUS_FINISHED: " + intentReturnType);
			
			if (CONTENT_TYPE.equals(intentReturnType))
			{
				if(mProgressDialog != null)
				{
					mProgressDialog.dismiss();
				}

				// Built from the whole bundle; isFailure picks the branch and getFullErrorDetails
				// gives the text for both the analytics reason and the alert.
				Login login = new Login( resultData );

				if ( !login.isFailure() )
				{
					if (!AppState.DEV_MODE)
					{
						FlurryAgent.onEvent("Successful Login");
					}
					
					Intent myIntent = new Intent(getApplicationContext(), MainFragmentActivity.class);
					startActivityForResult(myIntent, 0);
					// Finishing takes the login screen off the back stack once the main screen has
					// been started.
					finish();
				}
				else
				{
					((AppState)getApplication()).setUsername(null);
					
					if (!AppState.DEV_MODE)
					{
						Map<String, String> flurryMap = Maps.newHashMap();
						flurryMap.put("Reason", login.getFullErrorDetails( mContext ));
						FlurryAgent.onEvent("Failed Login", flurryMap);
					}
					
					UIUtils.userAlert( mContext,
							R.string.login_fail_title,
							login.getFullErrorDetails( mContext ),
							null,
							true );
				}
			}
			break;
		}

		super.processResult(resultCode, resultData);
	}

	

	@Override
	public void onPause()
	{	
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	
	@Override
	public void onBackPressed() {
		// While the WebView is the content, Back restores the form instead of leaving the
		// activity.
		if(webViewVisible){
			webViewVisible =false;
			setContentView(mButtonLogin.getRootView());
		}else{
			super.onBackPressed();
		}
		
	}

	/**
	 * Starts one login attempt. It shows a progress dialog, arms a twenty-second timeout and
	 * stores the username. It then posts the form through the WebView, whose client picks up the
	 * outcome.
	 */
	private View.OnClickListener mClickListenerLoginWebView = new View.OnClickListener()
	{
		@Override
		public void onClick(View arg0)
		{
			mProgressDialog = new ProgressDialog(LoginActivity.this);
			mProgressDialog.setMessage(getString(R.string.logging_in));
			mProgressDialog.show();
			// Once this is set, Back and outside taps no longer close the dialog, so it waits for
			// one of the outcome handlers or the timeout.
			mProgressDialog.setCancelable(false);
			
			// If the dialog is still showing after 20000 ms, a toast appears and the dialog is
			// dismissed; the WebView request is not stopped, so its outcome can still arrive
			// later.
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if (mProgressDialog != null && mProgressDialog.isShowing())
					{
						Toast.makeText(mContext, getResources().getString(R.string.history_error), Toast.LENGTH_SHORT).show();
						mProgressDialog.dismiss();
					}
				}
			}, 20000);
			
			// With the box ticked, the username is saved again at each login, so edits made after
			// confirming the checkbox are kept.
			if(rememberMe.isChecked()){
						
				AppState.sAppState.getUserPrefs().setRememberUsername(mEditTextUsername.getText().toString());
			}
			
			((AppState)getApplication()).setUsername(mEditTextUsername.getText().toString());
			
			// Username, password and the device print from DevicePrint.ioBegin are URL-encoded,
			// while the product, redirect URL and GET values go in unchanged. The string built by
			// Utils.addRequestParameters is turned into bytes by EncodingUtils and posted.
			mWebView.postUrl(IDENTITY_SSO_LOGIN_URL, EncodingUtils.getBytes(Utils.addRequestParameters( LoginObjectHandler.getParameters(), new String[] {
					URLEncoder.encode(((AppState)getApplication()).getUsername()),
					URLEncoder.encode(mEditTextPassword.getText().toString()),
					AppState.PRODUCT,
					URLEncoder.encode(DevicePrint.ioBegin(mContext)),
					AppState.REDIRECT_URL_LOGIN,
					AppState.PRODUCT,
					"GET"
			}), "base64"));
		}
	};
	
	View.OnClickListener rememberUsernameClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// The click has already toggled the box, so isChecked reports the new state.
			final CheckBox remMeCheckbox = (CheckBox) view;
			
			// Confirmation is asked only when the box becomes ticked. Answering no unticks it
			// again. Unticking it forgets the remembered username.
			if(remMeCheckbox.isChecked()){
				errorDialog = new AlertDialog.Builder(mContext).create();
				errorDialog.setTitle(R.string.remember_username_title);
				errorDialog.setMessage(getString(R.string.remember_username_request));
				errorDialog.setIcon(android.R.drawable.ic_dialog_alert);

				DialogInterface.OnClickListener clickActionYes = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Stores whatever the field holds when Yes is pressed, which may be empty.
						mState.getUserPrefs().setRememberUsername(mEditTextUsername.getText().toString());
						remMeCheckbox.setChecked(true);
						dialog.dismiss();
					}
				};

				DialogInterface.OnClickListener clickActionNo = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						remMeCheckbox.setChecked(false);
						dialog.dismiss();
					}
				};
				
				errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, mContext.getString(R.string.yes), clickActionYes);
				errorDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getString(R.string.no), clickActionNo);
				errorDialog.setCancelable(false);
				errorDialog.show();
			} else {
				mState.getUserPrefs().setRememberUsername(null);
			}
		}
	};
	
	private static final String RESPONSIBLE_GAMBLING  = "http://responsiblegambling.cardroom.example/";
	private static final String RULES_REGULATIONS = "http://www.cardroom.example/aboutUs/Rules.and.Regulations/";
	private static final String TERMS_CONDITIONS = "http://www.cardroom.example/aboutUs/Terms.and.Conditions/";
	private static final String AGE_LOGO = "http://content.cardroom.example/misc/?product=portal&sWhichKey=GamCare";
	private static final String MGA_LOGO = "http://www.mga.org.mt";
	private static final String FORGOTTEN_USERNAME = "https://identitysso.cardroom.example/view/recoverusername";
	private static final String FORGOTTEN_PASSWORD = "https://identitysso.cardroom.example/view/recoverpassword";

	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch(keyCode)
		{
			// Consuming the Back key here finishes the activity directly, without going through
			// onBackPressed, unless the WebView is on show: then the key goes on to onBackPressed.
			case KeyEvent.KEYCODE_BACK:
				if (webViewVisible)
					break;
				finish();
				return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Resets the username, OTT and SSO id held in AppState and empties both fields. Every URL
	 * branch of the WebView client calls it except a successful redirect with cookies.
	 */
	private void clearUserCredentials(){
		((AppState)getApplication()).setUsername(null);
		((AppState)getApplication()).setOTT(null);
		AppState.setSSOID(null);
		mEditTextUsername.setText("");
		mEditTextPassword.setText("");
	}
}
