/*
 * All state is static and shared across a run. runUntil pumps the main looper and calls
 * runServices until a condition holds. runServices keeps one ServiceController per service class
 * in sServices until the app stops it or stopServices ends them all. startBackend remembers its
 * port in sPort and rewrites the default port in every AppState environment config. logIn and
 * startPush prepare the session and the push server the app expects.
 */
package com.valtero.texasholdem;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import com.valtero.texasholdem.util.AppState;

import server.backend.BackendServer;
import server.push.PushServer;

/** The simulated device's side of a run: its memory, and time passing on its main thread. */
public final class Device {

	/** The services running, by class name. */
	private static final Map<String, ServiceController<? extends Service>> sServices = new HashMap<>();
	/**
	 * Start ids keep rising across all services for the whole run.
	 */
	private static int sStartId;
	/**
	 * Zero on the first call to startBackend; after that it holds the port the backend took, so
	 * later starts reuse it.
	 */
	private static int sPort;

	private Device() {
	}

	/** A device with 1 GiB free, above the 100 MiB low-memory threshold. */
	public static void setFreeMemory() {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		info.availMem = 1L << 30;
		info.threshold = 100L << 20;
		ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(manager).setMemoryInfo(info);
	}

	/** Runs the main thread, as background work posts to it, until the condition holds or 15 s pass. */
	public static boolean runUntil(BooleanSupplier condition) {
		return runUntil(condition, 15);
	}

	/** Runs the main thread until the condition holds or the seconds pass. */
	public static boolean runUntil(BooleanSupplier condition, int seconds) {
		// Wall-clock deadline; the condition is checked after each looper idle and service pass,
		// with 20 ms between rounds.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			runServices();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Restores the interrupt flag and gives up as though time had run out.
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return false;
	}

	/** Starts the services the app asked for (creating each once) and ends those it stopped, as the system would. */
	public static void runServices() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Drains every pending start; a class already running gets its new intent without being
		// created again.
		for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> service = sServices.get(name);
			if (service == null) {
				try {
					service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
				sServices.put(name, service);
			}
			service.withIntent(intent).startCommand(0, ++sStartId);
		}
		for (Intent intent; (intent = app.getNextStoppedService()) != null; ) {
			// A stop for a service not running is ignored.
			ServiceController<? extends Service> service = sServices.remove(intent.getComponent().getClassName());
			if (service != null) {
				service.destroy();
			}
		}
	}

	/** Ends every service still running: call after each test that ran services. */
	public static void stopServices() {
		for (ServiceController<? extends Service> service : sServices.values()) {
			service.destroy();
		}
		// Cleared so the next test creates its services afresh.
		sServices.clear();
	}

	/**
	 * Starts the stand-in on a free port and points the app's environments at it; returns the port.
	 * A run keeps its first port: the app keeps some addresses in static fields
	 * (service/RealityCheckHelper), set once per run.
	 */
	public static int startBackend(BackendServer backend) throws IOException {
		int port = sPort = backend.start(sPort);
		for (Properties environment : AppState.environmentConfigs.values()) {
			for (String key : environment.stringPropertyNames()) {
				// Each value naming the default port is rewritten to the real one; for example,
				// host:DEFAULT_PORT becomes host:port.
				environment.setProperty(key, environment.getProperty(key).replace(":" + BackendServer.DEFAULT_PORT, ":" + port));
			}
		}
		return port;
	}

	/**
	 * The session as log-in leaves it, for player1: the SSO cookie of a session the stand-in holds,
	 * then the account's id and name; the PIN login offer counts as made. Returns the ssoid.
	 */
	public static String logIn(BackendServer backend) {
		AppState app = (AppState) RuntimeEnvironment.getApplication();
		backend.sso.setAccount("player1", "secret1");
		String ssoid = backend.sso.startSession("player1");
		AppState.setCookieString("ssoid=" + ssoid);
		AppState.setSSOID(ssoid);
		app.setAccountId("7001");
		app.setUsername("player1");
		app.getUserPrefs().setPinAlertDisplayed(true);
		return ssoid;
	}

	/** Starts the push stand-in on the port of the app's push address (a string resource). */
	public static void startPush(PushServer push) throws IOException {
		// The port is read from the URL in the string resource; if that URL had no port,
		// URI.getPort would give -1.
		push.start(java.net.URI.create(RuntimeEnvironment.getApplication().getString(R.string.pns_diffusion_url)).getPort());
	}
}
