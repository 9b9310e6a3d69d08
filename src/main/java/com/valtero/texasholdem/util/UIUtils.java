/*
 * Shared UI helpers: display limits, an amount formatter, lookups from server round and card codes
 * to string and drawable resources, and builders for the app's alert dialogs. userAlert shows a
 * one-button message and resets the AppState session start time when the session-timeout title is
 * used. userLogout and userQuit sign the user out by posting the SSO logout form from an
 * off-screen WebView. They then intercept the redirect to the app's own logout URI in
 * shouldOverrideUrlLoading, which clears the stored credentials and leaves the screen.
 */
package com.valtero.texasholdem.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.text.Html;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valtero.texasholdem.R;
import com.valtero.texasholdem.model.objecthandler.LogoutObjectHandler;
import com.valtero.texasholdem.ui.MainFragmentActivity;
import com.valtero.texasholdem.ui.NotificationActivity;
import com.valtero.texasholdem.ui.fragment.EngineFragment;

import org.apache.http.util.EncodingUtils;

import java.text.DecimalFormat;

/**
 * JavaScript is switched on in the logout WebViews, which is the lint warning suppressed here.
 */
@SuppressLint("SetJavaScriptEnabled")
public class UIUtils {
	/**
	 * The amount of characters for the username to fit in the window
	 */
	public static int USERNAME_MAX_CHARS_DISPLAYED = 10;
	/**
	 * These limits are public static and not final, so any class can change them at runtime and
	 * every later reader sees the new value.
	 */
	public static int WALLET_BALANCE_MAX_CHARS_DISPLAYED = 8;
	public static int WALLETS_COUNT = 2;
	public static String TRUNCATION_ENDING = "...";
	public static int SMALL_FONT_SIZE = 12;
	/**
	 * The amount formatter
	 */
	public static DecimalFormat twoDecimalFormat = new DecimalFormat("0.00");

	/**
	 * Handles the round name according to the input round type.
	 * 
	 * @param round
	 *            - The round input
	 * @param context
	 *            - The activity context execution Object
	 * @return round name
	 */
	public static String getRoundName(int round, Context context) {
		// Codes 1 to 5 pick the deal, pre-flop, flop, turn and river strings; 0, negatives and
		// anything above 5 fall to the initial-round string. Html.fromHtml followed by toString
		// strips markup and decodes entities, so the resources may hold HTML.
		switch (round) {
			case 1:
				return Html.fromHtml(context.getString(R.string.rounds_deal)).toString();
			case 2:
				return Html.fromHtml(context.getString(R.string.rounds_preflop)).toString();
			case 3:
				return Html.fromHtml(context.getString(R.string.rounds_flop)).toString();
			case 4:
				return Html.fromHtml(context.getString(R.string.rounds_turn)).toString();
			case 5:
				return Html.fromHtml(context.getString(R.string.rounds_river)).toString();
			default:
				return Html.fromHtml(context.getString(R.string.rounds_initial)).toString();
		}
	}

