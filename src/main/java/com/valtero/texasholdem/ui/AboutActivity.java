/*
 * Shows the app's version and version name, taken from AppState constants, in the about layout,
 * with a back button that closes the screen.
 */
package com.valtero.texasholdem.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valtero.texasholdem.R;
import com.valtero.texasholdem.util.AppState;
import com.valtero.texasholdem.util.ValteroActivities;

/**
 * Activity for "About" screen.
 */
public class AboutActivity extends ValteroActivities.ValteroBasicActivity {
	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout id goes to the base class, and the views looked up below come from that
		// layout.
		super.onCreate(savedInstanceState, R.layout.about);

		String version = AppState.VERSION;
		TextView versionText = (TextView) findViewById(R.id.about_screen_version);
		versionText.setText(version);

		String versionName = AppState.VERSION_NAME;
		TextView versionNameText = (TextView) findViewById(R.id.about_screen_version_name);
		versionNameText.setText(versionName);
		

		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				finish();
			}
		});
		
	}

	/** {@inheritDoc} */
	@Override
	public void processResult(int resultCode, Bundle resultData) {
		// No result is handled on this screen; every code goes straight to the base class.
		super.processResult(resultCode, resultData);
	}

}
