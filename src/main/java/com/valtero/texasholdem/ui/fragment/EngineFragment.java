/*
 * Drives the poker game screen. Each channel snapshot enters through updateSnapShot, which runs
 * the overlay, connection, PIN and failed-connection checks and then updateUI; updateUI redraws
 * the hands, board cards, prices, P/L and betting-window bar, and rebinds the back and lay
 * buttons. Bets, cancels and cashouts are built as PostBetOrder XML and sent to QueryService along
 * with AppState's shared receiver. Their answers, and the funds and bet-list queries, come back
 * through processResult, keyed on the status-type extra. Flags such as betInProgress,
 * betMatchedCheck, cancelBetPressed and currentBetsUpdatePressed carry state from each request to
 * its result.
 */
package com.valtero.texasholdem.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.util.LruCache;
import android.text.Html;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import com.AdX.tag.AdXConnect;
import com.valtero.texasholdem.R;
import com.valtero.texasholdem.enums.BetResult;
import com.valtero.texasholdem.enums.BidType;
import com.valtero.texasholdem.enums.Currency;
import com.valtero.texasholdem.model.CashOut;
import com.valtero.texasholdem.model.CashoutSelectionExposureReduction;
import com.valtero.texasholdem.model.CashoutSelectionNet;
import com.valtero.texasholdem.model.CashoutSelectionPrice;
import com.valtero.texasholdem.model.Market;
import com.valtero.texasholdem.model.account.GamesAccountFunds;
import com.valtero.texasholdem.model.account.MainAccountFunds;
import com.valtero.texasholdem.model.bet.BetCancel;
import com.valtero.texasholdem.model.bet.BetPlace;
import com.valtero.texasholdem.model.bet.BetSnapshot;
import com.valtero.texasholdem.model.bet.BetSnapshotItem;
import com.valtero.texasholdem.model.bet.PostBetOrder;
import com.valtero.texasholdem.model.bet.ResponseBetOrder;
import com.valtero.texasholdem.model.objecthandler.ChannelSnapshot;
import com.valtero.texasholdem.model.objecthandler.LogoutObjectHandler;
import com.valtero.texasholdem.model.objecthandler.RealityCheckTimer;
import com.valtero.texasholdem.service.QueryService;
import com.valtero.texasholdem.service.RealityCheckHelper;
import com.valtero.texasholdem.service.RealityCheckService;
import com.valtero.texasholdem.service.SnapShotService;
import com.valtero.texasholdem.ui.BettingHistoryActivity;
import com.valtero.texasholdem.ui.DepositActivity;
import com.valtero.texasholdem.ui.LoginActivity;
import com.valtero.texasholdem.ui.MainFragmentActivity;
import com.valtero.texasholdem.ui.NotificationActivity;
import com.valtero.texasholdem.ui.PinLoginActivity;
import com.valtero.texasholdem.ui.PinSetupActivity;
import com.valtero.texasholdem.ui.PromotionsActivity;
import com.valtero.texasholdem.ui.TransferFundsActivity;
import com.valtero.texasholdem.ui.custom.CustomProgressDialog;
import com.valtero.texasholdem.ui.custom.CustomViewFlipper;
import com.valtero.texasholdem.ui.custom.ExtendedImageView;
import com.valtero.texasholdem.ui.custom.PlayHand;
import com.valtero.texasholdem.ui.numberpicker.NumberPicker;
import com.valtero.texasholdem.ui.numberpicker.OddsLadder;
import com.valtero.texasholdem.ui.numberpicker.StakeLadder;
import com.valtero.texasholdem.util.AppState;
import com.valtero.texasholdem.util.BLog;
import com.valtero.texasholdem.util.ValteroActivities;
import com.valtero.texasholdem.util.Maps;
import com.valtero.texasholdem.util.UIUtils;
import com.valtero.texasholdem.util.Utils;
import com.flurry.android.FlurryAgent;
import com.urbanairship.Logger;
import com.urbanairship.push.PushManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment for the main game screen.
 *
 * Fragment behind the back/lay bet dialogs. Hands are numbered from zero in code and shown from
 * one, and only the first market of the current game snapshot is read.
 *
 * main engine of the game, all phases of the game and placing bets from this.
 *
 * Fragment that draws the poker game screen from the channel snapshot held in AppState. It covers
 * the hands, community cards, prices, P/L, the betting-window bar and the bet and cashout dialogs.
 *
 * Works out and shows a cashout offer. The last result is held in cashOut.
 *
 * Fragment behind the game screen. It caches decoded bitmaps, keeps the title bar's account
 * balances current, and on each snapshot runs the connection, PIN and overlay checks. Dialogs are
 * built and shown on the activity's UI thread.
 */
public class EngineFragment extends Fragment {
	
	/**
	 * Built once, when the class loads, by joining AppState's SSO base URL with the logout
	 * handler's content path. The field is static but not final, so any code that can reach it can
	 * also reassign it.
	 */
	public static String IDENTITY_SSO_LOGOUT_URL = AppState.IDENTITY_SSO_URL + LogoutObjectHandler.CONTENT_URI;
	/**
	 * main activity.
	 */
	private Activity mActivity;
	/**
	 * view for whole fragment.
	 */
	private View mFragmentView;

	/** is the low funds message already showed. */
	public static boolean LOW_FUNDS_SHOWED = false;

	/**
	 * Limits used by MyGestureDetector.onFling. A fling counts only if it moves more than 120
	 * pixels horizontally, drifts no more than 250 pixels vertically, and has a horizontal speed
	 * above 200 pixels per second.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	/**
	 * The four hand views, in screen order. A hand's index in this list is also its index into the
	 * first market's selections and into getGameData(), so the order here must match the order the
	 * snapshot uses.
	 */
	private List<PlayHand> playingHands;
	/**
	 * The five board cards, left to right. updateUI draws card i from
	 * getGameData().get(4).getCards().get(i).
	 */
	private List<ExtendedImageView> communityCards;

	/**
	 * These fields are static, so every instance shares them. initViews reloads them each time a
	 * fragment view is set up, so they hold the animations from the most recent setup.
	 * getCardResource checks communityCardOneRotate for null before it starts any board animation.
	 */
	static Animation communityCardOneRotate, communityCardTwoRotate, communityCardFourRotate, communityCardFiveRotate;
	/** animation for fading in and out. */
	static Animation fadeInAnimation, fadeOutAnimation;
	static Animation fadeInSlowAnimation, fadeOutSlowAnimation;
	/**
	 * The fallback animation for a board card whose rotation value is exactly zero. In updateUI
	 * that is the middle card, because index 2 gives 2*2-4 = 0.
	 */
	static Animation communitySlideInAnimation;
	static Animation handsSlideInAnimation;
	/**
	 * Hole-card flips. getCardResource picks the left one for a negative rotation value (updateUI
	 * passes -5 for card one) and the right one otherwise (5 for card two).
	 */
	static Animation leftCardHandRotate, rightCardHandRotate;
	/**
	 * Started on all nine card views by the rounds-label tap handler.
	 */
	static Animation spinAnimation;

	/**
	 * button for cash out.
	 */
	private Button buttonCashout, buttonClose;
	/** layout holding the cash out button. */
	private LinearLayout linearLayoutCashout;

	/**
	 * Flips between the hands page and the current bets page. SwipeLeft calls showNext to reach
	 * the bets page, and SwipeRight calls showPrevious to go back to the hands.
	 */
	private CustomViewFlipper page;

	/**
	 * to keep track of the unformarted chips stak e$
	 */
	private BigDecimal chipsStake;
	/**
	 * profit/loss which will be shown if hand is cashed out.
	 */
	private BigDecimal currentLiability;
	//last odds select for lay /back bid
	private BigDecimal lastOdds;

	/**
	 * text box for cashout text.
	 */
	private TextView textViewProfit;
	/**
	 * Text box for Loss To Recover.
	 */
	private TextView textViewLoss;

	/*
	 * Currency attributes of user 
	 */
	/** String for Account Currency. */
	private Currency accountCurrency;

	/** String for Available to bet Balance. */
	private BigDecimal availiableToBetBalance;

	// Bet Place variables
	/**
	 * dialog for error.
	 */
	private AlertDialog errorDialog;
	/**
	 * The spinner checkInternetConnection shows when AppState reports repeated no-internet hits.
	 * That method builds a fresh instance every time it shows one.
	 */
	private CustomProgressDialog slowInternetDialog;
	/**
	 * dialog for bet in progress.
	 */
	private CustomProgressDialog progressDialog;
	/**
	 * The reality-check popup. AppState's popup-present flag is set to true when this dialog is
	 * shown and set back to false only in dismissRealityDialog.
	 */
	private AlertDialog realityDialog;
	/**
	 * dialog for bet in progress.
	 */
	private ProgressDialog betInProgressDialog;
	/**
	 * Closed by updateUI when the first market is missing or its round is over.
	 */
	private Dialog cashoutDialog;
	/**
	 * dialog for back amount.
	 */
	private Dialog backDialog;
	/*
	 * Dialog for back / lay mobile number picker
	 */
	/**
	 * dialog for lay amount.
	 */
	private Dialog layDialog;
	/**
	 * Shows the currency symbol followed by the running chip total, chipsStake.
	 */
	private TextView mTextViewChipsStake;
	/**
	 * The chip button labels come from user prefs. The chip click listener in onResume parses each
	 * label with Long.valueOf, so a label that is not a whole number throws NumberFormatException
	 * on tap.
	 */
	private Button mButonChipBlue;
	private Button mButonChipRed;
	private Button mButonChipYellow;
	private Button mButonChipGreen;
	/**
	 * The close button of the chip stake bar. Its listener is attached again on every chip tap; it
	 * hides the bar and sets chipsStake back to zero.
	 */
	private View mCloseChipsButton;

	/**
	 * Holds the four chip buttons. It is shown only while the chips preference is on, and that is
	 * checked in onActivityCreated and again in onResume.
	 */
	private RelativeLayout mRelativeLayoutChips;

	/**
	 * The chip stake bar. Its visibility also acts as the mode switch: while it is visible, a back
	 * or lay tap places a bet at once from chipsStake, and while it is hidden the same tap opens
	 * the slip dialog.
	 */
	private View mChipsStakeContainer;

	/**
	 * The bets page slides in and the hands page slides out; SwipeLeft uses this pair.
	 * animHandsSlideIn and animBetSlideOut are the reverse pair, used by SwipeRight.
	 */
	private Animation animBetSlideIn;

	private Animation animBetSlideOut;

	//when true, taps on the chip buttons are ignored
	private boolean bettingLocked;

	/**
	 * The last x offset, in pixels, given to the betting-window bar's translate animation. Each
	 * new animation starts from here, so the bar moves on from where it stopped. An offset of 0
	 * leaves the bar in its laid-out position.
	 */
	private int previousProgress;

	/**
	 * Fades over the hands at the end of a round, but only while no hand shows a win overlay.
	 */
	private RelativeLayout handsEndOfRoundOverlay;

	private Animation animHandsSlideIn;

	private Animation animHandsSlideOut;
	/**
	 * Moved sideways by updateUI. The full width is the display width in pixels, read once in
	 * onActivityCreated.
	 */
	private ImageView customProgressBar;
	private int customProgressBarFullWidth;

	/**
	 * Decoded bitmaps keyed by resource id (or id_degrees for rotated copies), with the size limit
	 * counted in kilobytes. The cache is created in onActivityCreated, so getBitmapResource must
	 * not run before that.
	 */
	private LruCache<String, Bitmap> mMemoryCache;

	/**
	 * Round-over handling hides the odds and toggles the end-of-round overlay only when the round
	 * is greater than 0 and below this value, which means rounds 1 to 4.
	 */
	private final int lastRound = 5;

	/**
	 * the bet placed state.
	 */
	private boolean betInProgress = false;

	/*
	 * id of hand user have clicked
	 */
	/**
	 * hnd selected which the user chosesn
	 */
	private int selectedHand;

	/**
	 * Failed attempts.
	 */
	private int failedQueries = 0;

	/**
	 * Maximum Failures.
	 */
	private int maxFailedQueries = 3;
	/**
	 * id of bet, to be used for checking in real time if it matched.
	 */
	private long betId = 0;

	/**
	 * initial failure time.
	 */
	private Calendar initialFailureTime;

	/**
	 * When updateUI last sent a matched-bets poll for cashout. Null means the next updateUI sends
	 * one at once.
	 */
	private Calendar cashoutTime;

	/**
	 * checkFailedConnectionNumber shows the connection dialog only when AppState's hit count
	 * equals exactly this value.
	 */
	private int maxNoInternetHits = 10;

	/**
	 * Whether this fragment has started SnapShotService. onResume sets it and onPause clears it,
	 * so the service runs only between those two calls.
	 */
	private boolean isServiceStarted;

	// Buttons
	private LinearLayout footerButtonsContainer;
	
	/** The cash out. */
	private CashOut cashOut;

	/**
	 * if bet is being checked for matching.
	 */
	private boolean betMatchedCheck = false;

	/**
	 * Set once the win and lose overlays have been sized from a laid-out hand, so
	 * updateOverlayHeights does the resize only once.
	 */
	private boolean updatedOverlays = false;

	/** whether the current bets list was asked to refresh. */
	private boolean currentBetsUpdatePressed = false;

	/** whether a bet cancel was requested. */
	private boolean cancelBetPressed = false;

	/**
	 * The main wallet amount that can be transferred in, taken from the last MainAccountFunds
	 * result. showLowFundsMessage compares it with 2 to choose between offering a deposit and
	 * offering a transfer.
	 */
	private BigDecimal walletMain = BigDecimal.ZERO;

	/** the games wallet balance. */
	private BigDecimal walletGames = BigDecimal.ZERO;

	/**
	 * Both flags must be true before the low-funds alert can show, so the alert waits until the
	 * main and games funds have each reported at least once.
	 */
	private boolean walletMainUpdated = false;

	private boolean walletGamesUpdated = false;

	/**
	 * Counts taps on the rounds label. Taps 1 to 11 raise it from 0 to 11; tap 12 finds 11, which
	 * is greater than 10, so it spins the cards and sets the count back to 0.
	 */
	private int easterEggCounter = 0;

	/** can we show the cash out button? */
	private boolean canShowCashout = true;

	/**
	 * round used for cashout.
	 */
	private int roundCashoutUsed = -1;

	/**
	 * cash out bet in progress.
	 */
	private boolean cashoutInProgress = false;

	// Wallet related
	private TextView mainAccountFunds;

	/**
	 * Shows the games balance as worked out in processResult, with the bonus share split off.
	 */
	private TextView gamesAccountFunds;

	/**
	 * Hidden when the bonus amount is null or not above zero.
	 */
	private TextView bonusAccountFunds;

	/** The view that holds the current bets table. */
	private View mCurrentBetsContainer;

	/** The mCurrentBetsUnMatchedButton. */
	private View mCurrentBetsUnMatchedButton;

	/** The mCurrentBetsMatchedButton. */
	private View mCurrentBetsMatchedButton;

	/**
	 * The round seen by the previous updateSnapShot call. When the round changes,
	 * currentBetsUpdatePressed is set, so the next BetSnapshot result rebuilds the bets table.
	 */
	private int previousRoundNumber = -1;

	/**
	 * A listener given by the host through setHomeClickListener. It is stored so that
	 * onActivityCreated can attach it if it arrived before the view existed.
	 */
	private OnClickListener mHomeClickListener;

	/**
	 * Shows the round name for each snapshot. Tapping it counts toward the card spin.
	 */
	private TextView roundsLabel;

	/**
	 * True while the flipper shows the current bets page. The tab buttons and the fling handler
	 * check it, so each direction flips the page only once.
	 */
	public boolean isCurrentBetShowing = false;

	/**
	 * Used by the reality-check Continue and Stop buttons to continue or end the session from a
	 * background task.
	 */
	private RealityCheckHelper realityCheckHelper = new RealityCheckHelper(AppState.sAppState);

	/** The container with a progress bar when loading current bets. */
	private View mBetsLoadingContainer;

	/**
	 * The hands tab. It starts selected, and tapping it returns to the hands page.
	 */
	private View mLeftButton;

	/**
	 * The current bets tab. Tapping it flips to the bets page and loads the matched bets.
	 */
	private View mRightButton;

	/**
	 * Detects flings on the flipper. initViews passes it to page.setGestureDetector.
	 */
	GestureDetector gestureDetector = new GestureDetector(new MyGestureDetector());

	/** click listener for the unmatched bets button. */
	View.OnClickListener unmatchedBetsButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Tells processResult that the next BetSnapshot result is for this table, so the table
			// gets rebuilt from it.
			currentBetsUpdatePressed = true;
			// The selected state of the two tab buttons decides the filter: processResult calls
			// isSelected on them to keep either matched or unmatched rows.
			v.setPressed(true);
			v.setSelected(true);
			mFragmentView.findViewById(R.id.current_bets_matched_button).setPressed(false);
			mFragmentView.findViewById(R.id.current_bets_matched_button).setSelected(false);
			// show the loading view while the query runs
			mFragmentView.findViewById(R.id.current_bets_loading_container).setVisibility(View.VISIBLE);
			mFragmentView.findViewById(R.id.current_bets_main_container).setVisibility(View.GONE);

			// The result goes to the shared receiver held by AppState, and the activity id lets
			// that receiver route it back. The cast means the host activity must be a
			// ValteroFragmentActivity, or this click throws ClassCastException.
			Intent intent = new Intent(Intent.ACTION_SYNC, null, mActivity, QueryService.class);
			BetSnapshot betSnapshot = new BetSnapshot();
			// The status is passed through getUrlEnd, which supplies the URL-end extra for the
			// query.
			betSnapshot.setBetStatus("Unmatched");