	/**
	 * @param intVal
	 *            - card value used by the server
	 * @return The drawable resource of the card
	 */
	public static int getCardResource(int intVal) {
		int ret;
		// Server codes 0 to 51 map one-to-one onto card0 to card51. Anything outside that range,
		// e.g. -1 or 52, gets the generic card drawable.
		switch (intVal) {
			case 1:
				ret = R.drawable.card1;
				break;
			case 2:
				ret = R.drawable.card2;
				break;
			case 3:
				ret = R.drawable.card3;
				break;
			case 4:
				ret = R.drawable.card4;
				break;
			case 5:
				ret = R.drawable.card5;
				break;
			case 6:
				ret = R.drawable.card6;
				break;
			case 7:
				ret = R.drawable.card7;
				break;
			case 8:
				ret = R.drawable.card8;
				break;
			case 9:
				ret = R.drawable.card9;
				break;
			case 10:
				ret = R.drawable.card10;
				break;
			case 11:
				ret = R.drawable.card11;
				break;
			case 12:
				ret = R.drawable.card12;
				break;
			case 13:
				ret = R.drawable.card13;
				break;
			case 14:
				ret = R.drawable.card14;
				break;
			case 15:
				ret = R.drawable.card15;
				break;
			case 16:
				ret = R.drawable.card16;
				break;
			case 17:
				ret = R.drawable.card17;
				break;
			case 18:
				ret = R.drawable.card18;
				break;
			case 19:
				ret = R.drawable.card19;
				break;
			case 20:
				ret = R.drawable.card20;
				break;
			case 21:
				ret = R.drawable.card21;
				break;
			case 22:
				ret = R.drawable.card22;
				break;
			case 23:
				ret = R.drawable.card23;
				break;
			case 24:
				ret = R.drawable.card24;
				break;
			case 25:
				ret = R.drawable.card25;
				break;
			case 26:
				ret = R.drawable.card26;
				break;
			case 27:
				ret = R.drawable.card27;
				break;
			case 28:
				ret = R.drawable.card28;
				break;
			case 29:
				ret = R.drawable.card29;
				break;
			case 30:
				ret = R.drawable.card30;
				break;
			case 31:
				ret = R.drawable.card31;
				break;
			case 32:
				ret = R.drawable.card32;
				break;
			case 33:
				ret = R.drawable.card33;
				break;
			case 34:
				ret = R.drawable.card34;
				break;
			case 35:
				ret = R.drawable.card35;
				break;
			case 36:
				ret = R.drawable.card36;
				break;
			case 37:
				ret = R.drawable.card37;
				break;
			case 38:
				ret = R.drawable.card38;
				break;
			case 39:
				ret = R.drawable.card39;
				break;
			case 40:
				ret = R.drawable.card40;
				break;
			case 41:
				ret = R.drawable.card41;
				break;
			case 42:
				ret = R.drawable.card42;
				break;
			case 43:
				ret = R.drawable.card43;
				break;
			case 44:
				ret = R.drawable.card44;
				break;
			case 45:
				ret = R.drawable.card45;
				break;
			case 46:
				ret = R.drawable.card46;
				break;
			case 47:
				ret = R.drawable.card47;
				break;
			case 48:
				ret = R.drawable.card48;
				break;
			case 49:
				ret = R.drawable.card49;
				break;
			case 50:
				ret = R.drawable.card50;
				break;
			case 51:
				ret = R.drawable.card51;
				break;
			case 0:
				ret = R.drawable.card0;
				break;
			default:
				ret = R.drawable.card;
		}
		return ret;
	}

	/**
	 * Start the transition animation of the activity.
	 * 
	 * @param act
	 */
	public static void startTransitionAnimation(Activity act) {
		// overridePendingTransition only affects a transition started by the startActivity or
		// finish call made just before it.
		act.overridePendingTransition(R.anim.incoming, R.anim.outgoing);
	}

