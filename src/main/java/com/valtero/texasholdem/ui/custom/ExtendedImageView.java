/*
 * Adds one int field to ImageView that nothing here ties to the drawable actually shown. Callers
 * must call setResourceId whenever they change the image.
 */
package com.valtero.texasholdem.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that remembers the drawable id of the card it shows, so callers can skip decoding
 * the same card again. The id is 0 until setResourceId is called.
 */
public class ExtendedImageView extends ImageView {

	private int resourceId;

	public ExtendedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getResourceId() {

		return resourceId;
	}

	public void setResourceId(int resourceId) {

		this.resourceId = resourceId;
	}
}