			intent.putExtra("com.valtero.nativeapp.service.STATUS_RECEIVER", AppState.sAppState.mReceiver);
			intent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_TYPE", BetSnapshot.CONTENT_TYPE);
			intent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_URL_EXTENSION", BetSnapshot.CONTENT_URI);
			intent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_URL_END", betSnapshot.getUrlEnd(mActivity));
			intent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_ID",
					((ValteroActivities.ValteroFragmentActivity) mActivity).activityId);

			// QueryService does the query, and its result arrives later through processResult.
			mActivity.startService(intent);
		}
	};

	/** click listener for the matched bets button. */
	View.OnClickListener matchedBetsButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Same steps as the unmatched listener, with the roles of the two tab buttons swapped.
			currentBetsUpdatePressed = true;
			v.setPressed(true);
			v.setSelected(true);
			mCurrentBetsUnMatchedButton.setPressed(false);
			mCurrentBetsUnMatchedButton.setSelected(false);
			// show the loading view while the query runs
			mFragmentView.findViewById(R.id.current_bets_loading_container).setVisibility(View.VISIBLE);
			// mCurrentBetsContainer is the same view as current_bets_main_container.
			mCurrentBetsContainer.setVisibility(View.GONE);

			Intent intent = new Intent(Intent.ACTION_SYNC, null, mActivity, QueryService.class);
			BetSnapshot betSnapshot = new BetSnapshot();
			betSnapshot.setBetStatus("Matched");

			intent.putExtra("com.valtero.nativeapp.service.STATUS_RECEIVER", AppState.sAppState.mReceiver);
			intent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_TYPE", BetSnapshot.CONTENT_TYPE);
			intent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_URL_EXTENSION", BetSnapshot.CONTENT_URI);
			intent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_URL_END", betSnapshot.getUrlEnd(mActivity));
			intent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_ID",
					((ValteroActivities.ValteroFragmentActivity) mActivity).activityId);

			mActivity.startService(intent);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.engine, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Setup happens here because it needs both getActivity() and getView(). initViews must run
		// first, since every later step uses the view fields it fills.
		super.onActivityCreated(savedInstanceState);

		// Restarts the session clock; onResume does the same whenever isSessionTimeExceeded is
		// false.
		AppState.sAppState.resetStartTime();
		mActivity = getActivity();
		mFragmentView = getView();

		initViews();

		((AppState)mActivity.getApplication()).setEngineInstance(this);
		
		// The push registration id is read here only to log it.
		String apid = PushManager.shared().getAPID();
		Logger.info("My Application onCreate - App APID: " + apid);

		// set the cache
		final int memClass = 8;
		// Use an eighth of the available memory for this memory cache.
		final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / memClass;

		// Example of the sizing: a maxMemory of 64 MB is 65536 KB, and dividing by 8 gives an 8192
		// KB budget. A bitmap counts as rowBytes*height/1024 KB with integer division, so a
		// 400*140 = 56000-byte bitmap counts as 54 KB, and a bitmap under 1024 bytes counts as 0.
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// The cache size will be measured in kilobytes rather than
				// number of items.
				return getSizeInBytes(bitmap) / 1024;
			}
		};

		// extract the OTT token
		Uri aUri = mActivity.getIntent().getData();
		// The OTT token comes only from a launch intent that has a data URI. Uri.getQueryParameter
		// returns null when there is no ott parameter, and that null is passed to setOTT as it is.
		if (aUri != null) {
			((AppState) mActivity.getApplication()).setOTT(aUri.getQueryParameter("ott"));
		}


		// The isCurrentBetShowing guard stops repeated taps from flipping past the bets page.
		// performClick on the matched tab starts the matched-bets query straight away.
		mRightButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isCurrentBetShowing) {
					isCurrentBetShowing = true;
					v.setPressed(true);
					v.setSelected(true);
					mLeftButton.setPressed(false);
					mLeftButton.setSelected(false);
					SwipeLeft();
					mCurrentBetsMatchedButton.performClick();
				}
			}
		});

		// Only flips back when the bets page is showing; it does not reload anything.
		mLeftButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isCurrentBetShowing) {
					isCurrentBetShowing = false;
					mRightButton.setPressed(false);
					mRightButton.setSelected(false);
					v.setPressed(true);
					v.setSelected(true);
					SwipeRight();
				}
			}
		});
		// The hands tab starts marked as current, matching isCurrentBetShowing being false.
		mLeftButton.setSelected(true);
		mLeftButton.setPressed(true);

		mCurrentBetsUnMatchedButton.setOnClickListener(unmatchedBetsButtonListener);
		mCurrentBetsMatchedButton.setOnClickListener(matchedBetsButtonListener);

		// Sets the app-wide selected currency only if nothing has set it yet. accountCurrency
		// always starts at the default here and is replaced when a GamesAccountFunds result brings
		// a different currency.
		if (mActivity != null
				&& ((AppState) (mActivity).getApplication()).getSelectedCurrency() == null) {
			((AppState) (mActivity).getApplication()).setSelectedCurrency(Currency.getDefault());
		}
		accountCurrency = Currency.getDefault();

		// The stake bar starts hidden, so back and lay taps open the slip dialog until a chip is
		// tapped.
		mChipsStakeContainer.setVisibility(View.GONE);

		// set the chip stake to 0
		chipsStake = BigDecimal.ZERO;

		initializeChips();

		if (AppState.sAppState.getUserPrefs().getChipsEnabled()) {
			mRelativeLayoutChips.setVisibility(View.VISIBLE);
		} else {
			mRelativeLayoutChips.setVisibility(View.GONE);
		}

		// Built here so checkInternetConnection has a dialog to dismiss; that method may replace
		// it with a fresh one later.
		slowInternetDialog = new CustomProgressDialog(mActivity, mActivity);
		slowInternetDialog.setMessage(getString(R.string.slow_internet));
		slowInternetDialog.setCancelable(false);

		// Stays up from the moment an order is sent until processResult gets its result or an
		// error.
		betInProgressDialog = new ProgressDialog(mActivity);
		betInProgressDialog.setMessage(getString(R.string.placing_bet));
		betInProgressDialog.setCancelable(false);

		// Created and dismissed at once, so that the isShowing checks in processResult, updateUI,
		// checkInternetConnection and checkPinAlert have a dialog to ask.
		errorDialog = new AlertDialog.Builder(mActivity).create();
		errorDialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		errorDialog.setContentView(R.layout.error_dialog);
		errorDialog.dismiss();

		// Any reality check popup is closed first so it does not sit over the session-expired
		// alert. Only the session-time reload (onResume) puts RELOAD_APP.
		if (mActivity != null && mActivity.getIntent().getBooleanExtra(AppState.RELOAD_APP, false)) {
			if (AppState.sAppState.isRealityCheckPopupPresent())
				dismissRealityDialog();
			UIUtils.userAlert(mActivity, R.string.session_time_exceeded_title,
					R.string.session_time_exceeded_fail, null, false);
		}

		// if pin login is successful, display an alert message once
		if (mActivity != null && mActivity.getIntent().getStringExtra("state") != null) {
			// The state extra is a string compared with "success". The preference flag makes this
			// alert appear only after the first successful PIN setup.
			if (mActivity.getIntent().getStringExtra("state").equals("success")) {

				if (!AppState.sAppState.getUserPrefs().getPinActivatedMessage()) {
					AppState.sAppState.getUserPrefs().setPinActivatedMessage(true);
					UIUtils.userAlert(mActivity, R.string.app_name, R.string.pin_setup_successful, null, false);
				}
			}
		}

		((AppState) (mActivity).getApplication()).setNoInternetHits(0);
		// Starts the time window in which processResult counts failed queries.
		initialFailureTime = Calendar.getInstance();

		// Applies the liquidity and P/L preferences to each hand before the first snapshot
		// arrives.
		setViewsToDefaultStates();

		// get the full width of the screen
		Display display = mActivity.getWindowManager().getDefaultDisplay();
		// Display.getWidth is in pixels. updateUI divides this value by 100 with integer division,
		// so a 1080-pixel screen moves the bar 10 pixels per percent.
		customProgressBarFullWidth = display.getWidth();

		// The bar starts at offset 0, its laid-out position.
		previousProgress = 0;


		roundsLabel.setText(mActivity.getResources().getString(R.string.rounds_initial));

		roundsLabel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// after more than ten taps, spin all cards
				if (easterEggCounter > 10) {
					easterEggCounter = 0;
					// Spins the five board cards, then both hole cards of each of the four hands.
					for (int i = 0; i < communityCards.size(); i++) {
						communityCards.get(i).startAnimation(spinAnimation);
					}

					for (PlayHand hand : playingHands) {
						hand.getCardOne().startAnimation(spinAnimation);
						hand.getCardTwo().startAnimation(spinAnimation);
					}
				} else {
					easterEggCounter++;
				}

			}

		});


		// construct the bet slip dialog
		backDialog = initialBetSlip(true);
		// Both slips are built now and reused after that. selectedHand is still 0 at this point,
		// so their first odds come from hand 1's best prices.
		layDialog = initialBetSlip(false);

		// Fallback odds that the reset button uses when the snapshot has no price.
		lastOdds = BigDecimal.ZERO;
		chipsStake = BigDecimal.ZERO;
		availiableToBetBalance = BigDecimal.ZERO;
		bettingLocked = true;
		bettingLocked = false;
		// No cashout offer exists until checkForCashOut computes one.
		cashOut = null;

		// Close hides the cashout bar and shows the game id row again, since the bar takes that
		// row's place.
		buttonClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				linearLayoutCashout.setVisibility(LinearLayout.GONE);
				mFragmentView.findViewById(R.id.linearLayoutGameId).setVisibility(View.VISIBLE);
			}

		});

		// A launch intent that carries the PromotionsActivity class name as an extra key opens the
		// promotions screen on top of the game.
		if (mActivity.getIntent() != null && mActivity.getIntent().getExtras() != null) {

			if (mActivity.getIntent().getExtras().containsKey(PromotionsActivity.class.getName()))
				startActivity(new Intent(mActivity, PromotionsActivity.class));
		}

		// Attaches a home listener that was given before the view existed; setHomeClickListener
		// handles the opposite order.
		if (mHomeClickListener != null)
			mFragmentView.findViewById(R.id.home_button_container).setOnClickListener(mHomeClickListener);

	}

	/**
	 * Looks up each view once. mFragmentView must already be set, because every lookup goes
	 * through it.
	 */
	private void initViews() {
		// All account related details
		mainAccountFunds = (TextView) mFragmentView.findViewById(R.id.main_wallet_balance);
		gamesAccountFunds = (TextView) mFragmentView.findViewById(R.id.games_wallet_balance);
		bonusAccountFunds = (TextView) mFragmentView.findViewById(R.id.bonus_wallet_balance);
		linearLayoutCashout = (LinearLayout) mFragmentView.findViewById(R.id.linearLayoutCashout);
		buttonCashout = (Button) mFragmentView.findViewById(R.id.buttonCashOut);
		textViewLoss = (TextView) mFragmentView.findViewById(R.id.textViewLoseValue);
		textViewProfit = (TextView) mFragmentView.findViewById(R.id.textViewProfitValue);

		// All buttons
		buttonClose = (Button) mFragmentView.findViewById(R.id.buttonClose);
		footerButtonsContainer = (LinearLayout) mFragmentView.findViewById(R.id.footer_buttons_container);

		customProgressBar = (ImageView) mFragmentView.findViewById(R.id.customProgressBar);

		roundsLabel = (TextView) mFragmentView.findViewById(R.id.rounds);
		mLeftButton = mFragmentView.findViewById(R.id.left_button);
		mRightButton = mFragmentView.findViewById(R.id.right_button);

		mCurrentBetsMatchedButton = mFragmentView.findViewById(R.id.current_bets_matched_button);
		mCurrentBetsContainer = mFragmentView.findViewById(R.id.current_bets_main_container);
		mCurrentBetsUnMatchedButton = mFragmentView.findViewById(R.id.current_bets_unmatched_button);

		// Animations defination
		fadeInAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.fade_in);
		fadeOutAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.fade_out);
		handsSlideInAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.hands_slidein);
		communitySlideInAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.community_slidein);
		fadeInSlowAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.fade_in_slow);
		fadeOutSlowAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.fade_out_slow);
		spinAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.spin);
		leftCardHandRotate = AnimationUtils.loadAnimation(mActivity, R.anim.left_card_hand_rotate);
		rightCardHandRotate = AnimationUtils.loadAnimation(mActivity, R.anim.right_card_hand_rotate);
		communityCardOneRotate = AnimationUtils.loadAnimation(mActivity, R.anim.community_card_one_rotate);
		communityCardTwoRotate = AnimationUtils.loadAnimation(mActivity, R.anim.community_card_two_rotate);
		communityCardFourRotate = AnimationUtils.loadAnimation(mActivity, R.anim.community_card_four_rotate);
		communityCardFiveRotate = AnimationUtils.loadAnimation(mActivity, R.anim.community_card_five_rotate);

		// Player hand related
		playingHands = new ArrayList<PlayHand>();
		playingHands.add((PlayHand) mFragmentView.findViewById(R.id.handOne));
		playingHands.add((PlayHand) mFragmentView.findViewById(R.id.handTwo));
		playingHands.add((PlayHand) mFragmentView.findViewById(R.id.handThree));
		playingHands.add((PlayHand) mFragmentView.findViewById(R.id.handFour));

		// Community cards related
		communityCards = new ArrayList<ExtendedImageView>();
		communityCards.add((ExtendedImageView) mFragmentView.findViewById(R.id.communityOne));
		communityCards.add((ExtendedImageView) mFragmentView.findViewById(R.id.communityTwo));
		communityCards.add((ExtendedImageView) mFragmentView.findViewById(R.id.communityThree));
		communityCards.add((ExtendedImageView) mFragmentView.findViewById(R.id.communityFour));
		communityCards.add((ExtendedImageView) mFragmentView.findViewById(R.id.communityFive));

		// End of Round overlay
		handsEndOfRoundOverlay = (RelativeLayout) mFragmentView.findViewById(R.id.handsEndOfRoundOverlay);

		// Shown or hidden according to the chips preference in onActivityCreated and onResume.
		mRelativeLayoutChips = (RelativeLayout) mFragmentView.findViewById(R.id.relativeLayoutChips);

		// Chips
		mButonChipRed = (Button) mFragmentView.findViewById(R.id.buttonChipRed);
		mButonChipYellow = (Button) mFragmentView.findViewById(R.id.buttonChipYellow);
		mButonChipGreen = (Button) mFragmentView.findViewById(R.id.buttonChipGreen);
		mButonChipBlue = (Button) mFragmentView.findViewById(R.id.buttonChipBlue);
		mTextViewChipsStake = (TextView) mFragmentView.findViewById(R.id.textViewStakeValue);

		// Chips Stake
		mChipsStakeContainer = mFragmentView.findViewById(R.id.linearLayoutChipsStake);

		// Close Chip View
		mCloseChipsButton = mFragmentView.findViewById(R.id.buttonCloseChips);

		// Current Bets Progress
		mBetsLoadingContainer = mFragmentView.findViewById(R.id.current_bets_loading_container);

		// Bet flipper
		page = (CustomViewFlipper) mFragmentView.findViewById(R.id.flipper);

		// Animate
		animBetSlideIn = AnimationUtils.loadAnimation(mActivity, R.anim.current_bets_slidein);
		animBetSlideOut = AnimationUtils.loadAnimation(mActivity, R.anim.current_bets_slideout);
		animHandsSlideIn = AnimationUtils.loadAnimation(mActivity, R.anim.current_bets_hands_slidein);
		animHandsSlideOut = AnimationUtils.loadAnimation(mActivity, R.anim.current_bets_hands_slideout);

		// Flings on the flipper go to MyGestureDetector.
		page.setGestureDetector(gestureDetector);

		// BringToFront
		mFragmentView.findViewById(R.id.linearLayoutChipsStake).bringToFront();
	}

	/**
	 * The chip labels come from user prefs, and the chip click listener reads them back as
	 * amounts.
	 */
	private void initializeChips() {
		// Chips
		mButonChipRed.setText(AppState.sAppState.getUserPrefs().getChipRed());
		mButonChipYellow.setText(AppState.sAppState.getUserPrefs().getChipYellow());
		mButonChipGreen.setText(AppState.sAppState.getUserPrefs().getChipGreen());
		mButonChipBlue.setText(AppState.sAppState.getUserPrefs().getChipBlue());
	}

	/**
	 * Back to the hands page: hands slide in and bets slide out.
	 */
	private void SwipeRight() {
		// Set animation
		page.setInAnimation(animHandsSlideIn);
		page.setOutAnimation(animBetSlideOut);
		page.showPrevious();
	}

	/**
	 * To the bets page: bets slide in and hands slide out.
	 */
	private void SwipeLeft() {
		// Set animation
		page.setInAnimation(animBetSlideIn);
		page.setOutAnimation(animHandsSlideOut);
		page.showNext();
	}

	/**
	 * Maps a card value to a drawable id through UIUtils. Only when that id differs from the one
	 * the view records does it animate and set a new bitmap, so a repeated snapshot does no work.
	 * Board cards pick their animation by rotation value: below -2 uses card one's, below 0 card
	 * two's, above 2 card five's, above 0 card four's, and exactly 0 slides in. updateUI passes
	 * -4, -2, 0, 2, 4. It returns the drawable id.
	 */
	public int getCardResource(Resources res, float rotationValue, int cardValue, ExtendedImageView card, boolean communityCard,
			boolean skipAnimation) {

		int returnValue = UIUtils.getCardResource(cardValue);

		if (communityCard) {
			if (card.getResourceId() != returnValue) {
				// If initViews has not loaded the animations yet, the bitmap still changes but
				// nothing animates.
				if (communityCardOneRotate != null) {
					if (rotationValue < -2) {
						card.startAnimation(communityCardOneRotate);
					} else if (rotationValue < 0) {
						card.startAnimation(communityCardTwoRotate);
					} else if (rotationValue > 2) {
						card.startAnimation(communityCardFiveRotate);
					} else if (rotationValue > 0) {
						card.startAnimation(communityCardFourRotate);
					} else {
						card.startAnimation(communitySlideInAnimation);
					}
				}
				// The bitmap comes from the memory cache. Recording the id lets the next call spot
				// that nothing changed.
				card.setImageBitmap(getBitmapResource(res, returnValue));
				card.setResourceId(returnValue);
			}
		} else {
			if (card.getResourceId() != returnValue) {
				// Hole cards: a negative rotation value flips left, and zero or a positive value
				// flips right.
				if (leftCardHandRotate != null) {
					if (rotationValue < 0) {
						card.startAnimation(leftCardHandRotate);
					} else {
						card.startAnimation(rightCardHandRotate);
					}
				}
				card.setImageBitmap(getBitmapResource(res, returnValue));
				card.setResourceId(returnValue);
			}
		}
		return returnValue;
	}

	/**
	 * WINNER and TIED_DEAD_HEAT both show the win overlay, LOSER shows the lose overlay, and any
	 * other status, including null, hides both. Each setVisibility call runs only when the state
	 * would change. The lose overlay set here later decides canBet in
	 * setOnClickBackAndLayButttonsListener.
	 */
	public void handleHandFinalResult(PlayHand playerHand, String status) {
		if (("WINNER".equals(status))
				|| ("TIED_DEAD_HEAT".equals(status))) {
			if (playerHand.getWinOverlay().getVisibility() != View.VISIBLE) {
				playerHand.getWinOverlay().setVisibility(View.VISIBLE);
			}
			if ((View.INVISIBLE) != playerHand.getLoseOverlay().getVisibility()) {
				playerHand.getLoseOverlay().setVisibility(View.INVISIBLE);
			}
		} else if (("LOSER".equals(status))) {
			if ((View.INVISIBLE) != playerHand.getWinOverlay().getVisibility()) {
				playerHand.getWinOverlay().setVisibility(View.INVISIBLE);
			}
			if (playerHand.getLoseOverlay().getVisibility() != View.VISIBLE) {
				playerHand.getLoseOverlay().setVisibility(View.VISIBLE);
			}
		} else {
			if ((View.INVISIBLE) != playerHand.getWinOverlay().getVisibility()) {
				playerHand.getWinOverlay().setVisibility(View.INVISIBLE);
			}
			if ((View.INVISIBLE) != playerHand.getLoseOverlay().getVisibility()) {
				playerHand.getLoseOverlay().setVisibility(View.INVISIBLE);
			}
		}
	}

	/** Assign onclick listener to both back and lay buttons */
	private void setOnClickBackAndLayButttonsListener(final int handBackButtonsNumber) {
		// canBet is fixed now, from the lose overlay as it stands. updateUI calls this method for
		// all four hands on each snapshot, so the listeners are replaced each time and follow the
		// latest result.
		View backButton = playingHands.get(handBackButtonsNumber).getBackButton();
		View layButton = playingHands.get(handBackButtonsNumber).getLayButton();

		final boolean canBet = playingHands.get(handBackButtonsNumber).getLoseOverlay().getVisibility() != View.VISIBLE;

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Taps are ignored while bettingLocked is set (round over, settling or settled)
				// and on a hand already shown as the loser.
				if (!bettingLocked && canBet) {
					// A visible stake bar means the bet is placed at once using chipsStake;
					// otherwise the slip dialog for this hand opens.
					if (mChipsStakeContainer.getVisibility() == View.VISIBLE) {
						placeBetButtonPressedFromChips(handBackButtonsNumber, true);
					} else {
						backButtonPressed(handBackButtonsNumber);
					}
				}
			}
		});

		layButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!bettingLocked && canBet) {
					if (mChipsStakeContainer.getVisibility() == View.VISIBLE) {
						placeBetButtonPressedFromChips(handBackButtonsNumber, false);
					} else {
						layButtonPressed(handBackButtonsNumber);
					}
				}
			}
		});
	}
	
	/**
	 * Builds a back slip or a lay slip with odds and stake pickers, deposit and transfer links,
	 * cancel, reset, place-bet and five stake chips. Any change to a picker recomputes the shown
	 * liability and profit through updateHandStats. Each dialog is built once and reused;
	 * backButtonPressed and layButtonPressed reset its values before every show.
	 */
	private Dialog initialBetSlip(boolean isBack) {
		// create a new dialog
		final Dialog dialog = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar);

		// set the layout of the dialog
		if (isBack) {
			dialog.setContentView(R.layout.back_bet_dialog_full);
		} else {
			dialog.setContentView(R.layout.lay_bet_dialog_full);
		}

		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		
		// FLAG_NOT_TOUCH_MODAL lets touches outside the dialog reach the screen behind it.
		// Assigning params.flags replaces the window's flags, which is why FLAG_DIM_BEHIND is
		// added after setAttributes for the 0.6 dim to apply.
		params.dimAmount = 0.6f;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		params.gravity = Gravity.CENTER;
		dialog.getWindow().setAttributes(params);

		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		dialog.setCancelable(true);

		// A final copy so the anonymous listeners below can refer to the activity.
		final Activity finalAct = mActivity;

		NumberPicker oddsAmount = (NumberPicker) dialog
		.findViewById(R.id.bet_dialog_odds_amount);
		// The odds ladder runs from 1.01 to 1000. The start value is replaced just below when the
		// snapshot offers a price.
		oddsAmount.setLadder(new OddsLadder());
		oddsAmount.setRange(new BigDecimal(1.01), new BigDecimal(1000));
		oddsAmount.setCurrent(new BigDecimal(1.01));
		// update the odds amount if possible
		ChannelSnapshot snapshot = ((AppState) mActivity.getApplication()).getChannelSnapshot();
		if (snapshot != null && snapshot.getGame() != null) {
			if (snapshot.getGame().getMarkets().get(0) != null && snapshot.getGame().getMarkets().get(0).getSelections().get(selectedHand) != null) {
				if (isBack) {
					if (snapshot.getGame().getMarkets().get(0).getSelections().get(selectedHand).getBestAvailableToBackPrices() != null) {
						oddsAmount.setCurrent(snapshot.getGame().getMarkets().get(0).getSelections().get(selectedHand).getBestAvailableToBackPrices().get(0).getPrice());
					}
				} else {
					if (snapshot.getGame().getMarkets().get(0).getSelections().get(selectedHand).getBestAvailableToLayPrices() != null) {
						oddsAmount.setCurrent(snapshot.getGame().getMarkets().get(0).getSelections().get(selectedHand).getBestAvailableToLayPrices().get(0).getPrice());
					}
				}
			}
		}
		oddsAmount
		.setOnChangeListener(new NumberPicker.OnChangedListener() {

			public void onChanged(NumberPicker picker, BigDecimal oldVal, BigDecimal newVal) {
				if (isBack) {
					updateHandStats(dialog, BidType.BACK);
				} else {
					updateHandStats(dialog, BidType.LAY);
				}

			}
		});
		
		// Kept so that reset can fall back to it when the snapshot has no usable price.
		lastOdds = oddsAmount.getCurrent();
		
		NumberPicker stakeAmount = (NumberPicker) dialog.findViewById(R.id.bet_dialog_stake_amount);
		// use the minimum stake of the user currency where no preference has been set
		stakeAmount.setLadder(new StakeLadder());
		// The stake runs from the currency's minimum stake up to 9,999,999. The start value comes
		// from getStakeSize, which is given the minimum stake as its argument.
		stakeAmount.setRange(accountCurrency.getMinStake(), new BigDecimal(9999999));
		stakeAmount.setCurrent(AppState.sAppState.getUserPrefs().getStakeSize(accountCurrency.getMinStake()));
		stakeAmount.setOnChangeListener(new NumberPicker.OnChangedListener() {

			public void onChanged(NumberPicker picker, BigDecimal oldVal, BigDecimal newVal) {
				if (isBack) {
					updateHandStats(dialog, BidType.BACK);
				} else {
					updateHandStats(dialog, BidType.LAY);
				}
			}
		});
		
		// Both header links start their screen from the dialog's context and play the shared
		// transition on the activity.
		TextView depositLabel = (TextView) dialog.findViewById(R.id.bet_dialog_header_title_deposit_label) ;
		depositLabel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(dialog.getContext(), DepositActivity.class);
				dialog.getContext().startActivity(intent);
				UIUtils.startTransitionAnimation(finalAct);
				
			}
		});
		
		TextView transferLabel = (TextView) dialog.findViewById(R.id.bet_dialog_header_title_transfer_label) ;
		transferLabel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(dialog.getContext(), TransferFundsActivity.class);
				dialog.getContext().startActivity(intent);
				UIUtils.startTransitionAnimation(finalAct);
				
			}
		});

		Button cancelButton = (Button) dialog.findViewById(R.id.cancel_bet_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// Cancel only hides the slip. Nothing is reset until the next back or lay tap.
				dialog.dismiss();

			}
		});

		Button resetButton = (Button) dialog.findViewById(R.id.reset_button);
		// Reset restores the saved stake and the current best price for selectedHand. If that
		// price list is null or its first price is zero, lastOdds is used instead. With no
		// snapshot or game, the odds stay at what setCurrent(ZERO) left.
		resetButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// reset the stake based on the users chip value
				NumberPicker stakeAmount = (NumberPicker) dialog.findViewById(R.id.bet_dialog_stake_amount);
				stakeAmount.setCurrent(AppState.sAppState.getUserPrefs().getStakeSize(accountCurrency.getMinStake()));
				NumberPicker oddsAmount = (NumberPicker) dialog.findViewById(R.id.bet_dialog_odds_amount);
				oddsAmount.setCurrent(BigDecimal.ZERO);
				// update the odds amount based on snapshot if possible
				ChannelSnapshot snapshot = ((AppState) mActivity.getApplication()).getChannelSnapshot();
				if (snapshot != null && snapshot.getGame() != null) {
					if (snapshot.getGame().getMarkets().get(0) != null && snapshot.getGame().getMarkets().get(0).getSelections().get(selectedHand) != null) {
						if (isBack) {
							if (snapshot.getGame().getMarkets().get(0).getSelections().get(selectedHand).getBestAvailableToBackPrices() != null && 
									snapshot.getGame().getMarkets().get(0).getSelections().get(selectedHand).getBestAvailableToBackPrices().get(0).getPrice().compareTo(BigDecimal.ZERO) != 0) {
								oddsAmount.setCurrent(snapshot.getGame().getMarkets().get(0).getSelections().get(selectedHand).getBestAvailableToBackPrices().get(0).getPrice());
							} else {
								oddsAmount.setCurrent(lastOdds);
							}
						} else if (snapshot.getGame().getMarkets().get(0).getSelections().get(selectedHand).getBestAvailableToLayPrices() != null
								&& snapshot.getGame().getMarkets().get(0).getSelections().get(selectedHand).getBestAvailableToLayPrices().get(0).getPrice().compareTo(BigDecimal.ZERO) != 0) {
							oddsAmount.setCurrent(snapshot.getGame().getMarkets().get(0).getSelections().get(selectedHand).getBestAvailableToLayPrices().get(0).getPrice());
						} else {
							oddsAmount.setCurrent(lastOdds);
						}
					}
				}
				if (isBack) {
					updateHandStats(dialog, BidType.BACK);
				} else {
					updateHandStats(dialog, BidType.LAY);
				}
				
			}
		});

		Button placeBetButton = (Button) dialog.findViewById(R.id.place_bet_button);
		placeBetButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View pView) {
				// The flag is set before any other work, so a second tap while a bet is pending
				// returns at once. In this method only a missing game, or the No button or a cancel
				// of the confirmation, clears it again.
				if (!betInProgress) {
					betInProgress = true;
				} else {
					return;
				}
				// Hide any visible keyboards
				NumberPicker stakeAmountPicker = (NumberPicker) dialog.findViewById(R.id.bet_dialog_stake_amount);
				stakeAmountPicker.clearFocus();
				NumberPicker oddsAmountPicker = (NumberPicker) dialog.findViewById(R.id.bet_dialog_odds_amount);
				oddsAmountPicker.clearFocus();

				// process the bet
				ChannelSnapshot snapshot = ((AppState) mActivity.getApplication()).getChannelSnapshot();
				// Only the snapshot and its game are null-checked here; the first market and the
				// selected hand are read without checks.
				if (snapshot != null && snapshot.getGame() != null) {
					PostBetOrder betOrder = new PostBetOrder();
					Currency betCurrency = snapshot.getGame().getMarkets().get(0).getCurrency();
					long marketId = snapshot.getGame().getMarkets().get(0).getId();
					int roundNumber = snapshot.getGame().getRound();
					
					// selectedHand indexes the first market's selections; it is set by whichever
					// back or lay tap opened this slip.
					long selectionId = snapshot.getGame().getMarkets().get(0).getSelections().get(selectedHand).getId();

					
					betOrder.setCurrency(betCurrency);
					betOrder.setMarketId(marketId);
					betOrder.setRound(roundNumber);
					// One BetPlace per order, with price and size read from the pickers as they
					// stand at the tap.
					List<BetPlace> betPlaces = new ArrayList<BetPlace>();
					BetPlace bet = new BetPlace();
					if (isBack) {
						bet.setBidType(BidType.BACK);
					} else {
						bet.setBidType(BidType.LAY);
					}
					// read the stake and odds from the pickers
					NumberPicker stakeAmount = (NumberPicker) dialog.findViewById(R.id.bet_dialog_stake_amount);
					NumberPicker oddsAmount = (NumberPicker) dialog.findViewById(R.id.bet_dialog_odds_amount);
					bet.setPrice(oddsAmount.getCurrent());
					bet.setSize(stakeAmount.getCurrent());
					bet.setSelectionId(selectionId);
					betPlaces.add(bet);
					betOrder.setBetPlace(betPlaces);
					
					// Analytics only: the size is floored to whole units, so 12.75 is logged as
					// 12, and hands are logged counting from one.
					if (!AppState.DEV_MODE) {
						Map<String, String> map = Maps.newHashMap();
						map.put("Hand Number", String.valueOf(selectedHand + 1));
						BigDecimal size = bet.getSize();
						size = size.setScale(0, RoundingMode.FLOOR);
						map.put("Bet Size", size.toString());
						map.put("Bet Type", bet.getBidType().getValue());
						map.put("Round Number", String.valueOf(roundNumber));
						FlurryAgent.onEvent("Bet Placed", map);
						AdXConnect.getAdXConnectEventInstance(mActivity, "place_bet", "", "");
					}

					if (!AppState.DEV_MODE && AppState.sAppState.getAccountId() != null) {
						// Place Bet is done per account id
						Map<String, String> map = Maps.newHashMap();
						map.put("accountId", AppState.sAppState.getAccountId());
						FlurryAgent.onEvent("Bet placed - account", map);
					}

					// With confirmation on, the order is sent only from Yes; with it off, it is
					// sent at once. Both paths set betMatchedCheck, so processResult follows a
					// successful order with an Active bet query and a confirmation dialog.
					if (AppState.sAppState.getUserPrefs().getConfirmBetPlacement()) {
						errorDialog = new AlertDialog.Builder(mActivity).create();
						String placeRound = UIUtils.getRoundName(roundNumber, pView.getContext());
						errorDialog.setTitle(getString(R.string.place_bet, selectedHand + 1 , placeRound ));
						if (isBack) {
							errorDialog.setMessage("Do you wish to place a " + BidType.BACK.getValue() + " bet on hand " + (selectedHand + 1) + " for " + betCurrency.getSymbol() + bet.getSize() + " at " + bet.getPrice() + " odds?");
						} else {
							errorDialog.setMessage("Do you wish to place a " + BidType.LAY.getValue() + " bet on hand " + (selectedHand + 1) + " for " + betCurrency.getSymbol() + bet.getSize() + " at " + bet.getPrice() + " odds?");
						}
						errorDialog.setIcon(android.R.drawable.ic_dialog_alert);

						DialogInterface.OnClickListener clickActionYes = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// betMatchedCheck is set before the request starts so that the
								// ResponseBetOrder result records the new bet id and asks for
								// Active bets.
								betMatchedCheck = true;
								Intent queryServiceIntent = new Intent(Intent.ACTION_SYNC, null,
										mActivity, QueryService.class);

								queryServiceIntent.putExtra("com.valtero.nativeapp.service.STATUS_RECEIVER",
										AppState.sAppState.mReceiver);

								queryServiceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_TYPE",
										ResponseBetOrder.CONTENT_TYPE);
										queryServiceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_URL_EXTENSION",
												ResponseBetOrder.CONTENT_URI);
										queryServiceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_ID",
												((ValteroActivities.ValteroFragmentActivity) mActivity).activityId);

								// The order is serialised to XML and sent as the POST body.
								String postXml = betOrder.toXml();

								queryServiceIntent.putExtra("com.valtero.nativeapp.service.QUERY_POST_BODY", postXml);

										mActivity.startService(queryServiceIntent);

										// This closes the confirmation only. The slip stays open
										// until the OK button of the success dialog dismisses it.
										dialog.dismiss();
										// Stays up until the bet-order result or an error arrives
										// in processResult.
										betInProgressDialog.show();

							}
						};

						DialogInterface.OnClickListener clickActionNo = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								betInProgress = false;
								dialog.dismiss();

							}
						};

						errorDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mActivity.getString(R.string.no), clickActionNo);
						errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, mActivity.getString(R.string.yes), clickActionYes);
						// The back key or a tap outside declines as No does.
						errorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								betInProgress = false;
							}
						});

						errorDialog.show();    
					} else {

						// place the bet without confirmation
						betMatchedCheck = true;
						Intent queryServiceIntent = new Intent(Intent.ACTION_SYNC, null,
								mActivity, QueryService.class);

						queryServiceIntent.putExtra("com.valtero.nativeapp.service.STATUS_RECEIVER",
								AppState.sAppState.mReceiver);

						queryServiceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_TYPE",
								ResponseBetOrder.CONTENT_TYPE);
								queryServiceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_URL_EXTENSION",
										ResponseBetOrder.CONTENT_URI);
								queryServiceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_ID",
										((ValteroActivities.ValteroFragmentActivity) mActivity).activityId);

						String postXml = betOrder.toXml();

						queryServiceIntent.putExtra("com.valtero.nativeapp.service.QUERY_POST_BODY", postXml);

								mActivity.startService(queryServiceIntent);

								betInProgressDialog.show();

					}
				} else {
					betInProgress = false;
				}
			}
		});


		// set the currencies
		TextView stakeCurrency = (TextView) dialog.findViewById(R.id.stake_label);
		stakeCurrency.setText(mActivity.getString(R.string.stake)+"("+accountCurrency.getSymbol()+")");
		TextView liabilityCurrency = (TextView) dialog.findViewById(R.id.liability_symbol) ;
		liabilityCurrency.setText(accountCurrency.getSymbol());
		TextView profitCurrency = (TextView) dialog.findViewById(R.id.profit_symbol) ;
		profitCurrency.setText(accountCurrency.getSymbol());
		
		// update the chip incrementors with context
		Button incrementOne = (Button) dialog.findViewById(R.id.chipOne);
		setStakeIncrementor(dialog, incrementOne, stakeAmount, new BigDecimal(2), isBack);
		Button incrementTwo = (Button) dialog.findViewById(R.id.chipTwo);
		setStakeIncrementor(dialog, incrementTwo, stakeAmount, new BigDecimal(5), isBack);
		Button incrementThree = (Button) dialog.findViewById(R.id.chipThree);
		setStakeIncrementor(dialog, incrementThree, stakeAmount, new BigDecimal(10), isBack);
		Button incrementFour = (Button) dialog.findViewById(R.id.chipFour);
		setStakeIncrementor(dialog, incrementFour, stakeAmount, new BigDecimal(20), isBack);
		Button incrementFive = (Button) dialog.findViewById(R.id.chipFive);
		// maxStake needs to be processed differently
		setMaxStakeIncrementor(dialog, incrementFive, stakeAmount, ((NumberPicker) dialog.findViewById(R.id.bet_dialog_odds_amount)), isBack);

		if (isBack) {
			updateHandStats(dialog, BidType.BACK);
		} else {
			updateHandStats(dialog, BidType.LAY);
		}
		
	   return dialog;
	}

	/**
	 * The max chip. For a back, the stake becomes the whole available-to-bet balance. For a lay,
	 * the stake is the balance divided by (odds - 1), so the liability stake*(odds-1) equals the
	 * balance: a balance of 50 at odds 3.5 gives 50/2.5 = 20. The division keeps the balance's
	 * scale and rounds down.
	 */
	private void setMaxStakeIncrementor(Dialog finalDialog, Button button, final NumberPicker stakeAmount, final NumberPicker oddsAmount, final boolean isBack) {		
		button.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View arg0) {
				// Set for both bet types; the lay branch then overwrites it.
				stakeAmount.setCurrent(availiableToBetBalance);
				if(isBack) {
					// Called when setting max stake for bet back
					updateHandStats(finalDialog, BidType.BACK);
				} else {
					// Called when setting max stake for bet lay
					BigDecimal odds = oddsAmount.getCurrent().subtract(BigDecimal.ONE);
					BigDecimal stakeToSet = availiableToBetBalance.divide(odds, RoundingMode.DOWN);
					// Passes the value through Utils.formatBigDecimal before it goes back into the
					// picker.
					stakeAmount.setCurrent(new BigDecimal(Utils.formatBigDecimal(stakeToSet)));
					updateHandStats(finalDialog, BidType.LAY);
				}
			}
		});
	}
	
	/**
	 * The label is the currency symbol followed by the amount, for example the symbol then "5".
	 * Each tap adds that amount to the current stake and refreshes the stats.
	 */
	private void setStakeIncrementor(Dialog finalDialog, Button button, final NumberPicker stakeAmount, final BigDecimal amount, final boolean isBack) {
		button.setText(accountCurrency.getSymbol() + amount.toString());
		button.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				stakeAmount.setCurrent(stakeAmount.getCurrent().add(amount));
				
				if(isBack){
					// Called when incrementing stake amount for bet back
					updateHandStats(finalDialog, BidType.BACK);
				} else {
					// Called when incrementing stake amount for when bet lay
					updateHandStats(finalDialog, BidType.LAY);
				}
			}
		});
		
	}
	
	/**
	 * Refreshes an open slip. It dismisses the slip if the game, the markets or the first market
	 * are gone, or the first market is round-over, but still goes on to set the header, the wallet
	 * line, and the hand's two hole cards and description. The cards are read from getGameData
	 * using the same index as the selection.
	 */
	private void updateDialog(Dialog dialog, int handNumber, boolean isBack) {
		ChannelSnapshot channelSnapshot = ((AppState) mActivity.getApplication()).getChannelSnapshot();
		
		if (channelSnapshot != null && dialog != null) {
			if((channelSnapshot.getGame() == null) || (channelSnapshot.getGame().getMarkets() == null) || 
					(channelSnapshot.getGame().getMarkets().get(0) == null) || 
					("SUSPENDED_GAME_ROUND_OVER".equals(channelSnapshot.getGame().getMarkets().get(0).getStatus()))) {
				dialog.dismiss();
			}
			
			if(isBack){
				((TextView) dialog.findViewById(R.id.bet_dialog_header_title_label)).setText(getString(R.string.place_bet, "Back", (handNumber+1)));
			} else {
				((TextView) dialog.findViewById(R.id.bet_dialog_header_title_label)).setText(getString(R.string.place_bet, "Lay", (handNumber+1)));
			}
			
			((TextView) dialog.findViewById(R.id.bet_dialog_header_title_wallet_label)).setText(getString(R.string.bet_dialog_header_title_wallet, (accountCurrency.getSymbol() + availiableToBetBalance)));
			
			if((channelSnapshot.getGame() != null) && (channelSnapshot.getGame().getMarkets() != null) && 
					(channelSnapshot.getGame().getMarkets().get(0) != null) && 
						(channelSnapshot.getGame().getMarkets().get(0).getSelections() != null) &&
							(channelSnapshot.getGame().getMarkets().get(0).getSelections().get(handNumber) != null)){
				
				ExtendedImageView cardOne = (ExtendedImageView) dialog.findViewById(R.id.bet_dialog_card_one);
				ExtendedImageView cardTwo = (ExtendedImageView) dialog.findViewById(R.id.bet_dialog_card_two);
				TextView handDescription = (TextView) dialog.findViewById(R.id.hand_description);
				
				// The card images come from the shared bitmap cache through getBitmapResource.
				int returnValue = UIUtils.getCardResource(channelSnapshot.getGame().getGameData().get(handNumber).getCards().get(0).getValue());
				if(cardOne.getResourceId() != returnValue) {
					cardOne.setImageBitmap(getBitmapResource(cardOne.getResources(), returnValue));
				}
				
				int secondReturnValue = UIUtils.getCardResource(channelSnapshot.getGame().getGameData().get(handNumber).getCards().get(1).getValue()); 
				if(cardTwo.getResourceId() != secondReturnValue) {
					cardTwo.setImageBitmap(getBitmapResource(cardOne.getResources(), secondReturnValue));
				}
				
				// Rewritten only when the text differs from the hand's description in the
				// snapshot.
				if( (handDescription != null) && (!handDescription.getText().toString().equals(channelSnapshot.getGame().getGameData().get(handNumber).getDescription())) ) {
					handDescription.setText(channelSnapshot.getGame().getGameData().get(handNumber).getDescription());
				}
			}
		}		
	}
		
	/**
	 * A logged-in user gets the back slip filled in for this hand; otherwise the PIN or password
	 * login screen opens, depending on prefs. The odds start at zero and take the hand's best back
	 * price when there is one, and lastOdds keeps that value for reset. show() comes before
	 * updateDialog, so a dismissal inside updateDialog closes the dialog that was just opened.
	 */
	private void backButtonPressed(int handBackButtonsNumber){
		if (((AppState) mActivity.getApplication()).getUsername() != null) {
	         selectedHand = handBackButtonsNumber;
	         NumberPicker oddsAmount = ((NumberPicker) backDialog.findViewById(R.id.bet_dialog_odds_amount));
			 oddsAmount.setCurrent(BigDecimal.ZERO);
			 ChannelSnapshot channelSnapshot = ((AppState) mActivity.getApplication()).getChannelSnapshot();
			 if(channelSnapshot != null && channelSnapshot.getGame() != null && (channelSnapshot.getGame().getMarkets().get(0) != null) &&
					 (channelSnapshot.getGame().getMarkets().get(0).getSelections().get(selectedHand) != null) &&
					 (channelSnapshot.getGame().getMarkets().get(0).getSelections().get(selectedHand).getBestAvailableToBackPrices() != null)) {
				oddsAmount.setCurrent(channelSnapshot.getGame().getMarkets().get(0).getSelections().get(selectedHand).getBestAvailableToBackPrices().get(0).getPrice());
			 }
			 lastOdds = oddsAmount.getCurrent();
			 NumberPicker stakeAmount = ((NumberPicker) backDialog.findViewById(R.id.bet_dialog_stake_amount));
			 stakeAmount.setCurrent(AppState.sAppState.getUserPrefs().getStakeSize(accountCurrency.getMinStake()));	
			 backDialog.show();
			 updateDialog(backDialog, handBackButtonsNumber, true);
			 updateHandStats(backDialog, BidType.BACK);
         } else {
	         if(AppState.sAppState.getUserPrefs().getPinLogin()){
		         Intent myIntent = new Intent(mActivity, PinLoginActivity.class);
		         startActivity(myIntent);
	         } else {
	        	 Intent myIntent = new Intent(mActivity, LoginActivity.class);
	        	 startActivity(myIntent);
	         }
         }
	}
	
	/**
	 * Back: liability = stake and profit = stake*(odds-1). Lay: liability = stake*(odds-1) and
	 * profit = stake. Stake 10 at odds 2.50 shows liability 10.00 and profit 15.00 for a back, and
	 * 15.00 and 10.00 for a lay. Any exception is caught and ignored, which leaves the previous
	 * texts in place.
	 */
	private void updateHandStats(Dialog dialog, BidType betType) {
		NumberPicker stakeAmount = ((NumberPicker) dialog.findViewById(R.id.bet_dialog_stake_amount));
    	NumberPicker oddsAmount = ((NumberPicker) dialog.findViewById(R.id.bet_dialog_odds_amount));
    	
    	try {
	    	if(stakeAmount != null && oddsAmount != null) {
		    	BigDecimal stake = stakeAmount.getCurrent();
		    	BigDecimal odds = oddsAmount.getCurrent();
		    	
		    	BigDecimal potential_liability = BigDecimal.ZERO;
		    	BigDecimal potential_profit = BigDecimal.ZERO;
		    	
		    	if(BidType.BACK.equals(betType)) {
		    		// Calculate profit and liability for back bet.
		    		potential_liability = stake;
		    		potential_profit = (stake.multiply(odds.subtract(BigDecimal.ONE)));
		    	} else { // Calculate profit and liability for lay bet.
		    		potential_liability = (stake.multiply(odds.subtract(BigDecimal.ONE)));
		    		potential_profit = stake;
		    	}
		    	
		    	// Apply rescale to values
		    	potential_liability = potential_liability.setScale(2, RoundingMode.DOWN);
		    	potential_profit = potential_profit.setScale(2, RoundingMode.DOWN);	    	
		    	odds = odds.setScale(2, RoundingMode.DOWN);
		    	// Extract text boxes
		    	TextView handLiability = (TextView) dialog.findViewById(R.id.hand_liability);
		    	TextView handProfit = (TextView) dialog.findViewById(R.id.hand_profit);
		    	TextView handOdds = (TextView) dialog.findViewById(R.id.hand_odds);
		    	// Set text values to text boxes.
		    	handLiability.setText(potential_liability.toString());
		    	handProfit.setText(potential_profit.toString());
		    	handOdds.setText(odds.toString());
	    	}
    	} catch(Exception e){
    		
    	}
	}
	
	// Called when a hand button is pressed.
			private void placeBetButtonPressedFromChips(int handButtonsNumber, final boolean isBack){
				// Chip bets skip the slip. The price is the hand's best back or lay price at the
				// moment of the tap, and the size is chipsStake. If that price list is null,
				// lastOdds keeps its earlier value. Without a snapshot, game or selection, the
				// method returns before it touches betInProgress.
				selectedHand = handButtonsNumber;
				
				
				ChannelSnapshot channelSnapshot = ((AppState) mActivity.getApplication()).getChannelSnapshot();
				if(channelSnapshot != null && channelSnapshot.getGame() != null &&(channelSnapshot.getGame().getMarkets().get(0) != null) &&
						 (channelSnapshot.getGame().getMarkets().get(0).getSelections().get(selectedHand) != null) ) {
					if(isBack){
						if(channelSnapshot.getGame().getMarkets().get(0).getSelections().get(selectedHand).getBestAvailableToBackPrices() != null) {
							lastOdds = channelSnapshot.getGame().getMarkets().get(0).getSelections().get(selectedHand).getBestAvailableToBackPrices().get(0).getPrice();
						} 
					} else {
						if(channelSnapshot.getGame().getMarkets().get(0).getSelections().get(selectedHand).getBestAvailableToLayPrices() != null){
							lastOdds = channelSnapshot.getGame().getMarkets().get(0).getSelections().get(selectedHand).getBestAvailableToLayPrices().get(0).getPrice();
						} 
					}
				} else {
					return;
				}
				
				
				// Only one bet can be in flight. Here only the No button or a cancel of the
				// confirmation clears the flag; once the order is sent, it stays set.
				if(!betInProgress){
					betInProgress = true;	
					// Always true here, because of the check above.
					if(channelSnapshot != null) {
						final PostBetOrder betOrder = new PostBetOrder();
						Currency currency = channelSnapshot.getGame().getMarkets().get(0).getCurrency();
						long marketId = channelSnapshot.getGame().getMarkets().get(0).getId();
						 int roundNumber = channelSnapshot.getGame().getRound();
						 
						 long selectionId = channelSnapshot.getGame().getMarkets().get(0).getSelections().get(selectedHand).getId();
						
						betOrder.setCurrency(currency);
						betOrder.setMarketId(marketId);
						betOrder.setRound(roundNumber);
						List<BetPlace> betPlaces = new ArrayList<BetPlace>();
						BetPlace betPlace = new BetPlace();
						if ( isBack ) {
							betPlace.setBidType(BidType.BACK);
						} else {
							betPlace.setBidType(BidType.LAY);
						}
						 
						// lastOdds was just set from the live snapshot, unless the price list was
						// null.
						betPlace.setPrice(lastOdds);
						betPlace.setSize(chipsStake);
						betPlace.setSelectionId(selectionId);
						betPlaces.add(betPlace);
						betOrder.setBetPlace(betPlaces);
						
						// Log bet placed using chips to Flurry.
						if(!(AppState.DEV_MODE)) {
							Map<String, String> flurryMap = Maps.newHashMap();
							flurryMap.put("Hand Number", String.valueOf(selectedHand+1));
							BigDecimal betAmount = betPlace.getSize();
							betAmount = betAmount.setScale(0, RoundingMode.FLOOR);
							flurryMap.put("Bet Size", betAmount.toString());
							flurryMap.put("Bet Type", betPlace.getBidType().getValue());
							flurryMap.put("Round Number", String.valueOf(roundNumber));
							FlurryAgent.onEvent("Bet Placed using chips", flurryMap);
							// Log bet placed using chips to AdX.
							AdXConnect.getAdXConnectEventInstance(mActivity, "place_bet", "", "");
						}
						
						// Add accountId to Flurry if applicable
						if(!(AppState.DEV_MODE)) {
							if(AppState.sAppState.getAccountId() != null) {
								Map<String, String> flurryMapAcc = Maps.newHashMap();
								flurryMapAcc.put("accountId", AppState.sAppState.getAccountId());
								FlurryAgent.onEvent("Bet placed using chips - account", flurryMapAcc);
							}
						}
						
						// Same confirm-or-send split as the slip's place-bet button, with the
						// order size taken from chipsStake.
						if(AppState.sAppState.getUserPrefs().getConfirmBetPlacement()){
							errorDialog = new AlertDialog.Builder(mActivity).create();
							String roundText = UIUtils.getRoundName(roundNumber, mActivity);
							errorDialog.setTitle(getString(R.string.place_bet, (selectedHand+1), roundText));
							if(isBack){
								errorDialog.setMessage("Do you wish to place a " + BidType.BACK.getValue() + " bet on hand " + (selectedHand+1) + " for " + currency.getSymbol() + betPlace.getSize() + " at " + betPlace.getPrice() + " odds?");
							} else {		
								errorDialog.setMessage("Do you wish to place a " + BidType.LAY.getValue() + " bet on hand " + (selectedHand+1) + " for " + currency.getSymbol() + betPlace.getSize() + " at " + betPlace.getPrice() + " odds?");								
							}
							
							errorDialog.setIcon(android.R.drawable.ic_dialog_alert);
							DialogInterface.OnClickListener clickActionYes = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									betMatchedCheck = true;
									
									Intent serviceIntent = new Intent("android.intent.action.SYNC", null, mActivity, com.valtero.texasholdem.service.QueryService.class);
										        	
									serviceIntent.putExtra("com.valtero.nativeapp.service.STATUS_RECEIVER", AppState.sAppState.mReceiver );
									serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_TYPE", ResponseBetOrder.CONTENT_TYPE);
									serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_URL_EXTENSION", ResponseBetOrder.CONTENT_URI);
									// The hosting activity must be a ValteroFragmentActivity.
									// Otherwise this cast throws ClassCastException.
									serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_ID", ((ValteroActivities.ValteroFragmentActivity)mActivity).activityId);
									serviceIntent.putExtra("com.valtero.nativeapp.service.QUERY_POST_BODY", betOrder.toXml());
									mActivity.startService(serviceIntent);
									
							        dialog.dismiss();		            
							        betInProgressDialog.show();
								}
							};
							DialogInterface.OnClickListener clickActionNo = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									betInProgress = false;
									dialog.dismiss();
								}
							};
							errorDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mActivity.getString(R.string.no), clickActionNo);
							errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, mActivity.getString(R.string.yes), clickActionYes);
							errorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									betInProgress = false;
								}
							});
							errorDialog.show();
						} else {
							betMatchedCheck = true;
							Intent serviceIntent = new Intent("android.intent.action.SYNC", null, mActivity, com.valtero.texasholdem.service.QueryService.class);
					        	
							serviceIntent.putExtra("com.valtero.nativeapp.service.STATUS_RECEIVER", AppState.sAppState.mReceiver );
							serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_TYPE", ResponseBetOrder.CONTENT_TYPE);
							serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_URL_EXTENSION", ResponseBetOrder.CONTENT_URI);
							serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_ID", ((ValteroActivities.ValteroFragmentActivity)mActivity).activityId);
							serviceIntent.putExtra("com.valtero.nativeapp.service.QUERY_POST_BODY", betOrder.toXml());
							mActivity.startService(serviceIntent);
							
							betInProgressDialog.show();
						}
					}					
				}
			}	
	
	/**
	 * Id of the ongoing notification. showOnGoingNotification posts under it, and onDestroy and
	 * the two quit paths cancel it.
	 */
	private static final int NOTIFY_ID = 16343;

