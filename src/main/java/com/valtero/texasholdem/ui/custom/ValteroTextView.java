package com.valtero.texasholdem.ui.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class ValteroTextView extends TextView {

	public ValteroTextView(Context context) {
		super(context);

		setFont(context);
	}

	public ValteroTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setFont(context);
	}

	public ValteroTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setFont(context);
	}

	/**
	 * Every constructor calls this, so each inflation path gets the font. The asset is loaded
	 * again on each call, and the result is always true.
	 */
	public boolean setFont(Context ctx) {

		Typeface bfTypeFace = Typeface.createFromAsset(ctx.getAssets(), "fonts/blockbesmooth-regular-webfont.ttf");

		this.setTypeface(bfTypeFace);

		return true;
	}
}
