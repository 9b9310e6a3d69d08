package com.valtero.texasholdem.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.LruCache;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.valtero.texasholdem.R;
import com.valtero.texasholdem.enums.Currency;
import com.valtero.texasholdem.model.CashOut;
import com.valtero.texasholdem.model.bet.BetSnapshot;
import com.valtero.texasholdem.model.objecthandler.LogoutObjectHandler;
import com.valtero.texasholdem.service.QueryService;
import com.valtero.texasholdem.service.RealityCheckHelper;
import com.valtero.texasholdem.ui.PromotionsActivity;
import com.valtero.texasholdem.ui.custom.CustomProgressDialog;
import com.valtero.texasholdem.ui.custom.CustomViewFlipper;
import com.valtero.texasholdem.ui.custom.ExtendedImageView;
import com.valtero.texasholdem.ui.custom.PlayHand;
import com.valtero.texasholdem.util.AppState;
import com.valtero.texasholdem.util.ValteroActivities;
import com.valtero.texasholdem.util.UIUtils;
import com.urbanairship.Logger;
import com.urbanairship.push.PushManager;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.List;

/**
 * Fragment for the main game screen.
 */
public class EngineFragment extends Fragment {
	
	/**
	 * Built once when the class loads, so a later change to AppState.IDENTITY_SSO_URL does not
	 * reach this value.
	 */
	public static String IDENTITY_SSO_LOGOUT_URL = AppState.IDENTITY_SSO_URL + LogoutObjectHandler.CONTENT_URI;
	private Activity mActivity;
	private View mFragmentView;

	/**
	 * Static, so it is shared by every instance and outlives a recreated fragment within the same
	 * process.
	 */
	public static boolean LOW_FUNDS_SHOWED = false;

	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	private List<PlayHand> playingHands;
	private List<ExtendedImageView> communityCards;

	static Animation communityCardOneRotate, communityCardTwoRotate, communityCardFourRotate, communityCardFiveRotate;
	static Animation fadeInAnimation, fadeOutAnimation;
	static Animation fadeInSlowAnimation, fadeOutSlowAnimation;
	static Animation communitySlideInAnimation;
	static Animation handsSlideInAnimation;
	static Animation leftCardHandRotate, rightCardHandRotate;
	static Animation spinAnimation;

	private Button buttonCashout, buttonClose;
	private LinearLayout linearLayoutCashout;

	private CustomViewFlipper page;

	private BigDecimal chipsStake;
	private BigDecimal currentLiability;
	private BigDecimal lastOdds;

	private TextView textViewProfit;
	private TextView textViewLoss;

	private Currency accountCurrency;

	private BigDecimal availiableToBetBalance;

	private AlertDialog errorDialog;
	private CustomProgressDialog slowInternetDialog;
	private CustomProgressDialog progressDialog;
	private AlertDialog realityDialog;
	private ProgressDialog betInProgressDialog;
	private Dialog cashoutDialog;
	private Dialog backDialog;
	private Dialog layDialog;
	private TextView mTextViewChipsStake;
	private Button mButonChipBlue;
	private Button mButonChipRed;
	private Button mButonChipYellow;
	private Button mButonChipGreen;
	private View mCloseChipsButton;

	private RelativeLayout mRelativeLayoutChips;

	private View mChipsStakeContainer;

	private Animation animBetSlideIn;

	private Animation animBetSlideOut;

	private boolean bettingLocked;

	private int previousProgress;

	private RelativeLayout handsEndOfRoundOverlay;

	private Animation animHandsSlideIn;

	private Animation animHandsSlideOut;
	private ImageView customProgressBar;
	private int customProgressBarFullWidth;

	private LruCache<String, Bitmap> mMemoryCache;

	private final int lastRound = 5;

	private boolean betInProgress = false;

	private int selectedHand;

	private int failedQueries = 0;

	private int maxFailedQueries = 3;
	private long betId = 0;

	private Calendar initialFailureTime;

	private Calendar cashoutTime;

	private int maxNoInternetHits = 10;

	private boolean isServiceStarted;

	private LinearLayout footerButtonsContainer;
	
	private CashOut cashOut;

	private boolean betMatchedCheck = false;

	private boolean updatedOverlays = false;

	private boolean currentBetsUpdatePressed = false;