/**
 * Does the same as backButtonPressed, but for the lay slip and the best lay price.
 */
private void layButtonPressed(int handLayButtonsNumber) {
    if (((AppState) mActivity.getApplication()).getUsername() != null) {
        selectedHand = handLayButtonsNumber;
        NumberPicker oddsAmount = (NumberPicker) layDialog.findViewById(R.id.bet_dialog_odds_amount);
        oddsAmount.setCurrent(BigDecimal.ZERO);
        ChannelSnapshot channelSnapshot = ((AppState) mActivity.getApplication()).getChannelSnapshot();
        // preset the odds with the best available lay price of the selected hand
        if (channelSnapshot != null && channelSnapshot.getGame() != null && channelSnapshot.getGame().getMarkets().get(0) != null
                && channelSnapshot.getGame().getMarkets().get(0).getSelections().get(selectedHand) != null
                && channelSnapshot.getGame().getMarkets().get(0).getSelections()
                        .get(selectedHand).getBestAvailableToLayPrices() != null) {
            oddsAmount.setCurrent(channelSnapshot.getGame().getMarkets().get(0)
                    .getSelections().get(selectedHand).getBestAvailableToLayPrices().get(0).getPrice());
        }
        lastOdds = oddsAmount.getCurrent();
        NumberPicker stakeAmount = (NumberPicker) layDialog.findViewById(R.id.bet_dialog_stake_amount);
        stakeAmount.setCurrent(AppState.sAppState.getUserPrefs().getStakeSize(accountCurrency.getMinStake()));
        layDialog.show();
        updateDialog(layDialog, handLayButtonsNumber, false);
        updateHandStats(layDialog, BidType.LAY);
    } else if (AppState.sAppState.getUserPrefs().getPinLogin()) {
        Intent myIntent = new Intent(mActivity, PinLoginActivity.class);
        startActivity(myIntent);
    } else {
        Intent myIntent = new Intent(mActivity, LoginActivity.class);
        startActivity(myIntent);
    }
}

