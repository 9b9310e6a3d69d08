/*
 * Builds its children in code: a minus button, a number field that takes the spare width, and a
 * plus button. Every user change goes through changeCurrent, which clamps to the setRange bounds,
 * stores the value at scale 2 through setCurrent, and notifies the listener. The buttons and the
 * focus-loss handler read the field through typed, so an unfinished entry is used.
 */
package com.valtero.texasholdem.ui.numberpicker;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.math.BigDecimal;

/**
 * A stake or odds field between a minus and a plus button. The buttons move the value one rung
 * along the ladder within the range; a typed value is taken when the field loses focus, so
 * clearFocus applies it. Values are held at two decimals, as the ladders give them.
 */
public class NumberPicker extends LinearLayout {

	public interface OnChangedListener {
		void onChanged(NumberPicker picker, BigDecimal oldVal, BigDecimal newVal);
	}

	private final EditText mText;
	/**
	 * The settings screen sets no ladder, and its picker is a stake.
	 */
	private Ladder mLadder = new StakeLadder();
	private BigDecimal mStart;
	private BigDecimal mEnd;
	/**
	 * Starts at zero so that showCurrent in the constructor has a value to show before any
	 * setCurrent.
	 */
	private BigDecimal mCurrent = BigDecimal.ZERO;
	private OnChangedListener mListener;

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		mText = new EditText(context);
		mText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		mText.setGravity(Gravity.CENTER);
		mText.setSingleLine();
		mText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(v.getWindowToken(), 0);
					// Text that is not a number leaves the current value in place, but the
					// listener is still called, with equal old and new values.
					changeCurrent(typed());
				}
			}
		});

		addView(stepButton("-", false));
		addView(mText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(stepButton("+", true));
		showCurrent();
	}

	private Button stepButton(String label, final boolean up) {
		Button button = new Button(getContext());
		button.setText(label);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A value still being typed is the one stepped from.
				BigDecimal from = typed();
				changeCurrent(up ? mLadder.increment(from) : mLadder.decrement(from));
			}
		});
		return button;
	}

	/**
	 * The number in the field, or the current value when the field does not hold one.
	 */
	private BigDecimal typed() {
		try {
			// BigDecimal rejects empty text and stray characters with NumberFormatException; trim
			// allows surrounding spaces.
			return new BigDecimal(mText.getText().toString().trim());
		} catch (NumberFormatException e) {
			return mCurrent;
		}
	}

	private void showCurrent() {
		mText.setText(mCurrent.toPlainString());
	}

	public void setLadder(Ladder ladder) {
		mLadder = ladder;
	}

	public void setRange(BigDecimal start, BigDecimal end) {
		mStart = start;
		mEnd = end;
	}

	public void setOnChangeListener(OnChangedListener listener) {
		mListener = listener;
	}

	public BigDecimal getCurrent() {
		return mCurrent;
	}

	/**
	 * Shows the value as given, outside the range too (zero stands for no price), and tells no
	 * listener.
	 */
	public void setCurrent(BigDecimal current) {
		// HALF_EVEN rounds a tie towards the even digit: 1.005 becomes 1.00, 1.015 becomes 1.02,
		// and 2.5 is shown as 2.50.
		mCurrent = current.setScale(2, BigDecimal.ROUND_HALF_EVEN);
		showCurrent();
	}

	/**
	 * Takes the value into the range, shows it and tells the listener, as the buttons and typing
	 * do.
	 */
	public void changeCurrent(BigDecimal current) {
		// setRange must be called before any button press or focus loss, because compareTo with a
		// null bound throws NullPointerException. Example: with a range of 2 to 100, a typed 150
		// becomes 100 and 1.5 becomes 2.
		if (current.compareTo(mStart) < 0) {
			current = mStart;
		} else if (current.compareTo(mEnd) > 0) {
			current = mEnd;
		}
		BigDecimal previous = mCurrent;
		setCurrent(current);
		if (mListener != null) {
			mListener.onChanged(this, previous, mCurrent);
		}
	}
}
