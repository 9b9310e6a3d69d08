package com.valtero.texasholdem.ui.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.valtero.texasholdem.R;
import com.valtero.texasholdem.ui.custom.CustomViewFlipper;
import com.valtero.texasholdem.ui.custom.ExtendedImageView;
import com.valtero.texasholdem.ui.custom.PlayHand;
import com.valtero.texasholdem.util.AppState;
import com.valtero.texasholdem.util.UIUtils;
import java.util.ArrayList;
import java.util.List;

public class EngineFragment extends Fragment {

	private Animation animBetSlideIn, animBetSlideOut, animHandsSlideIn, animHandsSlideOut;

	private View mFragmentView;

	// Wallet related
	private TextView mainAccountFunds;
	private TextView gamesAccountFunds;
	private TextView bonusAccountFunds;

	// Buttons
	private LinearLayout footerButtonsContainer;
	private Button buttonCashout, buttonClose;

	private TextView roundsLabel, textViewProfit, textViewLoss;

	private boolean bettingLocked = false;
	private View mBetsLoadingContainer;

	private View mLeftButton;
	private View mRightButton;
	private CustomViewFlipper page;

	private View mCloseChipsButton;

	private View mCurrentBetsMatchedButton, mCurrentBetsUnMatchedButton;
	private View mCurrentBetsContainer;

	private Button mButonChipRed;
	private Button mButonChipYellow;
	private Button mButonChipGreen;
	private Button mButonChipBlue;
	private TextView mTextViewChipsStake;

	/**
	 * These are static, so every instance shares them, and the most recent initViews call replaces
	 * them.
	 */
	static Animation fadeInAnimation, fadeOutAnimation, handsSlideInAnimation, communitySlideInAnimation, fadeInSlowAnimation,
			fadeOutSlowAnimation, spinAnimation, leftCardHandRotate, rightCardHandRotate, communityCardOneRotate, communityCardTwoRotate,
			communityCardFourRotate, communityCardFiveRotate;

	private RelativeLayout handsEndOfRoundOverlay;
	private List<ExtendedImageView> communityCards;
	private List<PlayHand> playingHands;

	private Activity mActivity;

	private LinearLayout linearLayoutCashout;

	private View mChipsStakeContainer;

	private RelativeLayout mRelativeLayoutChips;

	private ImageView customProgressBar;

	GestureDetector gestureDetector;

	/**
	 * Requires mFragmentView and mActivity to be set first.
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
		// List order fixes each hand's index, from handOne at 0 to handFour at 3.
		playingHands.add((PlayHand) mFragmentView.findViewById(R.id.handOne));
		playingHands.add((PlayHand) mFragmentView.findViewById(R.id.handTwo));
		playingHands.add((PlayHand) mFragmentView.findViewById(R.id.handThree));
		playingHands.add((PlayHand) mFragmentView.findViewById(R.id.handFour));

		// Community cards related
		communityCards = new ArrayList<ExtendedImageView>();
		// Community cards are indexed 0 to 4 in board order.
		communityCards.add((ExtendedImageView) mFragmentView.findViewById(R.id.communityOne));
		communityCards.add((ExtendedImageView) mFragmentView.findViewById(R.id.communityTwo));
		communityCards.add((ExtendedImageView) mFragmentView.findViewById(R.id.communityThree));
		communityCards.add((ExtendedImageView) mFragmentView.findViewById(R.id.communityFour));
		communityCards.add((ExtendedImageView) mFragmentView.findViewById(R.id.communityFive));

		// End of Round overlay
		handsEndOfRoundOverlay = (RelativeLayout) mFragmentView.findViewById(R.id.handsEndOfRoundOverlay);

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

		// gestureDetector is passed as it is at this moment. Assigning it later does not reach the
		// flipper.
		page.setGestureDetector(gestureDetector);

		// BringToFront
		mFragmentView.findViewById(R.id.linearLayoutChipsStake).bringToFront();
	}

	/**
	 * Reads the chip labels from the shared user prefs, so AppState.sAppState must already be set.
	 */
	private void initializeChips() {
		// Chips
		mButonChipRed.setText(AppState.sAppState.getUserPrefs().getChipRed());
		mButonChipYellow.setText(AppState.sAppState.getUserPrefs().getChipYellow());
		mButonChipGreen.setText(AppState.sAppState.getUserPrefs().getChipGreen());
		mButonChipBlue.setText(AppState.sAppState.getUserPrefs().getChipBlue());
	}