/**
 * Shows the loading spinner if none is showing, refreshes the title bar, rebinds the chips by
 * login state, starts SnapShotService and, when needed, the reality-check service, and closes the
 * stake bar. If the session has run too long, credentials are cleared and the main activity
 * restarts with RELOAD_APP, which onActivityCreated turns into the session-expired alert.
 */
@Override
public void onResume() {
    super.onResume();
    // The spinner closes when updateUI sees a usable or failed snapshot, or in onPause.
    if (progressDialog == null || !progressDialog.isShowing()) {
        if(isAdded()) {
            progressDialog = new CustomProgressDialog(mActivity, mActivity);
            progressDialog.setMessage(getString(R.string.loading_game));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    // The cast requires the host to expose activityId; it is the id sent with every query.
    setTitleBar(mActivity, AppState.sAppState, ((ValteroActivities.ValteroFragmentActivity)mActivity).activityId,
            mFragmentView);
    if(AppState.sAppState.getUsername() != null) {
        // Logged-in users: the first chip tap opens the bar with that chip's value, and each later
        // tap adds to it, so tapping 5 then 10 shows 15. Taps are ignored while bettingLocked is
        // set.
        View.OnClickListener clickListenerChips = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!bettingLocked) {
                    if(mChipsStakeContainer.getVisibility() == View.VISIBLE) {
                        // Long.valueOf parses the label, so only whole-number chip labels can be
                        // added.
                        chipsStake = chipsStake.add(BigDecimal.valueOf(Long.valueOf(((Button) v).getText().toString())));
                        mTextViewChipsStake.setText(accountCurrency.getSymbol() + chipsStake);
                    } else {
                        mChipsStakeContainer.setVisibility(View.VISIBLE);
                        mTextViewChipsStake.setText(accountCurrency.getSymbol() + ((Button) v).getText());
                        chipsStake = BigDecimal.valueOf(Long.valueOf(((Button) v).getText().toString()));
                    }
                    mCloseChipsButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mChipsStakeContainer.setVisibility(View.GONE);
                            chipsStake = BigDecimal.ZERO;
                        }
                    });
                }
            }
        };
        mButonChipRed.setOnClickListener(clickListenerChips);
        mButonChipYellow.setOnClickListener(clickListenerChips);
        mButonChipGreen.setOnClickListener(clickListenerChips);
        mButonChipBlue.setOnClickListener(clickListenerChips);
    } else {
        // Guests: a chip tap opens the PIN or password login screen instead.
        View.OnClickListener clickListenerChips = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AppState.sAppState.getUserPrefs().getPinLogin()) {
                    startActivity(new Intent(mActivity, PinLoginActivity.class));
                } else {
                    startActivity(new Intent(mActivity, LoginActivity.class));
                }
            }
        };
        mButonChipRed.setOnClickListener(clickListenerChips);
        mButonChipYellow.setOnClickListener(clickListenerChips);
        mButonChipGreen.setOnClickListener(clickListenerChips);
        mButonChipBlue.setOnClickListener(clickListenerChips);
    }
    // A timer already expired on resume shows the reality-check popup at once.
    if(AppState.sAppState.isRealitySessionStarted() && isTimerExpired()) {
        showRealityCheckPopup(AppState.sAppState.getRealityCheckTimer());
    }
    // Starts the reality-check service once per session, and not while the timer is disabled.
    // onPause stops it and clears the started flag.
    if(!AppState.sAppState.isRealityCheckServiceStarted() && AppState.sAppState.isRealitySessionStarted() && !isTimerDisabled()) {
        mActivity.startService(new Intent(mActivity, RealityCheckService.class));
        AppState.sAppState.setRealityCheckServiceStarted(true);
    }
    // The guard stops a second start while the service is already running for this fragment.
    if(!isServiceStarted) {
        mActivity.startService(new Intent(mActivity, SnapShotService.class));
        isServiceStarted = true;
    }
    // Any stake collected before the pause is dropped.
    mChipsStakeContainer.setVisibility(View.GONE);
    chipsStake = BigDecimal.ZERO;
    if (AppState.sAppState.getUserPrefs().getChipsEnabled()) {
        mRelativeLayoutChips.setVisibility(View.VISIBLE);
        initializeChips();
    } else {
        mRelativeLayoutChips.setVisibility(View.GONE);
    }
    if(AppState.sAppState.isSessionTimeExceeded()) {
        Utils.clearUserCredentials(mActivity);
        Intent reloadEngine = new Intent(mActivity, MainFragmentActivity.class);
        reloadEngine.putExtra(AppState.RELOAD_APP, true);
        startActivity(reloadEngine);
        mActivity.finish();
    } else {
        // The session clock restarts only when the session is still within its time.
        AppState.sAppState.resetStartTime();
    }
    if (!AppState.DEV_MODE
            && AppState.sAppState.getAccountId() != null) {
        Map<String, String> flurryMap = Maps.newHashMap();
        flurryMap.put("accountId", AppState.sAppState.getAccountId());
        FlurryAgent.onEvent("App opened", flurryMap);
    }

    // Shows the P/L container (INVISIBLE when off) and the liquidity labels (GONE when off)
    // according to the current prefs.
    checkPAndL();
    showOnGoingNotification();
}

private void checkPAndL() {
    for (PlayHand playingHand : playingHands) {
        playingHand.getPAndLContainer().setVisibility(AppState.sAppState.getUserPrefs().getShowPL() ? View.VISIBLE : View.INVISIBLE);
        playingHand.getBackAmount().setVisibility(AppState.sAppState.getUserPrefs().getShowLiquidity() ? View.VISIBLE : View.GONE);
        playingHand.getLayAmount().setVisibility(AppState.sAppState.getUserPrefs().getShowLiquidity() ? View.VISIBLE : View.GONE);
    }
}

      /**
       * True as soon as any hand shows its win overlay. It reads the overlays as they stand; in
       * updateUI that is before handleHandFinalResult runs for the current snapshot.
       */
      private boolean aWinnerExists() {
          boolean winnerExists = false;
          for (PlayHand playHand : playingHands) {
              if (playHand.getWinOverlay().getVisibility() == View.VISIBLE) {
                  winnerExists = true;
                  break;
              }
          }
          return winnerExists;
      }

/**
 * Unlike checkPAndL, this sets the P/L text view itself rather than its container.
 */
private void setViewsToDefaultStates() {
    for (PlayHand playingHand : playingHands) {
        if(!AppState.sAppState.getUserPrefs().getShowLiquidity()) {
            playingHand.getBackAmount().setVisibility(View.GONE);
            playingHand.getLayAmount().setVisibility(View.GONE);
        } else {
            playingHand.getBackAmount().setVisibility(View.VISIBLE);
            playingHand.getLayAmount().setVisibility(View.VISIBLE);
        }
        if(!AppState.sAppState.getUserPrefs().getShowPL()) {
            playingHand.getPAndL().setVisibility(View.INVISIBLE);
        } else {
            playingHand.getPAndL().setVisibility(View.VISIBLE);
        }
    }
}

/**
 * Stops SnapShotService and the reality-check service, and closes the reality popup and the
 * loading spinner. onResume starts the services again.
 */
@Override
public void onPause() {
    super.onPause();
    if (isServiceStarted) {
        mActivity.stopService(new Intent(mActivity, SnapShotService.class));
        isServiceStarted = false;
    }
    stopRealityCheckService();
    if(AppState.sAppState.isRealityCheckPopupPresent()) {
        dismissRealityDialog();
    }
    if(progressDialog != null) {
        progressDialog.dismiss();
    }

}

/**
 * Removes the notification posted in onResume before the fragment goes.
 */
@Override
public void onDestroy() {
    NotificationManager mNotificationManager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
    mNotificationManager.cancel(NOTIFY_ID);
    super.onDestroy();
}

/**
 * Cancelling and then notifying with the same id replaces any earlier notification. Tapping it
 * opens NotificationActivity, and FLAG_UPDATE_CURRENT updates the PendingIntent for request code 0
 * in place.
 */