	private boolean cancelBetPressed = false;

	private BigDecimal walletMain = BigDecimal.ZERO;

	private BigDecimal walletGames = BigDecimal.ZERO;

	private boolean walletMainUpdated = false;

	private boolean walletGamesUpdated = false;

	private int easterEggCounter = 0;

	private boolean canShowCashout = true;

	private int roundCashoutUsed = -1;

	private boolean cashoutInProgress = false;

	private TextView mainAccountFunds;

	private TextView gamesAccountFunds;

	private TextView bonusAccountFunds;

	private View mCurrentBetsContainer;

	private View mCurrentBetsUnMatchedButton;

	private View mCurrentBetsMatchedButton;

	private int previousRoundNumber = -1;

	private OnClickListener mHomeClickListener;

	private TextView roundsLabel;

	public boolean isCurrentBetShowing = false;

	/**
	 * Created at field initialisation, so AppState.sAppState must already be set when the fragment
	 * is constructed.
	 */
	private RealityCheckHelper realityCheckHelper = new RealityCheckHelper(AppState.sAppState);

	private View mBetsLoadingContainer;

	private View mLeftButton;

	private View mRightButton;

	GestureDetector gestureDetector = new GestureDetector(new MyGestureDetector());

	/**
	 * Marks that the user asked for a refresh, moves the selected state from the matched button to
	 * this one, and shows the loading view in place of the bet list until the query answers.
	 */
	View.OnClickListener unmatchedBetsButton = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			currentBetsUpdatePressed = true;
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
			betSnapshot.setBetStatus("Unmatched");

