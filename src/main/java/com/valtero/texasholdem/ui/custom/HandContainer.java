/*
 * RelativeLayout that remembers the last background colour given through setBackgroundColor so
 * callers can read it back; setting a background resource replaces it with -1.
 */
package com.valtero.texasholdem.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class HandContainer extends RelativeLayout {

	/**
	 * Stays 0 until one of the two setters is called; a background set any other way does not
	 * change it.
	 */
	private int colour;

	public HandContainer(Context context) {
		super(context);
	}

	public HandContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HandContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setBackgroundColor(int color) {

		this.colour = color;
		super.setBackgroundColor(color);
	}

	@Override
	public void setBackgroundResource(int resid) {

		this.colour = -1;
		super.setBackgroundResource(resid);
	}

	public int getBackgroundColour() {

		return colour;
	}
}
