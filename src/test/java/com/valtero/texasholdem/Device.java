package com.valtero.texasholdem;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;

import com.valtero.texasholdem.util.AppState;

import java.io.IOException;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import server.backend.BackendServer;

/** The simulated device's side of a run: its memory, and time passing on its main thread. */
public final class Device {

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

	/**
	 * Starts the stand-in back end on a free port and points the app's environments at it, so
	 * that runs beside each other don't meet on the default port.
	 */
	public static BackendServer startBackend(BackendServer backend) throws IOException {
		String port = ":" + backend.start(0);
		for (Properties environment : AppState.environmentConfigs.values()) {
			for (String key : environment.stringPropertyNames()) {
				environment.setProperty(key, environment.getProperty(key).replace(":" + BackendServer.DEFAULT_PORT, port));
			}
		}
		return backend;
	}

	/** Runs the main thread, as background work posts to it, until the condition holds or 15 s pass. */
	public static boolean runUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return false;
	}
}