private void showOnGoingNotification() {
    NotificationManager mNotificationManager =
            (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);

    NotificationCompat.Builder mBuilder =
            new NotificationCompat.Builder(mActivity)
                    .setSmallIcon(R.drawable.icon)
                    .setContentTitle(mActivity.getResources().getString(R.string.app_name))
                    .setContentText(getString(R.string.app_running));


    Intent resultIntent = new Intent(mActivity, NotificationActivity.class);
    PendingIntent resultPendingIntent = PendingIntent.getActivity(
            mActivity,
            0,
            resultIntent,
            PendingIntent.FLAG_UPDATE_CURRENT
    );
    mBuilder.setContentIntent(resultPendingIntent);
    mNotificationManager.cancel(NOTIFY_ID);
    mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
}

	/**
	 * process result.
	 *
	 * @param resultCode
	 *            .
	 * @param resultData
	 *            parcels.
	 */
	public void processResult(int resultCode, Bundle resultData) {
		// Routes QueryService results. On error, a failed bet order clears betInProgress and shows
		// bet failed; other errors are counted, and a retry-or-quit alert follows at the limit. On
		// success, funds results update the header and the low-funds check, bet snapshots drive
		// the bet confirmation, the bets table and the cashout offer, and bet-order results start
		// follow-up queries.
		switch (resultCode) {
		case QueryService.STATUS_ERROR: {
			// error status
			String intentReturnType;
			// A null resultData throws NullPointerException here. It is caught and logged, and
			// break leaves the switch.
			try {
				intentReturnType = resultData.getString("com.valtero.nativeapp.service.EXTRA_STATUS_TYPE");
			} catch (NullPointerException e) {
				// usually no network error
				BLog.e(this.getClass(), "No results found, probably network issues", e);
				break;
			}
			if (ResponseBetOrder.CONTENT_TYPE.equals(intentReturnType)) {
				betInProgress = false;
				betInProgressDialog.dismiss();
				errorDialog = new AlertDialog.Builder(mActivity).create();
				errorDialog.setTitle(R.string.sync_error_title);
				errorDialog.setMessage(getString(R.string.bet_failed_message));
				errorDialog.setIcon(android.R.drawable.ic_dialog_alert);
				DialogInterface.OnClickListener clickActionOk = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				};
				errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, mActivity.getString(R.string.ok), clickActionOk);
				errorDialog.setCancelable(false);
				// Closes the loading spinner too, so the error is not hidden behind it.
				progressDialog.dismiss();
				errorDialog.show();
			} else {
				// Counted only when no other error dialog is up, so failures while an alert is
				// open are not counted.
				if (!errorDialog.isShowing()) {
					BLog.i(this.getClass(), "Failure happened adding to the error count" + failedQueries);

					// The count restarts when the time since the first failure has a minute field
					// above 2 or an hour field of 2 or more; otherwise it grows. With
					// maxFailedQueries at 3, the third failure inside one window shows the dialog
					// and sets the count back to 0.
					Calendar difference = Utils.getDifferenceOfCalendars(Calendar.getInstance(), initialFailureTime);
					if (difference.get(Calendar.MINUTE) > 2 || difference.get(Calendar.HOUR) >= 2) {
						initialFailureTime = Calendar.getInstance();
						failedQueries = 0;
					} else {
						failedQueries++;
					}
					if (failedQueries >= maxFailedQueries) {
						failedQueries = 0;
						errorDialog = new AlertDialog.Builder(mActivity).create();
						errorDialog.setTitle(R.string.sync_error_title);
						errorDialog.setMessage(getString(R.string.sync_error_retry));
						errorDialog.setIcon(android.R.drawable.ic_dialog_alert);
						DialogInterface.OnClickListener clickActionRetry = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Retry only shows the loading spinner again; the next snapshot
								// closes it.
								progressDialog.show();
							}
						};
						DialogInterface.OnClickListener clickActionQuit = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								mActivity.finish();

							}
						};
						errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, mActivity.getString(R.string.retry),
								clickActionRetry);
						errorDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mActivity.getString(R.string.quit), clickActionQuit);
						errorDialog.setCancelable(false);
						progressDialog.dismiss();
						errorDialog.show();
					}
				}
			}

			break;

		}
		case QueryService.STATUS_FINISHED:
			// finished status
			failedQueries = 0;

			String intentReturnType;
			try {
				intentReturnType = resultData.getString("com.valtero.nativeapp.service.EXTRA_STATUS_TYPE");
			} catch (NullPointerException e) {
				// usually no network error
				BLog.e(this.getClass(), "No results found, probably network issues", e);
				break;
			}

			BLog.i(mActivity.getClass(), "STATUS_FINISHED: " + intentReturnType);

			// With a positive bonus, the negated exposure is charged to the bonus first and any
			// excess to the games balance. Bonus 5 and exposure 8 gives an excess of 3, so games
			// shows balance-3 and bonus shows 0. Bonus 5 and exposure 2 shows the full balance
			// with bonus 3. Without a positive bonus, games shows available-to-bet minus the
			// bonus.
			if (GamesAccountFunds.CONTENT_TYPE.equals(intentReturnType)) {
				GamesAccountFunds accountFunds = new GamesAccountFunds(resultData);
				if (!(accountFunds.getValteroGamesBonusBalance() == null || accountFunds.isFailure())) {
					if (accountFunds.getValteroGamesBonusBalance().compareTo(BigDecimal.ZERO) > 0) {
						// A reported exposure of -8 becomes 8 here.
						BigDecimal exposure = accountFunds.getCurrentExposure().multiply(new BigDecimal(-1));
						if (exposure.compareTo(accountFunds.getValteroGamesBonusBalance()) > 0) {
							BigDecimal excessToTakeFromGames = exposure.subtract(accountFunds.getValteroGamesBonusBalance());
							setTitleBarGamesAccountFunds(mActivity, accountFunds.getValteroGamesBalance().subtract(excessToTakeFromGames),
									accountFunds.getCurrency());
							setTitleBarBonusAccountFunds(mActivity, BigDecimal.ZERO, accountFunds.getCurrency());
							walletGames = accountFunds.getValteroGamesBalance().subtract(excessToTakeFromGames);
						} else {
							setTitleBarGamesAccountFunds(mActivity, accountFunds.getValteroGamesBalance(), accountFunds.getCurrency());
							setTitleBarBonusAccountFunds(mActivity, accountFunds.getValteroGamesBonusBalance().subtract(exposure),
									accountFunds.getCurrency());
							walletGames = accountFunds.getValteroGamesBalance();
						}
					} else {
						setTitleBarGamesAccountFunds(mActivity, accountFunds.getAvailableToBetBalance().subtract(accountFunds.getValteroGamesBonusBalance()),
								accountFunds.getCurrency());
						setTitleBarBonusAccountFunds(mActivity, accountFunds.getValteroGamesBonusBalance(), accountFunds.getCurrency());
						walletGames = accountFunds.getAvailableToBetBalance().subtract(accountFunds.getValteroGamesBonusBalance());
					}
					walletGamesUpdated = true;

					// The max chip reads this value as the balance that can be staked.
					availiableToBetBalance = accountFunds.getAvailableToBetBalance();
					// A change of currency rebuilds both slips, so their symbols and minimum
					// stakes follow the new currency.
					if (!accountCurrency.equals(accountFunds.getCurrency())) {
						accountCurrency = accountFunds.getCurrency();
						// remember the selected currency
						((AppState) mActivity.getApplication()).setSelectedCurrency(accountFunds.getCurrency());
						backDialog = initialBetSlip(true);
						layDialog = initialBetSlip(false);
					}
					// Low funds means a games wallet under 2. The alert needs both wallets to have
					// reported, and LOW_FUNDS_SHOWED is static, so the alert appears only once
					// while the class stays loaded.
					if (walletGames.compareTo(BigDecimal.valueOf(2)) < 0 && !LOW_FUNDS_SHOWED) {
						if (walletGamesUpdated && walletMainUpdated) {
							showLowFundsMessage();
						}

					}
				}
				break;
			} else if (MainAccountFunds.CONTENT_TYPE.equals(intentReturnType)) {
				// Main funds feed the header and walletMain, which chooses the low-funds button.
				MainAccountFunds accountFunds = new MainAccountFunds(resultData);
				if (!(accountFunds.getAvailableToTransferIn() == null || accountFunds.isFailure())) {
					setTitleBarMainAccountFunds(mActivity, accountFunds.getAvailableToTransferIn(), accountFunds.getCurrency());
					walletMain = accountFunds.getAvailableToTransferIn();
					walletMainUpdated = true;
					if (walletGames.compareTo(BigDecimal.valueOf(2)) < 0 && !LOW_FUNDS_SHOWED) {
						if (walletGamesUpdated && walletMainUpdated) {
							showLowFundsMessage();
						}

					}
				}
			} else if (BetSnapshot.CONTENT_TYPE.equals(intentReturnType)) {
				BetSnapshot betSnapshot = resultData.getParcelable("betSnapshot");
				if (!betSnapshot.isFailure()) {
					ChannelSnapshot channelSnapshot = ((AppState) mActivity.getApplication()).getChannelSnapshot();

					// A bet confirmation: after a successful order with betMatchedCheck set,
					// processResult asks for Active bets, and the order result has already cleared
					// betInProgress. Any other snapshot goes to the bets table.
					if (!betInProgress && betMatchedCheck && "Active".equals(betSnapshot.getBetStatus())) {
						betInProgressDialog.dismiss();
						betMatchedCheck = false;
						errorDialog = new AlertDialog.Builder(mActivity).create();
						errorDialog.setIcon(android.R.drawable.ic_dialog_alert);
						DialogInterface.OnClickListener clickActionOk = new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int which) {
								dialog.dismiss();
								mChipsStakeContainer.setVisibility(View.GONE);
								chipsStake = BigDecimal.ZERO;
								if (backDialog != null && backDialog.isShowing()) {
									backDialog.dismiss();
								}
								if (layDialog != null && layDialog.isShowing()) {
									layDialog.dismiss();
								}

							}
						};
						errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, mActivity.getString(R.string.ok), clickActionOk);
						errorDialog.setCancelable(false);
						errorDialog.setTitle(R.string.bet_order_success);

						// Items whose id matches betId decide the message. A matched item sets
						// fullyUnmatched to 0, and an unmatched item sets partialExist and sets
						// fullyUnmatched to 1 unless a 0 was already there. Only unmatched items
						// give fully unmatched, a mix gives partial, and all matched or none found
						// gives success.
						boolean partialExist = false;
						int fullyUnmatched = -1;
						if (!(betSnapshot.getBetSnapshotItems() == null || betSnapshot.getBetSnapshotItems().size() == 0)) {
							for (int i = 0; i < betSnapshot.getBetSnapshotItems().size(); i++) {
								if (betSnapshot.getBetSnapshotItems().get(i).getBetId() == betId) {
									if (betSnapshot.getBetSnapshotItems().get(i).getMatchedDate() == null) {
										partialExist = true;
										if (fullyUnmatched != 0) {
											fullyUnmatched = 1;
										}
									} else {
										fullyUnmatched = 0;
									}
								}
							}
						}

						if (fullyUnmatched == 1) {
							errorDialog.setMessage(getString(R.string.bet_order_fully_unmatched));
						} else if (partialExist) {
							errorDialog.setMessage(getString(R.string.bet_order_success_but_partial));
						} else {
							errorDialog.setMessage(getString(R.string.bet_order_successful));
						}
						errorDialog.show();
					} else {

						// Rebuilds only when a tab tap or a round change asked for it. The flag is
						// cleared first, so later snapshots leave the table alone.
						if (currentBetsUpdatePressed) {
							currentBetsUpdatePressed = false;
							mBetsLoadingContainer.setVisibility(View.GONE);
							mCurrentBetsContainer.setVisibility(View.VISIBLE);
							((ViewGroup) mCurrentBetsContainer).removeAllViews();
							LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							// inflate the current bets table
							TableLayout currentBetsTable = (TableLayout) inflater.inflate(R.layout.current_bets_table, null);
							if (!(betSnapshot.getBetSnapshotItems() == null || betSnapshot.getBetSnapshotItems().size() <= 0)) {

								// The matched tab keeps items with a non-zero matched price; the
								// unmatched tab keeps items whose matched price is null or zero.
								// The snapshot's list is replaced with the filtered one.
								List<BetSnapshotItem> filteredBetSnapshotItems = new ArrayList<BetSnapshotItem>();
								int i = 0;
								while (i < betSnapshot.getBetSnapshotItems().size()) {
									if (mCurrentBetsMatchedButton.isSelected() && betSnapshot.getBetSnapshotItems().get(i).getPriceMatched() != null
											&& betSnapshot.getBetSnapshotItems().get(i).getPriceMatched().compareTo(BigDecimal.ZERO) != 0) {
										filteredBetSnapshotItems.add(betSnapshot.getBetSnapshotItems().get(i));
									} else if (mCurrentBetsUnMatchedButton.isSelected()
											&& ((betSnapshot.getBetSnapshotItems().get(i).getPriceMatched() != null
													&& betSnapshot.getBetSnapshotItems().get(i).getPriceMatched().compareTo(BigDecimal.ZERO) == 0) || betSnapshot
													.getBetSnapshotItems().get(i).getPriceMatched() == null)) {
										filteredBetSnapshotItems.add(betSnapshot.getBetSnapshotItems().get(i));
									}
									i++;
								}
								betSnapshot.setBetSnapshotItems(filteredBetSnapshotItems);
							}

							if (!(betSnapshot.getBetSnapshotItems() == null || betSnapshot.getBetSnapshotItems().size() <= 0)) {
								for (int i = 0; i < betSnapshot.getBetSnapshotItems().size(); i++) {

									// The first row uses the top style and the last row the bottom
									// style; a single row gets the top style.
									TableRow tr = new TableRow(mActivity);
									if (i == 0) {
										tr = (TableRow) inflater.inflate(R.layout.current_bets_table_row_top, null);
									} else if (i == betSnapshot.getBetSnapshotItems().size() - 1) {
										tr = (TableRow) inflater.inflate(R.layout.current_bets_table_row_bottom, null);
									} else {
										tr = (TableRow) inflater.inflate(R.layout.current_bets_table_row, null);
									}
									TextView currentBetsBetType = (TextView) tr.findViewById(R.id.current_bets_bet_type);
									currentBetsBetType.setText(betSnapshot.getBetSnapshotItems().get(i).getBidType().getFormattedValue());
									TextView currentBetsBet = (TextView) tr.findViewById(R.id.current_bets_bet);
									currentBetsBet.setText(betSnapshot.getBetSnapshotItems().get(i).getFormattedBet(betSnapshot.getCurrency()));

									// Matched bets cannot be cancelled from here, so their delete
									// button is hidden.
									if (mCurrentBetsMatchedButton.isSelected()) {
										tr.findViewById(R.id.current_bets_delete_bet).setVisibility(View.INVISIBLE);
									} else {

										// Captured for this row's listener. This local hides the
										// betId field, which is left unchanged.
										final long betId = betSnapshot.getBetSnapshotItems().get(i).getBetId();
										Button deleteBet = (Button) tr.findViewById(R.id.current_bets_delete_bet);

										deleteBet.setOnClickListener(new View.OnClickListener() {
											public void onClick(View arg0) {
												ChannelSnapshot channelSnapshot = ((AppState) mActivity.getApplication()).getChannelSnapshot();
												// Uses the first market's currency and id and the
												// current round. Nothing is sent without a channel
												// snapshot and its game.
												if (channelSnapshot != null && channelSnapshot.getGame() != null) {
													PostBetOrder betOrder = new PostBetOrder();
													Currency currency = channelSnapshot.getGame().getMarkets().get(0).getCurrency();
													long marketId = channelSnapshot.getGame().getMarkets().get(0).getId();
													int roundNumber = channelSnapshot.getGame().getRound();
													betOrder.setCurrency(currency);
													betOrder.setMarketId(marketId);
													betOrder.setRound(roundNumber);
													List<BetCancel> betsToCancel = new ArrayList<BetCancel>();
													BetCancel betCancel = new BetCancel();
													betCancel.setBetId(betId);
													betsToCancel.add(betCancel);
													betOrder.setBetCancel(betsToCancel);
													// After the order result, cancelBetPressed makes the
													// follow-up query ask for Unmatched bets, unless
													// betMatchedCheck is still set.
													cancelBetPressed = true;
													Intent serviceIntent = new Intent("android.intent.action.SYNC",
															null, mActivity, QueryService.class);
													serviceIntent.putExtra("com.valtero.nativeapp.service.STATUS_RECEIVER", AppState.sAppState.mReceiver);
													serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_TYPE",
															ResponseBetOrder.CONTENT_TYPE);
													serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_URL_EXTENSION",
															ResponseBetOrder.CONTENT_URI);
													serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_ID",
															((ValteroActivities.ValteroFragmentActivity) mActivity).activityId);
													serviceIntent.putExtra("com.valtero.nativeapp.service.QUERY_POST_BODY", betOrder.toXml());

													mActivity.startService(serviceIntent);

												}
											}
										});

									}
									currentBetsTable.addView(tr);
								}
							} else {
								TableRow tr = new TableRow(mActivity);
								tr.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT,
										WindowManager.LayoutParams.WRAP_CONTENT));

								// An empty filtered list shows a single placeholder row.
								TableRow currentBetsEmptyRow = (TableRow) inflater.inflate(R.layout.current_bets_table_row_empty, null);
								currentBetsTable.addView(currentBetsEmptyRow);

							}
							((ViewGroup) mCurrentBetsContainer).addView(currentBetsTable);
							mCurrentBetsContainer.invalidate();
						}
					}

					// Works on the same snapshot object: only items with a non-zero matched price
					// are kept, and checkForCashOut then decides whether to offer a cashout.
					if (AppState.CASHOUT) {
						if (channelSnapshot != null && channelSnapshot.getGame() != null
								&& channelSnapshot.getGame().getMarkets().get(0) != null) {
							if (!(betSnapshot.getBetSnapshotItems() == null || betSnapshot.getBetSnapshotItems().size() <= 0)) {

								List<BetSnapshotItem> filteredBetSnapshotItems = new ArrayList<BetSnapshotItem>();
								int i = 0;
								while (i < betSnapshot.getBetSnapshotItems().size()) {
									if (betSnapshot.getBetSnapshotItems().get(i).getPriceMatched() != null
											&& betSnapshot.getBetSnapshotItems().get(i).getPriceMatched().compareTo(BigDecimal.ZERO) != 0) {
										filteredBetSnapshotItems.add(betSnapshot.getBetSnapshotItems().get(i));
									}
									i++;
								}
								betSnapshot.setBetSnapshotItems(filteredBetSnapshotItems);
							}

							if (!(betSnapshot.getBetSnapshotItems() == null || betSnapshot.getBetSnapshotItems().size() <= 0)) {

								boolean cashoutSuccess = checkForCashOut(channelSnapshot.getGame().getMarkets().get(0),
										betSnapshot, channelSnapshot.getGame().getRound());

								if (cashoutSuccess) {

									// Texts and the click handler are set only when the bar is not
									// already showing. While it shows, checkForCashOut refreshes
									// the texts itself.
									if (linearLayoutCashout.getVisibility() != View.VISIBLE) {

										buttonCashout.setText(getString(R.string.cashout) + " " + accountCurrency.getSymbol() + cashOut.getTakeAmount());

										mFragmentView.findViewById(R.id.linearLayoutGameId).setVisibility(View.GONE);
										// currentLiability is the worst hand P/L and is negative
										// here, so negating it shows the loss as a positive
										// figure: -12.50 shows as 12.50.
										textViewLoss.setText(" " + accountCurrency.getSymbol()
												+ currentLiability.multiply(new BigDecimal("-1")).toString());
										if (cashOut.getProfitLoss().compareTo(BigDecimal.ZERO) < 0) {
											textViewProfit.setTextColor(mActivity.getResources().getColor(R.color.red));
										} else {
											textViewProfit.setTextColor(mActivity.getResources().getColor(R.color.pl_green));
										}
										textViewProfit.setText(" " + accountCurrency.getSymbol() + cashOut.getProfitLoss().toString());

										buttonCashout.setOnClickListener(new View.OnClickListener() {


											public void onClick(View v) {

												// Blocks a second tap until the bet-order result
												// clears cashoutInProgress.
												if (cashoutInProgress) {
													return;
												}
												cashoutInProgress = true;
												if (!AppState.DEV_MODE && cashOut != null && cashOut.getProfitLoss() != null) {
													Map<String, String> flurryMap = Maps.newHashMap();
													if (cashOut.getProfitLoss().compareTo(BigDecimal.ZERO) > 0) {
														flurryMap.put("positive profit", "true");
													} else {
														flurryMap.put("positive profit", "false");
													}

													FlurryAgent.onEvent("New Cashout Button Pressed ", flurryMap);
													AdXConnect.getAdXConnectEventInstance(mActivity, "cash out",
															"", "");
												}
												// Sends the cashout result down the same path as a
												// new bet, so a confirmation dialog follows.
												betMatchedCheck = true;
												PostBetOrder betOrder = new PostBetOrder();
												ChannelSnapshot channelSnapshot = ((AppState) mActivity.getApplication()).getChannelSnapshot();
												// The market id and round come from the snapshot at
												// tap time; the currency is the account currency.
												long marketId = channelSnapshot.getGame().getMarkets().get(0).getId();
												int roundNumber = channelSnapshot.getGame().getRound();
												betOrder.setCurrency(accountCurrency);
												betOrder.setMarketId(marketId);
												betOrder.setRound(roundNumber);
												betOrder.setBetPlace(cashOut.getBetPlaces());

												Intent serviceIntent = new Intent("android.intent.action.SYNC", null, mActivity,
														QueryService.class);
												serviceIntent.putExtra("com.valtero.nativeapp.service.STATUS_RECEIVER", AppState.sAppState.mReceiver);
												serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_TYPE",
														ResponseBetOrder.CONTENT_TYPE);
												serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_URL_EXTENSION",
														ResponseBetOrder.CONTENT_URI);
												serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_ID",
														((ValteroActivities.ValteroFragmentActivity) mActivity).activityId);
												serviceIntent.putExtra("com.valtero.nativeapp.service.QUERY_POST_BODY", betOrder.toXml());

												mActivity.startService(serviceIntent);
												// Blocks a new offer for the rest of this round.
												// checkForCashOut lifts the block once the round
												// moves on.
												canShowCashout = false;
												roundCashoutUsed = roundNumber;
												if (!AppState.DEV_MODE) {
													for (BetPlace bp : cashOut.getBetPlaces()) {
														Map<String, String> flurryMap = Maps.newHashMap();
														flurryMap.put("Hand Number",
																String.valueOf((selectedHand + 1)));
														flurryMap.put("Bet Size", bp.getSize().toString());
														flurryMap.put("Bet Type", bp.getBidType().getValue());
														flurryMap.put("Round Number", String.valueOf(roundNumber));
														FlurryAgent.onEvent("Bet Placed using Cashout", flurryMap);
													}
												}
												if (!AppState.DEV_MODE && AppState.sAppState.getAccountId() != null) {
													Map<String, String> flurryMap = Maps.newHashMap();
													flurryMap.put("accountId", AppState.sAppState.getAccountId());

													FlurryAgent.onEvent("Bet placed using Cashout - account", flurryMap);
												}

												// Hides the bar straight away; the game id row stays
												// hidden until the bar is closed elsewhere.
												linearLayoutCashout.setVisibility(View.GONE);
											}

										});


										linearLayoutCashout.startAnimation(fadeInAnimation);
										linearLayoutCashout.setVisibility(View.VISIBLE);
									}
								} else {

									// Any state other than INVISIBLE, including GONE, takes this
									// path.
									if (linearLayoutCashout.getVisibility() != View.INVISIBLE) {
										linearLayoutCashout.setVisibility(View.GONE);
										mFragmentView.findViewById(R.id.linearLayoutGameId).setVisibility(View.VISIBLE);
									}

								}

							}
						}
					}

				}

			}

			else if (ResponseBetOrder.CONTENT_TYPE.equals(intentReturnType)) {

				// Both guards are released as soon as any bet-order result arrives, whether it
				// succeeded or failed.
				betInProgress = false;
				cashoutInProgress = false;
				ResponseBetOrder responseBetOrder = resultData.getParcelable("responseBetOrder");
				if (!responseBetOrder.isFailure()) {
					// The first successful order starts the reality-check session, unless the
					// timer is disabled.
					if (!(AppState.sAppState.isRealityCheckServiceStarted()) && !isTimerDisabled()) {
						mActivity.startService(new Intent(mActivity, RealityCheckService.class));
						AppState.sAppState.setRealitySessionStarted(true);
						AppState.sAppState.setRealityCheckServiceStarted(true);
					}
					AppState.sAppState.resetStartTime();
					Intent serviceIntent = new Intent("android.intent.action.SYNC", null, mActivity, QueryService.class);
					BetSnapshot betSnapshot = new BetSnapshot();
					// Picks the follow-up query. After a new bet or cashout it asks for Active
					// bets and records the returned bet id (an id of 0 is ignored); after a cancel
					// it asks for Unmatched; otherwise for Matched.
					if (betMatchedCheck) {
						if (!(responseBetOrder.getBetPlacementResults() == null || responseBetOrder.getBetPlacementResults().get(0) == null)) {
							if (responseBetOrder.getBetPlacementResults().get(0).getBetId() != 0) {
								betId = responseBetOrder.getBetPlacementResults().get(0).getBetId();
							}
						}
						betSnapshot.setBetStatus("Active");
					} else if (cancelBetPressed) {
						betSnapshot.setBetStatus("Unmatched");
					} else {
						betSnapshot.setBetStatus("Matched");
					}
					serviceIntent.putExtra("com.valtero.nativeapp.service.STATUS_RECEIVER", AppState.sAppState.mReceiver);
					serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_TYPE", BetSnapshot.CONTENT_TYPE);
					serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_URL_EXTENSION", BetSnapshot.CONTENT_URI);
					serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_URL_END", betSnapshot.getUrlEnd(mActivity));
					serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_ID",
							((ValteroActivities.ValteroFragmentActivity) mActivity).activityId);

					mActivity.startService(serviceIntent);
					// The games funds are fetched again, since placing or cancelling changes the
					// balance available to bet.
					Intent gamesIntent = new Intent("android.intent.action.SYNC", null, mActivity, QueryService.class);
					gamesIntent.putExtra("com.valtero.nativeapp.service.STATUS_RECEIVER", AppState.sAppState.mReceiver);
					gamesIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_TYPE", GamesAccountFunds.CONTENT_TYPE);
					gamesIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_URL_EXTENSION", GamesAccountFunds.CONTENT_URI);
					gamesIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_ID",
							((ValteroActivities.ValteroFragmentActivity) mActivity).activityId);
					mActivity.startService(gamesIntent);
					errorDialog = new AlertDialog.Builder(mActivity).create();
					// Only a REMAINING_CANCELLED result gets a dialog here; placed bets are
					// confirmed later from the Active snapshot.
					if (responseBetOrder.getResultCode().equals(BetResult.REMAINING_CANCELLED)) {
						errorDialog.setMessage(getString(R.string.bet_cancel_successful));

						errorDialog.setTitle(R.string.bet_cancel_success);
						errorDialog.setIcon(android.R.drawable.ic_dialog_alert);
						DialogInterface.OnClickListener clickActionOk = new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int which) {
								dialog.dismiss();
							}
						};
						errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, mActivity.getString(R.string.ok), clickActionOk);
						errorDialog.setCancelable(false);
						errorDialog.show();
					}

					// Clicks whichever tab is selected, or the unmatched tab when matched is not
					// selected, so the bets table reloads after the order.
					RelativeLayout matchedBetsButton = (RelativeLayout) mFragmentView.findViewById(R.id.current_bets_matched_button);
					if (matchedBetsButton != null && mFragmentView.findViewById(R.id.current_bets_matched_button).isSelected()) {
						matchedBetsButton.performClick();
					} else {
						RelativeLayout unmatchedBetsButton = (RelativeLayout) mFragmentView.findViewById(R.id.current_bets_unmatched_button);
						if (unmatchedBetsButton != null) {
							unmatchedBetsButton.performClick();
						}
					}

				} else {
					// Clearing betMatchedCheck stops the next snapshot from being read as a
					// confirmation.
					betMatchedCheck = false;
					errorDialog = new AlertDialog.Builder(mActivity).create();
					errorDialog.setTitle(R.string.bet_failed);
					errorDialog.setMessage(responseBetOrder.getFullErrorDetails(mActivity));
					errorDialog.setIcon(android.R.drawable.ic_dialog_alert);
					DialogInterface.OnClickListener clickActionOk = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					};
					errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, mActivity.getString(R.string.ok), clickActionOk);

					DialogInterface.OnClickListener clickActionTransfer = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							Intent intent = new Intent(getActivity(), TransferFundsActivity.class);
							getActivity().startActivity(intent);
						}
					};

					// An error text that contains "exposure limit" adds a transfer-funds button.
					if (responseBetOrder.getFullErrorDetails(mActivity).contains("exposure limit")) {
						errorDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.transfer_funds), clickActionTransfer);
					}
					errorDialog.setCancelable(false);
					errorDialog.show();

					betInProgressDialog.dismiss();
				}
			}

			break;

		default:
			/* do nothing */
			break;
		}
	}

	/**
	 * is the reality check timer disabled.
	 *
	 * @return true false
	 */
	private boolean isTimerDisabled() {
	  // No timer counts as not disabled. The status is compared ignoring case.
	  RealityCheckTimer checkTimer = AppState.sAppState.getRealityCheckTimer();
	  return checkTimer == null ? false : "DISABLED".equalsIgnoreCase(checkTimer.getStatus());
	}

	/**
	 * is the reality check timer expired.
	 *
	 * @return true false
	 */
	private boolean isTimerExpired() {
		// No timer counts as not expired.
		RealityCheckTimer checkTimer = AppState.sAppState.getRealityCheckTimer();
		return checkTimer == null ? false : "EXPIRED".equalsIgnoreCase(checkTimer.getStatus());
	}

	/**
     * show the low funds message.
     */
	private void showLowFundsMessage() {

		// The flag is set first, so later funds results do not queue a second alert. Under 2 in
		// the main wallet offers a deposit; otherwise a transfer. The message format takes the
		// username and the currency symbol.
		LOW_FUNDS_SHOWED = true;
		DialogInterface.OnClickListener clickActionDeposit = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			    Intent intent = new Intent(mActivity, DepositActivity.class);
				startActivity(intent);
			}
		};
		DialogInterface.OnClickListener clickActionContinue = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
		DialogInterface.OnClickListener clickActionTransfer = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(mActivity, TransferFundsActivity.class);
				startActivity(intent);
			}
		};

		errorDialog = new AlertDialog.Builder(mActivity).create();
		errorDialog.setTitle(getString(R.string.low_funds_title));
		errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, mActivity.getString(R.string.continue_game), clickActionContinue);

		if (walletMain.compareTo(BigDecimal.valueOf(2)) < 0) {
			errorDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mActivity.getString(R.string.deposit), clickActionDeposit);
			errorDialog.setMessage(String.format(getString(R.string.low_funds_message_deposit), AppState.sAppState.getUsername(), accountCurrency.getSymbol()));
		} else {
			errorDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mActivity.getString(R.string.transfer), clickActionTransfer);
			errorDialog.setMessage(String.format(getString(R.string.low_funds_message_transfer), AppState.sAppState.getUsername(), accountCurrency.getSymbol()));
		}
		errorDialog.show();
	}
    
    /**
     * Called for each snapshot through updateSnapShot. A failed snapshot brings a retry-or-quit
     * alert. A usable one sets bettingLocked from the first market's status and redraws the screen
     * on the UI thread. Then, if cashout is on, a matched-bets poll is sent for logged-in users
     * when the last one is old enough.
     */
    public void updateUI() {
        final ChannelSnapshot channelSnapshot = ((AppState) mActivity.getApplication()).getChannelSnapshot();
        // Null, gameless and failed snapshots, and a detached fragment, all take this branch, but
        // only a failed snapshot leads to an alert.
        if (channelSnapshot == null || channelSnapshot.getGame() == null
                || channelSnapshot.isFailure() || isDetached()) {
            if (channelSnapshot != null && channelSnapshot.isFailure()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!errorDialog.isShowing()) {
                    mActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                            builder.setTitle(R.string.game_fail_title);
                            String errorCode = channelSnapshot.getErrorCode().getString(mActivity);
                            // A non-empty error code shows the full details alone; otherwise the
                            // details are wrapped in the other-failure text.
                            if (errorCode != null && errorCode.length() >= 1) {
                                builder.setMessage(channelSnapshot.getFullErrorDetails(mActivity));
                            } else {
                                builder.setMessage(getString(R.string.other_fail,
                                        channelSnapshot.getFullErrorDetails(mActivity)));
                            }
                            builder.setIcon(android.R.drawable.ic_dialog_alert);
                            // Handle dismissal of the dialog.
                            DialogInterface.OnClickListener clickActionRetry = new DialogInterface.OnClickListener() {
                                // Clears the stored snapshot and shows the spinner again; the next
                                // snapshot redraws the screen.
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    ((AppState) mActivity.getApplication()).setChannelSnapshot(null);
                                    dialog.dismiss();
                                    progressDialog.show();
                                }
                            };
                            DialogInterface.OnClickListener clickActionQuit = new DialogInterface.OnClickListener() {
                                // Removes the notification, clears credentials, stops cookie sync
                                // and finishes the activity.
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    ((NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE))
                                            .cancel(NOTIFY_ID);
                                    Utils.clearUserCredentials(mActivity);
                                    CookieSyncManager.createInstance(mActivity);
                                    CookieSyncManager.getInstance().stopSync();
                                    dialog.dismiss();
                                    mActivity.finish();
                                }
                            };
                            builder.setPositiveButton(mActivity.getString(R.string.retry), clickActionRetry);
                            builder.setNegativeButton(mActivity.getString(R.string.quit), clickActionQuit);
                            errorDialog = builder.create();
                            errorDialog.setCancelable(false);
                            errorDialog.show();
                        }
                    });
                }
            }
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // The market counts as open for any status other than round-over, settling or settled.
            // In those three states betting is locked, the cashout bar is hidden, and the stake
            // bar closes with the stake reset.
            if (!"SUSPENDED_GAME_ROUND_OVER".equals(channelSnapshot.getGame().getMarkets().get(0).getStatus())
                    && !"SUSPENDED_GAME_SETTLING".equals(channelSnapshot.getGame().getMarkets().get(0).getStatus())
                    && !"SETTLED".equals(channelSnapshot.getGame().getMarkets().get(0).getStatus())) {
                bettingLocked = false;
            } else {
                bettingLocked = true;
                // hide the cashout if it is visible
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (linearLayoutCashout.getVisibility() == View.VISIBLE) {
                            linearLayoutCashout.setVisibility(View.GONE);
                            mFragmentView.findViewById(R.id.linearLayoutGameId).setVisibility(View.VISIBLE);
                        }
                        mFragmentView.findViewById(R.id.linearLayoutChipsStake).setVisibility(View.GONE);
                        chipsStake = BigDecimal.valueOf(0);
                    }
                });
            }

            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (((AppState) mActivity.getApplication()).getUsername() != null) {
                        footerButtonsContainer.setVisibility(View.VISIBLE);
                    } else {
                        footerButtonsContainer.setVisibility(View.INVISIBLE);
                    }
                                        
                    Animation animation;
                    // At 89% or more the bar slides back to offset 0. Below that, the target is
                    // pct*(width/100) - width: a width of 1080 at 50% gives 50*10-1080 = -580
                    // pixels. 0% uses 500 ms instead of 1900 ms.
                    final int ANIMATION_DURATION = 1900;
                    if (channelSnapshot.getGame().getBettingWindowPercentageComplete() >= 89) {
                        animation = new TranslateAnimation(previousProgress, 0, 0, 0);
                        animation.setDuration(ANIMATION_DURATION);
                        previousProgress = 0;
                    } else {
                        int progress = channelSnapshot.getGame().getBettingWindowPercentageComplete()
                                * (customProgressBarFullWidth / 100);
                        progress = progress - customProgressBarFullWidth;
                        animation = new TranslateAnimation(previousProgress, progress, 0, 0);
                        if (channelSnapshot.getGame().getBettingWindowPercentageComplete() == 0) {
                            animation.setDuration(500);
                        } else {
                            animation.setDuration(ANIMATION_DURATION);
                        }
                        previousProgress = progress;
                    }
                    // The fill flags keep the bar at the end offset between animations.
                    animation.setFillEnabled(true);
                    animation.setFillAfter(true);
                    animation.setFillBefore(true);
                    animation.setInterpolator(new LinearInterpolator());
                    customProgressBar.startAnimation(animation);
                    customProgressBar.setDrawingCacheEnabled(true);
                    customProgressBar.buildDrawingCache();

                    TextView gameId = (TextView) mFragmentView.findViewById(R.id.game_id);
                    // The game id label shows the first market's id and is rewritten only when the
                    // text differs.
                    if (channelSnapshot.getGame().getMarkets() != null
                            && channelSnapshot.getGame().getMarkets().get(0) != null && !gameId.getText()
                            .equals(channelSnapshot.getGame().getMarkets().get(0).getId())) {
                        if (!gameId.getText().toString()
                                .equals(String.valueOf(channelSnapshot.getGame().getMarkets().get(0).getId()))) {
                            gameId.setText(String.valueOf(channelSnapshot.getGame().getMarkets().get(0).getId()));
                        }
                        // Adds up the P/L of settled hands for analytics: WINNER and LOSER count
                        // in full, and TIED_DEAD_HEAT counts half. +10 won, -4 lost and -2 tied
                        // gives 10-4-1 = 5, a won event; a negative sum is a lost event, and zero
                        // logs nothing.
                        if (!AppState.DEV_MODE) {
                            BigDecimal totalProfit = BigDecimal.ZERO;
                            for (int i = 0; i < channelSnapshot.getGame().getMarkets().get(0).getSelections().size(); i++) {

                                if (channelSnapshot.getGame().getMarkets().get(0).getSelections().get(i)
                                        .getProfitLoss() != null) {
                                    if ("WINNER".equals(channelSnapshot.getGame().getMarkets().get(0)
                                            .getSelections().get(i).getStatus())) {
                                        totalProfit = totalProfit.add(channelSnapshot.getGame().getMarkets()
                                                .get(0).getSelections().get(i).getProfitLoss());
                                    } else if ("LOSER".equals(channelSnapshot.getGame().getMarkets().get(0)
                                            .getSelections().get(i).getStatus())) {
                                        totalProfit = totalProfit.add(channelSnapshot.getGame().getMarkets()
                                                .get(0).getSelections().get(i).getProfitLoss());
                                    } else if ("TIED_DEAD_HEAT".equals(channelSnapshot.getGame().getMarkets()
                                            .get(0).getSelections().get(i).getStatus())) {
                                        totalProfit = totalProfit.add((channelSnapshot.getGame().getMarkets().get(0)
                                                .getSelections().get(i).getProfitLoss())
                                                .divide(BigDecimal.valueOf(2.0)));
                                    }
                                }
                            }
                            totalProfit.setScale(0, RoundingMode.FLOOR);

                            Map<String, String> gameParams = Maps.newHashMap();
                            gameParams.put("amount", totalProfit.toString());
                            if (totalProfit.compareTo(BigDecimal.ZERO) > 0) {
                                FlurryAgent.onEvent("Game Won", gameParams);
                            } else if (totalProfit.compareTo(BigDecimal.ZERO) < 0) {
                                FlurryAgent.onEvent("Game Lost", gameParams);
                            }
                        }
                    }

                    roundsLabel.setText(UIUtils.getRoundName(channelSnapshot.getGame().getRound(), mActivity));

                    // Round over: logged-in users get a games funds refresh. For rounds 1 to 4,
                    // odds are hidden and the end-of-round overlay fades in only while no hand
                    // shows a win.
                    if ("SUSPENDED_GAME_ROUND_OVER".equals(channelSnapshot.getGame().getMarkets().get(0).getStatus())) {
                        if (((AppState) mActivity.getApplication()).getUsername() != null) {
                            Intent accountIntent = new Intent(Intent.ACTION_SYNC, null, mActivity, QueryService.class);
                            accountIntent.putExtra("com.valtero.nativeapp.service.STATUS_RECEIVER",
                                    AppState.sAppState.mReceiver);
                            accountIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_TYPE",
                                    GamesAccountFunds.CONTENT_TYPE);
                            accountIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_URL_EXTENSION",
                                    GamesAccountFunds.CONTENT_URI);
                            accountIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_ID",
                                    ((ValteroActivities.ValteroFragmentActivity) mActivity).activityId);
                            mActivity.startService(accountIntent);
                        }

                        if (channelSnapshot.getGame().getRound() > 0 && channelSnapshot.getGame().getRound() < lastRound) {
                            // hide odds at the end of the round

                            for (PlayHand hand : playingHands) {
                                hand.getBackOdds().setVisibility(View.INVISIBLE);
                                hand.getLayOdds().setVisibility(View.INVISIBLE);
                            }

                            if (aWinnerExists()) {
                                if (handsEndOfRoundOverlay.getVisibility() == View.VISIBLE) {
                                    handsEndOfRoundOverlay.startAnimation(fadeOutAnimation);
                                    handsEndOfRoundOverlay.setVisibility(View.INVISIBLE);
                                }
                            } else {
                                if (View.INVISIBLE == handsEndOfRoundOverlay.getVisibility()) {
                                    handsEndOfRoundOverlay.startAnimation(fadeInAnimation);
                                    handsEndOfRoundOverlay.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                    } else if ("SUSPENDED_GAME_SETTLING".equals(channelSnapshot.getGame().getMarkets().get(0)
                            .getStatus())) {
                        
                        // Settling hides the odds and fades out the overlay once a winner is
                        // shown.
                        for (PlayHand hand : playingHands) {
                            hand.getBackOdds().setVisibility(View.INVISIBLE);
                            hand.getLayOdds().setVisibility(View.INVISIBLE);
                        }
                        
                        if (aWinnerExists() && handsEndOfRoundOverlay.getVisibility() == View.VISIBLE) {
                            handsEndOfRoundOverlay.startAnimation(fadeOutAnimation);
                            handsEndOfRoundOverlay.setVisibility(View.INVISIBLE);
                        }
                        
                        
                    } else {                
                        // Open market: odds are shown again, the P/L text too if its preference is
                        // on, and the overlay fades out.
                        for (PlayHand hand : playingHands) {
                            if (AppState.sAppState.getUserPrefs().getShowPL()) {
                                hand.getPAndL().setVisibility(View.VISIBLE);
                            }

                            hand.getBackOdds().setVisibility(View.VISIBLE);
                            hand.getLayOdds().setVisibility(View.VISIBLE);
                        }

                        if (handsEndOfRoundOverlay.getVisibility() == View.VISIBLE) {

                            handsEndOfRoundOverlay.startAnimation(fadeOutAnimation);
                            handsEndOfRoundOverlay.setVisibility(View.INVISIBLE);
                        }

                    }

                    // Hand i reads selection i of the first market. Only price level 0 is shown,
                    // with its amount formatted by Utils.formatLiquidity.
                    if (channelSnapshot.getGame().getMarkets() != null
                            && channelSnapshot.getGame().getMarkets().get(0) != null
                            && channelSnapshot.getGame().getMarkets().get(0).getSelections() != null) {
                        String currencySymbol = channelSnapshot.getGame().getMarkets().get(0).getCurrency().getSymbol();
                        for (PlayHand hand : playingHands) {
                            // indexOf matches the loop position, because the list holds four
                            // distinct views.
                            int index = playingHands.indexOf(hand);
                            if (channelSnapshot.getGame().getMarkets().get(0).getSelections()
                                    .get(playingHands.indexOf(hand)) != null) {
                                handleHandFinalResult(hand, channelSnapshot.getGame().getMarkets().get(0)
                                        .getSelections().get(index).getStatus());
                            }
                            if (channelSnapshot.getGame().getMarkets().get(0).getSelections()
                                    .get(playingHands.indexOf(hand)) != null
                                    && channelSnapshot.getGame().getMarkets().get(0).getSelections().get(index)
                                            .getBestAvailableToBackPrices() != null) {
                                // Texts are rewritten only when they differ from the snapshot
                                // values.
                                if (!hand.getBackOdds()
                                        .getText()
                                        .equals(String.valueOf(channelSnapshot
                                                .getGame().getMarkets().get(0).getSelections().get(index)
                                                .getBestAvailableToBackPrices().get(0).getPrice()))) {
                                    hand.getBackOdds().setText(
                                            String.valueOf(channelSnapshot.getGame().getMarkets().get(0)
                                                    .getSelections().get(index).getBestAvailableToBackPrices()
                                                    .get(0).getPrice()));
                                }
                                if (!hand.getBackAmount().getText().equals(
                                        currencySymbol
                                        + String.valueOf(channelSnapshot
                                                .getGame().getMarkets().get(0).getSelections().get(index)
                                                .getBestAvailableToBackPrices().get(0).getAmount()))) {
                                    hand.getBackAmount().setText(
                                            currencySymbol
                                                    + Utils.formatLiquidity(channelSnapshot.getGame()
                                                            .getMarkets().get(0).getSelections().get(index)
                                                            .getBestAvailableToBackPrices().get(0).getAmount()));
                                }
                            } else {
                                // With no back prices, both back labels are cleared.
                                if (!hand.getBackOdds().getText().equals("")) {
                                    hand.getBackOdds().setText("");
                                }
                                if (!hand.getBackAmount().getText().equals("")) {
                                    hand.getBackAmount().setText("");
                                }
                            }
                            if (channelSnapshot.getGame().getMarkets().get(0).getSelections().get(index) != null
                                    && channelSnapshot.getGame().getMarkets().get(0).getSelections().get(index)
                                            .getBestAvailableToLayPrices() != null) {
                                if (!hand.getLayOdds()
                                        .getText()
                                        .equals(String.valueOf(channelSnapshot
                                                .getGame().getMarkets().get(0).getSelections().get(index)
                                                .getBestAvailableToLayPrices().get(0).getPrice()))) {
                                    hand.getLayOdds().setText(
                                            String.valueOf(channelSnapshot.getGame().getMarkets().get(0)
                                                    .getSelections().get(index).getBestAvailableToLayPrices()
                                                    .get(0).getPrice()));
                                }
                                if (!hand.getLayAmount().getText().equals(
                                        currencySymbol
                                        + String.valueOf(channelSnapshot
                                                .getGame().getMarkets().get(0).getSelections().get(index)
                                                .getBestAvailableToLayPrices().get(0).getAmount()))) {
                                    hand.getLayAmount().setText(
                                            currencySymbol
                                                    + Utils.formatLiquidity(channelSnapshot.getGame()
                                                            .getMarkets().get(0).getSelections().get(index)
                                                            .getBestAvailableToLayPrices().get(0).getAmount()));
                                }
                            } else {
                                if (!hand.getLayOdds().equals("")) {
                                    hand.getLayOdds().setText("");
                                }
                                if (!hand.getLayAmount().equals("")) {
                                    hand.getLayAmount().setText("");
                                }
                            }

                            if (channelSnapshot.getGame().getMarkets().get(0).getSelections().get(index) != null
                                    && channelSnapshot.getGame().getMarkets().get(0).getSelections().get(index)
                                            .getProfitLoss() != null) {
                                // Positive P/L uses the profit background with green text,
                                // negative the loss background, and zero the normal style.
                                if (!hand.getPAndL().equals(
                                                channelSnapshot.getGame().getMarkets().get(0)
                                                        .getSelections().get(index).getProfitLoss().toString())) {
                                    if (channelSnapshot.getGame().getMarkets().get(0).getSelections().get(index)
                                            .getProfitLoss().compareTo(BigDecimal.ZERO) > 0) {
                                        hand.getPAndLContainer().setBackgroundDrawable(
                                                mActivity.getResources().getDrawable(R.drawable.hand_container_pl_profit));
                                        hand.getPAndL().setTextColor(
                                                mActivity.getResources().getColor(R.color.pl_green_text));
                                    } else if (channelSnapshot.getGame().getMarkets().get(0).getSelections()
                                            .get(index).getProfitLoss().compareTo(BigDecimal.ZERO) < 0) {
                                        hand.getPAndL().setTextColor(
                                                mActivity.getResources().getColor(R.color.pl_normal));
                                        hand.getPAndLContainer().setBackgroundDrawable(
                                                mActivity.getResources().getDrawable(R.drawable.hand_container_pl_loss));
                                    } else {
                                        hand.getPAndLContainer().setBackgroundDrawable(
                                                mActivity.getResources().getDrawable(R.drawable.hand_container_pl_normal));
                                        hand.getPAndL().setTextColor(
                                                mActivity.getResources().getColor(R.color.pl_normal));
                                    }

                                    hand.getPAndL().setText(
                                            channelSnapshot.getGame().getMarkets().get(0).getCurrency().getSymbol()
                                            + Utils.formatBigDecimal(channelSnapshot.getGame()
                                                    .getMarkets().get(0).getSelections().get(index).getProfitLoss()));
                                }
                            }
                        }
                    }

                    // Entries 0 to 3 of getGameData are the hands. Card one gets -5 (left flip)
                    // and card two gets 5 (right flip).
                    for (PlayHand hand : playingHands) {
                        int index = playingHands.indexOf(hand);
                        getCardResource(mActivity.getResources(), -5,
                                channelSnapshot.getGame().getGameData().get(index).getCards().get(0).getValue(),
                                hand.getCardOne(), false, false);
                        getCardResource(mActivity.getResources(), 5, 
                                channelSnapshot.getGame().getGameData().get(index).getCards().get(1).getValue(),
                                hand.getCardTwo(), false, false);
                    }

                    // Board card i gets i*2-4 degrees: -4, -2, 0, 2, 4.
                    for (int i = 0; i < communityCards.size(); i++) {
                        float degrees = (i * 2) - 4;
                        EngineFragment.this.getCardResource(mActivity.getResources(), degrees, 
                                channelSnapshot.getGame().getGameData().get(4).getCards().get(i).getValue(),
                                communityCards.get(i), true, false);
                    }

                    // Setup the listeners for the back and lay buttons
                    setOnClickBackAndLayButttonsListener(0);
                    // The listeners are rebuilt on each snapshot so that canBet follows the latest
                    // lose overlay.
                    setOnClickBackAndLayButttonsListener(1);
                    setOnClickBackAndLayButttonsListener(2);
                    setOnClickBackAndLayButttonsListener(3);

                    // Open slips follow the live cards, and updateDialog closes them when the
                    // round ends.
                    if (backDialog != null && backDialog.isShowing()) {
                        updateDialog(backDialog, selectedHand, true);
                    }

                    if (layDialog != null && layDialog.isShowing()) {
                        updateDialog(layDialog, selectedHand, false);
                    }

                    // Only the else part acts: it closes a cashout dialog when the first market is
                    // missing or its round is over.
                    if (channelSnapshot.getGame() != null
                            && channelSnapshot.getGame().getMarkets() != null
                            && channelSnapshot.getGame().getMarkets().get(0) != null
                            && !"SUSPENDED_GAME_ROUND_OVER".equals(channelSnapshot.getGame().getMarkets().get(0)
                                    .getStatus())) {
                    } else {
                        if (cashoutDialog != null && cashoutDialog.isShowing()) {
                            cashoutDialog.dismiss();
                        }
                    }

                }
            });

        }
        if (AppState.CASHOUT) {
            // poll the matched bets for cashout at most every few seconds
            if (cashoutTime == null
                    || Utils.getDifferenceOfCalendars(Calendar.getInstance(), cashoutTime).get(Calendar.SECOND) >= 4) {
                // cashoutTime is stamped only when a poll is sent, so guests never start one.
                if (((AppState) mActivity.getApplication()).getUsername() != null) {
                    cashoutTime = Calendar.getInstance();
                    final Intent betsIntent = new Intent(Intent.ACTION_SYNC, null, mActivity, QueryService.class);

                    BetSnapshot bets = new BetSnapshot();
                    // Matched bets feed the cashout calculation in processResult.
                    // currentBetsUpdatePressed is left unchanged, so the bets table is rebuilt
                    // only if something else asked for it.
                    bets.setBetStatus("Matched");
                    betsIntent.putExtra("com.valtero.nativeapp.service.STATUS_RECEIVER", AppState.sAppState.mReceiver);
                    betsIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_TYPE", BetSnapshot.CONTENT_TYPE);
                    betsIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_URL_EXTENSION",
                            BetSnapshot.CONTENT_URI);
                    betsIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_URL_END",
                            bets.getUrlEnd(mActivity));
                    betsIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_ID",
                            ((ValteroActivities.ValteroFragmentActivity) mActivity).activityId);
                    mActivity.startService(betsIntent);
                }
            }
        }
    }        

    /**
     * Works out a cashout from matched bets on the market. Each hand's stakes and payouts are
     * netted, then the lowest and second lowest net profits are found. Two plans follow, each with
     * one bet per hand at its best price: one aims at the lowest profit and one at the second
     * lowest. A plan's quote is its lowest resulting profit minus the lowest current profit. The
     * chosen plan's bets go into cashOut. Early returns keep the previous cashOut; later failures
     * clear it.
     */
    public boolean checkForCashOut(Market market, BetSnapshot betSnapshot, int currentRound) {

        // A missing bet list, or a single bet placed in the current round, is rejected here. Two
        // or more bets, even all from this round, go on to the calculation.
        if (betSnapshot.getBetSnapshotItems() == null || (betSnapshot.getBetSnapshotItems().size() == 1
                && betSnapshot.getBetSnapshotItems().get(0).getRoundNumber() == currentRound)) { // If the only bet placed is from this round we cannot do cashout
            return false;
        }

        // A used cashout blocks offers for the round it was used in. The first check in any other
        // round lifts the block.
        if (!canShowCashout) {
            if (currentRound == roundCashoutUsed){
                return false;
            } else {
                roundCashoutUsed  = -1;
                canShowCashout = true;
            }
        }

        boolean hasFirstGotStakeBelowMin = false;  // This is the will hold whether the objects from calculation one have stakes that are below the minimum
        boolean hasSecondGotStakeBelowMin = false; // This is the will hold whether the objects from calculation two have stakes that are below the minimum

        // currentLiability becomes the lowest selection P/L, capped at 0 from above: P/Ls of 5,
        // -3, -12 and 2 give -12. A result of 0 or more means no hand is losing, so there is
        // nothing to cash out.
        currentLiability = BigDecimal.ZERO;

        List<BetSnapshotItem> betSnapshotItems = betSnapshot.getBetSnapshotItems();
        Map<Long, CashoutSelectionNet> cashoutSelectionNets = new HashMap<Long, CashoutSelectionNet>();

        int k;
        // Net entries keyed by selection id, one per hand. Bets on other selections are skipped
        // below.
        for (k = 0;k<market.getSelections().size();k++) { // Initialize the consolidated dataset
            CashoutSelectionNet cashoutSelectionNet = new CashoutSelectionNet();
            cashoutSelectionNet.setName(market.getSelections().get(k).getName());
            cashoutSelectionNet.setHandNumber(k);
            cashoutSelectionNet.setSelectionId(market.getSelections().get(k).getId());
            cashoutSelectionNets.put(cashoutSelectionNet.getSelectionId(), cashoutSelectionNet);
            if ((market.getSelections().get(k).getProfitLoss() != null) && (currentLiability).compareTo(market.getSelections().get(k).getProfitLoss())>0) {
                currentLiability = market.getSelections().get(k).getProfitLoss();  // Update the current profit loss
            }

        }

        if ((currentLiability).compareTo(BigDecimal.ZERO) > -1) {
            return false;
        }

        BigDecimal totalNetStake = BigDecimal.ZERO;
        totalNetStake.setScale(2, BigDecimal.ROUND_HALF_UP);

        // Each matched bet adds its signed stake (lay stakes negated) to its hand's net stake, and
        // stake*matched price to its net payout. totalNetStake adds up every signed stake.
        for (k = 0;k<betSnapshotItems.size();k++) { // Iterate through the bet list, and populate the consolidated data
            if ((betSnapshotItems.get(k).getMatchedDate() != null) && // Only matched bets are counted
                    (cashoutSelectionNets.get(betSnapshotItems.get(k).getSelectionReference().getSelectionId())!=null)) { // We only know about the current market hands so skip others

                BigDecimal netStake = betSnapshotItems.get(k).getSize();  // The raw stake of the bet
                BigDecimal adjustedStake = BigDecimal.ZERO;
                BigDecimal netProfit = BigDecimal.ZERO;                // The current profitloss to update to the formula
                netProfit.setScale(2, BigDecimal.ROUND_HALF_UP);

                BigDecimal netPayout = BigDecimal.ZERO;  // The consolidated net payout in a bet
                netPayout.setScale(2, BigDecimal.ROUND_HALF_UP);

                if (betSnapshotItems.get(k).getBidType().equals(BidType.LAY)) {
                    netStake = netStake.multiply(new BigDecimal(-1)); // Lay stakes count negative
                    adjustedStake = cashoutSelectionNets.get(betSnapshotItems.get(k).getSelectionReference().getSelectionId()).getNetStake().add(netStake);
                    netPayout = netStake.multiply(betSnapshotItems.get(k).getPriceMatched());
                    netProfit = cashoutSelectionNets.get(betSnapshotItems.get(k).getSelectionReference().getSelectionId()).getNetPayout().add(netPayout);
                    cashoutSelectionNets.get(betSnapshotItems.get(k).getSelectionReference().getSelectionId()).setNetStake(adjustedStake);
                    cashoutSelectionNets.get(betSnapshotItems.get(k).getSelectionReference().getSelectionId()).setNetProfit(netProfit);
                    cashoutSelectionNets.get(betSnapshotItems.get(k).getSelectionReference().getSelectionId()).setNetPayout(netProfit);
                } else {
                    adjustedStake = cashoutSelectionNets.get(betSnapshotItems.get(k).getSelectionReference().getSelectionId()).getNetStake().add(netStake);
                    netPayout = netStake.multiply(betSnapshotItems.get(k).getPriceMatched());
                    netProfit = cashoutSelectionNets.get(betSnapshotItems.get(k).getSelectionReference().getSelectionId()).getNetPayout().add(netPayout);
                    cashoutSelectionNets.get(betSnapshotItems.get(k).getSelectionReference().getSelectionId()).setNetStake(adjustedStake);
                    cashoutSelectionNets.get(betSnapshotItems.get(k).getSelectionReference().getSelectionId()).setNetProfit(netProfit);
                    cashoutSelectionNets.get(betSnapshotItems.get(k).getSelectionReference().getSelectionId()).setNetPayout(netProfit);
                }
                totalNetStake = totalNetStake.add(netStake);
            }
        }

        // A hand's net profit becomes its payout minus all stakes. Back 10 at 3.0 on A and back 10
        // at 2.0 on B: A's payout is 30 and B's is 20, the total stake is 20, so A is +10, B is 0,
        // and hands with a zero payout are -20.
        for (Map.Entry<Long, CashoutSelectionNet> entry : cashoutSelectionNets.entrySet()) {  // We need to offset every by the total stake
            entry.getValue().setNetProfit(entry.getValue().getNetProfit().subtract(totalNetStake));
        }

        BigDecimal largestNegative = null; // The current largest negative value, all options should move up to maintain this
        BigDecimal secondLargestNegative = null;
        // One pass finds the lowest and second lowest net profit. When two hands tie for lowest,
        // the second lowest equals the lowest.
        for (Map.Entry<Long, CashoutSelectionNet> entry : cashoutSelectionNets.entrySet()) {  // Find the worst and second worst net profits
            if (largestNegative == null || entry.getValue().getNetProfit().compareTo(largestNegative)<0) {
                if (largestNegative != null) {
                    secondLargestNegative = largestNegative;
                }
                largestNegative = entry.getValue().getNetProfit();
            } else {
                if (secondLargestNegative == null) {
                    secondLargestNegative = entry.getValue().getNetProfit();
                } else if (entry.getValue().getNetProfit().compareTo(secondLargestNegative)<0) {
                    secondLargestNegative = entry.getValue().getNetProfit();
                }
            }
        }


        // Both values stay null only if the market has no selections.
        if (largestNegative== null) {
            largestNegative = BigDecimal.ZERO;
        }
        if (secondLargestNegative== null) {
            secondLargestNegative= BigDecimal.ZERO;
        }

        // Calculate the betting options from the lowest profit. It can be either back or lay depending on whether already in profit or loss
        BidType betType = BidType.BACK;
        Map<Long, CashoutSelectionExposureReduction> cashoutSelectionExposureReductions = new HashMap<Long, CashoutSelectionExposureReduction>();
        for (k = 0;k<market.getSelections().size();k++) { // Initialize the dataset
            CashoutSelectionExposureReduction cashoutSelectionExposureReduction = new CashoutSelectionExposureReduction();
            cashoutSelectionExposureReduction.setName(market.getSelections().get(k).getName());
            cashoutSelectionExposureReduction.setSelectionId(market.getSelections().get(k).getId());
            cashoutSelectionExposureReduction.setHandNumber(k);

            // payoutNeeded is the lowest profit minus this hand's profit: zero for the lowest hand
            // and negative for every hand above it.
            BigDecimal payoutNeeded  = largestNegative.subtract(cashoutSelectionNets.get(market.getSelections().get(k).getId()).getNetProfit());

            int maxDepth = 0;   // How deep the calculation should go

            // Hands above the lowest profit are laid, and the lowest hand (and any tie) is backed.
            // maxDepth is capped at 1, so only the best price level is used.
            if (market.getSelections().get(k) != null) {
                if ((cashoutSelectionNets.get(market.getSelections().get(k).getId()).getNetProfit()).compareTo(largestNegative)>0) {
                    betType = BidType.LAY;
                    if (market.getSelections().get(k).getBestAvailableToLayPrices() != null) {
                        maxDepth = market.getSelections().get(k).getBestAvailableToLayPrices().size();
                    }
                } else {
                    betType = BidType.BACK;
                    if (market.getSelections().get(k).getBestAvailableToBackPrices() != null) {
                        maxDepth = market.getSelections().get(k).getBestAvailableToBackPrices().size();
                    }
                }
            }
            if (maxDepth>1) maxDepth = 1;

            if (maxDepth != 0) {
                List<CashoutSelectionPrice> cashoutSelectionPrices = new ArrayList<CashoutSelectionPrice>();
                for (int i = 0;i<maxDepth;i++) { // Add the player depth related items
                    CashoutSelectionPrice cashoutSelectionPrice = new CashoutSelectionPrice();
                    BigDecimal stakeNeeded = BigDecimal.ZERO;
                    stakeNeeded.setScale(2, BigDecimal.ROUND_HALF_UP);
                    BigDecimal proposedStake = BigDecimal.ZERO;
                    proposedStake.setScale(2, BigDecimal.ROUND_HALF_UP);
                    BigDecimal payoutRemaining = BigDecimal.ZERO;  // This is the difference between desired payout and potential payout in the future
                    payoutRemaining.setScale(2, BigDecimal.ROUND_HALF_UP);

                    if (market.getSelections().get(k)!=null) {
                        if ((cashoutSelectionNets.get(market.getSelections().get(k).getId()).getNetProfit()).compareTo(largestNegative)>0) { // Identifies if we need to take on the market by backing or laying the odds
                            betType = BidType.LAY;

                            if (market.getSelections().get(k).getBestAvailableToLayPrices() != null) {
                                if (market.getSelections().get(k).getBestAvailableToLayPrices().get(i).getPrice()!= null) {
                                    // stakeNeeded = payoutNeeded / price, at payoutNeeded's scale
                                    // with HALF_UP: -30.00 / 2.5 gives -12.00. If it is not above
                                    // the amount on offer it is used; otherwise the offered amount
                                    // is.
                                    stakeNeeded = payoutNeeded.divide(market.getSelections().get(k).getBestAvailableToLayPrices().get(i).getPrice(), RoundingMode.HALF_UP);
                                    cashoutSelectionPrice.setPrice(market.getSelections().get(k).getBestAvailableToLayPrices().get(i).getPrice());
                                }
                                if (stakeNeeded.compareTo(market.getSelections().get(k).getBestAvailableToLayPrices().get(i).getAmount())<1) {
                                    proposedStake = stakeNeeded;
                                } else {
                                    proposedStake = market.getSelections().get(k).getBestAvailableToLayPrices().get(0).getAmount();
                                }


                                payoutRemaining.subtract((payoutNeeded.subtract(market.getSelections().get(k).getBestAvailableToLayPrices().get(i).getPrice())).multiply(proposedStake));
                            }
                        } else {
                            if (market.getSelections().get(k).getBestAvailableToBackPrices() != null) {
                                stakeNeeded = payoutNeeded.divide(market.getSelections().get(k).getBestAvailableToBackPrices().get(i).getPrice(), RoundingMode.HALF_UP);
                                cashoutSelectionPrice.setPrice(market.getSelections().get(k).getBestAvailableToBackPrices().get(i).getPrice());
                            }
                            if (stakeNeeded.compareTo(market.getSelections().get(k).getBestAvailableToBackPrices().get(i).getAmount())<1) {
                                proposedStake = stakeNeeded;
                            } else {
                                proposedStake  = market.getSelections().get(k).getBestAvailableToBackPrices().get(i).getAmount();
                            }

                            payoutRemaining.subtract((payoutNeeded.subtract(market.getSelections().get(k).getBestAvailableToBackPrices().get(i).getPrice())).multiply(proposedStake));
                        }
                    }

                    // Flags the plan if any non-zero stake has a size below the minimum stake,
                    // whichever its sign. With a minimum of 2, stakes of -1.50 or 0.50 flag it,
                    // while 0 and -2 do not.
                    if (proposedStake.compareTo(accountCurrency.getMinStake()) < 0 && (proposedStake.compareTo(accountCurrency.getMinStake().multiply(new BigDecimal("-1")))) > 0
                            && proposedStake.compareTo(BigDecimal.ZERO) != 0) { // Check if our array has issues with the minimum stake
                        hasFirstGotStakeBelowMin = true;
                    }

                    cashoutSelectionPrice.setPayoutRemaining(payoutRemaining);
                    cashoutSelectionPrice.setProposedStake(proposedStake);
                    cashoutSelectionPrice.setStakeNeeded(stakeNeeded);
                    cashoutSelectionPrices.add(cashoutSelectionPrice);
                }



                cashoutSelectionExposureReduction.setCashoutSelectionPrices(cashoutSelectionPrices);
            }

            cashoutSelectionExposureReduction.setBetType(betType);
            // possibleProfit starts as the hand's net profit plus stake*price of its price level.
            // The combined stake of all hands is subtracted next.
            BigDecimal possibleProfit = cashoutSelectionNets.get(market.getSelections().get(k).getId()).getNetProfit();  // Total possible profit
            possibleProfit.setScale(2, BigDecimal.ROUND_HALF_UP);
            for (int l=0;l<cashoutSelectionExposureReduction.getCashoutSelectionPrices().size();l++) {
                possibleProfit = possibleProfit.add(cashoutSelectionExposureReduction.getCashoutSelectionPrices().get(l).getProposedStake().multiply(cashoutSelectionExposureReduction.getCashoutSelectionPrices().get(l).getPrice()));
            }
            cashoutSelectionExposureReduction.setPossibleProfit(possibleProfit);
            cashoutSelectionExposureReductions.put(market.getSelections().get(k).getId(), cashoutSelectionExposureReduction);
        }

        // Calculate total proposed stake for first positions
        BigDecimal totalProposedStake =  BigDecimal.ZERO;
        // First each hand's total proposed stake, then the sum over all hands; every hand's
        // possible profit is then reduced by that sum.
        for (Map.Entry<Long, CashoutSelectionExposureReduction> entry : cashoutSelectionExposureReductions.entrySet()) {
            for (k=0;k<entry.getValue().getCashoutSelectionPrices().size();k++) {
                entry.getValue().setTotalProposedStake(entry.getValue().getTotalProposedStake().add(entry.getValue().getCashoutSelectionPrices().get(k).getProposedStake()));
            }
        }
        for (Map.Entry<Long, CashoutSelectionExposureReduction> entry : cashoutSelectionExposureReductions.entrySet()) { // Update with waterfall effect all the total proposed stakes
            totalProposedStake = totalProposedStake.add(entry.getValue().getTotalProposedStake());
        }

        BigDecimal lowestProfitOnLow = null;
        for (Map.Entry<Long, CashoutSelectionExposureReduction> entry : cashoutSelectionExposureReductions.entrySet()) {
            entry.getValue().setPossibleProfit(entry.getValue().getPossibleProfit().subtract(totalProposedStake));  // Add the waterfall to the right terms
            // The lowest hand's exposure reduction is stake*price; any other hand's is its stake
            // negated. lowestProfitOnLow is the smallest possible profit after hedging.
            if (cashoutSelectionNets.get(entry.getKey()).getNetProfit().compareTo(largestNegative)==0) { // This is the one not moved yet and we will calculate the whole exposure reduction as one unit
                for (k=0;k<entry.getValue().getCashoutSelectionPrices().size();k++) {
                    entry.getValue().setExposureReduction(entry.getValue().getExposureReduction().add(entry.getValue().getCashoutSelectionPrices().get(k).getProposedStake().multiply(entry.getValue().getCashoutSelectionPrices().get(k).getPrice())));
                }
            } else {
                entry.getValue().setExposureReduction(entry.getValue().getTotalProposedStake().multiply(new BigDecimal (-1)));
            }
            if (lowestProfitOnLow == null || entry.getValue().getPossibleProfit().compareTo(lowestProfitOnLow)<0) {
                lowestProfitOnLow = entry.getValue().getPossibleProfit();
            }
        }

        // Rank = 1 + the number of hands with a larger exposure reduction, so the largest gets
        // rank 1 and tied hands share a rank.
        for (Map.Entry<Long, CashoutSelectionExposureReduction> entry : cashoutSelectionExposureReductions.entrySet()) {
            int currentPosition = 1;
            for (Map.Entry<Long, CashoutSelectionExposureReduction> subEntry : cashoutSelectionExposureReductions.entrySet()) {
                if (entry.getValue().getExposureReduction().compareTo(subEntry.getValue().getExposureReduction())<0) {
                    currentPosition++;
                }
            }
            entry.getValue().setSelectionOrder(currentPosition);
        }

        // Quote = lowest profit after hedging minus the lowest current profit, rounded HALF_UP to
        // two places: -4 - (-20) = 16.00.
        BigDecimal cashoutQuote = lowestProfitOnLow.subtract(largestNegative); // the current cash out option
        cashoutQuote = cashoutQuote.setScale(2, BigDecimal.ROUND_HALF_UP);

        // Second calculation, aiming at the second worst profit
        // Calculate the betting options from the second lowest profit. It can be either back or lay depending on whether already in profit or loss
        betType = BidType.BACK;
        // The second plan repeats the steps, aiming at secondLargestNegative. Its exposure split
        // and its quote are still measured against largestNegative.
        Map<Long, CashoutSelectionExposureReduction> cashoutSelectionExposureReductionsOneBack = new HashMap<Long, CashoutSelectionExposureReduction>();
        for (k = 0;k<market.getSelections().size();k++) { // Initialize the dataset
            CashoutSelectionExposureReduction cashoutSelectionExposureReduction = new CashoutSelectionExposureReduction();
            cashoutSelectionExposureReduction.setName(market.getSelections().get(k).getName());
            cashoutSelectionExposureReduction.setSelectionId(market.getSelections().get(k).getId());
            cashoutSelectionExposureReduction.setHandNumber(k);

            BigDecimal payoutNeeded  = secondLargestNegative.subtract(cashoutSelectionNets.get(market.getSelections().get(k).getId()).getNetProfit());

            int maxDepth = 0;   // How deep the calculation should go
            if (market.getSelections().get(k) != null) {
                if ((cashoutSelectionNets.get(market.getSelections().get(k).getId()).getNetProfit()).compareTo(secondLargestNegative)>0) {
                    betType = BidType.LAY;
                    if (market.getSelections().get(k).getBestAvailableToLayPrices() != null) {
                        maxDepth = market.getSelections().get(k).getBestAvailableToLayPrices().size();
                    }
                } else {
                    betType = BidType.BACK;
                    if (market.getSelections().get(k).getBestAvailableToBackPrices() != null) {
                        maxDepth = market.getSelections().get(k).getBestAvailableToBackPrices().size();
                    }
                }
            }

            if (maxDepth>1) maxDepth = 1;
            if (maxDepth != 0) {
                List<CashoutSelectionPrice> cashoutSelectionPrices = new ArrayList<CashoutSelectionPrice>();
                for (int i = 0;i<maxDepth;i++) { // Add the player depth related items
                    CashoutSelectionPrice cashoutSelectionPrice = new CashoutSelectionPrice();
                    BigDecimal stakeNeeded = BigDecimal.ZERO;
                    stakeNeeded.setScale(2, BigDecimal.ROUND_HALF_UP);
                    BigDecimal proposedStake = BigDecimal.ZERO;
                    proposedStake.setScale(2, BigDecimal.ROUND_HALF_UP);
                    BigDecimal payoutRemaining = BigDecimal.ZERO;  // The difference between desired payout and potential payout
                    payoutRemaining.setScale(2, BigDecimal.ROUND_HALF_UP);
                    if ((cashoutSelectionNets.get(market.getSelections().get(k).getId()).getNetProfit()).compareTo(secondLargestNegative)>0) {
                        betType = BidType.LAY;
                        if (market.getSelections().get(k).getBestAvailableToLayPrices() != null) {
                            if (market.getSelections().get(k).getBestAvailableToLayPrices().get(i)!= null) {
                                stakeNeeded = payoutNeeded.divide(market.getSelections().get(k).getBestAvailableToLayPrices().get(i).getPrice(), RoundingMode.HALF_UP);
                                cashoutSelectionPrice.setPrice(market.getSelections().get(k).getBestAvailableToLayPrices().get(i).getPrice());
                            }
                            if (stakeNeeded.compareTo(market.getSelections().get(k).getBestAvailableToLayPrices().get(i).getAmount())<1) {
                                proposedStake = stakeNeeded;
                            } else {
                                proposedStake = market.getSelections().get(k).getBestAvailableToLayPrices().get(0).getAmount();
                            }
                            payoutRemaining.subtract((payoutNeeded.subtract(market.getSelections().get(k).getBestAvailableToLayPrices().get(i).getPrice())).multiply(proposedStake));
                        }
                    } else {
                        if (market.getSelections().get(k).getBestAvailableToBackPrices() != null) {
                            if (market.getSelections().get(k).getBestAvailableToBackPrices().get(i)!= null) {
                                stakeNeeded = payoutNeeded.divide(market.getSelections().get(k).getBestAvailableToBackPrices().get(i).getPrice(), RoundingMode.HALF_UP);
                                cashoutSelectionPrice.setPrice(market.getSelections().get(k).getBestAvailableToBackPrices().get(i).getPrice());
                            }
                            if (stakeNeeded.compareTo(market.getSelections().get(k).getBestAvailableToBackPrices().get(i).getAmount())<1) {
                                proposedStake = stakeNeeded;
                            } else {
                                proposedStake  = market.getSelections().get(k).getBestAvailableToBackPrices().get(i).getAmount();
                            }
                            payoutRemaining.subtract((payoutNeeded.subtract(market.getSelections().get(k).getBestAvailableToBackPrices().get(i).getPrice())).multiply(proposedStake));
                        }
                    }

                    if (proposedStake.compareTo(accountCurrency.getMinStake()) < 0 && (proposedStake.compareTo(accountCurrency.getMinStake().multiply(new BigDecimal("-1")))) > 0
                            && proposedStake.compareTo(BigDecimal.ZERO) != 0) { // Check if our array has issues with the minimum stake
                        hasSecondGotStakeBelowMin = true;
                    }


                    cashoutSelectionPrice.setPayoutRemaining(payoutRemaining);
                    cashoutSelectionPrice.setProposedStake(proposedStake);
                    cashoutSelectionPrice.setStakeNeeded(stakeNeeded);
                    cashoutSelectionPrices.add(cashoutSelectionPrice);
                }

                cashoutSelectionExposureReduction.setCashoutSelectionPrices(cashoutSelectionPrices);
            }

            cashoutSelectionExposureReduction.setBetType(betType);
            BigDecimal possibleProfit = cashoutSelectionNets.get(market.getSelections().get(k).getId()).getNetProfit();  // Total possible profit
            possibleProfit.setScale(2, BigDecimal.ROUND_HALF_UP);
            for (int l=0;l<cashoutSelectionExposureReduction.getCashoutSelectionPrices().size();l++) {
                possibleProfit = possibleProfit.add(cashoutSelectionExposureReduction.getCashoutSelectionPrices().get(l).getProposedStake().multiply(cashoutSelectionExposureReduction.getCashoutSelectionPrices().get(l).getPrice()));
            }
            cashoutSelectionExposureReduction.setPossibleProfit(possibleProfit);
            cashoutSelectionExposureReductionsOneBack.put(market.getSelections().get(k).getId(), cashoutSelectionExposureReduction);
        }

        // Calculate total proposed stake for first positions
        totalProposedStake =  BigDecimal.ZERO;
        for (Map.Entry<Long, CashoutSelectionExposureReduction> entry : cashoutSelectionExposureReductionsOneBack.entrySet()) {
            for (k=0;k<entry.getValue().getCashoutSelectionPrices().size();k++) {
                entry.getValue().setTotalProposedStake(entry.getValue().getTotalProposedStake().add(entry.getValue().getCashoutSelectionPrices().get(k).getProposedStake()));
            }
        }
        for (Map.Entry<Long, CashoutSelectionExposureReduction> entry : cashoutSelectionExposureReductionsOneBack.entrySet()) { // Update with waterfall effect all the total proposed stakes
            totalProposedStake = totalProposedStake.add(entry.getValue().getTotalProposedStake());
        }

        BigDecimal lowestProfitOnLowOneBack = null;
        for (Map.Entry<Long, CashoutSelectionExposureReduction> entry : cashoutSelectionExposureReductionsOneBack.entrySet()) {
            entry.getValue().setPossibleProfit(entry.getValue().getPossibleProfit().subtract(totalProposedStake));  // Add the waterfall to the right terms
            if (cashoutSelectionNets.get(entry.getKey()).getNetProfit().compareTo(largestNegative)==0) { // This is the one not moved yet and we will calculate the whole exposure reduction as one unit
                for (k=0;k<entry.getValue().getCashoutSelectionPrices().size();k++) {
                    entry.getValue().setExposureReduction(entry.getValue().getExposureReduction().add(entry.getValue().getCashoutSelectionPrices().get(k).getProposedStake().multiply(entry.getValue().getCashoutSelectionPrices().get(k).getPrice())));
                }
            } else {
                entry.getValue().setExposureReduction(entry.getValue().getTotalProposedStake().multiply(new BigDecimal (-1)));
            }

            if (lowestProfitOnLowOneBack == null || entry.getValue().getPossibleProfit().compareTo(lowestProfitOnLowOneBack)<0) {
                lowestProfitOnLowOneBack = entry.getValue().getPossibleProfit();
            }
        }

        for (Map.Entry<Long, CashoutSelectionExposureReduction> entry : cashoutSelectionExposureReductionsOneBack.entrySet()) {
            int currentPosition = 1;
            for (Map.Entry<Long, CashoutSelectionExposureReduction> subEntry : cashoutSelectionExposureReductionsOneBack.entrySet()) {
                if (entry.getValue().getExposureReduction().compareTo(subEntry.getValue().getExposureReduction())<0) {
                    currentPosition++;
                }
            }
            entry.getValue().setSelectionOrder(currentPosition);
        }

        BigDecimal cashoutQuoteOneBack = lowestProfitOnLowOneBack.subtract(largestNegative); // the current cash out option
        cashoutQuoteOneBack = cashoutQuoteOneBack.setScale(2, BigDecimal.ROUND_HALF_UP);


        // With neither plan below the minimum, plan 2 is used if its quote beats plan 1 and
        // exceeds -1, otherwise plan 1 if its quote exceeds -1. If only one plan is clean, that
        // plan is used when its quote exceeds -1. Both flagged gives no offer.
        int whichQuoteToUse = -1;
        if (!hasFirstGotStakeBelowMin && !hasSecondGotStakeBelowMin) { // Best case
            if ((cashoutQuoteOneBack.compareTo(cashoutQuote)>0) && (cashoutQuoteOneBack.compareTo(new BigDecimal("-1"))>0)) {
                whichQuoteToUse = 2;
            }  else if (cashoutQuote.compareTo(new BigDecimal("-1")) > 0){
                whichQuoteToUse = 1;
            }
        } else if (!hasFirstGotStakeBelowMin) { // This is what we want to use because there are no minimum stakes
            if (cashoutQuote.compareTo(new BigDecimal("-1")) > 0)   {                //Default but may be -1
                whichQuoteToUse = 1;
            }
        } else if (!hasSecondGotStakeBelowMin) {   // We have issues with the worst of options below minimum stakes
            if ((cashoutQuoteOneBack.compareTo(new BigDecimal("-1")))>0) {
                whichQuoteToUse = 2;
            }
        }


        // A new CashOut from here on, so any failure below clears the earlier offer.
        cashOut = new CashOut();  /// Resets the cashout

        if (whichQuoteToUse != -1) { // Check if it is allowed to do cashout
            Map<Long, CashoutSelectionExposureReduction> whichCashoutSelectionExposureReductionToTake = new HashMap<Long, CashoutSelectionExposureReduction>();
            BigDecimal lowestPossibleProfit = null;
            if (whichQuoteToUse == 1) {
                whichCashoutSelectionExposureReductionToTake = cashoutSelectionExposureReductions;
                cashOut.setTakeAmount(cashoutQuote);
            } else { // It is quote 2
                whichCashoutSelectionExposureReductionToTake = cashoutSelectionExposureReductionsOneBack;
                cashOut.setTakeAmount(cashoutQuoteOneBack);
            }


            List<BetPlace> betPlaces = new ArrayList<BetPlace>();
            BigDecimal highestExposure = null;
            BigDecimal highestProfit = null;
            BigDecimal lowestProfit = null;


            // Bets are collected in rank order 1..n, one per hand that has a first price entry,
            // with its size made positive. Sizes under the minimum stake are dropped, and a rank
            // no hand holds adds nothing.
            for (int i=1;i<=whichCashoutSelectionExposureReductionToTake.size();i++) {
                for (Map.Entry<Long, CashoutSelectionExposureReduction> entry : whichCashoutSelectionExposureReductionToTake.entrySet()) {

                    if ((entry.getValue().getSelectionOrder() == i) && (entry.getValue().getCashoutSelectionPrices().size()>0) && (entry.getValue().getCashoutSelectionPrices().get(0)!=null)) {
                        BetPlace betPlace = new BetPlace();
                        betPlace.setBidType(entry.getValue().getBetType());
                        betPlace.setPrice(entry.getValue().getCashoutSelectionPrices().get(0).getPrice());

                        if (entry.getValue().getCashoutSelectionPrices().get(0).getProposedStake().compareTo(BigDecimal.ZERO)>0) {
                            betPlace.setSize(entry.getValue().getCashoutSelectionPrices().get(0).getProposedStake());
                        } else {
                            // A negative stake has its sign flipped: -12 becomes a size of 12.
                            betPlace.setSize(entry.getValue().getCashoutSelectionPrices().get(0).getProposedStake().multiply(new BigDecimal("-1")));
                        }

                        betPlace.setSelectionId(entry.getValue().getSelectionId());

                        if (highestExposure == null || highestExposure.compareTo(entry.getValue().getExposureReduction())<0) {
                            highestExposure = entry.getValue().getExposureReduction();
                        }

                        if (highestProfit == null || highestProfit.compareTo(entry.getValue().getPossibleProfit())<0) {
                            highestProfit = entry.getValue().getPossibleProfit();
                        }
                        if (lowestProfit == null || lowestProfit.compareTo(entry.getValue().getPossibleProfit())>0) {
                            lowestProfit = entry.getValue().getPossibleProfit();
                        }
                        if (betPlace.getSize().compareTo(accountCurrency.getMinStake())>-1) {  // No point to add items less than minimum stake
                            betPlaces.add(betPlace);
                        }

                    }
                    // lowestPossibleProfit keeps the smallest possibleProfit among selections that
                    // have a price. That value is shown as the cashout profit.
                    if ((lowestPossibleProfit == null || entry.getValue().getPossibleProfit().compareTo(lowestPossibleProfit)<0) &&
                            (entry.getValue().getCashoutSelectionPrices().size()>0) && (entry.getValue().getCashoutSelectionPrices().size()>0)) {
                        lowestPossibleProfit = entry.getValue().getPossibleProfit();
                    }

                }
            }


            // With no hands, or no bet at or above the minimum stake, there is no offer.
            if ((whichCashoutSelectionExposureReductionToTake.size() <= 0) ||
                    betPlaces.size() <= 0) {
                cashOut = null;
                return false;
            }

            cashOut.setProfitLoss(lowestPossibleProfit);
            cashOut.setBetPlaces(betPlaces);

            // The texts are set here as well as in processResult, so a bar that is already open
            // updates on each check.
            if (cashOut.getProfitLoss() != null) {
                if (cashOut.getProfitLoss().compareTo(BigDecimal.ZERO) < 0) {
                    textViewProfit.setTextColor(mActivity.getResources().getColor(R.color.red));
                  } else {
                    textViewProfit.setTextColor(mActivity.getResources().getColor(R.color.pl_green));
                  }
                textViewProfit.setText(" " + accountCurrency.getSymbol() + (cashOut.getProfitLoss()).toString());
            }

            textViewLoss.setText(" " + accountCurrency.getSymbol() +  currentLiability.multiply(new BigDecimal("-1")).toString());
            buttonCashout.setText(getString(R.string.cashout) + " " + accountCurrency.getSymbol() + cashOut.getTakeAmount());

        } else { // No usable cashout quote
            cashOut = null;
            return false;
        }
        return true;
    }


	/**
	 * Caches each rotated copy under the resource id and the degrees, for example id 7 at -4 gives
	 * "7_-4.0". The unrotated source decoded here is not cached.
	 */
	public Bitmap rotate(Resources res, int resourceId, float degrees) {
		String imageKey = String.valueOf(resourceId);
		Bitmap cachedBitmap = getBitmapFromMemCache(imageKey + "_" + degrees);
		if (cachedBitmap == null) {
			Bitmap bitmap = BitmapFactory.decodeResource(res, resourceId);
			Matrix matrix = new Matrix();
			matrix.postRotate(degrees);
			cachedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			addBitmapToMemoryCache(imageKey + "_" + degrees, cachedBitmap);
		}
		return cachedBitmap;
	}

	/**
	 * Decodes a drawable once per resource id and returns the cached bitmap after that. A bitmap
	 * evicted by the LRU is decoded again on the next call.
	 */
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
	 * Pixel bytes are row bytes times height, for example 400*140 = 56000. The cache's sizeOf
	 * divides this by 1024.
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
		// The first bitmap stored under a key stays; a later add with the same key is ignored.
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
		// Returns null for a key that was never added or has been evicted.
		return mMemoryCache.get(key);
	}

	/**
	 * Waits until the first hand has a height above 0, then sizes each hand's win and lose
	 * overlays to the container height minus the P/L strip: 300 - 60 = 240 pixels. The flag is set
	 * at once, so the resize is queued only once.
	 */
	private void updateOverlayHeights() {
		if (!updatedOverlays && playingHands.get(0).getHandContainer().getHeight() > 0) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					for (PlayHand hand: playingHands) {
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

	/**
	 * The spinner is dismissed in no-internet mode, when AppState reports no past no-internet
	 * episode, or at one hit or fewer. Otherwise a fresh spinner is shown, but only when neither
	 * an error dialog nor a spinner is already showing.
	 */
	private void checkInternetConnection() {

		// Dialog to warn the user the connection is going down
		if (AppState.NO_INTERNET_MODE || !((AppState) mActivity.getApplication()).hasNoInternetPast() ||
				((AppState) mActivity.getApplication()).getNoInternetHits() <= 1) {
			slowInternetDialog.dismiss();
		} else if (errorDialog == null || !errorDialog.isShowing()) {
			// Display popup if slow internet
			if (slowInternetDialog == null || !slowInternetDialog.isShowing()) {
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

	/**
	 * Offers PIN setup to logged-in users while the pref says it has not been shown and no error
	 * dialog is up. The pref is set inside the runnable, and Yes opens PinSetupActivity with
	 * request code 1.
	 */
	private void checkPinAlert() {

		if (AppState.sAppState.getUsername() != null){
			// We can tell the user about pin if they are logged in
			if (!AppState.sAppState.getUserPrefs().getPinAlertDisplayed() && !errorDialog.isShowing()) {
				mActivity.runOnUiThread(new Runnable()
				{
					public void run() {
						AppState.sAppState.getUserPrefs().setPinAlertDisplayed(true);

						DialogInterface.OnClickListener clickActionYes =
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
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

	/**
	 * Fires only when the hit count is exactly 10. The runnable then adds one, so the count
	 * reaches 11 and the check stays quiet until Retry sets it back to 0. If an error dialog is
	 * already up, only the slow spinner is dismissed.
	 */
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
									// Quit stops both services, clears credentials and the
									// notification, sends the kill broadcast with its permission
									// so the app's other activities can close, and finishes.
									mActivity.stopService(new Intent(mActivity, SnapShotService.class));
                                    mActivity.stopService(new Intent(mActivity, RealityCheckService.class));
                                    Utils.clearUserCredentials(mActivity);
									NotificationManager manager = (NotificationManager) mActivity.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
									manager.cancel(NOTIFY_ID);
									CookieSyncManager.createInstance(mActivity);
									CookieSyncManager.getInstance().stopSync();
									Intent killIntent = new Intent("ValteroKillActivities");
									killIntent.setType(ValteroActivities.CONTENT_TYPE);
									mActivity.sendBroadcast(killIntent, ValteroActivities.KILL_PERMISSION);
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

	/**
	 * Ignored unless the fragment is added. A change of round marks the bets table for a rebuild,
	 * then the checks run in order and updateUI redraws the screen.
	 */
	public void updateSnapShot(final ChannelSnapshot channelSnapshot) {

		if (isAdded()) {
			if (channelSnapshot != null && channelSnapshot.getGame() != null) {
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
	 * Covers a listener that arrives after the view exists; onActivityCreated covers one that
	 * arrives before.
	 */
	public void setHomeClickListener(View.OnClickListener clickListener) {
		mHomeClickListener = clickListener;
		if (mFragmentView != null) {
			mFragmentView.findViewById(R.id.home_button_container).
			setOnClickListener(mHomeClickListener);
		}
	}

	/**
	 * Sets the colour back to white, since tapping the header turns it gold while a refresh runs.
	 * Null funds leave the old text in place.
	 */
	private void setTitleBarGamesAccountFunds(Activity mActivity, BigDecimal funds, Currency currency) {
		gamesAccountFunds.setTextColor(mActivity.getResources().getColor(R.color.white));
		if (funds != null) {
			gamesAccountFunds.setText("Games " + currency.getSymbol() + 
					UIUtils.twoDecimalFormat.format(funds).toString());
		}
	}

	/**
	 * Shown only for a positive bonus; otherwise it is hidden.
	 */
	private void setTitleBarBonusAccountFunds(Activity mActivity, BigDecimal funds, Currency currency) {
		bonusAccountFunds.setTextColor(mActivity.getResources().getColor(R.color.white));
		if (funds != null && funds.compareTo(BigDecimal.ZERO) > 0) {
			bonusAccountFunds.setVisibility(View.VISIBLE);
			bonusAccountFunds.setText("Bonus " + currency.getSymbol() + 
					UIUtils.twoDecimalFormat.format(funds).toString());
		} else {
			bonusAccountFunds.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Same pattern as the games label, prefixed with "Main".
	 */
	private void setTitleBarMainAccountFunds(Activity mActivity, BigDecimal funds, Currency currency) {
		mainAccountFunds.setTextColor(mActivity.getResources().getColor(R.color.white));
		if (funds != null) {
			mainAccountFunds.setText("Main " + currency.getSymbol() + 
					UIUtils.twoDecimalFormat.format(funds).toString());
		}
	}

	/**
	 * Three states. On login screens, a back link returns to the main activity. When logged in,
	 * the account header shows the username and a games funds query starts. Otherwise, a login
	 * button opens the PIN or password login screen.
	 */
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
		String username = ((AppState)mActivity.getApplication()).getUsername();
		loginButtonText.setVisibility(View.INVISIBLE);
		backButtonText.setVisibility(View.INVISIBLE);

		if ("LoginActivity".equals(activityClass) || "PinLoginActivity".equals(activityClass)) {
			backButtonText.setVisibility(View.VISIBLE);
			loginButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent myIntent = new Intent(mActivity.getApplicationContext(), MainFragmentActivity.class);
					mActivity.startActivity(myIntent);
					mActivity.finish();
				}
			});
		} else if (username != null && username.length() > 0) {
			loginButton.setVisibility(View.GONE);
			accountHeader.setVisibility(View.VISIBLE);
			accountHeader.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					TextView mainWalletBalance = (TextView)v.findViewById(R.id.main_wallet_balance);
					TextView gamesWalletBalance = (TextView)v.findViewById(R.id.games_wallet_balance);
					TextView bonusWalletBalance = (TextView)v.findViewById(R.id.bonus_wallet_balance);
					mainWalletBalance.setTextColor(v.getResources().getColor(R.color.gold));
					gamesWalletBalance.setTextColor(v.getResources().getColor(R.color.gold));
					bonusWalletBalance.setTextColor(v.getResources().getColor(R.color.gold));
					Intent serviceIntent = new Intent(Intent.ACTION_SYNC, null, mActivity.getBaseContext(), QueryService.class);
					serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_ID", activityId);
					serviceIntent.putExtra("com.valtero.nativeapp.service.STATUS_RECEIVER", mState.mReceiver);
					serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_TYPE", GamesAccountFunds.CONTENT_TYPE);                
					serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_URL_EXTENSION", GamesAccountFunds.CONTENT_URI); 
					// The same intent is changed and sent a second time to query the main funds.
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
			mActivity.startService(serviceIntent);
		} else {
			accountHeader.setVisibility(View.GONE);
			backButtonText.setVisibility(View.GONE);
			loginButtonText.setVisibility(View.VISIBLE);
			loginButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent myIntent;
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

    /**
     * Shows pop-up dialog for reality check
     */
    public void showRealityCheckPopup(RealityCheckTimer checkTimer) {
        // A disabled timer stops the service. An expired timer with no popup present builds the
        // dialog: play time, then profit or loss (0 or less uses the loss text, shown unsigned
        // with two decimals, so -3.5 shows 3.50), then a link to betting history.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isTimerDisabled()) {
                    stopRealityCheckService();
                } else if (isTimerExpired()
                        && !AppState.sAppState.isRealityCheckPopupPresent()) {
                    Activity finalActivity = getActivity();
                    if (finalActivity != null) {
                        AlertDialog.Builder realityDialogBuilder = new AlertDialog.Builder(
                                finalActivity);
                        LayoutInflater inflater = mActivity
                                .getLayoutInflater();
                        View dialogView = inflater.inflate(
                                R.layout.reality_check, null);
                        realityDialogBuilder.setView(dialogView);
                        realityDialog = realityDialogBuilder.create();
                        DialogInterface.OnClickListener clickActionContinue = createContinueListener();
                        DialogInterface.OnClickListener clickActionStop = createStopListener(finalActivity);

                        realityDialog.setTitle(R.string.reality_check_title);
                        realityDialog.setIcon(android.R.drawable.ic_dialog_alert);
                        realityDialog.setCancelable(false);
                        realityDialog
                                .setButton(
                                        AlertDialog.BUTTON_POSITIVE,
                                        mActivity
                                                .getString(R.string.continue_playing),
                                        clickActionContinue);
                        realityDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                                mActivity.getString(R.string.stop),
                                clickActionStop);

                        TextView realityCheckFirstRow = (TextView) dialogView
                                .findViewById(R.id.reality_check_first_row);
                        String playTimeMessageFormat = mActivity
                                .getResources()
                                .getText(R.string.reality_check_first_row)
                                .toString();
                        String playTime = String.valueOf(AppState.sAppState
                                .getRealityCheckTimer().getPlayTime());
                        realityCheckFirstRow.append(Html.fromHtml(String.format(
                                playTimeMessageFormat, playTime)));

                        TextView realityCheckSecondRow = (TextView) dialogView
                                .findViewById(R.id.reality_check_second_row);
                        double profitAndLoss = AppState.sAppState
                                .getRealityCheckTimer().getProfitAndLoss();
                        String profitAndLossMessageFormat = mActivity
                                .getResources()
                                .getText(R.string.reality_check_second_row_profit)
                                .toString();
                        if (profitAndLoss <= 0) {
                            profitAndLossMessageFormat = mActivity
                                    .getResources()
                                    .getText(
                                            R.string.reality_check_second_row_loss)
                                    .toString();
                        }
                        DecimalFormat decimalFormat = new DecimalFormat("#0.00");
                        String profitAndLossValue = AppState.sAppState.getSelectedCurrency().getSymbol() + decimalFormat.format(Math.abs(profitAndLoss));
                        realityCheckSecondRow.append(Html
                                .fromHtml(String.format(
                                        profitAndLossMessageFormat,
                                        profitAndLossValue)));

                        // 3rd row
                        TextView realityCheckThirdRowLink = (TextView) dialogView
                                .findViewById(R.id.reality_check_third_row_link);
                        realityCheckThirdRowLink
                                .setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // Launch betting history activity

                                        Intent intent = new Intent(
                                                finalActivity,
                                                BettingHistoryActivity.class);
                                        mActivity.startActivity(intent);

                                    }
                                });
                        // Not shown while the activity is finishing; the present flag is set only
                        // after the dialog has shown.
                        if (!mActivity.isFinishing()) {
						    	realityDialog.show();
						    	AppState.sAppState.setRealityCheckPopupPresent(true);
                        }


                    }
                }
            }

            /**
             * Perform action on stop button
             */
            private DialogInterface.OnClickListener createStopListener(final Activity finalActivity) {
                // Stop clears the timer and ends the session in a background task, then sends the
                // kill broadcast, clears credentials, closes the popup and finishes the activity.
                return new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        class RealityCheckStop extends
                                AsyncTask<Void, Void, Void> {

                            @Override
                            protected Void doInBackground(Void... params) {
                                // Stop reality check
                                AppState.sAppState.setRealityCheckTimer(null);
                                realityCheckHelper.stopSession();
                                return null;
                            }

                        }

                        RealityCheckStop stop = new RealityCheckStop();
                        stop.execute();

                        // Shutdown the app
                        Intent intent = new Intent("ValteroKillActivities");
                        intent.setType(ValteroActivities.CONTENT_TYPE);
                        AppState.sAppState.sendBroadcast(intent, ValteroActivities.KILL_PERMISSION);
                        Utils.clearUserCredentials(finalActivity);
                        dismissRealityDialog();
                        finalActivity.finish();
                    }
                };
            }

            /**
             * Perform action on continue button
             */
            private DialogInterface.OnClickListener createContinueListener() {
                // Continue sets the timer status to ACTIVE and continues the session in a
                // background task, then closes the popup.
                return new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        class RealityCheckContinue extends
                                AsyncTask<Void, Void, Void> {
                            @Override
                            protected Void doInBackground(Void... params) {
                                // Continue reality check
                                AppState.sAppState.getRealityCheckTimer()
                                                        .setStatus("ACTIVE");
                                realityCheckHelper.continueSession();
                                return null;
                            }
                        }
                        RealityCheckContinue next = new RealityCheckContinue();
                        next.execute();

                        // Dismiss pop up
                        dismissRealityDialog();
                    }
                };

            }
        });
    }

    /**
     * Dismisses reality dialog
     */
    public void dismissRealityDialog() {
        // The present flag is cleared only when a dialog was actually showing.
        if (realityDialog != null && realityDialog.isShowing()) {
            realityDialog.dismiss();
            AppState.sAppState.setRealityCheckPopupPresent(false);
        }
    }

    /**
     * Stops the reality check service if it was started
     */
    private void stopRealityCheckService() {
        // Clears the shared started flag, so onResume or the next successful order can start the
        // service again.
        if (AppState.sAppState.isRealityCheckServiceStarted()) {
            mActivity.stopService(new Intent(mActivity,
                    RealityCheckService.class));
            AppState.sAppState.setRealityCheckServiceStarted(false);
        }
    }

    /**
     * Switches between the footer tabs on horizontal swipes
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        /**
         * Flings count only while the footer tabs are visible and the vertical drift is at most
         * 250 pixels. A right-to-left fling opens the bets page and a left-to-right fling returns
         * to the hands. It returns false, so the event is not consumed, and any exception is
         * printed and swallowed.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                    return false;
            	if (footerButtonsContainer.getVisibility() == View.VISIBLE) {
	                // right to left swipe
	                if (!isCurrentBetShowing && e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
	                	isCurrentBetShowing = true;
	                	mRightButton.setPressed(true);
	                	mRightButton.setSelected(true);
	    				mLeftButton.setPressed(false);
	    				mLeftButton.setSelected(false);
	    				SwipeLeft();
	                	mCurrentBetsMatchedButton.performClick();
	                } else if (isCurrentBetShowing && e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
	                	isCurrentBetShowing = false;
	                	mRightButton.setPressed(false);
	                	mRightButton.setSelected(false);
	    				mLeftButton.setPressed(true);
	    				mLeftButton.setSelected(true);
	    				SwipeRight();
	                }
            	}
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

	
}