	/**
	 * Slides the hands page back in and the bets page out.
	 */
	private void SwipeRight() {
		// Set animation
		page.setInAnimation(animHandsSlideIn);
		page.setOutAnimation(animBetSlideOut);
		page.showPrevious();
	}

	/**
	 * Reverse of SwipeRight: bets slide in and hands slide out.
	 */
	private void SwipeLeft() {
		// Set animation
		page.setInAnimation(animBetSlideIn);
		page.setOutAnimation(animHandsSlideOut);
		page.showNext();
	}

	/**
	 * Returns the drawable id for cardValue. The card is only re-animated and re-decoded when that
	 * id differs from the one it already shows, so repeated calls for the same card change
	 * nothing.
	 */
	public int getCardResource(Resources res, float rotationValue, int cardValue, ExtendedImageView card, boolean communityCard,
			boolean skipAnimation) {

		int cardIndex = cardValue - 1;
		int returnValue = (UIUtils.getCardResource(cardValue));

		if (communityCard) {
			if (card.getResourceId() != returnValue) {
				// The animations are static and stay null until initViews has loaded them. Before
				// that the image still changes, just without an animation.
				if (communityCardOneRotate != null) {
					// The sign and size of rotationValue choose the slot animation. Below -2 uses
					// card one, -2 to 0 (exclusive) uses card two, above 2 uses card five, and 0
					// to 2 uses card four. Exactly 0 falls through to the slide-in used for the
					// middle card.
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
				// The resource id is stored after the bitmap is set so that the next call can tell
				// whether the card has changed.
				card.setImageBitmap(getBitmapResource(res, returnValue));
				card.setResourceId(returnValue);
			}
		} else {
			if (card.getResourceId() != returnValue) {
				if (leftCardHandRotate != null) {
					// A rotation of exactly 0 counts as the right-hand card.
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

	public void handleHandFinalResult(PlayHand playerHand, String status) {
		// A dead heat is shown as a win. The constant-first equals means a null status falls into
		// the last branch.
		if (("WINNER".equals(status))
				|| ("TIED_DEAD_HEAT".equals(status))) {
			// Visibility is only set when it differs, which avoids redundant view updates on every
			// refresh.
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
			// Any other status, including null, hides both overlays.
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
		// handBackButtonsNumber indexes playingHands, which holds four hands (0 to 3) in the order
		// added in initViews.
		View backButton = playingHands.get(handBackButtonsNumber).getBackButton();
		View layButton = playingHands.get(handBackButtonsNumber).getLayButton();

		// canBet is captured now, from the lose overlay's visibility at assignment time. If the
		// overlay changes later, the listeners must be assigned again for the change to take
		// effect.
		final boolean canBet = playingHands.get(handBackButtonsNumber).getLoseOverlay().getVisibility() != View.VISIBLE;;

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// bettingLocked is read at click time, unlike canBet.
				if (!bettingLocked && canBet) {
					// While the chips stake panel is open, a tap places the bet with the chip
					// stake (true means back). Otherwise it goes through the normal back flow.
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
						// false marks a lay bet for the chip-stake path.
						placeBetButtonPressedFromChips(handBackButtonsNumber, false);
					} else {
						layButtonPressed(handBackButtonsNumber);
					}
				}
			}
		});
	}
}
