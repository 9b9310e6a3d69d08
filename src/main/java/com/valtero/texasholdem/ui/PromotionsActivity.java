/*
 * Shows a grid of promotions fetched from the server and a sliding drawer with the details of the
 * one the user taps. onCreate sets up the shared image loader, the drawer and the back button,
 * then starts PromoQueryTask. The task downloads JSON in the background using the application's
 * cookie store and parses it into a list of Promotion objects. Back on the UI thread, that list
 * backs the grid's adapter, and each tap fills the details view and opens the drawer.
 */
package com.valtero.texasholdem.ui;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.valtero.texasholdem.R;
import com.valtero.texasholdem.io.HttpGetExecutor;
import com.valtero.texasholdem.model.promotion.Promotion;
import com.valtero.texasholdem.model.promotion.PromotionsAdapter;
import com.valtero.texasholdem.ui.custom.PromotionDetailsView;
import com.valtero.texasholdem.util.AppState;
import com.valtero.texasholdem.util.ValteroActivities;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class PromotionsActivity extends ValteroActivities.ValteroBasicActivity{

	private GridView mPromotionsList;
	private PromotionsAdapter mAdapter;
	private PromotionDetailsView mDetailsView;
	private DrawerLayout mDrawerLayout;
	private ImageLoader mImageLoader;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.promotions_activity);
		
		// The image loader singleton is initialised before anything gets it, because the adapter
		// and the details view both draw through this same instance.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).build();
		ImageLoader.getInstance().init(config);
		mImageLoader = ImageLoader.getInstance();
		
		mPromotionsList = (GridView) findViewById(R.id.promotions_listview);
		
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Together the two lock-mode calls below decide who may move the drawer. While it is open,
		// the user can swipe it shut. Once it closes it is locked closed, so a swipe cannot reopen
		// it and only the item click's openDrawer call shows it again.
		mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
			
			@Override
			public void onDrawerStateChanged(int newState) {
				
			}
			
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				
			}
			
			@Override
			public void onDrawerOpened(View drawerView) {
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
				
			}
			
			@Override
			public void onDrawerClosed(View drawerView) {
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			}
		});
		
		mDetailsView = (PromotionDetailsView) findViewById(R.id.list_slidermenu);
		
		mDetailsView.setImageLoader(mImageLoader);
		
		findViewById(R.id.back_container).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// From Honeycomb on, plain execute() runs tasks one at a time on a shared serial executor,
		// so the thread pool is named to let this fetch run without waiting behind other tasks.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new PromoQueryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		} else {
			new PromoQueryTask().execute((Void[]) null);
		}
	}
	
	private class PromoQueryTask extends AsyncTask<Void, Void, ArrayList<Promotion>> {

		@Override
		protected ArrayList<Promotion> doInBackground(Void... params) {
			String url = AppState.PROMOTIONS_URL;
			String result = "";
			try {
				// An IOException is dropped here, so result keeps its initial value and is parsed
				// just like a response body.
				result = HttpGetExecutor.makeHttpCall(url, ((AppState)getApplication()).getCookieStore());
			} catch (IOException e) {
			}
			Gson gson = new Gson();
			// The TypeToken subclass keeps the generic element type, which erasure would otherwise
			// lose, so Gson builds Promotion objects rather than untyped maps.
			Type promotionListType = new TypeToken<ArrayList<Promotion>>(){}.getType();
			return gson.fromJson(result, promotionListType);
		}

		@Override
		protected void onPostExecute(final ArrayList<Promotion> result) {
			super.onPostExecute(result);
			// Runs on the UI thread, so the adapter and views can be touched here. No list means
			// the fetch failed: the grid stays empty and the user is told.
			if (result == null)
				Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
			mAdapter = new PromotionsAdapter(mContext, mImageLoader, result);
			mPromotionsList.setAdapter(mAdapter);
			
			// The click listener is attached only once the adapter exists, because it reads items
			// back from mAdapter by position.
			mPromotionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Promotion promo = mAdapter.getItem(position);
					// The drawable already loaded into the tapped cell is passed along, so the
					// details view can show the image without loading it again.
					mDetailsView.setPromotion(promo, ((ImageView)view.findViewById(R.id.promotion_image)).getDrawable());
					mDrawerLayout.openDrawer(mDetailsView);
				}
			});
		}
	}
}
