package com.valtero.texasholdem.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.v4.app.Fragment;
import android.support.v4.util.LruCache;
import android.text.Html;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.valtero.texasholdem.R;
import com.valtero.texasholdem.enums.Currency;
import com.valtero.texasholdem.model.account.GamesAccountFunds;
import com.valtero.texasholdem.model.account.MainAccountFunds;
import com.valtero.texasholdem.model.objecthandler.ChannelSnapshot;
import com.valtero.texasholdem.service.QueryService;
import com.valtero.texasholdem.service.RealityCheckService;
import com.valtero.texasholdem.service.SnapShotService;
import com.valtero.texasholdem.ui.LoginActivity;
import com.valtero.texasholdem.ui.MainFragmentActivity;
import com.valtero.texasholdem.ui.PinLoginActivity;
import com.valtero.texasholdem.ui.PinSetupActivity;
import com.valtero.texasholdem.ui.custom.CustomProgressDialog;
import com.valtero.texasholdem.ui.custom.PlayHand;
import com.valtero.texasholdem.util.AppState;
import com.valtero.texasholdem.util.ValteroActivities;
import com.valtero.texasholdem.util.UIUtils;
import com.valtero.texasholdem.util.Utils;

import java.math.BigDecimal;
import java.util.List;

/**
 * Fragment behind the game screen. It caches decoded bitmaps, keeps the title bar's account
 * balances current, and on each snapshot runs the connection, PIN and overlay checks. Dialogs are
 * built and shown on the activity's UI thread.
 */
public class EngineFragment extends Fragment {

	private View mFragmentView;
	private Activity mActivity;

	private AlertDialog errorDialog;
	private CustomProgressDialog slowInternetDialog;
	private LruCache<String, Bitmap> mMemoryCache;
	private View.OnClickListener mHomeClickListener;
	private TextView mainAccountFunds;
	private TextView gamesAccountFunds;
	private TextView bonusAccountFunds;

	private List<PlayHand> playingHands;

	private int maxNoInternetHits;
	private boolean updatedOverlays;
	private boolean currentBetsUpdatePressed;
	private int previousRoundNumber;


	/**
	 * Rotated copies are cached under the resource id plus the angle. Resource 7 turned by 90f is
	 * stored as "7_90.0", apart from the unrotated "7" used by getBitmapResource. The decoded
	 * source bitmap itself is not cached here.
	 */
	public Bitmap rotate(Resources res, int resourceId, float degrees) {
		String imageKey = String.valueOf(resourceId);
		Bitmap cachedBitmap = getBitmapFromMemCache(imageKey + "_" + degrees);
		if (cachedBitmap == null) {
			Bitmap bitmap = BitmapFactory.decodeResource(res, resourceId);
			Matrix matrix = new Matrix();
			matrix.postRotate(degrees);
			// Filtering smooths the rotated pixels. For 90 or 270 degrees the result's width and
			// height are swapped.
			cachedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			addBitmapToMemoryCache(imageKey + "_" + degrees, cachedBitmap);
		}
		return cachedBitmap;
	}

	public Bitmap getBitmapResource(Resources res, int resourceId) {
		String imageKey = String.valueOf(resourceId);
		Bitmap cachedBitmap = getBitmapFromMemCache(imageKey);
		if (cachedBitmap == null) {
			cachedBitmap = BitmapFactory.decodeResource(res, resourceId);
			addBitmapToMemoryCache(imageKey, cachedBitmap);
		}
		return cachedBitmap;
	}

	/**
	 * Counts row bytes rather than width, so any row padding is included. A row of 400 bytes and a
	 * height of 50 gives 20000.
	 */
	public static int getSizeInBytes(Bitmap bitmap) {
	    return bitmap.getRowBytes() * bitmap.getHeight();
	}

