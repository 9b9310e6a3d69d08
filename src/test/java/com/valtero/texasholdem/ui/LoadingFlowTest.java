/*
 * Exercises the start-up screen and the screens it leads to, with a BackendServer started before
 * each test and stopped after. load builds LoadingActivity and waits until either a dialog appears
 * or the web-service-down container shows, so each test reads the screen once start-up has
 * settled. started idles the main looper and takes the next started intent, which is how the tests
 * follow navigation to the tutorial, the game, the upgrade screen and the package installer. The
 * last test points the versions file URL of environment config 1 at a local socket that never
 * answers and restores it in a finally block.
 */
package com.valtero.texasholdem.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.valtero.texasholdem.Device;
import com.valtero.texasholdem.R;
import com.valtero.texasholdem.util.AppState;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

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

/** The start, the mandatory upgrade's download, the tutorial. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class LoadingFlowTest {

	private BackendServer backend;

	@Before
	public void setUp() throws Exception {
		backend = new BackendServer();
		Device.startBackend(backend);
		Device.setFreeMemory();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** The activity the app started last, from any of its contexts. */
	private static Intent started() {
		// getNextStartedActivity removes the intent it returns, so a second call gives the one
		// after it, or null.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private Activity load() {
		Activity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// The result of runUntil is ignored; each test asserts on what the screen then shows.
		Device.runUntil(() -> ShadowDialog.getLatestDialog() != null
				|| activity.findViewById(R.id.webservice_down_container).getVisibility() == View.VISIBLE);
		return activity;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void theStartReachesTheTutorialOfferOnTheBackEnd() throws Exception {
		Activity activity = load();
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		// With the backend answering and no upgrade required, start-up ends in the tutorial offer,
		// and accepting it opens TutorialActivity.
		assertEquals(activity.getString(R.string.tutorial_message), shadowOf(offer).getMessage().toString());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(TutorialActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void noEnvironmentAnsweringShowsTheMessageScreen() {
		// Stopping the server first leaves nothing to answer, so load returns on the
		// web-service-down branch rather than on a dialog.
		backend.stop();
		Activity activity = load();
		assertEquals(View.GONE, activity.findViewById(R.id.loading_container).getVisibility());
		// The expected text is the resource run through Html.fromHtml, since the screen shows it
		// rendered rather than as raw markup.
		assertEquals(android.text.Html.fromHtml(activity.getString(R.string.connection_needed_text)).toString(),
				text(activity, R.id.site_unavailable_text));
	}

	@Test
	public void aMandatoryUpgradeStopsTheStartAndItsButtonDownloadsTheFile() throws Exception {
		// With these versions and an upgrade file set on the server, the loading screen stops at
		// the upgrade button instead of continuing.
		backend.setVersions("9.0.0", "9.0.0");
		backend.setUpgradeFile("new version".getBytes(StandardCharsets.UTF_8));
		Activity loading = load();
		View upgrade = loading.findViewById(R.id.upgrade_button);
		assertEquals(View.VISIBLE, upgrade.getVisibility());
		upgrade.performClick();
		Intent next = started();
		assertEquals(InAppUpgradeActivity.class.getName(), next.getComponent().getClassName());

		Activity upgrading = Robolectric.buildActivity(InAppUpgradeActivity.class, next).setup().get();
		// The download runs in the background; peeking waits without consuming the intent, so
		// started can take it next.
		Device.runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent install = started();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent's data path names the downloaded file, whose bytes must equal what
		// the server served.
		assertArrayEquals("new version".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void theTutorialPagesThroughItsSevenPagesToDone() {
		Activity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
		// Seven clicks from page 1 go one past the last page; the counter must stay at 7 with the
		// next button hidden.
		assertEquals("1 of 7", text(tutorial, R.id.view_pager_number));
		for (int i = 0; i < 7; i++) {
			tutorial.findViewById(R.id.next_button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("7 of 7", text(tutorial, R.id.view_pager_number));
		assertEquals(View.INVISIBLE, tutorial.findViewById(R.id.next_button).getVisibility());
		// Done asks for confirmation; its positive button opens the game and finishes the
		// tutorial.
		tutorial.findViewById(R.id.done_button).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(MainFragmentActivity.class.getName(), started().getComponent().getClassName());
		assertTrue(tutorial.isFinishing());
	}

	@Test
	public void leavingDuringTheUpgradeCheckStopsTheStart() throws Exception {
		// A versions file server that keeps the upgrade check waiting while the screen is left.
		Properties environment = AppState.environmentConfigs.get(1);
		String versions = environment.getProperty("versions_file_url");
		// Loopback socket with a backlog of 1 that accepts but never replies, so the upgrade check
		// stays waiting.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			environment.setProperty("versions_file_url", "http://127.0.0.1:" + server.getLocalPort() + "/versions.json");
			LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
			// accept below blocks until the app connects, which follows the network status task
			// finishing.
			assertTrue(Device.runUntil(() -> loading.networkStatus.getStatus() == AsyncTask.Status.FINISHED));
			try (Socket upgradeCheck = server.accept()) {
				// The screen is finished while the connection is still held; the socket closes
				// only when this block ends.
				loading.finish();
			}
		} finally {
			environment.setProperty("versions_file_url", versions);
		}
		// For a limit of 3 after leaving, neither a dialog nor a new activity may appear, so
		// runUntil must return false.
		assertFalse(Device.runUntil(() -> ShadowDialog.getLatestDialog() != null
				|| shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 3));
	}
}
