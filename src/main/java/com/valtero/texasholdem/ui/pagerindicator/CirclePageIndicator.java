/*
 * Draws one circle per adapter page of a ViewPager, filling the circle at mCurrentPage and
 * outlining the rest. setViewPager makes this view the pager's page change listener, so every
 * scroll, selection and state event arrives here first. onPageSelected moves the filled circle and
 * redraws, and all three events then go on to the listener given through setOnPageChangeListener.
 * setViewPager has to run before setCurrentItem, which drives the pager it stored.
 */
package com.valtero.texasholdem.ui.pagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of circles, one per page of the ViewPager, with the current page's circle filled. It
 * takes the pager's page change listener and passes the events on.
 */
public class CirclePageIndicator extends View implements PageIndicator {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Four density-independent pixels: on a screen of density 2 this is 8 px, with an outline
		// 8/3 px wide.
		mRadius = 4 * getResources().getDisplayMetrics().density;
		// Mid grey shows on light and dark backgrounds alike.
		mPaint.setColor(0xFF999999);
		mPaint.setStrokeWidth(mRadius / 3);
	}

	private int getCount() {
		return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each circle takes three radii of width: its own two and one of space.
		int width = getPaddingLeft() + getPaddingRight() + (int) Math.ceil(getCount() * 3 * mRadius);
		// Height is three radii plus padding, so 24 px at r = 8 px; resolveSize lets an exact or
		// smaller parent spec win.
		int height = getPaddingTop() + getPaddingBottom() + (int) Math.ceil(3 * mRadius);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		// Centres the row of 3r-wide slots, with the first centre half a slot in: width 200, five
		// pages and r = 8 give 40 + 12 = 52, then 76, 100, 124 and 148.
		float x = (getWidth() - count * 3 * mRadius) / 2 + 1.5f * mRadius;
		float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			// The paint is shared, so its style is set again for every circle.
			mPaint.setStyle(i == mCurrentPage ? Paint.Style.FILL : Paint.Style.STROKE);
			canvas.drawCircle(x + i * 3 * mRadius, y, mRadius, mPaint);
		}
	}

	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = view.getCurrentItem();
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		// Width depends on the page count, so a count change needs a new measure as well as a
		// redraw.
		requestLayout();
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
