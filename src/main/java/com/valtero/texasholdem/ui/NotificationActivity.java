/*
 * Starts LoadingActivity and finishes itself at once, so it never shows a screen or stays on the
 * back stack.
 */
package com.valtero.texasholdem.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class NotificationActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Intent i = new Intent(this, LoadingActivity.class);
		startActivity(i);
		finish();
	}
}
