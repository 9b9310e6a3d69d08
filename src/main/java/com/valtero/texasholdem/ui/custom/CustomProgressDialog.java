/*
 * Progress dialog that treats back as cancelling the session: while showing, it dismisses itself,
 * clears stored credentials, broadcasts the kill intent with the app's content type and
 * permission, and finishes the parent activity.
 */
package com.valtero.texasholdem.ui.custom;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import com.valtero.texasholdem.util.ValteroActivities;
import com.valtero.texasholdem.util.Utils;

public class CustomProgressDialog extends ProgressDialog {

	private Activity parentActivity;

	public CustomProgressDialog(Context context, Activity activity) {

		super(context);
		parentActivity = activity;
	}

	@Override
	public void onBackPressed() {

		// When not showing, back does nothing, since super is never called.
		if (this.isShowing()) {

			dismiss();
			Utils.clearUserCredentials(parentActivity);
			Intent kill = new Intent("ValteroKillActivities");
			kill.setType(ValteroActivities.CONTENT_TYPE);
			parentActivity.sendBroadcast(kill, ValteroActivities.KILL_PERMISSION);
			parentActivity.finish();
		}
	}
}