	/**
	 * Alert the user.
	 * 
	 * @param context
	 *            Activity context
	 * @param messBody
	 *            - main pop-up body - string
	 * @param messTitleId
	 *            - pop-up window header - resource
	 * @param mClickAction
	 *            - the action to take (null gives default)
	 * @param cancelable
	 *            - whether the window should be blocking (true) or not (false)
	 */
	public static void userAlert(Context context, int messTitleId, String messBody, OnClickListener mClickAction, boolean cancelable) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		// Passing -1 as the title id leaves the dialog without a title.
		if (messTitleId != -1) {
			alertDialog.setTitle(messTitleId);
		}
		alertDialog.setMessage(messBody);
		alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
		// A null listener is replaced by one that only dismisses, so the OK button always closes
		// the dialog.
		if (mClickAction == null) {
			mClickAction = new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			};
		}
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.ok), mClickAction);
		// With false, the back key and touches outside the dialog cannot close it, which leaves OK
		// as the only way out.
		alertDialog.setCancelable(cancelable);
		alertDialog.show();
		// This runs right after show(), before any button is pressed, so showing the
		// session-timeout alert is itself what restarts the session clock.
		if (R.string.session_time_exceeded_title == messTitleId) {
			AppState.sAppState.resetStartTime();
		}
	}

	/**
	 * Alert the user.
	 * 
	 * @param context
	 *            Activity context
	 * @param messTitleId
	 *            - pop-up window header - resource
	 * @param messBodyId
	 *            - main pop-up body resource id
	 * @param mClickAction
	 *            - the action to take (null gives default)
	 * @param cancelable
	 *            - whether the window should be blocking (true) or not (false)
	 */
	public static void userAlert(Context context, int messTitleId, int messBodyId, OnClickListener mClickAction, boolean cancelable) {
		// Resolves the body resource with getString and delegates, so both overloads follow the
		// same title, listener and timeout rules.
		userAlert(context, messTitleId, context.getString(messBodyId), mClickAction, cancelable);
	}

	/**
	 * This method logs the user out of the app
	 * 
	 * @param mActivity
	 *            - Activity context
	 */
	public static void userLogout(final Activity mActivity) {
		AlertDialog logout = new AlertDialog.Builder(mActivity).create();
		logout.setTitle(R.string.log_out);
		logout.setMessage(mActivity.getString(R.string.log_out_message));
		logout.setIcon(android.R.drawable.ic_dialog_alert);
		OnClickListener clickActionCancel = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		};
		final OnClickListener clickActionOk = new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, int which) {
				AppState thisApp = (AppState) mActivity.getApplication();
				// The SSO logout runs only for a signed-in user; with no username, pressing OK
				// just lets the AlertDialog close itself.
				if (thisApp.getUsername() != null) {
					// The endpoint is rebuilt from the current AppState.IDENTITY_SSO_URL on each
					// click, so it follows whichever environment checkNet last applied.
					EngineFragment.IDENTITY_SSO_LOGOUT_URL = AppState.IDENTITY_SSO_URL + LogoutObjectHandler.CONTENT_URI;
					// The WebView is never attached to a layout; it only runs the logout request
					// and follows its redirects with cookies and JavaScript.
					WebView mWebView = new WebView(mActivity);
					mWebView.getSettings().setJavaScriptEnabled(true);
					mWebView.setWebViewClient(new WebViewClient() {
						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String logoutUrl) {
							// Remove all cookies
							CookieManager.getInstance().removeAllCookie();
							// The SSO flow ends by navigating to the callback URI sent in the
							// request body. Catching it here signals that the server side is done,
							// so credentials are cleared only at that point and
							// NotificationActivity is opened. Cookies are removed on every
							// intercepted navigation, before this check.
							if (logoutUrl.equals("texasholdem://android.vendor.example/logout")) {
								Utils.clearUserCredentials(mActivity);
								dialog.cancel();
								mActivity.startActivity(new Intent(mActivity, NotificationActivity.class));
								mActivity.finish();
								// Resets the shared EngineFragment flag so it starts out false for
								// whoever uses the app next.
								EngineFragment.LOW_FUNDS_SHOWED = false;
								return true;
							} else {
								return super.shouldOverrideUrlLoading(view, logoutUrl);
							}
						}
					});
					// The body is the LogoutObjectHandler parameter template filled, in order,
					// with the product, the callback URI and the method string.
					mWebView.postUrl(EngineFragment.IDENTITY_SSO_LOGOUT_URL,
							EncodingUtils.getBytes(
									Utils.addRequestParameters(LogoutObjectHandler.getParameters(),
											new String[] { AppState.PRODUCT, "texasholdem://android.vendor.example/logout", "GET" }), "base64"));
				}
			}
		};
		logout.setButton(AlertDialog.BUTTON_POSITIVE, mActivity.getString(R.string.ok), clickActionOk);
		logout.setButton(AlertDialog.BUTTON_NEGATIVE, mActivity.getString(R.string.cancel), clickActionCancel);
		// Not cancelable, so the user must choose OK or Cancel.
		logout.setCancelable(false);
		logout.show();
	}

	/**
	 * Ask for confirmation when exiting the app
	 * 
	 * @param mActivity
	 *            - Activity context
	 */
	public static void userQuit(final Activity mActivity) {
		AlertDialog quitDialog = new AlertDialog.Builder(mActivity).create();
		quitDialog.setTitle(R.string.quit_title);
		quitDialog.setMessage(mActivity.getString(R.string.quit_message));
		quitDialog.setIcon(android.R.drawable.ic_dialog_alert);
		OnClickListener clickActionCancel = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		};
		OnClickListener clickActionOk = new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, int which) {
				NotificationManager notificationMgr = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
				// Removes the notification with this id first, whether or not a user is signed in.
				notificationMgr.cancel(16343);
				AppState thisApp = (AppState) mActivity.getApplication();
				if (thisApp.getUsername() != null) {
					EngineFragment.IDENTITY_SSO_LOGOUT_URL = AppState.IDENTITY_SSO_URL + LogoutObjectHandler.CONTENT_URI;
					WebView mWebView = new WebView(mActivity);
					mWebView.getSettings().setJavaScriptEnabled(true);
					mWebView.setWebViewClient(new WebViewClient() {
						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String logoutUrl) {
							// Remove all cookies
							CookieManager.getInstance().removeAllCookie();
							if (logoutUrl.equals("texasholdem://android.vendor.example/logout")) {
								Utils.clearUserCredentials(mActivity);
								// Unlike userLogout, success here also stops cookie syncing and
								// closes the app through the kill broadcast instead of opening
								// another screen.
								CookieSyncManager.getInstance().stopSync();
								dialog.cancel();
								// The broadcast reaches only receivers whose filter matches this
								// action and CONTENT_TYPE and that hold
								// ValteroActivities.KILL_PERMISSION.
								Intent killIntent = new Intent("ValteroKillActivities");
								killIntent.setType(ValteroActivities.CONTENT_TYPE);
								mActivity.sendBroadcast(killIntent, ValteroActivities.KILL_PERMISSION);
								mActivity.finish();
								EngineFragment.LOW_FUNDS_SHOWED = false;
								return true;
							} else {
								return super.shouldOverrideUrlLoading(view, logoutUrl);
							}
						}
					});
					mWebView.postUrl(EngineFragment.IDENTITY_SSO_LOGOUT_URL,
							EncodingUtils.getBytes(
									Utils.addRequestParameters(LogoutObjectHandler.getParameters(),
											new String[] { AppState.PRODUCT, "texasholdem://android.vendor.example/logout", "GET" }), "base64"));
				} else {
					// With no signed-in user the app closes at once, skipping the SSO round trip
					// but still sending the same kill broadcast.
					dialog.cancel();
					Intent killIntent = new Intent("ValteroKillActivities");
					killIntent.setType(ValteroActivities.CONTENT_TYPE);
					mActivity.sendBroadcast(killIntent, ValteroActivities.KILL_PERMISSION);
					mActivity.finish();
					EngineFragment.LOW_FUNDS_SHOWED = false;
				}
			}
		};
		quitDialog.setButton(AlertDialog.BUTTON_POSITIVE, mActivity.getString(R.string.ok), clickActionOk);
		quitDialog.setButton(AlertDialog.BUTTON_NEGATIVE, mActivity.getString(R.string.cancel), clickActionCancel);
		quitDialog.setCancelable(false);
		quitDialog.show();
	}

	/**
	 * Ask for confirmation when exiting the tutorial
	 * 
	 * @param mActivity
	 *            - Activity context
	 */
	public static void userTutorialQuit(final Activity mActivity) {
		AlertDialog quitTutorialDialog = new AlertDialog.Builder(mActivity).create();
		quitTutorialDialog.setTitle(R.string.quit_tutorial_title);
		quitTutorialDialog.setMessage(mActivity.getString(R.string.quit_tutorial_message));
		quitTutorialDialog.setIcon(android.R.drawable.ic_dialog_alert);
		OnClickListener clickActionCancel = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		};
		OnClickListener clickActionOk = new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, int which) {
				// Leaving the tutorial opens MainFragmentActivity and finishes the current
				// activity, so pressing back does not return to the tutorial.
				dialog.cancel();
				mActivity.startActivity(new Intent(mActivity.getBaseContext(), MainFragmentActivity.class));
				mActivity.finish();
			}
		};
		quitTutorialDialog.setButton(AlertDialog.BUTTON_POSITIVE, mActivity.getString(R.string.ok), clickActionOk);
		quitTutorialDialog.setButton(AlertDialog.BUTTON_NEGATIVE, mActivity.getString(R.string.cancel), clickActionCancel);
		quitTutorialDialog.setCancelable(false);
		quitTutorialDialog.show();
	}

	/**
	 * Create dialog with defined error message
	 * 
	 * @param message
	 *            - message
	 * @param context
	 *            - context
	 * @return An appropriate Dialog
	 */
	public static AlertDialog createErrorDialog(Context context, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// A null listener still lets the OK button close the dialog. The dialog is only built
		// here, so the caller must call show() itself.
		builder.setMessage(message).setPositiveButton(R.string.ok, null);
		return builder.create();
	}

}