			intent.putExtra("com.valtero.nativeapp.service.STATUS_RECEIVER", AppState.sAppState.mReceiver);
			intent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_TYPE", BetSnapshot.CONTENT_TYPE);
			intent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_URL_EXTENSION", BetSnapshot.CONTENT_URI);
			intent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_URL_END", betSnapshot.getUrlEnd(mActivity));
			intent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_ID",
					((ValteroActivities.ValteroFragmentActivity) mActivity).activityId);

			mActivity.startService(intent);
		}
	};

	/**
	 * Mirrors the unmatched listener, with only the requested bet status changed.
	 */
	View.OnClickListener matchedBetsButton = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			currentBetsUpdatePressed = true;
			v.setPressed(true);
			v.setSelected(true);
			mCurrentBetsUnMatchedButton.setPressed(false);
			mCurrentBetsUnMatchedButton.setSelected(false);
			// show the loading view while the query runs
			mFragmentView.findViewById(R.id.current_bets_loading_container).setVisibility(View.VISIBLE);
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
		View v = inflater.inflate(R.layout.engine, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		AppState.sAppState.resetStartTime();
		mActivity = getActivity();
		mFragmentView = getView();

		initViews();

		((AppState)mActivity.getApplication()).setEngineInstance(this);
		
		String apid = PushManager.shared().getAPID();
		Logger.info("My Application onCreate - App APID: " + apid);

		// set the cache
		final int memClass = 8;
		// Use an eighth of the available memory for this memory cache.
		final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / memClass;

		// The limit is in kilobytes and sizeOf also returns kilobytes, so the units match. With
		// 65536 KB max heap, the cache holds 8192 KB. A bitmap under 1024 bytes counts as 0 here.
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
		// Only launches with a data URI carry a token; if "ott" is absent from the query, null is
		// passed on.
		if (aUri != null) {
			((AppState) mActivity.getApplication()).setOTT(aUri.getQueryParameter("ott"));
		}


		// Guarded so repeated taps neither swipe again nor send another query. Opening the current
		// bets page always loads the matched list first.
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

		// Only flips back to the game page; no query is sent.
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
		// Starting state matches isCurrentBetShowing being false.
		mLeftButton.setSelected(true);
		mLeftButton.setPressed(true);

		mCurrentBetsUnMatchedButton.setOnClickListener(unmatchedBetsButton);
		mCurrentBetsMatchedButton.setOnClickListener(matchedBetsButton);

		// The selected currency is only defaulted when unset, but accountCurrency is always reset
		// to the default.
		if (mActivity != null
				&& ((AppState) (mActivity).getApplication()).getSelectedCurrency() == null) {
			((AppState) (mActivity).getApplication()).setSelectedCurrency(Currency.getDefault());
		}
		accountCurrency = Currency.getDefault();

		mChipsStakeContainer.setVisibility(View.GONE);

		// set the chip stake to 0
		chipsStake = BigDecimal.ZERO;

		initializeChips();

		if (AppState.sAppState.getUserPrefs().getChipsEnabled()) {
			mRelativeLayoutChips.setVisibility(View.VISIBLE);
		} else {
			mRelativeLayoutChips.setVisibility(View.GONE);
		}

		// Not cancelable, so the back key cannot dismiss it while the app waits.
		slowInternetDialog = new CustomProgressDialog(mActivity, mActivity);
		slowInternetDialog.setMessage(getString(R.string.slow_internet));
		slowInternetDialog.setCancelable(false);

		betInProgressDialog = new ProgressDialog(mActivity);
		betInProgressDialog.setMessage(getString(R.string.placing_bet));
		betInProgressDialog.setCancelable(false);

		errorDialog = new AlertDialog.Builder(mActivity).create();
		// Window features must be requested before setContentView, or Android rejects them.
		errorDialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		errorDialog.setContentView(R.layout.error_dialog);
		// Built once up front and kept hidden until an error needs it.
		errorDialog.dismiss();

		// Any reality check popup is closed first so it does not sit over the session-expired
		// alert.
		if (mActivity != null && mActivity.getIntent().getBooleanExtra(AppState.RELOAD_APP, false)
				&& AppState.sAppState.isSessionTimeExceeded()) {
			if (AppState.sAppState.isRealityCheckPopupPresent())
				dismissRealityDialog();
			UIUtils.userAlert(mActivity, R.string.session_time_exceeded_title,
					R.string.session_time_exceeded_fail, null, false);
		}

		// if pin login is successful, display an alert message once
		if (mActivity != null && mActivity.getIntent().getStringExtra("state") != null) {
			if (mActivity.getIntent().getStringExtra("state").equals("success")) {

				// The stored flag makes this alert appear at most once for these preferences.
				if (!AppState.sAppState.getUserPrefs().getPinActivatedMessage()) {
					AppState.sAppState.getUserPrefs().setPinActivatedMessage(true);
					UIUtils.userAlert(mActivity, R.string.app_name, R.string.pin_setup_successful, null, false);
				}
			}
		}

		((AppState) (mActivity).getApplication()).setNoInternetHits(0);
		// The no-internet hit count and failure clock both restart when the screen is created.
		initialFailureTime = Calendar.getInstance();

		setViewsToDefaultStates();

		// get the full width of the screen
		Display display = mActivity.getWindowManager().getDefaultDisplay();
		// The whole screen width is treated as 100% of the custom progress bar.
		customProgressBarFullWidth = display.getWidth();

		previousProgress = 0;


		roundsLabel.setText(mActivity.getResources().getString(R.string.rounds_initial));

		roundsLabel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// after more than ten taps, spin all cards
				if (easterEggCounter > 10) {
					// The counter reaches 11 after eleven taps, so the spin fires on the twelfth
					// tap, and the next one needs twelve more.
					easterEggCounter = 0;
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
		layDialog = initialBetSlip(false);

		lastOdds = BigDecimal.ZERO;
		chipsStake = BigDecimal.ZERO;
		availiableToBetBalance = BigDecimal.ZERO;
		bettingLocked = true;
		bettingLocked = false;
		cashOut = null;

		buttonClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing the cash-out panel brings the game id row back in its place.
				linearLayoutCashout.setVisibility(LinearLayout.GONE);
				mFragmentView.findViewById(R.id.linearLayoutGameId).setVisibility(View.VISIBLE);
			}

		});

		if (mActivity.getIntent() != null && mActivity.getIntent().getExtras() != null) {

			// Only the presence of the key matters, not its value.
			if (mActivity.getIntent().getExtras().containsKey(PromotionsActivity.class.getName()))
				startActivity(new Intent(mActivity, PromotionsActivity.class));
		}

		// Wired only when a listener was assigned before this point. Otherwise the home container
		// gets no click handler here.
		if (mHomeClickListener != null)
			mFragmentView.findViewById(R.id.home_button_container).setOnClickListener(mHomeClickListener);

	}

	
}