	/**
	 * Adds a bitmap to the memory cache
	 * 
	 * @param key The key for the bitmap
	 * @param bitmap The bitmap to add
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// The first bitmap stored under a key is kept. A later put with the same key is ignored,
		// not replaced.
		if (getBitmapFromMemCache(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	/**
	 * Retrieves a bitmap from the memory cache
	 * 
	 * @param key The key for the bitmap
	 * @return The bitmap for this key or null if not present
	 */
	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	private void updateOverlayHeights() {
		// Heights are 0 until the first layout pass, so sizing waits for a laid-out first hand.
		// playingHands must hold at least one hand. The flag limits sizing to once. It is set
		// here, before the posted runnable runs.
		if (!updatedOverlays && playingHands.get(0).getHandContainer().getHeight() > 0) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					for (PlayHand hand: playingHands) {
						// The overlay covers the hand but not its P&L strip. A 300px container
						// with a 60px P&L row gives a 240px overlay.
						hand.getWinOverlay().setLayoutParams(
								new RelativeLayout.LayoutParams(
										RelativeLayout.LayoutParams.MATCH_PARENT, 
										hand.getHandContainer().getHeight() - 
										hand.getPAndLContainer().getHeight()));
						hand.getLoseOverlay().setLayoutParams(
								new RelativeLayout.LayoutParams(
										RelativeLayout.LayoutParams.MATCH_PARENT, 
										hand.getHandContainer().getHeight() - 
										hand.getPAndLContainer().getHeight()));
					}
				}
			});
			updatedOverlays = true;
		}
	}	

	private void checkInternetConnection() {

		// Dialog to warn the user the connection is going down
		if (AppState.NO_INTERNET_MODE || !((AppState) mActivity.getApplication()).hasNoInternetPast() ||
				((AppState) mActivity.getApplication()).getNoInternetHits() <= 1) {
			slowInternetDialog.dismiss();
		} else if (errorDialog == null || !errorDialog.isShowing()) {
			// Display popup if slow internet
			if (slowInternetDialog == null || !slowInternetDialog.isShowing()) {
				// The popup is skipped while the connectivity error dialog is up, so the two never
				// stack.
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						slowInternetDialog = new CustomProgressDialog(mActivity, mActivity);
						slowInternetDialog.setMessage(getString(R.string.slow_internet));
						slowInternetDialog.setCancelable(false);
						slowInternetDialog.show();
					}				
				});
			}
		}
	}

	private void checkPinAlert() {

		// The PIN offer is shown only to a logged-in user and only while the error dialog is not
		// showing.
		if (AppState.sAppState.getUsername() != null){
			// We can tell the user about pin if they are logged in
			if (!AppState.sAppState.getUserPrefs().getPinAlertDisplayed() && !errorDialog.isShowing()) {
				mActivity.runOnUiThread(new Runnable()
				{
					public void run() {
						// The flag is stored before the dialog is built, so the offer is made at
						// most once even if the user dismisses it.
						AppState.sAppState.getUserPrefs().setPinAlertDisplayed(true);

						DialogInterface.OnClickListener clickActionYes =
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Request code 1 identifies the PIN setup result.
								startActivityForResult(new Intent(mActivity, PinSetupActivity.class),
										1);
							}};

							DialogInterface.OnClickListener clickActionNo =
									new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									errorDialog.cancel();
								}};

								if (errorDialog == null || !errorDialog.isShowing()) {
									errorDialog = new AlertDialog.Builder(mActivity).create();
									errorDialog.setTitle(R.string.app_name);
									errorDialog.setMessage(getString(R.string.pin_available));
									errorDialog.setIcon(android.R.drawable.ic_dialog_alert);
									errorDialog.setButton(DialogInterface.BUTTON_POSITIVE,
											mActivity.getString(R.string.yes), clickActionYes);
									errorDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
											mActivity.getString(R.string.no), clickActionNo);
									errorDialog.setCancelable(false);
									errorDialog.show();
								}
					}				
				});
			}
		}
	}

	private void checkFailedConnectionNumber() {
		// Display popup if too many failed connections
		if (!AppState.NO_INTERNET_MODE && maxNoInternetHits == ((AppState) mActivity.getApplication()).getNoInternetHits()) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {

					if (errorDialog == null || !errorDialog.isShowing()) {

						errorDialog = new AlertDialog.Builder(mActivity).create();
						errorDialog.setTitle(R.string.connectivity_title);
						errorDialog.setMessage(Html.fromHtml(getString(R.string.connection_needed_text)));
						errorDialog.setIcon(android.R.drawable.ic_dialog_alert);

						DialogInterface.OnClickListener clickActionRetry =
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Reset hits to 0
								((AppState) mActivity.getApplication()).setNoInternetHits(0);
								errorDialog.cancel();
							}};

							DialogInterface.OnClickListener clickActionQuit =
									new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									errorDialog.cancel();
									// Quit tears down the session. Background services stop and
									// credentials are cleared before the other activities are told
									// to close.
									mActivity.stopService(new Intent(mActivity, SnapShotService.class));
                                    mActivity.stopService(new Intent(mActivity, RealityCheckService.class));
                                    Utils.clearUserCredentials(mActivity);
									NotificationManager manager = (NotificationManager) mActivity.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
									manager.cancel(16343);
									// CookieSyncManager needs createInstance before getInstance
									// can be called.
									CookieSyncManager.createInstance(mActivity);
									CookieSyncManager.getInstance().stopSync();
									// Other activities listening for this typed broadcast finish
									// themselves. This activity finishes itself below.
									Intent killIntent = new Intent("ValteroKillActivities");
									killIntent.setType(ValteroActivities.CONTENT_TYPE);
									mActivity.sendBroadcast(killIntent);
									// Finish Activity
									mActivity.finish();
								}};

								errorDialog.setButton(DialogInterface.BUTTON_POSITIVE,
										mActivity.getString(R.string.retry), clickActionRetry);
								errorDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
										mActivity.getString(R.string.quit), clickActionQuit);
								errorDialog.setCancelable(false);
								errorDialog.show();
					} else if (slowInternetDialog != null && slowInternetDialog.isShowing()) {
						slowInternetDialog.dismiss();
					}
					// Increase number of hits to check internet
					((AppState) mActivity.getApplicationContext()).setNoInternetHits(
							((AppState) mActivity.getApplicationContext()).getNoInternetHits()+1);
				}
			});
		}
	}

	public void updateSnapShot(final ChannelSnapshot channelSnapshot) {

		// All checks use getString and the host activity, so nothing runs while the fragment is
		// detached.
		if (isAdded()) {
			if (channelSnapshot != null && channelSnapshot.getGame() != null) {
				// A new round number marks the current bets for refresh.
				if (previousRoundNumber != channelSnapshot.getGame().getRound()) {
					previousRoundNumber = channelSnapshot.getGame().getRound();
					currentBetsUpdatePressed = true;
				}
			}
			// Various checks to keep the UI informed about game and connection status
			updateOverlayHeights();
			checkInternetConnection();
			checkPinAlert();
			checkFailedConnectionNumber();
			updateUI();
		}
	}

	/**
	 * The listener is stored so it can still be set once the view exists. If the view is already
	 * there, it is attached at once.
	 */
	public void setHomeClickListener(View.OnClickListener clickListener) {
		mHomeClickListener = clickListener;
		if (mFragmentView != null) {
			mFragmentView.findViewById(R.id.home_button_container).
			setOnClickListener(mHomeClickListener);
		}
	}

	private void setTitleBarGamesAccountFunds(Activity mActivity, BigDecimal funds, Currency currency) {
		// White undoes the gold set when the header is tapped. With null funds, the previous text
		// stays.
		gamesAccountFunds.setTextColor(mActivity.getResources().getColor(R.color.white));
		if (funds != null) {
			gamesAccountFunds.setText("Games " + currency.getSymbol() + 
					UIUtils.twoDecimalFormat.format(funds).toString());
		}
	}

	private void setTitleBarBonusAccountFunds(Activity mActivity, BigDecimal funds, Currency currency) {
		bonusAccountFunds.setTextColor(mActivity.getResources().getColor(R.color.white));
		// Zero, negative or null bonus hides the line. INVISIBLE keeps its space in the layout.
		if (funds != null && funds.compareTo(BigDecimal.ZERO) > 0) {
			bonusAccountFunds.setVisibility(View.VISIBLE);
			bonusAccountFunds.setText("Bonus " + currency.getSymbol() + 
					UIUtils.twoDecimalFormat.format(funds).toString());
		} else {
			bonusAccountFunds.setVisibility(View.INVISIBLE);
		}
	}

	private void setTitleBarMainAccountFunds(Activity mActivity, BigDecimal funds, Currency currency) {
		mainAccountFunds.setTextColor(mActivity.getResources().getColor(R.color.white));
		if (funds != null) {
			mainAccountFunds.setText("Main " + currency.getSymbol() + 
					UIUtils.twoDecimalFormat.format(funds).toString());
		}
	}

	private void setTitleBar(final Activity mActivity, final AppState mState, final String activityId, View parent) {
		String activityName = mActivity.getClass().getCanonicalName();
		String[] classNameSplit = activityName.split("\\.");
		// Takes the simple class name, e.g. "com.valtero.texasholdem.ui.LoginActivity" gives
		// "LoginActivity".
		String activityClass = classNameSplit[classNameSplit.length - 1];

		RelativeLayout loginButton = (RelativeLayout)parent.findViewById(R.id.login_button);
		TextView loginButtonText = (TextView)parent.findViewById(R.id.login_button_text);
		TextView backButtonText = (TextView)parent.findViewById(R.id.back_button_text);
		RelativeLayout accountHeader = (RelativeLayout)parent.findViewById(R.id.account_header);

		loginButton.setVisibility(View.VISIBLE);
		final Activity finalAct = mActivity;
		String username = ((AppState)mActivity.getApplication()).getUsername();
		loginButtonText.setVisibility(View.INVISIBLE);
		backButtonText.setVisibility(View.INVISIBLE);

		// On the login screens the button acts as Back. It opens the main activity and finishes
		// the login screen.
		if ("LoginActivity".equals(activityClass) || "PinLoginActivity".equals(activityClass)) {
			backButtonText.setVisibility(View.VISIBLE);
			loginButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent myIntent = new Intent(finalAct.getApplicationContext(), MainFragmentActivity.class);
					finalAct.startActivity(myIntent);
					finalAct.finish();
				}
			});
		} else if (username != null && username.length() > 0) {
			loginButton.setVisibility(View.GONE);
			accountHeader.setVisibility(View.VISIBLE);
			final AppState finMstate = mState;
			accountHeader.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					TextView mainWalletBalance = (TextView)v.findViewById(R.id.main_wallet_balance);
					TextView gamesWalletBalance = (TextView)v.findViewById(R.id.games_wallet_balance);
					TextView bonusWalletBalance = (TextView)v.findViewById(R.id.bonus_wallet_balance);
					// Gold marks balances as being refreshed until the setters turn them white
					// again.
					mainWalletBalance.setTextColor(v.getResources().getColor(R.color.gold));
					gamesWalletBalance.setTextColor(v.getResources().getColor(R.color.gold));
					bonusWalletBalance.setTextColor(v.getResources().getColor(R.color.gold));
					Intent serviceIntent = new Intent(Intent.ACTION_SYNC, null, mActivity.getBaseContext(), QueryService.class);
					serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_ID", activityId);
					serviceIntent.putExtra("com.valtero.nativeapp.service.STATUS_RECEIVER", finMstate.mReceiver);
					serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_TYPE", GamesAccountFunds.CONTENT_TYPE);                
					serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_URL_EXTENSION", GamesAccountFunds.CONTENT_URI); 
					mActivity.startService(serviceIntent);
					// Now also find main account funds
					serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_TYPE", MainAccountFunds.CONTENT_TYPE);                
					serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_URL_EXTENSION", MainAccountFunds.CONTENT_URI); 
					mActivity.startService(serviceIntent);
				}
			});
			TextView usernameText = (TextView)accountHeader.findViewById(R.id.username);
			usernameText.setText(username);
			Intent serviceIntent = new Intent(Intent.ACTION_SYNC, null, mActivity.getBaseContext(), QueryService.class);
			serviceIntent.putExtra("com.valtero.nativeapp.service.STATUS_RECEIVER", mState.mReceiver);
			serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_ID", activityId);
			serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_TYPE", GamesAccountFunds.CONTENT_TYPE);                
			serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_URL_EXTENSION", GamesAccountFunds.CONTENT_URI); 
			// The first display requests only games funds. Main funds are fetched on a header tap.
			mActivity.startService(serviceIntent);
		} else {
			accountHeader.setVisibility(View.GONE);
			backButtonText.setVisibility(View.GONE);
			loginButtonText.setVisibility(View.VISIBLE);
			loginButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent myIntent;
					// Users who chose PIN login are sent to the PIN screen instead of the full
					// login.
					if (mState.getUserPrefs().getPinLogin()) {
						myIntent = new Intent(mActivity, PinLoginActivity.class);
					} else {
						myIntent = new Intent(mActivity, LoginActivity.class);
					}
					mActivity.startActivity(myIntent);
				}
			});
		}
	}
}
