/*
 * Shows a promotion's banner and a WebView that toggles between its description and its terms and
 * conditions. setPromotion sets the tab labels and banner, then forces the left tab on; the shared
 * click listener loads the chosen text wrapped in a white-on-black HTML page and swaps the two tab
 * backgrounds. leftSelected records the open tab so clicking it again reloads nothing, and
 * setImageLoader must come before setPromotion when no placeholder is given.
 */
package com.valtero.texasholdem.ui.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtero.texasholdem.R;
import com.valtero.texasholdem.model.promotion.Promotion;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PromotionDetailsView extends FrameLayout {

	/**
	 * The promotion text is inserted between these two strings as the HTML body.
	 */
	private static String TEXT_COLOR_DIV_START = "<html><head><style type=\"text/css\">body{color: #ffffff; background-color: #000000;}</style></head><body>";
	private static String TEXT_COLOR_DIV_END = "</body></html>";

	private Promotion mPromotion;
	private WebView mWebView;
	private TextView mLeftButton;
	private TextView mRightButton;
	private ImageLoader mImageLoader;
	/**
	 * True while the description tab is shown; false both before any promotion is set and while
	 * the terms tab is shown.
	 */
	private boolean leftSelected;

	public PromotionDetailsView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PromotionDetailsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.promotion_details, this, true);

		mWebView = (WebView) findViewById(R.id.promo_webview);
		mLeftButton = (TextView) findViewById(R.id.promo_left_button);
		mRightButton = (TextView) findViewById(R.id.promo_right_button);

		mLeftButton.setOnClickListener(mClickListener);
		mRightButton.setOnClickListener(mClickListener);
	}

	/**
	 * Field initializers run before the rest of the constructor body, so this listener already
	 * exists when the constructor registers it on both buttons.
	 */
	private OnClickListener mClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only acts when the other tab is open; clicking the open tab just invalidates the
			// WebView.
			if (v.getId() == mLeftButton.getId() && !leftSelected) {
				// A null MIME type makes the WebView treat the data as text/html.
				mWebView.loadDataWithBaseURL(null, TEXT_COLOR_DIV_START + mPromotion.getDetails().getDescription() + TEXT_COLOR_DIV_END, null, "utf-8", null);
				mRightButton.setBackgroundResource(R.drawable.promo_toggle_normal);
				mLeftButton.setBackgroundResource(R.drawable.promo_toggle_selected);
				leftSelected = true;
			}

			if (v.getId() == mRightButton.getId() && leftSelected) {
				mWebView.loadDataWithBaseURL(null, TEXT_COLOR_DIV_START + mPromotion.getDetails().getTermsAndConditions() + TEXT_COLOR_DIV_END, null, "utf-8", null);
				mLeftButton.setBackgroundResource(R.drawable.promo_toggle_normal);
				mRightButton.setBackgroundResource(R.drawable.promo_toggle_selected);
				leftSelected = false;
			}

			mWebView.invalidate();
		}

	};

	public void setPromotion(Promotion promotion, Drawable placeholder) {
		mPromotion = promotion;
		mLeftButton.setText(mPromotion.getDetails().getDescriptionLabel());
		mRightButton.setText(mPromotion.getDetails().getTermsAndConditionsLabel());
		if (placeholder == null) {
			// With no placeholder the banner URL goes to the image loader, which must already have
			// been set.
			mImageLoader.displayImage(mPromotion.getImages().getBigLowResImage().getUrl(), (ImageView) findViewById(R.id.promo_banner));
		} else {
			((ImageView) findViewById(R.id.promo_banner)).setImageDrawable(placeholder);
		}
		// Clearing the flag first makes the simulated left click load the description even if left
		// was open for the previous promotion.
		leftSelected = false;
		mClickListener.onClick(mLeftButton);
	}

	public void setImageLoader(ImageLoader loader) {
		mImageLoader = loader;
	}
}
