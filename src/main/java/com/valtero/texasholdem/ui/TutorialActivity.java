/*
 * Runs a swipeable tutorial whose pages are layout resources. onCreate fills the shared pages
 * list, and the inner pager adapter turns each entry into an ObjectFragment that inflates that
 * layout. The Next button advances the pager, and the page-change listener keeps the "n of m"
 * label current and hides Next on the last page. Done, the back key and onBackPressed all end in
 * UIUtils.userTutorialQuit.
 */
package com.valtero.texasholdem.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtero.texasholdem.R;
import com.valtero.texasholdem.ui.pagerindicator.CirclePageIndicator;
import com.valtero.texasholdem.ui.pagerindicator.PageIndicator;
import com.valtero.texasholdem.util.AppState;
import com.valtero.texasholdem.util.ValteroActivities;
import com.valtero.texasholdem.util.UIUtils;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;

public class TutorialActivity extends ValteroActivities.ValteroFragmentActivity {

	/**
	 * Ordered layout ids, where index i is page i; the adapter's count and the label's total both
	 * come from its size, so a page is added by adding an id here.
	 */
	public List<Integer> pages;
	private TutorialCollectionPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	private PageIndicator mIndicator;
	private TextView title;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState, R.layout.tutorial);
		
		if(!AppState.DEV_MODE)
			FlurryAgent.onEvent("Tutorial run");

		// Must be filled before the adapter is attached to the pager, because getCount and getItem
		// read this list.
		pages = new ArrayList<Integer>();
		pages.add(R.layout.tutorial_fragment_one);
		pages.add(R.layout.tutorial_fragment_two);
		pages.add(R.layout.tutorial_fragment_three);
		pages.add(R.layout.tutorial_fragment_four);
		pages.add(R.layout.tutorial_fragment_five);
		pages.add(R.layout.tutorial_fragment_six);
		pages.add(R.layout.tutorial_fragment_seven);

		// Create an adapter that when requested, will return a fragment
		// representing an object in
		// the collection.
		// ViewPager and its adapters use support library
		// fragments, so we must use getSupportFragmentManager.

		pagerAdapter = new TutorialCollectionPagerAdapter(getSupportFragmentManager());

		title = (TextView) findViewById(R.id.view_pager_number);

		viewPager = (ViewPager) findViewById(R.id.tutorial_view_pager);

		findViewById(R.id.next_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Stops at the last index: with 7 pages on index 6, 6 + 1 < 7 is false, so nothing
				// moves.
				if (viewPager.getCurrentItem() + 1 < pages.size())
					viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
			}
		});

		final TutorialActivity activity = this;

		findViewById(R.id.done_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(!AppState.DEV_MODE)
					FlurryAgent.onEvent("Tutorial closed at step " + (viewPager.getCurrentItem() + 1));

				UIUtils.userTutorialQuit(activity);
			}
		});

		viewPager.setAdapter(pagerAdapter);
		// Set by hand for the first page, since the listener below only rewrites the label when a
		// page is selected.
		title.setText("1 of " + pages.size());

		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(viewPager);

		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				title.setText((position + 1) + " of " + pages.size());

				// The last page is position size - 1, for example 6 of 7, where Next is hidden;
				// moving back shows it again.
				if ((position + 1) == pages.size()) {

					findViewById(R.id.next_button).setVisibility(View.INVISIBLE);
				} else {

					findViewById(R.id.next_button).setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * Inflates whatever layout id getItem stored under ARG_VIEW, so it must be created with those
	 * arguments or getArguments returns nothing to read.
	 */
	public static class ObjectFragment extends android.support.v4.app.Fragment {

		public static final String ARG_VIEW = "view";

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

			View rootView = inflater.inflate(getArguments().getInt(ARG_VIEW), container, false);

			return rootView;
		}
	}

	/**
	 * Non-static so it can read the activity's pages list; getItem builds a new fragment with the
	 * page's layout id each time it is called.
	 */
	public class TutorialCollectionPagerAdapter extends FragmentStatePagerAdapter {

		public TutorialCollectionPagerAdapter(FragmentManager fm) {

			super(fm);
		}

		@Override
		public void destroyItem(View collection, int position, Object o) {

			View view = (View) o;
			((ViewPager) collection).removeView(view);
		}

		@Override
		public Fragment getItem(int i) {

			Fragment fragment = new ObjectFragment();
			Bundle args = new Bundle();
			args.putInt(ObjectFragment.ARG_VIEW, pages.get(i));
			fragment.setArguments(args);

			return fragment;
		}

		@Override
		public int getCount() {

			return pages.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {

			// Titles are 1-based page numbers as text, for example position 0 gives "1".
			return "" + (position + 1);
		}
	}

	@Override
	public void onBackPressed() {

		UIUtils.userTutorialQuit(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Consumes the back key and sends it through onBackPressed, so it quits via UIUtils
		// instead of the default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
