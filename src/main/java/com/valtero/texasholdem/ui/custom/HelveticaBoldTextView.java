/*
 * TextView that applies the bold Helvetica font from the app's assets in every constructor.
 */
package com.valtero.texasholdem.ui.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class HelveticaBoldTextView extends TextView {

	public HelveticaBoldTextView(Context context) {
		super(context);

		setFont(context);
	}

	public HelveticaBoldTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setFont(context);
	}

	public HelveticaBoldTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setFont(context);
	}

	/**
	 * Builds a new Typeface from the asset on each call, so each instance loads the file; a
	 * missing asset fails here at inflation, and the result is always true.
	 */
	public boolean setFont(Context ctx) {

		Typeface bfTypeFace = Typeface.createFromAsset(ctx.getAssets(), "fonts/Helvetica-Bold.ttf");

		this.setTypeface(bfTypeFace);

		return true;
	}
}
