/*
 * Runs the app's launch path against a local BackendServer and prints what a player would see once
 * it settles. The server must be listening before LoadingActivity is set up, and it is stopped in
 * the finally block so its port is freed even when the wait or a cast throws. Output is the
 * activity's class name and its visible texts, then the texts of the latest dialog if that dialog
 * is still showing.
 */
package com.valtero.texasholdem;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valtero.texasholdem.ui.LoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.backend.BackendServer;

/**
 * The start: the stand-in back end on its port, then the launcher activity on a tablet-sized
 * device, run until it shows a dialog or a message; prints the screen and its texts.
 * Run with: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class StartApp {

	@Test
	public void start() throws Exception {
		BackendServer backend = new BackendServer();
		backend.start(BackendServer.DEFAULT_PORT);
		try {
			Device.setFreeMemory();
			Activity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
			// Either outcome ends the wait: any dialog at all, or the web-service-down container
			// made visible. Printing before this point could miss texts that are set later.
			Device.runUntil(() -> ShadowDialog.getLatestDialog() != null
					|| activity.findViewById(R.id.webservice_down_container).getVisibility() == View.VISIBLE);
			System.out.println("Screen: " + activity.getClass().getSimpleName());
			printTexts(activity.getWindow().getDecorView());
			// The cast throws ClassCastException if the latest dialog is a plain Dialog rather
			// than an AlertDialog. The null check below covers a run that ended because the down
			// container appeared.
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				System.out.println("Dialog:");
				printTexts(dialog.getWindow().getDecorView());
			}
		} finally {
			backend.stop();
		}
	}

	/**
	 * Walks the tree depth-first in child order. A view that is not VISIBLE (INVISIBLE or GONE)
	 * hides its whole subtree, and empty texts are skipped. For example, a Button reading "Retry"
	 * prints "  [Retry]", and a TextView reading "Retry" prints "  Retry".
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println((view instanceof Button ? "  [" : "  ") + ((TextView) view).getText() + (view instanceof Button ? "]" : ""));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
