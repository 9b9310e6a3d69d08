/*
 * Checks the notification the game screen posts while the app runs, and the quit path. Before each
 * test the backend is started and the network state recorded so the main screen can open.
 * Notifications are read through the notification manager's shadow. started idles the main looper
 * and takes the next activity the app started, so each call uses one up.
 */
package com.valtero.texasholdem.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.valtero.texasholdem.Device;
import com.valtero.texasholdem.R;
import com.valtero.texasholdem.util.NetChecker;
import com.valtero.texasholdem.util.ValteroActivities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.backend.BackendServer;

/** The "app running" notification and its tap, quit. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class AppRunningTest {

	private BackendServer backend;
	private NotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		backend = new BackendServer();
		Device.setFreeMemory();
		Device.startBackend(backend);
		NetChecker.checkNet(RuntimeEnvironment.getApplication());
		notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@After
	public void tearDown() {
		Device.stopServices();
		backend.stop();
	}

	private static Intent started() {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void theRunningNotificationLeadsBackThroughTheLoadingScreen() throws Exception {
		Activity game = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		// Opening the game screen posts exactly one notification, and its text is app_running.
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());
		Notification running = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals(game.getString(R.string.app_running), shadowOf(running).getContentText().toString());
		// Sending the content intent directly plays the part of a tap. It starts
		// NotificationActivity.
		running.contentIntent.send();
		Intent tap = started();
		assertEquals(NotificationActivity.class.getName(), tap.getComponent().getClassName());
		// Built with the tap's intent, NotificationActivity starts LoadingActivity and finishes
		// itself.
		Activity notification = Robolectric.buildActivity(NotificationActivity.class, tap).setup().get();
		assertEquals(LoadingActivity.class.getName(), started().getComponent().getClassName());
		assertTrue(notification.isFinishing());
	}

	@Test
	public void backAndOkCloseTheApp() {
		// A second screen is opened first to show that quitting closes every activity, not only
		// the game.
		Activity other = Robolectric.buildActivity(AboutActivity.class).setup().get();
		Activity game = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		// Back on the game screen shows a quit dialog rather than leaving at once.
		game.onBackPressed();
		AlertDialog quit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(game.getString(R.string.quit_message), shadowOf(quit).getMessage().toString());
		quit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the kill broadcast reach the other open activity before it is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(game.isFinishing());
		assertTrue(other.isFinishing());
		// The first broadcast sent is KILL_ACTION, and the running notification has been removed.
		Intent kill = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(ValteroActivities.KILL_ACTION, kill.getAction());
		assertEquals(0, shadowOf(notifications).getAllNotifications().size());
	}
}
