/*
 * Passes every touch event to the gesture detector set by the owner, then to the normal
 * ViewFlipper dispatch to its children. With no detector set, it dispatches as a ViewFlipper does
 * but still claims every touch.
 */
package com.valtero.texasholdem.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ViewFlipper;

/**
 * A ViewFlipper that shows every touch on its pages to a gesture detector, so a fling anywhere
 * on it can flip the pages, while the pages' own views still get the touches.
 */
public class CustomViewFlipper extends ViewFlipper {

	private GestureDetector gestureDetector;

	public CustomViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGestureDetector(GestureDetector gestureDetector) {

		this.gestureDetector = gestureDetector;
	}

	/**
	 * Always reports the touch as taken, so the rest of a gesture that starts on a part no child
	 * takes still reaches the detector.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		if (gestureDetector != null) {
			// The detector sees each event before the children do, so a fling is caught even when
			// a child also handles the touch.
			gestureDetector.onTouchEvent(ev);
		}
		super.dispatchTouchEvent(ev);
		return true;
	}
}
