/*
 * Hosts an engine fragment in the content area and a menu fragment in a side drawer. The engine's
 * home button toggles the drawer, and a menu selection closes it. At creation it fetches the app
 * config in the background to decide whether the menu shows the promo hub. Service results and
 * channel snapshots reaching the activity are passed on to the fragments, and Back goes to
 * UIUtils.userQuit instead of leaving.
 */
package com.valtero.texasholdem.ui;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;

import com.valtero.texasholdem.R;
import com.valtero.texasholdem.io.HttpGetExecutor;
import com.valtero.texasholdem.model.objecthandler.ChannelSnapshot;
import com.valtero.texasholdem.service.ChannelSnapShotCallback;
import com.valtero.texasholdem.ui.fragment.EngineFragment;
import com.valtero.texasholdem.ui.fragment.MenuFragment;
import com.valtero.texasholdem.util.AppState;
import com.valtero.texasholdem.util.ValteroActivities;
import com.valtero.texasholdem.util.UIUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MainFragmentActivity extends ValteroActivities.ValteroFragmentActivity implements ChannelSnapShotCallback {
	
	
	private EngineFragment engineFragment;
	private MenuFragment menuFragment;
	private DrawerLayout mDrawerLayout;
	private View mMenuView;
	
	@SuppressLint({ "InlinedApi", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.main_activity);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
		mMenuView = findViewById(R.id.left_drawer);

		android.support.v4.app.FragmentManager fm = getSupportFragmentManager();

		// On first creation the engine fragment is added under the tag engine; after recreation
		// the fragment manager has already restored it, so it is looked up by that tag rather than
		// added twice.
		if (savedInstanceState == null) {
			engineFragment = new EngineFragment();

			fm.beginTransaction().add(R.id.content_placeholder, engineFragment, "engine").commit();
		} else
			engineFragment = (EngineFragment) fm.findFragmentByTag("engine");

		// The menu fragment is not added here but looked up by id; its listener is set right away,
		// so it has to exist by now.
		menuFragment = (MenuFragment) fm.findFragmentById(R.id.menu_fragment);

		menuFragment.setListClickedListener(new MenuFragment.ListClickedListener() {
			
			@Override
			public void listClicked() {
				mDrawerLayout.closeDrawer(mMenuView);
			}
		});
		
		engineFragment.setHomeClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mDrawerLayout.isDrawerOpen(mMenuView))
					mDrawerLayout.closeDrawer(mMenuView);
				else
					mDrawerLayout.openDrawer(mMenuView);
				
			}
		});
		
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			new ShowPromoQuery().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		else
			new ShowPromoQuery().execute((Void[]) null);
		
		AppState.sAppState.engineActivityId = activityId;
	}

	@Override
	public void onBackPressed() {
		UIUtils.userQuit(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onBackPressed();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Passes the channel snapshot on to the engine fragment.
	 */
	public void updateSnapShot(ChannelSnapshot snapshot) {
		engineFragment.updateSnapShot(snapshot);
	}

	/**
	 * super handles the result first, then the engine fragment and the menu fragment each get the
	 * same code and bundle.
	 */
	public void processResult(int resultCode, Bundle resultData) {
		super.processResult(resultCode, resultData);
		engineFragment.processResult(resultCode, resultData);
		menuFragment.processResult(resultCode, resultData);
	}
	
	private class ShowPromoQuery extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			// If the HTTP call throws, result stays empty, the JSONObject constructor throws
			// JSONException, and both flags keep their previous values. A missing key also throws,
			// so with promoHub present but push absent only the first flag changes.
			String result = "";
			
			try
			{
				result = HttpGetExecutor.makeHttpCall(AppState.APP_CONFIG_URL);
			}
			catch(IOException ioe)
			{
				
			}
			
			try
			{
				JSONObject json = new JSONObject(result);
				
				AppState.sAppState.setShowPromoHub(json.getBoolean("promoHub"));
				AppState.sAppState.setShowPush(json.getBoolean("push"));
			}
			catch(JSONException je)
			{
				je.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			
			// onPostExecute runs on the UI thread, so the menu can be updated here with whatever
			// flag is current, whether or not the fetch succeeded.
			menuFragment.showPromoHub(AppState.sAppState.isShowPromoHub());
		}
	}
}
