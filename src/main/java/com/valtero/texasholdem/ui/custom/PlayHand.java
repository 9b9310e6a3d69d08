/*
 * Compound view for one hand: the constructor inflates view_play_hand into itself and caches its
 * child views by id. The getters hand those views out so other code fills in the two cards, back
 * and lay odds and amounts, profit and loss, and the win or lose overlays. It holds no state
 * besides these references.
 */
package com.valtero.texasholdem.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtero.texasholdem.R;

public class PlayHand extends RelativeLayout {

	private ExtendedImageView mCardOne;
	private ExtendedImageView mCardTwo;

	private TextView mBackOdds;
	private TextView mBackAmount;
	private TextView mLayOdds;
	private TextView mLayAmount;
	private TextView mPAndL;

	private RelativeLayout mPAndLContainer;
	private RelativeLayout mHandContainer;
	private RelativeLayout mHandFullContainer;

	private RelativeLayout mWinOverlay;
	private RelativeLayout mLoseOverlay;

	private ImageView mBackButton;
	private ImageView mLayButton;

	/**
	 * The shorter constructors delegate so inflation happens only in the three-argument one, with
	 * no attributes and default style 0.
	 */
	public PlayHand(Context context) {
		this(context, null);
	}

	public PlayHand(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PlayHand(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Attaching to this view is what puts the layout's children under it, so the findViewById
		// calls below depend on it.
		LayoutInflater.from(context).inflate(R.layout.view_play_hand, this, true);

		// Each cast assumes the layout gives that id this view type; a mismatch throws
		// ClassCastException during construction, and a missing id leaves the field null.
		mCardOne = (ExtendedImageView) findViewById(R.id.handCardOne);

		mCardTwo = (ExtendedImageView) findViewById(R.id.handCardTwo);

		mBackOdds = (TextView) findViewById(R.id.handBackOddsLabel);

		mBackAmount = (TextView) findViewById(R.id.handBackAmountLabel);

		mLayOdds = (TextView) findViewById(R.id.handLayOddsLabel);

		mLayAmount = (TextView) findViewById(R.id.handLayAmountLabel);

		mPAndL = (TextView) findViewById(R.id.handPandLLabel);

		mPAndLContainer = (RelativeLayout) findViewById(R.id.handPandLContainer);

		mHandContainer = (RelativeLayout) findViewById(R.id.handContainer);

		mHandFullContainer = (RelativeLayout) findViewById(R.id.handFullContainer);

		mBackButton = (ImageView) findViewById(R.id.handBackButton);

		mLayButton = (ImageView) findViewById(R.id.handLayButton);

		mWinOverlay = (RelativeLayout) findViewById(R.id.handWinnerOverlay);

		mLoseOverlay = (RelativeLayout) findViewById(R.id.handLoserOverlay);
	}

	@Override
	public String toString() {

		// Prints the cached view references, for debugging only.
		return "PlayHand [mCardOne=" + mCardOne + ", mCardTwo=" + mCardTwo + ", mBackOdds=" + mBackOdds + ", mBackAmount=" + mBackAmount + ", mLayOdds=" + mLayOdds + ", mLayAmount=" + mLayAmount + ", mPAndL=" + mPAndL + ", mPAndLContainer=" + mPAndLContainer + ", mHandContainer=" + mHandContainer + ", mHandFullContainer=" + mHandFullContainer + ", mWinOverlay=" + mWinOverlay + ", mLoseOverlay=" + mLoseOverlay + ", mBackButton=" + mBackButton + ", mLayButton=" + mLayButton + "]";
	}

	/**
	 * The getters return the live child views, so changes made through them show directly in this
	 * hand.
	 */
	public ExtendedImageView getCardOne() {

		return mCardOne;
	}

	public ExtendedImageView getCardTwo() {

		return mCardTwo;
	}

	public TextView getBackOdds() {

		return mBackOdds;
	}

	public TextView getBackAmount() {

		return mBackAmount;
	}

	public TextView getLayOdds() {

		return mLayOdds;
	}

	public TextView getLayAmount() {

		return mLayAmount;
	}

	public TextView getPAndL() {

		return mPAndL;
	}

	public RelativeLayout getPAndLContainer() {

		return mPAndLContainer;
	}

	public RelativeLayout getHandContainer() {

		return mHandContainer;
	}

	public RelativeLayout getHandFullContainer() {

		return mHandFullContainer;
	}

	public RelativeLayout getWinOverlay() {

		return mWinOverlay;
	}

	public RelativeLayout getLoseOverlay() {

		return mLoseOverlay;
	}

	public ImageView getBackButton() {

		return mBackButton;
	}

	public ImageView getLayButton() {

		return mLayButton;
	}
}
